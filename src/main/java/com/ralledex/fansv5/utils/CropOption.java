/*
 * Holds a display title and icon together with the Intent they label.
 */
package com.ralledex.fansv5.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
