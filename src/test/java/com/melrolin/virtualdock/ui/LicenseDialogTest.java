/*
 * Builds a LicenseDialog on the event thread before each test, gives it an empty Properties to
 * store into and loads the bundled licence text, then clicks its radio buttons and buttons as a
 * user would. One test checks that accepting enables the registration fields and that a code the
 * loader refuses is reported with nothing stored; the other checks that Cancel leads to a window
 * close without letting the JVM exit.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melrolin.virtualdock.LicenseLoader;

/** The first-start licence agreement. */
public class LicenseDialogTest {

	/**
	 * Stays empty unless the dialog accepts a registration, which the rejection test asserts.
	 */
	private final Properties stored = new Properties();
	private LicenseDialog dialog;

	@Before
	public void setUp() throws Exception {
		ThemeColors.loadInfoProperties();
		edt(() -> {
			dialog = new LicenseDialog(new LicenseLoader());
			dialog.setProperties(stored);
			dialog.loadDocument(LicenseDialog.class.getResourceAsStream("resource/license.txt"));
		});
	}

	@After
	public void tearDown() throws Exception {
		edt(() -> dialog.dispose());
	}

	private static void edt(Runnable r) throws Exception {
		SwingProbe.edt(r);
	}

	@Test
	public void acceptingEnablesFieldsAndWrongCodeIsRejected() throws Exception {
		JTextPane text = SwingProbe.find(dialog.getContentPane(), JTextPane.class, null);
		assertTrue(text.getText().contains("End-User License Agreement"));
		JButton accept = SwingProbe.find(dialog.getContentPane(), JButton.class, "Accept");
		RegistrationPanel fields = SwingProbe.find(dialog.getContentPane(), RegistrationPanel.class, null);
		assertFalse(accept.isEnabled());
		assertFalse(RegistrationPanel.nameFieldOf(fields).isEnabled());

		edt(() -> SwingProbe.find(dialog.getContentPane(), JRadioButton.class, "I accept").doClick());
		assertTrue(accept.isEnabled());
		assertTrue(RegistrationPanel.nameFieldOf(fields).isEnabled());

		edt(() -> fields.setFields("Test User", "Test Org", "ABCD EFGH IJKL MNPQ"));
		// The click is queued rather than awaited because it opens a message box that
		// answerMessage must read and close from the test thread.
		SwingProbe.clickLater(accept);
		assertEquals("Error: Invalid code.", SwingProbe.answerMessage());
		assertTrue("nothing stored", stored.isEmpty());

		edt(() -> SwingProbe.find(dialog.getContentPane(), JRadioButton.class, "I do not accept").doClick());
		assertFalse(accept.isEnabled());
		assertFalse(RegistrationPanel.organizationFieldOf(fields).isEnabled());
	}

	@Test
	public void cancelClosesTheWindowThatExitsTheProgram() throws Exception {
		// Closing exits the JVM: check the close operation, then stop just before the exit.
		assertEquals(JFrame.EXIT_ON_CLOSE, dialog.getDefaultCloseOperation());
		final boolean[] closing = new boolean[1];
		edt(() -> {
			dialog.setVisible(true);
			// Switched only after the check above, so the close request still reaches
			// windowClosing while nothing exits the JVM.
			dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					closing[0] = true;
				}
			});
			SwingProbe.find(dialog.getContentPane(), JButton.class, "Cancel").doClick();
		});
		assertTrue(closing[0]);
		// With DO_NOTHING_ON_CLOSE in force, the hidden dialog shows that Cancel hides it itself
		// rather than through the close operation.
		assertFalse(dialog.isShowing());
	}
}
