package com.melrolin.virtualdock.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * On closing saves the window bounds and the settings, then releases the instance lock.
 */
class MainWindowCloseAdapter extends WindowAdapter
{
	final MainWindow mainWindow;

	MainWindowCloseAdapter(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	@Override
	public final void windowClosing(WindowEvent e)
	{
		MainWindow.saveWindowBounds(mainWindow);
		mainWindow.saveSettings();
		// The lock is released last, after the bounds and settings are saved; licenseChecker may
		// be null.
		if (MainWindow.licenseChecker != null)
			MainWindow.licenseChecker.shutdown();
	}
}
