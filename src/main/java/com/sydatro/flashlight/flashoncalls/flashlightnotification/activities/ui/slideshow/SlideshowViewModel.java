/*
 * Holds one string in a MutableLiveData, set once in the constructor, and hands it out read-only
 * through getText.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.activities.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel
{

    private MutableLiveData<String> mText;

    public SlideshowViewModel()
    {
        mText = new MutableLiveData<>();
        mText.setValue("This is slideshow fragment");
    }

    /**
     * Returning the LiveData type keeps callers from calling setValue.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
