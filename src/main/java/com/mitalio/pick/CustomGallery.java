/*
 * Plain holder of an id, an sdcardPath and an isSeleted flag that starts false.
 */
package com.mitalio.pick;

public class CustomGallery {
    public int id = 0;
    public String sdcardPath;
    public boolean isSeleted = false;
}
