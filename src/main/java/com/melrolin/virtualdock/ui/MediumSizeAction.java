/*
 * Stores "2" under handheld.display.size in the shared settings, then applies handheld size 2 to
 * the owner window.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MediumSizeAction implements ActionListener {
	final MainWindow owner;

	MediumSizeAction(final MainWindow owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		MainWindow.getSharedSettings(owner).setProperty("handheld.display.size",
				"2");
		MainWindow.applyHandheldSize(owner, 2);
	}
}
