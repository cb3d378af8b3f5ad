package com.melrolin.util;

import java.awt.image.RGBImageFilter;

/**
 * Inverts the colour bits of each pixel
 * and makes it fully opaque.
 */
final class InvertFilter extends RGBImageFilter {
    
    @Override
    public final int filterRGB(int x, int y, int rgb) {
        // Flips every bit and then forces alpha to 255, so the original transparency is discarded.
        return ~rgb | 0xff000000;
    }
}
