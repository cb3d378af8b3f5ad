package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Clipboard button: flips File > Share Clipboard, whose item listener starts or stops sharing.
 */
class ClipboardButtonListener implements ActionListener
{
	final MainWindow mainWindow;

	ClipboardButtonListener(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// setSelected fires the menu item's item listener, so sharing starts or stops there and
		// the button and menu always agree.
		MainWindow.getClipboardCheckBox(mainWindow).setSelected(!MainWindow.getClipboardCheckBox(mainWindow).isSelected());
	}
}
