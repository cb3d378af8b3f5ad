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
		// Saves the document before dispose so entered data is not lost.
		LicenseDialog.saveDocument(dialog);
		dialog.dispose();
	}

}
