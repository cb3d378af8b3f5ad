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
		// "I accept": enables the registration fields and the Accept button.
		LicenseDialog.runSetButtonsEnabled(dialog, true);
	}

}
