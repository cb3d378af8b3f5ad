package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowSmallControlsListener implements ActionListener 
{
	
	ShowSmallControlsListener(MainWindow mainwindow)
	{
		this.mainWindow = mainwindow;
	}
	
	final MainWindow mainWindow;
	
	public final void actionPerformed(ActionEvent e)
	{
		// Saves the preference and the large view's bounds before leaving full screen, then
		// switches to the mini view.
		MainWindow.getSharedSettings(mainWindow).setProperty("show.small.controls", Boolean.toString(true));
		MainWindow.saveWindowBounds(mainWindow);
		if(mainWindow.createFullScreenItem().isSelected())
		{
			mainWindow.setFullScreen(false);
			// The tooltip tells the user where the grow button will go next, which depends on
			// whether full screen was just left.
			MainWindow.getGrowButton(mainWindow).setToolTipText("Switch to full screen");
		} else
		{
			MainWindow.getGrowButton(mainWindow).setToolTipText("Switch to normal view");
		}
		mainWindow.enterMiniView();
		MainWindow.getSmallControlsCheckBox(mainWindow).setSelected(true);
	}

}
