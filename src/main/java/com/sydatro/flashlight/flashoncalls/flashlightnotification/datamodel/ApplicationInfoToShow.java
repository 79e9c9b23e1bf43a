package com.sydatro.flashlight.flashoncalls.flashlightnotification.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: the app's label, its icon and whether it is checked.
 */
public class ApplicationInfoToShow {

    private String name;
    private Drawable icon;
    private boolean selected;

    public ApplicationInfoToShow(String name, Drawable icon, boolean selected) {
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }
}
