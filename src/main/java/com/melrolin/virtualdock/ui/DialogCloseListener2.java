package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "I do not accept": disables the registration fields and the Accept button.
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
		LicenseDialog.runSetButtonsEnabled(dialog, false);
	}
}
