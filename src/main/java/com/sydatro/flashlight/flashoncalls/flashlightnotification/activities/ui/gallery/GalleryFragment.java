/*
 * Inflates the gallery layout and keeps its TextView in step with the string published by a
 * GalleryViewModel, setting the text each time the LiveData emits.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.activities.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;

public class GalleryFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // comes back when the view is recreated.
        GalleryViewModel galleryViewModel = new ViewModelProvider(this).get(GalleryViewModel.class);
        final TextView textView = root.findViewById(R.id.text_gallery);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so the
        // captured textView is not written after onDestroyView.
        galleryViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });


        return root;
    }

}
