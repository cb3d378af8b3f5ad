/*
 * Starts AppLauncher on the event thread and checks two ways a start can go: a message box when
 * another LicenseChecker already holds the settings directory, and the licence dialog on a first
 * start that has not yet written preferences. All tests share a temporary home set once, and
 * tearDown disposes every window and shuts down any checker the launcher left in
 * MainWindow.licenseChecker.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;

import javax.swing.JTextPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolin.util.LicenseChecker;
import com.melrolin.util.Preferences;

/** The start (one instance at a time) and the first-start licence agreement, through AppLauncher on
 * the event thread as the program runs it. */
public class AppLauncherTest {

	@BeforeClass
	public static void home() throws Exception {
		SwingProbe.tempHome();
	}

	@After
	public void tearDown() throws Exception {
		SwingProbe.edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		if (MainWindow.licenseChecker != null) {
			MainWindow.licenseChecker.shutdown();
		}
	}

	@Test
	public void secondInstanceIsToldTheFirstIsRunning() throws Exception {
		LicenseChecker first = new LicenseChecker();
		// Holding the directory with this checker makes the launcher the second instance; the
		// finally block gives it back for the next test.
		assertTrue(first.isValid(new Preferences().getDirectory()));
		try {
			EventQueue.invokeLater(new AppLauncher());
			assertEquals("Already Running: ViaDock is already running.", SwingProbe.answerMessage());
		} finally {
			first.shutdown();
		}
	}

	@Test
	public void firstStartShowsTheLicenceAgreement() throws Exception {
		EventQueue.invokeLater(new AppLauncher());
		LicenseDialog dialog = SwingProbe.waitForWindow(LicenseDialog.class);
		assertEquals("ViaDock", dialog.getTitle());
		JTextPane text = SwingProbe.find(dialog.getContentPane(), JTextPane.class, null);
		assertTrue(text.getText().contains("End-User License Agreement"));
		assertFalse(new File(new Preferences().getDirectory(), "preferences.properties").exists());
	}
}
