/*
 * Runs one MainWindow for the whole class in Wi-Fi mode and plays the handheld over a loopback
 * socket on WifiServer.PORT, writing framed packets and reading those the window sends back. Each
 * frame is the four ASCII bytes IMPB, a 16-bit type, a 32-bit length and the payload, and data()
 * builds payloads with DataOutputStream encodings. Tests share the window, the socket and the
 * stored settings; start() must see protocol v2 on the pump before any test runs, and stop()
 * resumes the key injector before ending the session.
 */
package com.melrolin.virtualdock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.melrolin.util.LicenseChecker;
import com.melrolin.util.Utils;
import com.melrolin.virtualdock.WifiServer;

/**
 * The window the program starts behind the licence check (run()), with a
 * handheld connected in Wi-Fi mode on loopback (run() gives no way to pass another port).
 */
public class MainWindowTest {
    private static MainWindow mw;
    /**
     * Replaced on every connection attempt in start(); the last one is the socket the session runs
     * on.
     */
    private static Socket socket;
    private static DataInputStream in;
    private static DataOutputStream out;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh home directory so the window starts from default settings.
        System.setProperty("user.home", Files.createTempDirectory("dockhome").toString());
        ThemeColors.loadInfoProperties();
        // Choosing Wi-Fi Mode makes the window listen on the fixed port the loop below connects
        // to.
        edt(() -> { mw = new MainWindow(); mw.run(); item(mw, "Wi-Fi Mode").doClick(); });
        // connects and says HELLO until the window's own pump has the session (the port is fixed)
        for (int i = 0; !MainWindow.getMessagePump(mw).isProtocolV2(); i++) {
            // At most 60 attempts, each waiting up to 40 x 50 ms = 2 s for the session, or 200 ms
            // after a refused connection.
            assertTrue("no session with the window on port " + WifiServer.PORT, i < 60);
            try {
                socket = new Socket("127.0.0.1", WifiServer.PORT);
                socket.setSoTimeout(10000);
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                // The HELLO payload is the single int 2; success shows as isProtocolV2 turning
                // true.
                send(0x01, data(2));
                for (int j = 0; j < 40 && !MainWindow.getMessagePump(mw).isProtocolV2(); j++) Thread.sleep(50);
                // A socket that got no session is closed before the next attempt, so only one
                // connection stays open.
                if (!MainWindow.getMessagePump(mw).isProtocolV2()) socket.close();
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        // onSessionStart returns at once without a licence: start the injector as it would
        edt(() -> { MainWindow.getKeyInjector(mw).clearPending(); MainWindow.getKeyInjector(mw).startInjection(); });
    }

    @AfterClass
    public static void stop() throws Exception {
        MainWindow.getKeyInjector(mw).resume();
        MainWindow.getMessagePump(mw).stopSession();
        if (socket != null) socket.close();
        edt(mw::dispose);
    }

    /**
     * Like Runnable but allowed to throw, so IO and other checked exceptions inside edt blocks can
     * fail the test.
     */
    interface Block { void run() throws Exception; }

    static void edt(Block b) throws Exception {
        Exception[] failed = new Exception[1];
        // Checked exceptions cannot leave a Runnable, so they are carried out in failed[0] and
        // rethrown on the calling thread; errors such as failed assertions still fail the call
        // through invokeAndWait.
        SwingUtilities.invokeAndWait(() -> { try { b.run(); } catch (Exception e) { failed[0] = e; } });
        if (failed[0] != null) throw failed[0];
    }

    static void until(BooleanSupplier s) throws Exception {
        boolean[] ok = new boolean[1];
        // Up to 200 checks with 50 ms sleeps between them and none before the first, so about 10
        // s; each check runs on the event thread, where Swing updates its state.
        for (int i = 0; i < 200 && !ok[0]; i++) {
            if (i > 0) Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> ok[0] = s.getAsBoolean());
        }
        assertTrue("condition not met in 10 s", ok[0]);
    }

    static JMenuItem item(MainWindow w, String text) {
        for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
            JMenuItem found = item(w.getJMenuBar().getMenu(i), text);
            if (found != null) return found;
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Depth-first over items and submenus, and a submenu's own text is matched before its
     * children; returns null when absent, unlike the public overload, which throws after trying
     * every menu.
     */
    private static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
            JMenuItem found = c instanceof JMenu ? item((JMenu) c, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void click(String text) throws Exception {
        edt(() -> item(mw, text).doClick());
    }

    /** The button under root whose action goes to the listener class. */
    private static AbstractButton button(Container root, Class<?> listener) {
        // Depth-first through nested containers; buttons without listeners are passed over, and
        // only the first listener decides.
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getActionListeners().length > 0
                    && listener.isInstance(((AbstractButton) c).getActionListeners()[0]))
                return (AbstractButton) c;
            AbstractButton found = c instanceof Container ? button((Container) c, listener) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void press(Container root, Class<?> listener) throws Exception {
        edt(() -> button(root, listener).doClick());
    }

    private static String pref(String key) {
        return MainWindow.getSharedSettings(mw).getProperty(key);
    }

    /**
     * Integers become 4 big-endian bytes, Booleans one byte, Strings a 2-byte length and modified
     * UTF-8, and any other value is written as a raw byte array.
     */
    static byte[] data(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (Object v : values) {
            if (v instanceof Integer) d.writeInt((Integer) v);
            else if (v instanceof Boolean) d.writeBoolean((Boolean) v);
            else if (v instanceof String) d.writeUTF((String) v);
            else d.write((byte[]) v);
        }
        return bytes.toByteArray();
    }

    private static void send(int type, byte[] payload) throws IOException {
        // writeBytes keeps the low byte of each char, giving the four ASCII magic bytes.
        out.writeBytes("IMPB");
        out.writeShort(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    private static void event(String id, Object value) throws IOException {
        // The kind byte gives the value's type, 0 for int, 1 for boolean and 2 for string:
        // event("battery.level", 55) sends the UTF id, byte 0, then int 55.
        int kind = value instanceof Integer ? 0 : value instanceof Boolean ? 1 : 2;
        send(0x05, data(id, new byte[] { (byte) kind }, value));
    }

    /** The next packet of this type the handheld receives, skipping others. */
    private static byte[] next(int type) throws IOException {
        while (true) {
            // The four magic bytes are read past without being checked.
            in.readFully(new byte[4]);
            int t = in.readUnsignedShort();
            // The whole payload is read before the type is compared, so a skipped packet is
            // consumed in full and the stream stays on frame starts.
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (t == type) return payload;
        }
    }

    private static int nextKey() throws IOException {
        // Key packets carry one int key code, read in ByteBuffer's default big-endian order.
        return ByteBuffer.wrap(next(0xFE)).getInt();
    }

    /** The display painted at 8 x 4: a pixel row as "b" (black), "w" (white) or "g" (other). */
    private static String row() {
        ForwardingPanel display = mw.getStatusPanel().getDisplay();
        Dimension size = display.getSize();
        BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        // Resized to 8 x 4 only for this paint and set back afterwards so the window layout keeps
        // its size; pixel row 2 is sampled.
        display.setSize(8, 4);
        display.paint(img.getGraphics());
        display.setSize(size);
        StringBuilder row = new StringBuilder();
        for (int x = 0; x < 8; x++) {
            int rgb = img.getRGB(x, 2) & 0xffffff;
            // A 2 x 1 black and white source stretched to 8 pixels without blending gives
            // "bbbbwwww"; a blending mode gives "g" where the colours meet.
            row.append(rgb == 0 ? 'b' : rgb == 0xffffff ? 'w' : 'g');
        }
        return row.toString();
    }

    @Test
    public void handheldViewScalingAndZoom() throws Exception {
        send(0x02, data(2, 1, 0, 0, 2, 1, 0xff000000, 0xffffffff)); // a 2 x 1 screen: black, white
        // The frame is decoded off the test thread, so the test waits for the source size before
        // clicking.
        until(() -> mw.getStatusPanel().getDisplay().getSourceSize().width == 2);
        click("Quick");
        assertEquals("4", pref("scale.option"));
        // Waited for rather than checked once, since the new scale mode may not show in the first
        // paint.
        until(() -> row().equals("bbbbwwww"));
        click("High Quality");
        assertEquals("6", pref("scale.option"));
        edt(() -> assertTrue(row().contains("g")));
        click("3:1");
        assertEquals("3", pref("handheld.display.size"));
        // At 3:1 the preferred size is the 2 x 1 source tripled, 6 x 3.
        assertEquals(new Dimension(6, 3), mw.getStatusPanel().getDisplay().getPreferredSize());
        click("1:1");
        assertEquals(new Dimension(2, 1), mw.getStatusPanel().getDisplay().getPreferredSize());
    }

    @Test
    public void shortcutsComeLaunchAndGo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        send(0x03, data(5, "Mail", png.toByteArray()));
        // Both packets use id 5, the second with a new name; afterwards the menu shows only Email
        // and the bar holds one button.
        send(0x03, data(5, "Email", png.toByteArray())); // the same id again leaves one button
        until(() -> item(mw.getJMenuBar().getMenu(2), "Email") != null);
        ButtonBar bar = SwingProbe.find(mw.getContentPane(), ButtonBar.class, null);
        edt(() -> assertEquals(1, bar.getComponentCount()));
        click("Email");
        assertEquals(0x10051005, nextKey());
        // Launching from the menu leaves the button bar hidden; the toolbar toggle then shows it
        // and stores that choice.
        assertFalse(bar.isVisible());
        press(MainWindow.getToolbar(mw), ToggleModeListener.class);
        assertTrue(MainWindow.getApplicationsToggle(mw).isSelected());
        assertTrue(bar.isVisible());
        assertEquals("true", pref("show.applications.panel"));
        click("Application Launcher");
        assertFalse(bar.isVisible());
        // Type 0x04 with the id removes the shortcut from both the bar and the menu.
        send(0x04, data(5));
        until(() -> bar.getComponentCount() == 0);
        edt(() -> assertNull(item(mw.getJMenuBar().getMenu(2), "Email")));
    }

    @Test
    public void statusBarShowsHandheldEvents() throws Exception {
        Container statusBar = MainWindow.getStatusBar(mw);
        JProgressBar battery = SwingProbe.find(statusBar, JProgressBar.class, null);
        event("battery.level", 55);
        event("battery.low", true);
        event("incoming.call.displaynumber", "5551234");
        // The events arrive on the pump's thread, so the test waits until both the battery level
        // and the call have reached the widgets, the dial field being disabled during the call.
        until(() -> battery.getValue() == 55 && !MainWindow.getDialField(mw).isEnabled());
        // Captured while the battery is low, before the next events change the label.
        Object low = ((ImageIcon) SwingProbe.find(statusBar, JLabel.class, null).getIcon()).getImage();
        String call = MainWindow.getDialField(mw).getText();
        event("call.ended", true);
        event("battery.low", false);
        until(() -> MainWindow.getDialField(mw).isEnabled());
        // assertSame holds because the Toolkit caches images by URL, so the same resource yields
        // the very object the label shows.
        assertSame(Toolkit.getDefaultToolkit().getImage(MainWindow.class.getResource("resource/status-battery-red.png")), low);
        assertEquals("Incoming Call: 5551234", call);
        click("Status Bar");
        assertFalse(statusBar.isVisible());
        assertEquals("false", pref("show.status.bar"));
        click("Status Bar");
        assertTrue(statusBar.isVisible());
    }

    @Test
    public void clipboardTextGoesBothWays() throws Exception {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        press(MainWindow.getToolbar(mw), ClipboardButtonListener.class);
        assertTrue(item(mw, "Share Clipboard").isSelected());
        assertEquals("true", pref("share.clipboard"));
        // Type 0xFD carries the clipboard text as raw UTF-8 with no length beyond the frame's own.
        send(0xFD, "from handheld".getBytes(StandardCharsets.UTF_8));
        until(() -> {
            try {
                return "from handheld".equals(clipboard.getData(DataFlavor.stringFlavor));
            } catch (Exception e) {
                return false;
            }
        });
        edt(() -> clipboard.setContents(new StringSelection("from desktop"), null));
        // Earlier clipboard packets are read past until one holds the desktop text; the socket's
        // 10 s timeout bounds each read.
        while (!"from desktop".equals(new String(next(0xFD), StandardCharsets.UTF_8))) {
        }
        click("Share Clipboard");
        assertEquals("false", pref("share.clipboard"));
        assertFalse(ClipboardManager.isMonitoring(MainWindow.getClipboardManager(mw)));
    }

    @Test
    public void miniViewKeepsBoundsAndCallButtonsReachHandheld() throws Exception {
        // The large-view bounds that the grow button and the second Mini View click must bring
        // back.
        edt(() -> mw.setBounds(40, 50, 700, 680));
        press(MainWindow.getToolbar(mw), ShowSmallControlsListener.class);
        Container mini = mw.getContentPane();
        assertTrue(MainWindow.isMiniView(mw));
        assertTrue(MainWindow.getSmallControlsCheckBox(mw).isSelected());
        assertEquals("true", pref("show.small.controls"));
        // Moving the mini window sets where it reopens; the second Mini View click below expects
        // it at 70, 80.
        edt(() -> mw.setLocation(70, 80));
        edt(() -> MainWindow.getDialField(mw).setText("5551234"));
        // With the dial field enabled this button sends the typed number as a 0xFC text packet;
        // during an incoming call the same button answers instead.
        press(mini, ApplyTextListener.class);
        assertEquals("5551234", new String(next(0xFC), StandardCharsets.UTF_8));
        press(mini, MenuKeyAction.class);
        assertEquals(269815829, nextKey()); // hang up
        press(mini, FunctionKeyAction.class);
        assertEquals(269619218, nextKey()); // speaker
        press(mini, CommandListener.class);
        assertEquals(269684755, nextKey()); // mute
        event("incoming.call.displaynumber", "5557654");
        until(() -> !MainWindow.getDialField(mw).isEnabled());
        press(mini, ApplyTextListener.class);
        assertEquals(269553681, nextKey()); // answer
        event("call.ended", true);
        edt(() -> MainWindow.getGrowButton(mw).doClick());
        assertFalse(MainWindow.isMiniView(mw));
        assertEquals("false", pref("show.small.controls"));
        // Leaving mini view restores the large bounds set at the start.
        edt(() -> assertEquals(new Rectangle(40, 50, 700, 680), mw.getBounds()));
        click("Mini View");
        // Mini view reopens at the location it was moved to, at 300 x 120.
        edt(() -> assertEquals(new Rectangle(70, 80, 300, 120), mw.getBounds()));
        click("Mini View");
        edt(() -> assertEquals(new Rectangle(40, 50, 700, 680), mw.getBounds()));
    }

    @Test
    public void fullScreenKeepsWindowedBounds() throws Exception {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        edt(() -> mw.setBounds(20, 30, 700, 650));
        click("Full Screen");
        assertEquals("true", pref("view.full.screen"));
        edt(() -> assertTrue(mw.isUndecorated()));
        assertSame(mw, device.getFullScreenWindow());
        // A short pause before the stored windowed bounds are read, which must still be those set
        // before full screen.
        Thread.sleep(300);
        // Bounds are stored as x|y|width|height.
        edt(() -> assertEquals("20|30|700|650", pref("large.view.windowbounds")));
        click("Full Screen");
        assertEquals("false", pref("view.full.screen"));
        edt(() -> assertFalse(mw.isUndecorated()));
        assertNull(device.getFullScreenWindow());
        Thread.sleep(300); // the window shown again settles before the next test sets its bounds
    }

    @Test
    public void settingsWrittenAtExitAreReadAtNextStart() throws Exception {
        // A second fresh home keeps this test's saved file apart from the shared window's.
        System.setProperty("user.home", Files.createTempDirectory("dockhome").toString());
        MainWindow[] w = new MainWindow[2];
        edt(() -> w[0] = new MainWindow());
        String dir = MainWindow.getSharedSettings(w[0]).getDirectory();
        // The window gets a checker that holds the directory, as the launcher would give it, so
        // Exit can release it.
        MainWindow.licenseChecker = new LicenseChecker();
        assertTrue(MainWindow.licenseChecker.isValid(dir));
        edt(() -> {
            w[0].run();
            item(w[0], "Status Bar").doClick();
            item(w[0], "Application Launcher").doClick();
            item(w[0], "Quick").doClick();
            w[0].setBounds(30, 40, 640, 600);
            // Exit writes preferences.properties and hides the window, both checked below.
            item(w[0], "Exit").doClick();
        });
        edt(() -> assertFalse(w[0].isVisible()));
        assertTrue(new File(dir, "preferences.properties").isFile());
        LicenseChecker next = new LicenseChecker();
        assertTrue(next.isValid(dir)); // the lock was given back
        next.shutdown();
        try {
            // A new window on the same home reads the file Exit wrote.
            edt(() -> { w[1] = new MainWindow(); w[1].run(); });
            edt(() -> {
                assertFalse(MainWindow.getStatusBarItem(w[1]).isSelected());
                assertFalse(MainWindow.getStatusBar(w[1]).isVisible());
                assertTrue(MainWindow.getApplicationsToggle(w[1]).isSelected());
                assertTrue(item(w[1], "Quick").isSelected());
                assertEquals(new Rectangle(30, 40, 640, 600), w[1].getBounds());
            });
            // a window larger than the screen keeps its top-left corner on the screen
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().getBounds();
            // A window at 10|20 with a size 400 x 300 larger than the screen comes back with its
            // corner at screen.getLocation().
            assertEquals(screen.getLocation(), Utils.parseWindowBounds(
                    "10|20|" + (screen.width + 400) + "|" + (screen.height + 300)).getLocation());
        } finally {
            MainWindow.getMessagePump(w[1]).stopSession();
            edt(() -> { item(w[1], "High Quality").doClick(); w[0].dispose(); w[1].dispose(); });
        }
    }

    /** AppInfo.load for the test: info.properties with the update file in a folder of ours. */
    static class Info extends ThemeColors {
        /**
         * Rewrites the bundled info.properties so update checks look in the given folder through
         * its file URI with an empty path, then loads the result through ThemeColors.load.
         */
        static void useUpdateFolder(File folder) throws IOException {
            Properties p = new Properties();
            p.load(ThemeColors.class.getResourceAsStream("resource/info.properties"));
            p.setProperty("update.url.domain", folder.toURI().toString());
            p.setProperty("update.url.path", "");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            p.store(bytes, null);
            load(new java.io.ByteArrayInputStream(bytes.toByteArray()));
        }
    }

    /** Waits for a message box, answers it with value and returns its title and message. */
    private static String answer(int value) throws Exception {
        // The text is read before the value is set, and waiting for the box to close keeps the
        // next step from finding this box again.
        JDialog box = SwingProbe.waitForWindow(JDialog.class);
        JOptionPane pane = SwingProbe.find(box, JOptionPane.class, null);
        String text = box.getTitle() + ": " + pane.getMessage();
        edt(() -> pane.setValue(value));
        until(() -> !box.isShowing());
        return text;
    }

    @Test
    public void helpAboutAndCheckForUpdates() throws Exception {
        // Help is checked only where no browser can be opened, since it then fails into an error
        // box instead of launching one.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            SwingProbe.clickLater(item(mw, "ViaDock Help"));
            assertEquals("Error: Unable to connect to help (https://help.melrolin.example/viadock/index.html).",
                    answer(JOptionPane.OK_OPTION));
        }
        SwingProbe.clickLater(item(mw, "About ViaDock"));
        edt(SwingProbe.waitForWindow(AboutDialog.class)::dispose);
        File folder = Files.createTempDirectory("updates").toFile();
        File update = new File(folder, "update3.txt");
        // Version 3.0.1 in the update file makes the window report an update; once the file is
        // deleted, the same check ends in an error box.
        Files.write(update.toPath(), "currentversion=3.0.1\nbuildletter=a\nupdate_url=https://x.example/\n".getBytes());
        try {
            Info.useUpdateFolder(folder);
            click("Check for Updates");
            assertTrue(answer(JOptionPane.CANCEL_OPTION).startsWith(
                    "Update Available: A newer version of ViaDock (version 3.0.1) is available"));
            assertTrue(update.delete());
            click("Check for Updates");
            assertEquals("Error: Error during check for updates", answer(JOptionPane.OK_OPTION));
        } finally {
            // Reloads the bundled info.properties so later tests see the normal update settings.
            ThemeColors.loadInfoProperties();
        }
    }
}
