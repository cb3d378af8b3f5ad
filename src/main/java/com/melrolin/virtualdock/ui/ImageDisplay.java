package com.melrolin.virtualdock.ui;

import java.awt.Image;

/**
 * Receives the application shortcuts the handheld adds and removes.
 */
public interface ImageDisplay
{
    /**
     * Adds a shortcut: its name, icon and icon width, and the shortcut id as height.
     */
    void showImage(String info, Image image, int width, int height, boolean adjustWeightNow);

    /**
     * Removes the shortcut with this id.
     */
    void setProgress(int value);
}
