/*
 * Handles the action that picks handheld display size 4: it stores "4" under handheld.display.size
 * in the shared settings, then applies that size to the main window.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener that sets the handheld display size to 4.
 */
class HandheldSizeListener implements ActionListener
{
    final MainWindow window;

    HandheldSizeListener(MainWindow mainwindow)
    {
        window = mainwindow;
    }

    /** 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(ActionEvent e)
    {
        MainWindow.getSharedSettings(window).setProperty("handheld.display.size", "4");
        MainWindow.applyHandheldSize(window, 4);
    }
}
