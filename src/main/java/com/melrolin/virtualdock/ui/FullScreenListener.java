/*
 * Reacts to the full-screen menu action by saving the item's selection in the shared settings and
 * switching the window to that mode.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to requests to switch between normal and full screen modes.
 */
class FullScreenListener implements ActionListener 
{
	final MainWindow window;

	FullScreenListener(MainWindow mainwindow)
	{
		window = mainwindow;
	}
    public final void actionPerformed(ActionEvent evt)
    {
        boolean fullScreen = window.createFullScreenItem().isSelected();
        MainWindow.getSharedSettings(window).setProperty("view.full.screen", Boolean.toString(fullScreen));
        if (fullScreen) {
	        // This runs before setFullScreen, so the bounds saved are the window's own from before
	        // the mode changes.
	        window.saveBounds("large.view.windowbounds", window.getX(), window.getY(), window.getWidth(), window.getHeight());
        }
        window.setFullScreen(fullScreen);
    }
}
