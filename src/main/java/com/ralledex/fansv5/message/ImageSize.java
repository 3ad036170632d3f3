/*
 * Plain Width and Height pair; Event holds a list of these.
 */
package com.ralledex.fansv5.message;

public class ImageSize {
    public int Width;
    public int Height;
}
