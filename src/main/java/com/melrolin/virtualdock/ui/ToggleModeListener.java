package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shortcuts button: flips View > Application Launcher, whose item listener shows or hides the
 * button bar.
 */
class ToggleModeListener implements ActionListener
{
	final MainWindow mainWindow;

	ToggleModeListener(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Flips the menu item rather than the bar itself, so the button, the menu check mark and
		// the bar cannot disagree.
		MainWindow.getApplicationsToggle(mainWindow).setSelected(!MainWindow.getApplicationsToggle(mainWindow).isSelected());
	}
}
