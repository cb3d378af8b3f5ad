/*
 * Saves "6" as scale.option in the shared settings, then applies scale option 6 to the owner
 * window.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Scale6Action implements ActionListener {
	final MainWindow owner;

	Scale6Action(final MainWindow owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent evt) {
		MainWindow.getSharedSettings(owner).setProperty("scale.option",
				String.valueOf(6));
		MainWindow.applyScaleOption(owner, 6);
	}
}
