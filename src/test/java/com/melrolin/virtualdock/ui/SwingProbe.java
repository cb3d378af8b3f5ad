package com.melrolin.virtualdock.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;

import com.melrolin.util.Preferences;

/** Test helper: finds components and answers the message boxes the dialogs show. */
final class SwingProbe {

	/** Points the settings at a new temporary home and loads the application info. */
	static void tempHome() throws Exception {
		String home = Files.createTempDirectory("dockhome").toString();
		// This must be set before the first Preferences is built, since that is where the settings
		// folder comes from.
		System.setProperty("user.home", home);
		ThemeColors.loadInfoProperties();
		// with the native folder lookup loaded the settings would not be under the temp home
		Assume.assumeTrue(new Preferences().getDirectory().startsWith(home));
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The first component of the type under root whose button text is text (any text when null). */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			// The cast to AbstractButton happens only when text is given; a text search for a type
			// that is not a button throws ClassCastException. The search is depth-first, in
			// component order.
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing window of the type. */
	static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
		// Waits up to 200 * 50 ms = 10 s, then fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()
						&& (type != JDialog.class || find(w, JOptionPane.class, null) != null)) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Waits for a message box, presses its first button and returns its title and message. */
	static String answerMessage() throws Exception {
		final JDialog box = waitForWindow(JDialog.class);
		JOptionPane pane = find(box, JOptionPane.class, null);
		String text = box.getTitle() + ": " + pane.getMessage();
		// The first button in component order; for the single-button error boxes in these tests,
		// that is OK.
		final AbstractButton first = find(pane, AbstractButton.class, null);
		edt(new Runnable() {
			public void run() {
				first.doClick();
			}
		});
		return text;
	}

	/** Clicks a button on the event thread without waiting (for clicks that open a message box). */
	static void clickLater(final AbstractButton button) {
		// doClick on a button that opens a modal box does not return until the box closes, so
		// waiting here would hang the test.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}
}
