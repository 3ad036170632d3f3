/*
 * A mutable pair of integer width and height, with empty, copy, direct and Rect-based
 * constructors.
 */
package com.ralledex.fansv5.utils;

import android.graphics.Rect;

public class Size {
    public int width;
    public int height;

    public Size() {}
    public Size(Size src) {
        width = src.width;
        height = src.height;
    }

    public Size(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Takes the Rect's right minus left and bottom minus top.
     */
    public Size(Rect rc) {
        width = rc.width();
        height = rc.height();
    }
}
