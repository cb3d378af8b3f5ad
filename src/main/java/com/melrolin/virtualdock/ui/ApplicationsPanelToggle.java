package com.melrolin.virtualdock.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ApplicationsPanelToggle implements ItemListener
{
	
	ApplicationsPanelToggle(MainWindow mainwindow)
	{
		this.mainWindow = mainwindow;
	}
	
	final MainWindow mainWindow;

	public final void itemStateChanged(ItemEvent e)
	{
		boolean show = MainWindow.getApplicationsToggle(mainWindow).isSelected();
		// The choice is saved to the shared settings before the panel is shown or hidden, then the
		// tooltip and icon of the shortcuts button are updated.
		MainWindow.getSharedSettings(mainWindow).setProperty("show.applications.panel", Boolean.toString(show));
    	if(show)
    	{
			MainWindow.showApplicationsPanel(mainWindow);
    	} else
    	{
    		MainWindow.hideApplicationsPanel(mainWindow);
    	}
    	MainWindow.updateAppLauncherTooltip(mainWindow, show);
    	MainWindow.updateShortcutsIcon(mainWindow, show);
	}

}
