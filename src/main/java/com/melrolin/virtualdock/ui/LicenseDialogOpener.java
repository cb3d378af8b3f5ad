/*
 * Opens the registration dialog on any action, then saves preferences only if the license
 * validates.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates and displays the registration dialog
 */
class LicenseDialogOpener implements ActionListener
{
	final MainWindow
		main;
	final MainWindow parent;
	
	LicenseDialogOpener(MainWindow main, MainWindow parent) 
	{
		this.main = main;
		this.parent = parent;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
		openLicenseDialog();
	}
	
	private void openLicenseDialog() 
	{
		// The parent window positions the dialog, while main supplies the session and settings.
		RegistrationDialog dialog = 
			new RegistrationDialog(parent, main.session);
		dialog.loadProperties(MainWindow.getSharedSettings(main));
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		
		// Runs after setVisible returns.
		if (main.validateLicense())
		{
			MainWindow.getSharedSettings(main).savePreferences();
		}
	}
}
