package com.melrolin.virtualdock.ui;

import java.awt.Image;

/**
 * Receives the application shortcuts the handheld adds and removes.
 */
public interface ImageDisplay
{
    /**
     * Adds a shortcut: its name, icon, icon width and id.
     */
    void addShortcut(String name, Image icon, int iconWidth, int id, boolean adjustWeightNow);

    /**
     * Removes the shortcut with this id.
     */
    void removeShortcut(int id);
}
