/*
 * Starts or stops clipboard monitoring when the clipboard check box toggles. It records the choice
 * under share.clipboard and refreshes the clipboard icon and tooltip.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ClipboardShareListener implements ItemListener
{
	final MainWindow mainWindow;

	ClipboardShareListener(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	public final void itemStateChanged(ItemEvent stateEvent)
	{
		boolean state =
			MainWindow.getClipboardCheckBox(mainWindow).isSelected();
		if (state)
			MainWindow.getClipboardManager(mainWindow).startMonitoring();
		else
			MainWindow.getClipboardManager(mainWindow).stopMonitoring();

		// Only sets the property; this handler does not call savePreferences, unlike the
		// ActiveSync handler.
		MainWindow.getSharedSettings(mainWindow).setProperty("share.clipboard", Boolean.toString(state));

		MainWindow.updateClipboardIcon(mainWindow, state);
		MainWindow.updateClipboardTooltip(mainWindow, state);
	}
}
