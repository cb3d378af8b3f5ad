/*
 * Builds the dock's full-screen frame: a black display panel in the center, a keypad on the east
 * and a keyboard on the south, with image and map assets picked by screen resolution. As the
 * connection listener it turns input forwarding on when a session starts and off when it stops,
 * and restarts key injection. main wires the pieces: decoded images go to the center panel,
 * hotspot, mouse and key input go through the KeyInjector to the MessagePump, and nothing connects
 * unless the license check passes.
 */
package com.melrolin.virtualdock.ui;

import com.melrolin.util.LicenseChecker;
import com.melrolin.util.Preferences;
import com.melrolin.util.Utils;
import com.melrolin.virtualdock.DecoderListener;
import com.melrolin.virtualdock.ImageDecoder;
import com.melrolin.virtualdock.KeyMapper;
import com.melrolin.virtualdock.MessagePump;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class MainFrame extends JFrame implements ConnectionListener,
        ImageDisplay {

    private static final long serialVersionUID = 1L;
    private ForwardingPanel centerPanel = null;
    /**
     * Static and set by each constructor; false makes setFullScreen do nothing.
     */
    private static boolean fullScreenCapable;
    private boolean appended = false;
    private boolean pending = false;
    private KeyInjector keyInjector;
    private HotspotImagePanel keyboardPanel;
    private HotspotImagePanel keypadPanel;
    private Preferences preferences;
    private static LicenseChecker licenseChecker = null;

    public MainFrame() {
        // quick check to see if we're on OSX.
        detectFullScreen();
        layoutFrame();
    }

    /**
     * Full-screen mode is turned off on Mac OS (mrj.version is set there).
     */
    private void detectFullScreen() {
        fullScreenCapable = true;

        String mrjVersion = System.getProperty("mrj.version");
        if (null != mrjVersion)
            fullScreenCapable = false;
    }

    private void layoutFrame() {
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        // Panels come from lazy getters, so the same instances are returned later to
        // setKeyInjector, main and the session handlers.
        container.add(getCenterPanel(), BorderLayout.CENTER);
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBackground(ThemeColors.panelColor);
        eastPanel.add(getKeypadPanel(), BorderLayout.NORTH);
        container.add(eastPanel, BorderLayout.EAST);
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.setBackground(ThemeColors.panelColor);
        southPanel.add(getKeyboardPanel(), BorderLayout.WEST);
        container.add(southPanel, BorderLayout.SOUTH);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));

        setTitle("Melrolin ViaDock");
        setResizable(false);
        // pack sizes the frame from preferred sizes before setFullScreen disposes and re-shows it.
        pack();
        setFullScreen(true);
        setVisible(true);
        // The keyboard panel is repainted once the frame is visible.
        getKeyboardPanel().repaint();
    }

    private HotspotImagePanel getKeypadPanel() {
        if (keypadPanel == null) {
            String backgroundFile;
            String mapFile;
            DisplayMode dispMode = Utils.getDefaultScreen().getDisplayMode();
            // larger panel for higher resolution.
            int screenWidth = dispMode.getWidth();
            int screenHeight = dispMode.getHeight();
            backgroundFile = "dock-8x6-keypad-withsymbols.png";
            mapFile = "dock-keypad-v2-for-8x6.map";
            // Both sides must reach the threshold: 1280x720 fails the height check and gets the
            // 8x6 keypad assets.
            if (screenWidth >= 1024 && screenHeight >= 768) {
                backgroundFile = "dock-10x7-keypad.png";
                mapFile = "dock-10x7-keypad.map";
            }
            keypadPanel = loadHotspotPanel(backgroundFile, mapFile);
        }
        return keypadPanel;
    }

    private ForwardingPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new ForwardingPanel();
            centerPanel.setBackground(Color.BLACK);
            centerPanel.setForeground(Color.white);
            // The preferred size drives pack; the 640x100 size is only an initial size before
            // layout.
            centerPanel.setPreferredSize(new Dimension(480, 224));
            centerPanel.setFont(new Font("Dialog", Font.PLAIN, 24));
            centerPanel.setSize(new Dimension(640, 100));
            // The caption shows while the panel has no image; onSessionStop sets this same text
            // again.
            centerPanel.setCaption("Waiting for connection from handheld.");
            centerPanel.setAlignMode(0);
        }
        return centerPanel;
    }

    private HotspotImagePanel getKeyboardPanel() {
        if (keyboardPanel == null) {
            String backgroundFile;
            String mapFile;
            DisplayMode dispMode = Utils.getDefaultScreen().getDisplayMode();
            // larger panel for higher resolution.
            int screenWidth = dispMode.getWidth();
            int screenHeight = dispMode.getHeight();
            backgroundFile = "dock-8x6-keyboard.png";
            mapFile = "dock-keyboard-for-8x6.map";
            if (screenWidth >= 1024 && screenHeight >= 768) {
                backgroundFile = "dock-10x7-keyboard.png";
                mapFile = "dock-10x7-keyboard.map";
            }
            keyboardPanel = loadHotspotPanel(backgroundFile, mapFile);
        }
        return keyboardPanel;
    }

    private HotspotImagePanel loadHotspotPanel(String backgroundFile,
            String mapFile) {
        return createHotspotPanel(loadImage(backgroundFile), mapFile);
    }

    private HotspotImagePanel createHotspotPanel(Image img, String mapFile) {
        return new HotspotImagePanel(img, mapFile);
    }

    private Image loadImage(String filename) {
        // Resources resolve relative to this class's package, under a resource folder.
        URL url = getClass().getResource("resource/" + filename);
        Image img = Toolkit.getDefaultToolkit().createImage(url);
        // Wait until the image has been loaded.
        while (img.getWidth(null) < 1) {
        }
        // Reached only after the busy loop above sees a positive width, so callers get an image
        // whose size is known.
        return img;
    }

    public final void setFullScreen(boolean enabled) {
        System.out.println("FullScreen Capable: " + fullScreenCapable);

        if (fullScreenCapable) {
            GraphicsDevice gDevice = Utils.getDefaultScreen();

            if (enabled) {
                // The frame is disposed first because decoration can only be changed while it is
                // not displayable.
                dispose();
                setUndecorated(true);
                setResizable(false);
                gDevice.setFullScreenWindow(this);
                setVisible(true);
            } else {
                dispose();
                // Leaving full screen restores decorations and resizing, the reverse of the branch
                // above.
                setUndecorated(false);
                setResizable(true);
                gDevice.setFullScreenWindow(null);
                setVisible(true);
            }
        }
    }

    public final void onSessionStop(ZoomEvent event) {
        // Only value 1 stops forwarding; the panel removes itself as mouse and wheel listener so
        // clicks are no longer sent.
        if (event.getValue() == 1) {
            // connection was closed. Stop forwarding until we reconnect.
            getCenterPanel().setCaption("Waiting for connection from handheld.");
            getCenterPanel().setForwardingEnabled(false);
            getCenterPanel().removeMouseListener(getCenterPanel());
            getCenterPanel().removeMouseWheelListener(getCenterPanel());
        }
    }

    public final void onSessionStart(ZoomEvent event) {
        // Key injection restarts for any start with value 0; forwarding and the connected caption
        // need scale 101 as well.
        if (event.getValue() == 0) {
            if (event.getScale() == 101) {
                getCenterPanel().setCaption("Connected to handheld.");
                getCenterPanel().setForwardingEnabled(true);
                getCenterPanel().addMouseListener(getCenterPanel());
                getCenterPanel().addMouseWheelListener(getCenterPanel());
            }
            // Requires setKeyInjector to have run, as main does before the pump starts; pending
            // keys are dropped before injection begins.
            keyInjector.clearPending();
            keyInjector.startInjection();
        }
    }

    public final void onSessionUpdate(ZoomEvent event) {
    }

    public final void addShortcut(String name, Image icon, int iconWidth,
            int id, boolean adjustWeightNow) {
    }

    public final void removeShortcut(int id) {
    }

    protected final void setKeyInjector(KeyInjector keyInjector) {
        this.keyInjector = keyInjector;
        // One injector receives hotspot clicks from both image panels, events from the center
        // panel and key presses on the frame.
        getKeypadPanel().addHotspotListener(keyInjector);
        getKeyboardPanel().addHotspotListener(keyInjector);
        getCenterPanel().setListener(keyInjector);
        addKeyListener(keyInjector);
    }

    private String getPassword() {
        final JPasswordField passwordField = new JPasswordField();

        int result = JOptionPane.showConfirmDialog(this, passwordField,
                "Please enter your handheld password",
                JOptionPane.OK_CANCEL_OPTION);

        String password = "";
        // Only a closed dialog (-1) leaves the empty string; OK (0) and Cancel (2) both return the
        // typed text.
        if (result >= 0)
            password = new String(passwordField.getPassword());

        return password;
    }

    /**
     * The repeat hint is ignored; every request shows the same dialog.
     */
    public final String requestPassword(int repeat) {
        return getPassword();
    }

    public final boolean isReady() {
        return true;
    }

    public final static void main(String[] args) {
        DecoderListener decoder = new ImageDecoder();
        KeyInjector keyInjector = new KeyInjector();
        keyInjector.setKeyMap(new KeyMapper());
        MainFrame frame = new MainFrame();
        frame.preferences = new Preferences();
        licenseChecker = new LicenseChecker();
        // Everything below runs only if the license check passes for the preferences directory;
        // otherwise the process exits with status 0.
        if (licenseChecker.checkLicense(frame.preferences.getDirectory())) {
            decoder.setSink(frame.getCenterPanel());
            frame.setKeyInjector(keyInjector);
            MessagePump pump = new MessagePump(decoder);
            pump.addListener(frame);
            pump.retryConnect();
            keyInjector.setSink(pump);
            pump.start();
            // Only the first character of scale.option is read: "3" gives 3, "10" gives 1, and "9"
            // or a letter falls outside 1 to 7 and resets to 6, the default.
            int scale = 6;
            String scaleOption = frame.preferences.getProperty("scale.option");
            if (scaleOption != null && scaleOption.length() > 0) {
                char ch = scaleOption.charAt(0);
                scale = ch - '0';
                if (scale < 1 || scale > 7) {
                    scale = 6;
                }
            }
            frame.getCenterPanel().setScaleMode(scale);
        } else {
            System.exit(0);
        }
    }

    /**
     * Null until main assigns it after creating the license checker; the window close listener
     * calls shutdown on it.
     */
    static final LicenseChecker getLicenser() {
        return licenseChecker;
    }
}
