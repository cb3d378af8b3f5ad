/*
 * Leaves the mini view: it stores show.small.controls as false, saves the window bounds, exits the
 * mini view, restores full screen if that item is selected, and unchecks the box.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmallControlsListener implements ActionListener 
{
	final MainWindow mainWindow;


	SmallControlsListener(MainWindow mainWindow) 
	{
		this.mainWindow = mainWindow;
	}


	public final void actionPerformed(ActionEvent e) 
	{
		MainWindow.getSharedSettings(mainWindow).setProperty("show.small.controls",
				Boolean.toString(false));
		
		MainWindow.saveWindowBounds(mainWindow);
		mainWindow.exitMiniView();
		
		if (mainWindow.createFullScreenItem().isSelected())
			mainWindow.setFullScreen(true);
		MainWindow.getSmallControlsCheckBox(mainWindow).setSelected(false);
	}
}
