package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class KeyboardToggleListener implements ItemListener {
	final MainWindow window;

	KeyboardToggleListener(final MainWindow window) {
		super();
		this.window = window;
	}

	public final void itemStateChanged(ItemEvent evt) {
		boolean keyboardVisible = MainWindow.getKeyboardToggle(window)
				.isSelected();

		// Stores the choice so it survives a restart.
		MainWindow.getSharedSettings(window).setProperty("show.keyboard",
				Boolean.toString(keyboardVisible));

		MainWindow.getKeyboardKeypad(window).setVisible(keyboardVisible);
		
		if (keyboardVisible) {
			// Shows the symbols keypad with the keyboard and the plain keypad without it; one is
			// always removed before the other is added.
			MainWindow.getPhoneControlsPanel(window).remove(MainWindow.getKeypad(window));
			MainWindow.getPhoneControlsPanel(window).add(MainWindow.getSymbolsKeypad(window), BorderLayout.NORTH);
		} else {
			MainWindow.getPhoneControlsPanel(window).remove(MainWindow.getSymbolsKeypad(window));
			MainWindow.getPhoneControlsPanel(window).add(MainWindow.getKeypad(window), BorderLayout.NORTH);
		}

		MainWindow.updateKeyboardTooltip(window, keyboardVisible);
		MainWindow.updateKeyboardIcon(window, keyboardVisible);

		// The minimum size is worked out last, after all children have changed.
		window.updateMinimumSize();
	}
}
