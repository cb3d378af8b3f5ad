package com.melrolin.virtualdock.ui;

import java.io.InputStream;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import com.melrolin.common.LicenseInfo;
import com.melrolin.util.LicenseChecker;

/**
 * Specialized runnable that performs tasks related to the initial launching
 * of the application.
 *
 */
final class AppLauncher implements Runnable 
{
	/**
	 * Runs the startup checks before any window is shown.
	 */
	public final void run()
	{
		MainWindow mainWindow = new MainWindow();
		MainWindow.licenseChecker = new LicenseChecker();
		// The license checker is given the settings directory. If the check fails, the user is told
		// the application is already running.
		if (MainWindow.licenseChecker.isValid(MainWindow.getSharedSettings(mainWindow).getDirectory()))
		{
			mainWindow.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			if (!mainWindow.validateLicense())
			{
				LicenseInfo licenseInfo = mainWindow.session.loadLicense(MainWindow.getSharedSettings(mainWindow));
				// License type 666568 leads to the license text dialog instead of the launch;
				// mainWindow.setOnAccept then receives the outcome.
				if (licenseInfo.getType() == 666568)
				{
					InputStream stream = LicenseDialog.class.getResourceAsStream("resource/license.txt");
					LicenseDialog dialog = new LicenseDialog(mainWindow.session);
					dialog.setOnAccept(mainWindow);
					dialog.loadDocument(stream);
					dialog.setProperties(MainWindow.getSharedSettings(mainWindow));
					dialog.setTitle(ThemeColors.getApplicationName());
					dialog.setVisible(true);
				}
				else
				{
					// For an expired license the user must enter a valid one or the application
					// exits. Cancel, a closed dialog, and a failed registration all end it.
					if (licenseInfo.isExpired())
					{
						if (JOptionPane.showOptionDialog(
								null,
								"Your current license has expired."
								+ "  Press OK to enter a new license."
								+ "  To obtain a new license, contact sales@samplevendor.example.",
								"License Expired", 
								JOptionPane.OK_CANCEL_OPTION, 
								JOptionPane.WARNING_MESSAGE, 
								null, null, null) == 0)
						{
							// User clicked OK
							RegistrationDialog dialog = 
								new RegistrationDialog(mainWindow, 
										mainWindow.session);
							dialog.loadProperties(
									MainWindow.getSharedSettings(mainWindow));
							dialog.setLocationRelativeTo(mainWindow);
							dialog.setVisible(true);
							if (!mainWindow.validateLicense())
							{
								// Exits with status 0 even though registration failed.
								System.exit(0);
							}
							else
							{
								// save new license
								MainWindow.getSharedSettings(mainWindow).savePreferences();
							}
						}
						else
						{
							// User clicked cancel
							System.exit(0);
						}
					}
					// License is valid
					mainWindow.run();
				}
			}
			else
			{
				// Application already registered,
				// launch application pane.
				mainWindow.run();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(
					null,
					new String(ThemeColors.getApplicationName() + " is already running."),
					new String("Already Running"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
