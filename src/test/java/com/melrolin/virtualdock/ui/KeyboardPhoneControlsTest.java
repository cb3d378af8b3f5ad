/*
 * Starts one MainWindow for the whole class under a fresh temporary home and clicks its keyboard
 * and phone controls, checking what is visible, which keypad sits in the phone controls panel and
 * what the shared settings hold. Both tests share that window, and each ends in the state it began
 * with, so they can run in either order. Toolbar buttons are found by the class of their first
 * action listener, not by text or position.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The keyboard and phone controls on the window the program starts behind the licence check
 * (run()). */
public class KeyboardPhoneControlsTest {
    private static MainWindow mw;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh home keeps settings stored by earlier runs out of the starting state the tests
        // assume.
        System.setProperty("user.home", Files.createTempDirectory("dockhome").toString());
        ThemeColors.loadInfoProperties();
        SwingUtilities.invokeAndWait(() -> { mw = new MainWindow(); mw.run(); });
    }

    @AfterClass
    public static void stop() throws Exception {
        MainWindow.getMessagePump(mw).stopSession();
        SwingUtilities.invokeAndWait(mw::dispose);
    }

    /** The status bar button whose action goes to the given listener class. */
    private static AbstractButton button(Class<?> listener) {
        // Only direct children are searched and only the first action listener of each is
        // compared; the first match wins.
        for (Component c : MainWindow.getToolbar(mw).getComponents())
            if (c instanceof AbstractButton && listener.isInstance(((AbstractButton) c).getActionListeners()[0]))
                return (AbstractButton) c;
        throw new AssertionError("no button for " + listener);
    }

    private static void click(AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(b::doClick);
    }

    private static void assertKeyboard(boolean shown) {
        assertEquals(shown, MainWindow.getKeyboardKeypad(mw).isVisible());
        // Showing the keyboard moves the symbols keypad into the phone controls panel in place of
        // the plain keypad, so exactly one of the two is its child.
        assertEquals(shown, MainWindow.getSymbolsKeypad(mw).getParent() == MainWindow.getPhoneControlsPanel(mw));
        assertEquals(!shown, MainWindow.getKeypad(mw).getParent() == MainWindow.getPhoneControlsPanel(mw));
        assertEquals(String.valueOf(shown), MainWindow.getSharedSettings(mw).getProperty("show.keyboard"));
    }

    @Test
    public void keyboardItemAndButtonShowKeyboardSwapKeypadAndStoreIt() throws Exception {
        assertKeyboard(false);
        // The menu toggle and the toolbar button act on the same state: one shows the keyboard,
        // the other hides it and clears the toggle.
        click(MainWindow.getKeyboardToggle(mw));
        assertKeyboard(true);
        click(button(ToggleActionListener.class));
        assertKeyboard(false);
        assertFalse(MainWindow.getKeyboardToggle(mw).isSelected());
    }

    @Test
    public void phoneButtonAndItemShowOrHidePhoneControls() throws Exception {
        AbstractButton phone = button(ToggleSelectionListener.class);
        assertTrue(MainWindow.getPhoneControlsPanel(mw).isVisible());
        click(phone);
        assertFalse(MainWindow.getPhoneControlsItem(mw).isSelected());
        assertFalse(MainWindow.getPhoneControlsPanel(mw).isVisible());
        assertEquals("false", MainWindow.getSharedSettings(mw).getProperty("show.phone.controls"));
        // The tooltip names what the next click would do, so it flips with the panel's visibility.
        assertEquals("Show the onscreen phone controls", phone.getToolTipText());
        click(MainWindow.getPhoneControlsItem(mw));
        assertTrue(MainWindow.getPhoneControlsPanel(mw).isVisible());
        assertEquals("true", MainWindow.getSharedSettings(mw).getProperty("show.phone.controls"));
        assertEquals("Hide the onscreen phone controls", phone.getToolTipText());
    }
}
