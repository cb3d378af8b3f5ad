/*
 * Forwards each click to LicenseDialog.runConfirm for the dialog given at construction; it keeps
 * no other state.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogConfirmListener implements ActionListener {
    final LicenseDialog dialog;

    DialogConfirmListener(final LicenseDialog dialog) {
	super();

	this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent evt) {
	LicenseDialog.runConfirm(dialog);
    }
}
