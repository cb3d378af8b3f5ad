package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCancelListener implements ActionListener {
	final LicenseDialog dialog;

	DialogCancelListener(final LicenseDialog dialog) {
		super();

		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent evt) {
		// Passes true to dismiss; its meaning is defined in LicenseDialog.
		LicenseDialog.dismiss(dialog, true);
	}

}
