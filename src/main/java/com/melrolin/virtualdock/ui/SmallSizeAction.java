/*
 * Saves "1" under handheld.display.size in the shared settings, then applies handheld size 1 to
 * the owner window.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SmallSizeAction implements ActionListener {
	final MainWindow owner;

	SmallSizeAction(final MainWindow owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent evt) {
		MainWindow.getSharedSettings(owner).setProperty("handheld.display.size",
				"1");
		MainWindow.applyHandheldSize(owner, 1);
	}
}
