/*
 * Inflates the slideshow layout and keeps its TextView in step with the string published by a
 * SlideshowViewModel, setting the text each time the LiveData emits.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.activities.ui.slideshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;

public class SlideshowFragment extends Fragment {


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_slideshow, container, false);
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // comes back when the view is recreated.
        SlideshowViewModel slideshowViewModel = new ViewModelProvider(this).get(SlideshowViewModel.class);
        final TextView textView = root.findViewById(R.id.text_slideshow);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
        // captured textView is not written after onDestroyView.
        slideshowViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });


        return root;
    }

}
