/*
 * Follows the ActiveSync check box: turns the message pump's wifi mode on or off to match, then
 * stores and saves the state.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ActiveSyncListener implements ItemListener 
{
	final MainWindow
		mainWindow;
	
	ActiveSyncListener(MainWindow mainWindow) 
	{
		this.mainWindow = mainWindow;
	}

	public final void itemStateChanged(ItemEvent stateEvent) 
	{
		// Reads the box itself rather than the event, so the current selection decides.
		boolean state = MainWindow.getActiveSyncCheckBox(mainWindow).isSelected();
		if (state)
			MainWindow.getMessagePump(mainWindow).enableWifiMode();
		else
			MainWindow.getMessagePump(mainWindow).disableWifiMode();
		
		MainWindow.getSharedSettings(mainWindow).setProperty("ActiveSync", Boolean.toString(state));
		// Saves the preferences at once.
		MainWindow.getSharedSettings(mainWindow).savePreferences();
	}
}
