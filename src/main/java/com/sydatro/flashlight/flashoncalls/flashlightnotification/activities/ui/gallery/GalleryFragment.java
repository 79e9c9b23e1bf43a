package com.sydatro.flashlight.flashoncalls.flashlightnotification.activities.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;

public class GalleryFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Passing false for attachToRoot leaves attaching to the fragment manager; the container
        // only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);


        return root;
    }

}
