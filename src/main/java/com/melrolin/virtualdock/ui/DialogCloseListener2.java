package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the license dialog with false as the result.
 */
class DialogCloseListener2 implements ActionListener 
{
	final LicenseDialog dialog;
	
	DialogCloseListener2(LicenseDialog dialog) 
	{
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
		LicenseDialog.closeDialog(dialog, false);
	}
}
