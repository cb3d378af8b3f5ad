/*
 * Drives the registration dialog two ways and checks that a rejected code leaves the dialog open
 * and nothing stored. The first way opens it from the main window's Help menu; the second builds
 * it directly with a ConnectionFactory that reports an expired licence. Both type the same wrong
 * code, and SwingProbe answers the error box and returns its text. The home directory is moved to
 * a temporary folder once, before any window exists, so the settings checks see an empty
 * preferences folder.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolin.common.LicenseInfo;
import com.melrolin.util.Preferences;

/** Help > Register..., and the registration that follows the "License Expired" prompt. */
public class RegistrationDialogTest {

	private RegistrationDialog dialog;
	private MainWindow window;

	@BeforeClass
	public static void home() throws Exception {
		SwingProbe.tempHome();
	}

	@After
	public void tearDown() throws Exception {
		// Disposal runs on the event thread and waits for it. The null checks matter because a
		// test may fail before setting a field, and expiredLicenseIsRejected never sets window.
		SwingProbe.edt(() -> {
			if (dialog != null) {
				dialog.dispose();
			}
			if (window != null) {
				window.dispose();
			}
		});
	}

	/** Waits for the dialog, enters a new name, organization and a wrong code and presses OK. */
	private void enterWrongCode() throws Exception {
		// Assigned to the field so tearDown also disposes the dialog that the second test creates
		// inside invokeLater.
		dialog = SwingProbe.waitForWindow(RegistrationDialog.class);
		final RegistrationPanel fields = SwingProbe.find(dialog.getContentPane(), RegistrationPanel.class, null);
		SwingProbe.edt(() -> fields.setFields("New User", "New Org", "ABCD EFGH IJKL MNPQ 20200101"));
		// Clicked without waiting because OK's handler shows a message box. A blocking call could
		// not return until that box is answered by the caller's answerMessage.
		SwingProbe.clickLater(SwingProbe.find(dialog.getContentPane(), JButton.class, "OK"));
	}

	@Test
	public void registerMenuRejectsWrongCodeAndCancelCloses() throws Exception {
		SwingProbe.edt(() -> window = new MainWindow());
		// Help is taken as the last menu and Register... as its last item; the text check below
		// guards that assumption.
		JMenu help = window.getJMenuBar().getMenu(window.getJMenuBar().getMenuCount() - 1);
		JMenuItem register = (JMenuItem) help.getMenuComponent(help.getMenuComponentCount() - 1);
		assertEquals("Register...", register.getText());
		SwingProbe.clickLater(register);
		enterWrongCode();
		assertEquals("Error: Invalid code.", SwingProbe.answerMessage());
		// The error leaves the dialog on screen, so the user can correct the code.
		assertTrue(dialog.isShowing());

		// Cancel opens no message box, so a blocking click is fine, and isShowing is read only
		// after it has run.
		SwingProbe.edt(() -> SwingProbe.find(dialog.getContentPane(), JButton.class, "Cancel").doClick());
		assertFalse(dialog.isShowing());
		// Nothing from the attempt may reach the settings: both keys stay unset and no preferences
		// file appears in the temporary home.
		Preferences settings = MainWindow.getSharedSettings(window);
		assertNull(settings.getProperty("license.code"));
		assertNull(settings.getProperty("license.name"));
		assertFalse(new File(settings.getDirectory(), "preferences.properties").exists());
	}

	@Test
	public void expiredLicenseIsRejected() throws Exception {
		final Properties stored = new Properties();
		// A one-element array, because the lambda can only capture effectively final locals but
		// must record what it was asked.
		final String[] asked = new String[1];
		// a licence stand-in that answers "expired two days ago"
		final ConnectionFactory expired = (name, org, code) -> {
			asked[0] = name + "/" + org + "/" + code;
			return new LicenseInfo(826971, true, -2.0, name, org, "viadock");
		};
		// Posted without waiting, so the test thread goes straight on to enterWrongCode, which
		// polls until the dialog shows.
		java.awt.EventQueue.invokeLater(() -> {
			RegistrationDialog d = new RegistrationDialog(null, expired);
			// Starts from an empty Properties; the check after the error proves the rejection
			// wrote nothing into it.
			d.loadProperties(stored);
			d.setVisible(true);
		});
		enterWrongCode();
		assertTrue(SwingProbe.answerMessage().startsWith("Error: Your license has EXPIRED."));
		// The factory received the three fields exactly as typed, joined with slashes, spaces in
		// the code included.
		assertEquals("New User/New Org/ABCD EFGH IJKL MNPQ 20200101", asked[0]);
		assertTrue(stored.isEmpty());
		assertTrue(dialog.isShowing());
	}
}
