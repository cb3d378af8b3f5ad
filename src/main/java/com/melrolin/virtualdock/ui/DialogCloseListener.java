package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener {

	final LicenseDialog dialog;

	DialogCloseListener(final LicenseDialog dialog) {
		super();

		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent evt) {
		// Closes the dialog; before an accept its close operation exits the application.
		LicenseDialog.runClose(dialog);
		dialog.dispose();
	}

}
