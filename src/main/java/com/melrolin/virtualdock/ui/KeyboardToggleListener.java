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

		MainWindow.getTopRightBar(window).setVisible(keyboardVisible);
		
		if (keyboardVisible) {
			// Shows the battery as a progress bar with the keyboard and as an icon without it; one
			// is always removed before the other is added.
			MainWindow.getContentContainer(window).remove(MainWindow.getBatteryIconLabel(window));
			MainWindow.getContentContainer(window).add(MainWindow.getBatteryProgress(window), BorderLayout.NORTH);
		} else {
			MainWindow.getContentContainer(window).remove(MainWindow.getBatteryProgress(window));
			MainWindow.getContentContainer(window).add(MainWindow.getBatteryIconLabel(window), BorderLayout.NORTH);
		}

		MainWindow.updateKeyboardLayout(window, keyboardVisible);
		MainWindow.updateKeyboardIcons(window, keyboardVisible);

		// Layout is redone last, after all children have changed.
		window.updateLayout();
	}
}
