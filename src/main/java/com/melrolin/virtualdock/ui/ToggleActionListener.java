package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Keyboard button: flips View > Keyboard, whose item listener shows or hides the keyboard.
 */
class ToggleActionListener implements ActionListener
{
	final MainWindow mainWindow;

	ToggleActionListener(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Only the menu item is flipped; its item listener does the work, so the button and the
		// menu stay in step.
		MainWindow.getKeyboardToggle(mainWindow).setSelected(!MainWindow.getKeyboardToggle(mainWindow).isSelected());
	}
}
