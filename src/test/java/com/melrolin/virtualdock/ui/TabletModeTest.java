/*
 * Checks two things about the desktop frame, working in a temporary home folder. First, the
 * licence check that MainFrame.main depends on fails when no licence is stored, even though taking
 * the instance lock succeeds. Second, the ForwardingPanel at the centre of MainFrame forwards
 * clicks and the wheel to its DisplayCallback only during a session started with 101, not one
 * started with 100, and stops again after the session ends. The whole second test runs in a single
 * event-thread task, so each dispatchEvent has finished its handlers before the next line runs.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolin.util.LicenseChecker;
import com.melrolin.util.Preferences;

/** MainFrame's start check and its forwarding of clicks and wheel for protocol 2. */
public class TabletModeTest {

    @BeforeClass
    public static void home() throws Exception {
        // The home is moved before any Preferences is created, so every settings directory in
        // these tests lies under the temporary folder.
        System.setProperty("user.home", Files.createTempDirectory("dockhome").toString());
        ThemeColors.loadInfoProperties();
        // MouseEvent's class set-up takes the toolkit lock; done on the event thread while the
        // shown frame gets pointer events, it can deadlock with the toolkit thread.
        Class.forName(MouseEvent.class.getName());
    }

    /** MainFrame.main exits when this check is false; the instance lock alone does not pass it. */
    @Test
    public void tabletCheckFailsWithoutStoredValidLicence() {
        String dir = new Preferences().getDirectory();
        // The first checker succeeds and is shut down before the second is made, so the two never
        // run at the same time.
        LicenseChecker lock = new LicenseChecker();
        assertTrue(lock.isValid(dir));
        lock.shutdown();
        LicenseChecker checker = new LicenseChecker();
        try {
            assertFalse(checker.checkLicense(dir));
        } finally {
            // Shutdown is in finally so it runs even when the assertion fails.
            checker.shutdown();
        }
    }

    @Test
    public void protocol2SessionForwardsClicksAndWheel() throws Exception {
        final List<String> sent = new ArrayList<String>();
        // Everything runs inside one event-thread task, so the handlers fill sent synchronously
        // and a plain ArrayList is enough.
        SwingUtilities.invokeAndWait(() -> {
            MainFrame f = new MainFrame();
            try {
                f.setKeyInjector(new KeyInjector());
                ForwardingPanel p = (ForwardingPanel) ((BorderLayout) f.getContentPane().getLayout())
                        .getLayoutComponent(BorderLayout.CENTER);
                // Records a pointer as "Px,y" and a key as "Kn", so the whole exchange can be
                // compared as one string.
                p.setListener(new DisplayCallback() {
                    public void sendPointer(boolean pressed, int x, int y) { sent.add("P" + x + "," + y); }
                    public void sendKey(int key) { sent.add("K" + key); }
                });
                // Gives the panel its own size as the source size; as the expected "P10,20" shows,
                // the click at 10,20 then comes through unscaled.
                p.onSize(p.getWidth(), p.getHeight());
                MouseEvent click = new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 20, 1, false, MouseEvent.BUTTON1);
                // Under a session started with 100 the click is not forwarded.
                f.onSessionStart(new ZoomEvent(f, 0, 100));
                p.dispatchEvent(click);
                assertEquals(0, sent.size());
                // Under 101 the click becomes one pointer entry, and the wheel, with amount 3 and
                // rotation -1, becomes a single key entry.
                f.onSessionStart(new ZoomEvent(f, 0, 101));
                p.dispatchEvent(click);
                p.dispatchEvent(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 20, 0, false,
                        MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
                // After the stop the click is dropped again, so the list ends with exactly two
                // entries.
                f.onSessionStop(new ZoomEvent(f, 1));
                p.dispatchEvent(click);
                assertEquals("[P10,20, K119]", sent.toString());
            } finally {
                // Full screen is switched off before dispose, in finally, so a failed assertion
                // still releases the frame.
                f.setFullScreen(false);
                f.dispose();
            }
        });
    }
}
