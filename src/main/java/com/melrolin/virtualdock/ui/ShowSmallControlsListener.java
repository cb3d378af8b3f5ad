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
		// Saves the preference before leaving full screen, so the layout refresh below already
		// sees small controls switched on.
		MainWindow.getSharedSettings(mainWindow).setProperty("show.small.controls", Boolean.toString(true));
		MainWindow.refreshSmallControls(mainWindow);
		if(mainWindow.getFullScreenToggle().isSelected())
		{
			mainWindow.setFullScreen(false);
			// The tooltip tells the user where the shrink button will go next, which depends on
			// whether full screen was just left.
			MainWindow.getShrinkButton(mainWindow).setToolTipText("Switch to full screen");
		} else
		{
			MainWindow.getShrinkButton(mainWindow).setToolTipText("Switch to normal view");
		}
		mainWindow.refreshLayout();
		MainWindow.getSmallControlsToggle(mainWindow).setSelected(true);
	}

}
