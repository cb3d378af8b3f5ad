/*
 * Builds and runs the desktop window for a connected handheld. It holds a display panel, a phone
 * keypad, an onscreen keyboard, an application shortcut bar, a status bar with battery and radio
 * readings, and a compact mini view. Nearly every component comes from a lazy getter that builds
 * it on the first call and caches it in a field, so later calls return the same instance and the
 * build order follows whichever getter runs first. The constructor builds the menu bar and content
 * pane; run then wires the decoder, message pump, clipboard and key injector, applies saved
 * preferences and shows the frame. Session, event and shortcut callbacks from the pump update the
 * menus, status readings and visibility, and package-level static accessors at the end let the
 * listener classes reach private members.
 */
package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.roydesign.app.Application;

import com.melrolin.common.LicenseInfo;
import com.melrolin.common.PlatformUtil;
import com.melrolin.util.ImageUtil;
import com.melrolin.util.LicenseChecker;
import com.melrolin.util.Preferences;
import com.melrolin.util.Utils;
import com.melrolin.virtualdock.DecoderListener;
import com.melrolin.virtualdock.ImageDecoder;
import com.melrolin.virtualdock.KeyMapper;
import com.melrolin.virtualdock.LicenseLoader;
import com.melrolin.virtualdock.MessagePump;

/**
 * Implements the pump's listener and callback interfaces plus WindowListener, so the message pump
 * and the frame itself call back into one object; run registers it in both roles.
 */
public class MainWindow extends JFrame
    implements ConnectionListener, ImageDisplay, EventSink, Callback,
        WindowListener {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the phone keypad, the display and the south panels. Its empty border insets are read
     * back in updateMinimumSize, so changing that border changes the computed minimum size.
     */
    private JPanel mainPanel = null;
    /**
     * Content pane for the normal view. enterMiniView swaps it for the mini panel and exitMiniView
     * puts it back, so both views are kept alive at once.
     */
    private JPanel contentPanel = null;

    private JMenuBar menuBar = null;
    private JMenu fileMenu = null;
    private JMenu viewMenu = null;
    private ShortcutMenu goMenu = null;
    private JMenu helpMenu = null;
    private JMenuItem exitItem = null;
    private JMenuItem fullScreenItem = null;
    private JMenu handheldViewMenu = null;
    private JMenuItem unusedItem1 = null;
    private JMenuItem unusedItem2 = null;
    private JMenuItem unusedItem3 = null;
    private JMenuItem quickItem = null;
    private JMenuItem unusedItem4 = null;
    private JMenuItem highQualityItem = null;
    private JMenuItem unusedItem5 = null;
    private JMenu handheldZoomMenu = null;
    private JMenuItem item1to1 = null;
    private JMenuItem item2to1 = null;
    private JMenuItem item3to1 = null;
    private JMenuItem item4to1 = null;
    private JMenuItem miniViewItem = null;
    private JMenuItem registerItem;
    
    private JCheckBoxMenuItem appLauncherItem = null;
    private JCheckBoxMenuItem keyboardItem = null;
    private JCheckBoxMenuItem shareClipboardItem;
    private JCheckBoxMenuItem wifiItem;
    private JCheckBoxMenuItem statusBarItem;
    private JCheckBoxMenuItem phoneControlsItem = null;
    private JMenuItem helpItem = null;
    private JMenuItem aboutItem = null;
    private JMenuItem updatesItem = null;

    /**
     * Display panel built by getStatusPanel. It receives decoded images and key input, and it is
     * the fallback focus target when leaving mini view.
     */
    private StatusPanel statusPanel = null;
    private JPanel keypadPanel = null;
    private HotspotImagePanel symbolsKeypad = null;
    private HotspotImagePanel keypad = null;
    private JPanel centerPanel = null;
    private ButtonPanel shortcutsPanel = null;
    private ButtonBar buttonBar = null;
    /**
     * Set once through setKeyInjector during run. onSessionStart uses it without a null check, so
     * run must finish before a session starts.
     */
    private KeyInjector keyInjector;
    /**
     * Null until setMessagePump is called. applySettings and windowClosing test for null before
     * using it.
     */
    private MessagePump messagePump = null;
    /**
     * Created in the constructor before buildWindow, because getStatusPanel reads a property from
     * it while the content pane is built.
     */
    private Preferences preferences;
    private ClipboardManager clipboardManager;
    private HotspotImagePanel keyboardKeypad;

    private JPanel southPanel = null;
    /**
     * Loads license information from the preferences each time validateLicense runs.
     */
    protected LicenseLoader session;

    /**
     * Set true by a session start event with value 0 and false by a stop event with value 1.
     * updateVisibility shows either the call controls or the waiting label from it.
     */
    private boolean appsRunning = false;

    /**
     * Focused child of the center panel, saved on entering mini view so exitMiniView can give
     * focus back to it. It may be null, in which case the display panel gets focus.
     */
    private JComponent focusOwner = null;

    /**
     * Selects which preference key window bounds are saved under and read from. It also stops
     * adjustSize from enforcing the minimum size.
     */
    private boolean miniView = false;

    private JPanel miniCenterPanel = null;

    private JPanel miniPanel = null;

    private JPanel miniBottomBar = null;

    private JToolBar growBar = null;

    private JToolBar miniStatusBar = null;

    private JToolBar unusedToolBar = null;

    private JButton growButton = null;

    private JTextField dialField = null;

    private JButton answerButton = null;

    private JButton hangupButton = null;

    private JButton handsfreeButton = null;

    private JButton muteButton = null;

    private JPanel miniCallPanel = null;

    private JToolBar callBar = null;

    private JToolBar toolsBar = null;

    /**
     * The controls with a 2 suffix repeat the normal status bar's battery and radio controls
     * inside the mini view's status bar. setBatteryLevel, setSignalLevel, setRadioEnabled and
     * updateBatteryIcon update both sets.
     */
    private JLabel batteryIconLabel2 = null;

    private JLabel radioIcon2 = null;

    private JProgressBar batteryProgress2 = null;

    private JProgressBar radioProgress2 = null;

    private SignalBarsPanel radioStatusView2 = null;

    private JLabel spareLabel1 = null;

    private JLabel spareLabel2 = null;

    private JLabel spareLabel3 = null;

    /**
     * Waiting message in the mini view. It is visible only while no applications are running.
     */
    private JLabel statusLabel = null;

    private int confirmResult = 0;

    private int startCode = 0;

    // status bar code follows

    private int batteryLevel = 0;

    private int signalLevel = 0;

    private int unusedCount = 0;

    /**
     * Together with batteryCharging, selects one of four battery icons in updateBatteryIcon.
     * resetStatus clears both flags.
     */
    private boolean batteryLow = false;

    private boolean batteryCharging = false;

    private JButton phoneButton = null;

    /**
     * Each toggle button has an up and a down icon, loaded when the button is built. The matching
     * update method swaps them to show the on state.
     */
    private ImageIcon phoneIconUp = null;

    private ImageIcon phoneIconDown = null;

    private JButton shrinkButton = null;

    private JPanel bottomPanel = null;

    private JToolBar buttonToolBar = null;

    private JToolBar batteryRadioBar = null;

    private JToolBar incomingCallBar = null;

    private JLabel batteryIconLabel = null;

    private JLabel radioIconLabel = null;

    private JProgressBar batteryProgress = null;

    private JProgressBar radioProgress = null;

    private JLabel callLabel = null;

    private SignalBarsPanel radioStatusView = null;

    private JLabel batteryIcon2 = null;

    private JLabel spareLabel4 = null;

    private JButton keyboardButton = null;

    private ImageIcon keyboardIconUp = null;

    private ImageIcon keyboardIconDown = null;

    private JButton shortcutsButton = null;

    private ImageIcon shortcutsIconUp = null;

    private ImageIcon shortcutsIconDown = null;

    private JButton clipboardToggle = null;

    private ImageIcon clipboardIconUp = null;

    private ImageIcon clipboardIconDown = null;

    private JLabel incomingCallLabel = null;

    private ImagePanel2 captionPanel = null;

    private JPanel callPanel = null;

    private JPanel keyboardPanel = null;

    /**
     * Minimum width and height computed by updateMinimumSize. adjustSize grows the frame to them
     * outside mini view.
     */
    private int widthHint = 0;

    private int heightHint = 0;

    /**
     * Static, so one value is shared by every instance. checkPlatform sets it on each
     * construction, and setFullScreen does nothing while it is false.
     */
    private static boolean fullScreenCapable;

    /**
     * Disabled placeholder for an empty Go menu. It is added at build time and added again after a
     * session stop.
     */
    private JMenuItem noAppsItem = null;
    
    protected static LicenseChecker licenseChecker = null;

    /**
     * Adds the four menus in display order: File, View, Go, Help. The zoom items exist after this
     * call, which applySettings relies on when it selects them through their fields.
     */
    private JMenuBar createMenuBar() {
        if (menuBar == null) {
            menuBar = new JMenuBar();
            menuBar.add(createFileMenu());
            menuBar.add(createViewMenu());
            menuBar.add(createGoMenu());
            menuBar.add(createHelpMenu());
        }
        return menuBar;
    }

    /**
     * The exit item is created on every platform so that its close listener is attached. It is
     * added to this menu only off Mac OS, where the quit item is the shared one from the
     * Application library.
     */
    private JMenu createFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu();
            fileMenu.setText("File");
            fileMenu.add(createShareClipboardItem());
            fileMenu.add(createWifiItem());
            JMenuItem exit = createExitItem();
            if (!PlatformUtil.isMacOs())
                fileMenu.add(exit);
        }
        return fileMenu;
    }

    /**
     * Full Screen is left out of the menu on Mac OS. saveWindowBounds and applySettings still call
     * createFullScreenItem, so the item exists there without being shown.
     */
    protected final JMenu createViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu();
            viewMenu.setText("View");
            viewMenu.add(createHandheldZoomMenu());
            viewMenu.add(createHandheldViewMenu());
            viewMenu.addSeparator();
            viewMenu.add(createAppLauncherItem());
            viewMenu.add(createKeyboardItem());
            viewMenu.add(createPhoneControlsItem());
            viewMenu.add(createStatusBarItem());
            viewMenu.addSeparator();
            if (!PlatformUtil.isMacOs())
                viewMenu.add(createFullScreenItem());
            viewMenu.add(createMiniViewItem());
        }
        return viewMenu;
    }

    /**
     * Starts with only the placeholder item. onSessionStart empties the menu and each addShortcut
     * call adds one entry.
     */
    private ShortcutMenu createGoMenu() {
        if (goMenu == null) {
            goMenu = new ShortcutMenu();
            goMenu.setText("Go");
            goMenu.add(getNoAppsItem());
        }
        return goMenu;
    }

    /**
     * About is handled like Exit: it is built with its listener everywhere but added to this menu
     * only off Mac OS.
     */
    private JMenu createHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu();
            helpMenu.setText("Help");
            helpMenu.add(createHelpItem());
            JMenuItem about = createAboutItem();
            if (!PlatformUtil.isMacOs())
                helpMenu.add(about);
            helpMenu.addSeparator();
            helpMenu.add(createUpdatesItem());
            helpMenu.add(createRegisterItem());
        }
        return helpMenu;
    }

    /**
     * LicenseDialogOpener is given this window as both of its arguments.
     */
    private JMenuItem createRegisterItem() {
        if (registerItem == null) {
            registerItem = new JMenuItem();
            registerItem.setText("Register...");
            registerItem.addActionListener(new LicenseDialogOpener(this, this));
        }
        return registerItem;
    }

    /**
     * On Mac OS the item comes from the Application library's singleton. The mnemonic and
     * WindowCloseListener2 are therefore attached to that shared quit item, not to a new one.
     */
    private JMenuItem createExitItem() {
        if (exitItem == null) {
            if (PlatformUtil.isMacOs()) {
                exitItem = Application.getInstance().getQuitJMenuItem();
            } else {
                exitItem = new JMenuItem();
                exitItem.setText("Exit");
            }
            exitItem.setMnemonic('x');
            exitItem.addActionListener(new WindowCloseListener2(this, this));
        }
        return exitItem;
    }

    /**
     * Starts unselected. applySettings selects it from the view.full.screen preference, and
     * saveWindowBounds skips saving large-view bounds while it is selected.
     */
    protected final JMenuItem createFullScreenItem() {
        if (fullScreenItem == null) {
            fullScreenItem = new JCheckBoxMenuItem();
            fullScreenItem.setText("Full Screen");
            fullScreenItem.setEnabled(true);
            fullScreenItem.setSelected(false);
            fullScreenItem.addActionListener(new FullScreenListener(this));
        }
        return fullScreenItem;
    }

    /**
     * Check state mirrors the show.small.controls preference once applySettings has run.
     */
    private JMenuItem createMiniViewItem() {
        if (miniViewItem == null) {
            miniViewItem = new JCheckBoxMenuItem();
            miniViewItem.setText("Mini View");
            miniViewItem.addActionListener(new SmallControlsListener2(this));
        }
        return miniViewItem;
    }

    /**
     * High Quality and Quick share one ButtonGroup, so selecting one clears the other. High
     * Quality starts selected, which matches the default scale mode 6 in applyScale.
     * createQuickItem is called twice, but it returns the cached item, so the same item is both
     * shown and grouped.
     */
    protected final JMenu createHandheldViewMenu() {
        if (handheldViewMenu == null) {
            handheldViewMenu = new JMenu();
            handheldViewMenu.setText("Handheld View");
            JMenuItem item = createHighQualityItem();
            handheldViewMenu.add(item);
            handheldViewMenu.add(createQuickItem());
            ButtonGroup group = new ButtonGroup();
            group.add(createQuickItem());
            group.add(item);
            item.setSelected(true);
        }
        return handheldViewMenu;
    }

    private JMenuItem createQuickItem() {
        if (quickItem == null) {
            quickItem = new JRadioButtonMenuItem();
            quickItem.setText("Quick");
            quickItem.addActionListener(new ScaleOptionListener(this));
        }
        return quickItem;
    }

    private JMenuItem createHighQualityItem() {
        if (highQualityItem == null) {
            highQualityItem = new JRadioButtonMenuItem();
            highQualityItem.setText("High Quality");
            highQualityItem.addActionListener(new Scale6Action(this));
        }
        return highQualityItem;
    }

    /**
     * Built disabled. onSessionStart enables it, and both onSessionStop and setFullScreen(true)
     * disable it again.
     */
    protected final JMenu createHandheldZoomMenu() {
        if (handheldZoomMenu == null) {
            handheldZoomMenu = new JMenu();
            handheldZoomMenu.setText("Handheld Zoom");
            handheldZoomMenu.add(create1to1Item());
            handheldZoomMenu.add(create2to1Item());
            handheldZoomMenu.add(create3to1Item());
            handheldZoomMenu.add(create4to1Item());
            handheldZoomMenu.setEnabled(false);
        }
        return handheldZoomMenu;
    }

    /**
     * applySettings maps the handheld.display.size values "1" to "4" onto these four items in
     * order, selecting the item and calling applyHandheldSize with the same number.
     */
    private JMenuItem create1to1Item() {
        if (item1to1 == null) {
            item1to1 = new JMenuItem();
            item1to1.setText("1:1");
            item1to1.addActionListener(new SmallSizeAction(this));
        }
        return item1to1;
    }

    private JMenuItem create2to1Item() {
        if (item2to1 == null) {
            item2to1 = new JMenuItem();
            item2to1.setText("2:1");
            item2to1.addActionListener(new MediumSizeAction(this));
        }
        return item2to1;
    }

    private JMenuItem create3to1Item() {
        if (item3to1 == null) {
            item3to1 = new JMenuItem();
            item3to1.setText("3:1");
            item3to1.addActionListener(new DisplaySizeListener(this));
        }
        return item3to1;
    }

    private JMenuItem create4to1Item() {
        if (item4to1 == null) {
            item4to1 = new JMenuItem();
            item4to1.setText("4:1");
            item4to1.addActionListener(new HandheldSizeListener(this));
        }
        return item4to1;
    }

    /**
     * Scales the display panel, then packs the frame so the window follows the panel's new
     * preferred size.
     */
    private void applyHandheldSize(int size) {
        StatusPanel panel = getStatusPanel();
        panel.scaleDisplay(size);
        pack();
    }

    /**
     * Only options 4 and 6 are kept: 4 selects Quick, 6 selects High Quality, and any other value
     * is replaced by 6. For example, option 5 falls to the default branch, so the display gets
     * mode 6 and High Quality is selected. Setting the radio item here keeps the menu in step when
     * the mode comes from preferences rather than a click.
     */
    private void applyScale(int option) {
        int scale = option;
        switch (option) {
        case 4:
            createQuickItem().setSelected(true);
            break;
        case 6:
            createHighQualityItem().setSelected(true);
            break;
        default:
            scale = 6;
            createHighQualityItem().setSelected(true);
        }
        getStatusPanel().setScaleMode(scale);
    }

    /**
     * Item listeners run on every selection change, including setSelected calls from
     * applySettings. Loading preferences therefore also runs these toggle listeners.
     */
    private JCheckBoxMenuItem createAppLauncherItem() {
        if (appLauncherItem == null) {
            appLauncherItem = new JCheckBoxMenuItem();
            appLauncherItem.setText("Application Launcher");
            appLauncherItem.addItemListener(new ApplicationsPanelToggle(this));
        }
        return appLauncherItem;
    }

    /**
     * The Keyboard item, the keyboard button icon and its tooltip are kept in step by
     * applySettings and through the static accessors at the end of the class.
     */
    private JCheckBoxMenuItem createKeyboardItem() {
        if (keyboardItem == null) {
            keyboardItem = new JCheckBoxMenuItem();
            keyboardItem.setText("Keyboard");
            keyboardItem.addItemListener(new KeyboardToggleListener(this));
        }
        return keyboardItem;
    }

    /**
     * applySettings sets the initial state from the share.clipboard preference, together with the
     * clipboard button's icon and tooltip.
     */
    private JCheckBoxMenuItem createShareClipboardItem() {
        if (shareClipboardItem == null) {
            shareClipboardItem = new JCheckBoxMenuItem();
            shareClipboardItem.setText("Share Clipboard");
            shareClipboardItem.addItemListener(new ClipboardShareListener(this));
        }
        return shareClipboardItem;
    }

    /**
     * Selection follows the ActiveSync preference. applySettings also turns the pump's Wi-Fi mode
     * on or off to match, when a pump is set.
     */
    private JCheckBoxMenuItem createWifiItem() {
        if (wifiItem == null) {
            wifiItem = new JCheckBoxMenuItem();
            wifiItem.setText("Wi-Fi Mode");
            wifiItem.addItemListener(new ActiveSyncListener(this));
        }
        return wifiItem;
    }

    /**
     * Its selection and the bottom panel's visibility are set together in applySettings from
     * show.status.bar.
     */
    private JCheckBoxMenuItem createStatusBarItem() {
        if (statusBarItem == null) {
            statusBarItem = new JCheckBoxMenuItem();
            statusBarItem.setText("Status Bar");
            statusBarItem.addItemListener(new StatusBarToggleListener(this));
        }
        return statusBarItem;
    }

    /**
     * Its selection and the keypad panel's visibility are set together in applySettings from
     * show.phone.controls.
     */
    private JCheckBoxMenuItem createPhoneControlsItem() {
        if (phoneControlsItem == null) {
            phoneControlsItem = new JCheckBoxMenuItem();
            phoneControlsItem.setText("Phone Controls");
            phoneControlsItem.addItemListener(new PhoneControlsToggleListener(this));
        }
        return phoneControlsItem;
    }

    /**
     * HelpActionListener receives this window twice, the same pattern as the register and about
     * items.
     */
    private JMenuItem createHelpItem() {
        if (helpItem == null) {
            helpItem = new JMenuItem();
            helpItem.setText(ThemeColors.getApplicationName() + " Help");
            helpItem.addActionListener(new HelpActionListener(this, this));
        }
        return helpItem;
    }

    private JMenuItem createAboutItem() {
        if (aboutItem == null) {
            if (PlatformUtil.isMacOs()) {
                aboutItem = Application.getInstance().getAboutJMenuItem();
            } else {
                aboutItem = new JMenuItem();
                aboutItem.setText("About " + ThemeColors.getApplicationName());
            }
            aboutItem.addActionListener(new AboutActionListener(this, this));
        }
        return aboutItem;
    }

    private JMenuItem createUpdatesItem() {
        if (updatesItem == null) {
            updatesItem = new JMenuItem();
            updatesItem.setText("Check for Updates");
            updatesItem.addActionListener(new ControllerActionListener(this));
        }
        return updatesItem;
    }

    /**
     * Reads the version parts and the update URL, then runs UpdateChecker on a new thread named
     * "Software Update Check", so the caller returns at once. Only MalformedURLException is caught
     * and printed. An empty version letter string makes charAt(0) throw before any thread starts.
     */
    private void checkForUpdates() {
        try {
            int major = ThemeColors.getVersionMajor();
            int minor = ThemeColors.getVersionMinor();
            int subminor = ThemeColors.getVersionSubminor();
            char letter = ThemeColors.getVersionLetter().charAt(0);
            String updateUrl = ThemeColors.getUpdateUrl();
            URL url = new URL(updateUrl);

            new Thread(new UpdateChecker(this, url, major, minor, subminor,
                    letter, this), "Software Update Check").start();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a boolean preference that is false when absent; Boolean.valueOf gives true only for
     * "true" in any letter case. When the preference is false the panel is built with true and
     * gets a line border in the highlight color. The panel is focusable and its own focus cycle
     * root so that key input stays on it.
     */
    protected final StatusPanel getStatusPanel() {
        if (statusPanel == null) {
            boolean customUi = Boolean.valueOf(
                    preferences.getProperty("belkin.ui", Boolean.FALSE.toString())).booleanValue();

            statusPanel = new StatusPanel(!customUi);
            if (!customUi)
                statusPanel.setBorder(BorderFactory.createLineBorder(ThemeColors.highlightColor));
            statusPanel.setBackground(Color.BLACK);
            statusPanel.setForeground(Color.WHITE);
            statusPanel.setFont(new Font("Dialog", Font.PLAIN, 24));
            statusPanel.setFocusable(true);
            statusPanel.setFocusCycleRoot(true);
        }
        return statusPanel;
    }

    /**
     * The keypad sits at NORTH, so extra height stays below it. This panel's visibility is the
     * Phone Controls state that updateMinimumSize reads.
     */
    private JPanel getKeypadPanel() {
        if (keypadPanel == null) {
            keypadPanel = new JPanel();
            keypadPanel.setLayout(new BorderLayout());
            keypadPanel.add(getKeypad(), BorderLayout.NORTH);
            keypadPanel.setBackground(ThemeColors.panelColor);
        }
        return keypadPanel;
    }

    /**
     * Uses the same hotspot map file as getKeypad, with a different image. The minimum size is the
     * image's pixel size, read after the wait loop sees a width of at least 1.
     */
    private HotspotImagePanel getSymbolsKeypad() {
        if (symbolsKeypad == null) {
            final String RESOURCE = "resource/dock-8x6-keypad-withsymbols.png";
            final String MAP = "dock-keypad-v2-for-8x6.map";

            URL url = MainWindow.class.getResource(RESOURCE);
            Image image = Toolkit.getDefaultToolkit().createImage(url);
            // wait until the image has been loaded
            while (image.getWidth(null) < 1)
                ;

            symbolsKeypad = new HotspotImagePanel(image, MAP);
            symbolsKeypad.setBackground(ThemeColors.panelColor);
            symbolsKeypad.setMinimumSize(new Dimension(image.getWidth(null),
                    image.getHeight(null)));
        }
        return symbolsKeypad;
    }

    /**
     * Its minimum height is the amount updateMinimumSize adds while phone controls are visible.
     */
    private HotspotImagePanel getKeypad() {
        if (keypad == null) {
            final String RESOURCE = "resource/dock-8x6-keypad-nosymbols.png";
            final String MAP = "dock-keypad-v2-for-8x6.map";

            URL url = MainWindow.class.getResource(RESOURCE);
            Image image = Toolkit.getDefaultToolkit().createImage(url);
            // wait until the image has been loaded
            while (image.getWidth(null) < 1) {
            }

            keypad = new HotspotImagePanel(image, MAP);
            keypad.setBackground(ThemeColors.panelColor);
            keypad.setMinimumSize(new Dimension(image.getWidth(null), image
                    .getHeight(null)));
        }
        return keypad;
    }

    /**
     * Wraps the display panel. enterMiniView searches this panel for the focused child to restore
     * later.
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel(new BorderLayout());
            centerPanel.add(getStatusPanel(), BorderLayout.CENTER);
        }
        return centerPanel;
    }

    /**
     * Built hidden. setKeyInjector later gives it the injector as its key listener.
     */
    private ButtonPanel getShortcutsPanel() {
        if (shortcutsPanel == null) {
            shortcutsPanel = new ButtonPanel();
            shortcutsPanel.setVisible(false);
            Utils.disableFocusRequests(shortcutsPanel);
        }
        return shortcutsPanel;
    }

    /**
     * JOptionPane returns OK as 0, cancel as 1 and a closed dialog as -1. Any non-negative result
     * returns the typed characters; -1 returns the empty string.
     */
    private String promptPassword() {
        JPasswordField field = new JPasswordField();
        int rc = JOptionPane.showConfirmDialog(this, field,
                "Please enter your handheld password",
                JOptionPane.OK_CANCEL_OPTION);
        String result = "";
        if (rc >= 0) {
            result = new String(field.getPassword());
        }
        return result;
    }

    /**
     * Always reports ready; no state is checked.
     */
    public final boolean isReady() {
        return true;
    }

    /**
     * The counter argument is not used; every request shows the same dialog.
     */
    public final String requestPassword(int counter) {
        return promptPassword();
    }

    /**
     * Uses the phoneButton field directly, so getPhoneButton must have run first. buildWindow
     * ensures this through the bottom panel's toolbar.
     */
    private void updatePhoneButton(boolean selected) {
        if (selected) {
            phoneButton.setIcon(phoneIconDown);
        } else {
            phoneButton.setIcon(phoneIconUp);
        }
    }

    /**
     * The button is 66 by 22 pixels like the other status bar toggles. Its icons start in the up
     * state until updatePhoneButton is called.
     */
    private JButton getPhoneButton() {
        if (phoneButton == null) {
            phoneButton = new JButton();
            phoneButton.setPreferredSize(new Dimension(66, 22));
            phoneButton.setBorder(BorderFactory.createRaisedBevelBorder());
            URL url = MainWindow.class.getResource("resource/status-phone.png");
            phoneIconUp = new ImageIcon(url, "Phone Controls");
            phoneButton.setIcon(phoneIconUp);
            URL url2 = MainWindow.class.getResource("resource/status-phone-dn.png");
            phoneIconDown = new ImageIcon(url2, "Phone Controls");
            phoneButton.setToolTipText("Show or hide the onscreen phone controls");
            phoneButton.addActionListener(new ToggleSelectionListener(this));
        }
        return phoneButton;
    }

    /**
     * Its listener switches to the mini view; the grow button in the mini view does the reverse.
     */
    private JButton getShrinkButton() {
        if (shrinkButton == null) {
            shrinkButton = new JButton();
            shrinkButton.setBorder(BorderFactory.createRaisedBevelBorder());
            URL url = MainWindow.class.getResource("resource/status-shrink.png");
            ImageIcon icon = new ImageIcon(url, "Status Panel");
            shrinkButton.setIcon(icon);
            shrinkButton.setToolTipText("Switch to mini view");
            shrinkButton.addActionListener(new ShowSmallControlsListener(this));
        }
        return shrinkButton;
    }

    /**
     * Battery and radio readings sit at WEST, the incoming call text at CENTER and the toggle
     * buttons at EAST. Its visibility follows the Status Bar item, and when visible its minimum
     * height counts toward the window's minimum height.
     */
    private JPanel getBottomPanel() {
       if (bottomPanel == null) {
          bottomPanel = new JPanel();
          bottomPanel.setLayout(new BorderLayout());
          bottomPanel.add(getBatteryRadioBar(), BorderLayout.WEST);
          bottomPanel.add(getIncomingCallBar(), BorderLayout.CENTER);
          bottomPanel.add(getButtonToolBar(), BorderLayout.EAST);
          Utils.disableFocusRequests(bottomPanel);
          bottomPanel.addComponentListener(new ToolbarResizeListener(this));
       }
       return bottomPanel;
    }

    /**
     * Uses a right-aligned flow with 1-pixel gaps. From left to right the buttons are clipboard,
     * keyboard, phone, shortcuts and shrink. On Mac OS a trailing 15-pixel gap is added.
     */
    private JToolBar getButtonToolBar() {
       if (buttonToolBar == null) {
          buttonToolBar = new JToolBar();
          buttonToolBar.setFloatable(false);
          buttonToolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
          buttonToolBar.addSeparator(new Dimension(10, 22));
          buttonToolBar.add(getClipboardButton());
          buttonToolBar.addSeparator(new Dimension(10, 22));
          buttonToolBar.add(getKeyboardButton());
          buttonToolBar.add(Box.createRigidArea(new Dimension(5, 0)));
          buttonToolBar.add(getPhoneButton());
          buttonToolBar.add(Box.createRigidArea(new Dimension(5, 0)));
          buttonToolBar.add(getShortcutsButton());
          buttonToolBar.addSeparator(new Dimension(10, 22));
          buttonToolBar.add(getShrinkButton());
          if (PlatformUtil.isMacOs())
             buttonToolBar.add(Box.createRigidArea(new Dimension(15, 0)));
       }
       return buttonToolBar;
    }

    /**
     * The flow layout has a 5-pixel vertical gap. The same resize listener type is added here and
     * on the bottom panel.
     */
    private JToolBar getIncomingCallBar() {
        if (incomingCallBar == null) {
           incomingCallBar = new JToolBar();
           incomingCallBar.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 5));
           incomingCallBar.setFloatable(false);
           incomingCallBar.add(getIncomingCallLabel());
           incomingCallBar.addComponentListener(new ToolbarResizeListener(this));
        }
        return incomingCallBar;
    }


    /**
     * Fixed preferred size of 150 by 26. On Mac OS a 15-pixel leading gap comes before the battery
     * icon.
     */
    private JToolBar getBatteryRadioBar() {
       if (batteryRadioBar == null) {
           batteryRadioBar = new JToolBar();
           batteryRadioBar.setFloatable(false);
           batteryRadioBar.setPreferredSize(new Dimension(150, 26));
           if (PlatformUtil.isMacOs())
              batteryRadioBar.add(Box.createRigidArea(new Dimension(15, 0)));
           batteryRadioBar.add(getBatteryIconLabel());
           batteryRadioBar.add(Box.createRigidArea(new Dimension(5, 0)));
           batteryRadioBar.add(getBatteryProgress());
           batteryRadioBar.add(Box.createRigidArea(new Dimension(10, 0)));
           batteryRadioBar.add(getRadioIconLabel());
           batteryRadioBar.add(Box.createRigidArea(new Dimension(5, 0)));
           batteryRadioBar.add(getRadioStatusView());
       }
       return batteryRadioBar;
    }

    private JLabel getBatteryIconLabel() {
        if (batteryIconLabel == null) {
            batteryIconLabel = new JLabel();
            batteryIconLabel.setBackground(ThemeColors.panelColor);
            URL url = MainWindow.class.getResource("resource/status-battery.png");
            ImageIcon icon = new ImageIcon(url, "Battery");
            batteryIconLabel.setIcon(icon);
            batteryIconLabel.setToolTipText("Battery strength");
        }
        return batteryIconLabel;
    }

    private JLabel getRadioIconLabel() {
        if (radioIconLabel == null) {
            radioIconLabel = new JLabel();
            radioIconLabel.setBackground(ThemeColors.panelColor);
            URL url = MainWindow.class.getResource("resource/status-radio.png");
            ImageIcon icon = new ImageIcon(url, "Radio");
            radioIconLabel.setIcon(icon);
            radioIconLabel.setToolTipText("Radio status");
        }
        return radioIconLabel;
    }

    /**
     * Range 0 to 100 with the percentage string painted. The starting value is batteryLevel at the
     * time of the first call.
     */
    private JProgressBar getBatteryProgress() {
        if (batteryProgress == null) {
            batteryProgress = new JProgressBar(0, 100);
            batteryProgress.setStringPainted(true);
            batteryProgress.setPreferredSize(new Dimension(40, 13));
            batteryProgress.setMaximumSize(new Dimension(40, 13));
            batteryProgress.setValue(batteryLevel);
            batteryProgress.setToolTipText("Battery strength");
        }
        return batteryProgress;
    }

    /**
     * Background is copied from the frame when the view is built; later frame background changes
     * are not followed.
     */
    private SignalBarsPanel getRadioStatusView() {
        if (radioStatusView == null) {
            radioStatusView = new SignalBarsPanel();
            radioStatusView.setPreferredSize(new Dimension(40, 25));
            radioStatusView.setForeground(Color.BLACK);
            radioStatusView.setBackground(this.getBackground());
            radioStatusView.setToolTipText("Radio status");
            radioStatusView.setVisible(true);
        }
        return radioStatusView;
    }

    /**
     * Mini view copy of the battery icon. updateBatteryIcon puts the same icon on this label and
     * on the normal one.
     */
    private JLabel getBatteryIcon2() {
        if (batteryIconLabel2 == null) {
            batteryIconLabel2 = new JLabel();
            batteryIconLabel2.setToolTipText("Battery strength");
            URL url = MainWindow.class.getResource("resource/status-battery.png");
            ImageIcon icon = new ImageIcon(url, "Battery");
            batteryIconLabel2.setIcon(icon);
        }
        return batteryIconLabel2;
    }

    private JLabel getRadioIcon2() {
        if (radioIcon2 == null) {
            radioIcon2 = new JLabel();
            URL url = MainWindow.class.getResource("resource/status-radio.png");
            ImageIcon icon = new ImageIcon(url, "Radio");
            radioIcon2.setIcon(icon);
            radioIcon2.setToolTipText("Radio status");
        }
        return radioIcon2;
    }

    private JProgressBar getBatteryProgress2() {
        if (batteryProgress2 == null) {
            batteryProgress2 = new JProgressBar(0, 100);
            batteryProgress2.setStringPainted(true);
            batteryProgress2.setPreferredSize(new Dimension(40, 13));
            batteryProgress2.setMaximumSize(new Dimension(40, 13));
            batteryProgress2.setValue(batteryLevel);
            batteryProgress2.setToolTipText("Battery strength");
        }
        return batteryProgress2;
    }

    private SignalBarsPanel getRadioStatusView2() {
        if (radioStatusView2 == null) {
            radioStatusView2 = new SignalBarsPanel();
            radioStatusView2.setPreferredSize(new Dimension(40, 25));
            radioStatusView2.setForeground(Color.BLACK);
            radioStatusView2.setBackground(this.getBackground());
            radioStatusView2.setToolTipText("Radio status");
            radioStatusView2.setVisible(true);
        }
        return radioStatusView2;
    }

    /**
     * Centered waiting text in white. updateVisibility hides it once applications are running.
     */
    private JLabel getStatusLabel() {
        if (statusLabel == null) {
            statusLabel = new JLabel();
            statusLabel.setBackground(ThemeColors.panelColor);
            statusLabel.setForeground(Color.WHITE);
            statusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
            statusLabel.setText("Waiting for connection from handheld.");
            statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }
        return statusLabel;
    }

    /**
     * Empty until an incoming.call.displaynumber event arrives; call.ended clears it.
     */
    private JLabel getIncomingCallLabel() {
        if (incomingCallLabel == null) {
            incomingCallLabel = new JLabel();
            incomingCallLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
            incomingCallLabel.setText("");
        }
        return incomingCallLabel;
    }

    /**
     * Null is treated as empty: "555" gives "Incoming Call: 555" and null gives "Incoming Call: ".
     */
    private String formatIncomingCall(String s) {
        String safe = (s != null) ? s : "";
        return "Incoming Call: " + safe;
    }

    /**
     * Uses the keyboardButton field directly, so getKeyboardButton must have run.
     */
    private void updateKeyboardIcon(boolean on) {
        if (on) {
            keyboardButton.setIcon(keyboardIconDown);
        } else {
            keyboardButton.setIcon(keyboardIconUp);
        }
    }

    /**
     * Same construction as the phone button: a 66 by 22 size, raised bevel, and up and down icons
     * with the up icon first.
     */
    private JButton getKeyboardButton() {
        if (keyboardButton == null) {
            keyboardButton = new JButton();
            keyboardButton.setPreferredSize(new Dimension(66, 22));
            keyboardButton.setBorder(BorderFactory.createRaisedBevelBorder());
            URL url = MainWindow.class.getResource("resource/status-keyboard.png");
            keyboardIconUp = new ImageIcon(url, "Keyboard");
            keyboardButton.setIcon(keyboardIconUp);
            URL url2 = MainWindow.class.getResource("resource/status-keyboard-dn.png");
            keyboardIconDown = new ImageIcon(url2, "Keyboard");
            keyboardButton.setToolTipText("Show or hide the onscreen keyboard");
            keyboardButton.addActionListener(new ToggleActionListener(this));
        }
        return keyboardButton;
    }

    /**
     * Uses the shortcutsButton field directly, so getShortcutsButton must have run.
     */
    private void updateShortcutsIcon(boolean on) {
        if (on) {
            shortcutsButton.setIcon(shortcutsIconDown);
        } else {
            shortcutsButton.setIcon(shortcutsIconUp);
        }
    }

    private JButton getShortcutsButton() {
        if (shortcutsButton == null) {
            shortcutsButton = new JButton();
            shortcutsButton.setPreferredSize(new Dimension(66, 22));
            shortcutsButton.setSize(66, 22);
            shortcutsButton.setBorder(BorderFactory.createRaisedBevelBorder());
            URL url = MainWindow.class.getResource("resource/status-shortcuts.png");
            shortcutsIconUp = new ImageIcon(url, "Shortcuts");
            shortcutsButton.setIcon(shortcutsIconUp);
            URL url2 = MainWindow.class.getResource("resource/status-shortcuts-dn.png");
            shortcutsIconDown = new ImageIcon(url2, "Shortcuts");
            shortcutsButton.setToolTipText("Show or hide the application launcher");
            shortcutsButton.addActionListener(new ToggleModeListener(this));
        }
        return shortcutsButton;
    }

    /**
     * Uses the clipboardToggle field directly, so getClipboardButton must have run.
     */
    private void updateClipboardIcon(boolean on) {
        if (on) {
            clipboardToggle.setIcon(clipboardIconDown);
        } else {
            clipboardToggle.setIcon(clipboardIconUp);
        }
    }

    private JButton getClipboardButton() {
        if (clipboardToggle == null) {
            clipboardToggle = new JButton();
            URL url = MainWindow.class.getResource("resource/status-clipboard.png");
            clipboardIconUp = new ImageIcon(url, "Share Clipboard");
            clipboardToggle.setIcon(clipboardIconUp);
            URL url2 = MainWindow.class.getResource("resource/status-clipboard-dn.png");
            clipboardIconDown = new ImageIcon(url2, "Share Clipboard");
            clipboardToggle.setPreferredSize(new Dimension(66, 22));
            clipboardToggle.setBorder(BorderFactory.createRaisedBevelBorder());
            clipboardToggle.setToolTipText("Start or stop clipboard sharing");
            clipboardToggle.addActionListener(new ClipboardButtonListener(this));
        }
        return clipboardToggle;
    }

    /**
     * Requests the screen menu bar and the system look and feel before any Swing component exists.
     * If the look and feel cannot be set, the exception is swallowed and the default stays. The
     * progress bar repaint interval is set to Integer.MAX_VALUE, and AppLauncher is queued on the
     * event dispatch thread.
     */
    public static final void main(String[] args) {
        PlatformUtil.setScreenMenuBar(true);

        try {
            // set OS look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // use default look and feel
        }

        ThemeColors.loadInfoProperties();

        UIManager.put("ProgressBar.repaintInterval", new Integer(
                Integer.MAX_VALUE));

        SwingUtilities.invokeLater(new AppLauncher());
    }

    protected final void setClipboardManager(ClipboardManager cm) {
        clipboardManager = cm;
    }

    /**
     * Registers one injector with every key source: the display panel, the shortcut panel, all
     * three hotspot keypads, the frame's own key events and the shared MouseKeyHandler. It then
     * gives the injector the display panel's mouse handler for cursor capture.
     */
    protected final void setKeyInjector(KeyInjector ki) {
        keyInjector = ki;
        getStatusPanel().setKeyHandler(keyInjector);
        getShortcutsPanel().setKeyListener(keyInjector);
        getKeypad().addHotspotListener(keyInjector);
        getSymbolsKeypad().addHotspotListener(keyInjector);
        getKeyboardKeypad().addHotspotListener(keyInjector);
        addKeyListener(keyInjector);
        MouseKeyHandler.getInstance().setKeyListener(keyInjector);
        keyInjector.setCursorCapture(getStatusPanel().getMouseHandler());
    }

    /**
     * Order matters: preferences must exist before buildWindow because getStatusPanel reads it.
     * checkPlatform runs last and sets the shared full-screen flag.
     */
    public MainWindow() {
        super();
        session = new LicenseLoader();
        preferences = new Preferences(0);
        init();
        buildWindow();
        checkPlatform();
    }

    /**
     * Empty hook called by the constructor before buildWindow.
     */
    protected final void init() {
    }

    /**
     * Full screen is allowed unless the mrj.version system property is set.
     */
    private void checkPlatform() {
        fullScreenCapable = true;
        if (null != System.getProperty("mrj.version"))
            fullScreenCapable = false;
    }

    /**
     * dispose releases the native frame first, because setUndecorated only works on a frame that
     * is not displayable. setVisible(true) then shows it again in the new mode. The zoom menu is
     * disabled while in full screen and enabled on leaving.
     */
    public final void setFullScreen(boolean fs) {
        if (fullScreenCapable) {
            GraphicsDevice device = Utils.getDefaultScreen();
            if (fs) {
                dispose();
                setUndecorated(true);
                setResizable(false);
                device.setFullScreenWindow(this);
                setVisible(true);
            } else {
                dispose();
                setUndecorated(false);
                setResizable(true);
                device.setFullScreenWindow(null);
                setVisible(true);
            }
            createHandheldZoomMenu().setEnabled(!fs);
        }
    }

    /**
     * Disabling focus traversal keys sends Tab presses to the key listeners instead of moving
     * focus. The shared MouseKeyHandler receives wheel and button events from the content panel.
     * The window icon is set only off Mac OS.
     */
    private void buildWindow() {
        setJMenuBar(createMenuBar());
        setContentPane(getContentPanel());

        String title = ThemeColors.getApplicationName();
        if (title == null || title.length() == 0)
            title = ThemeColors.getApplicationName();
        setTitle(title);

        setFocusTraversalKeysEnabled(false);

        getContentPanel().addMouseWheelListener(MouseKeyHandler.getInstance());
        getContentPanel().addMouseListener(MouseKeyHandler.getInstance());

        if (!PlatformUtil.isMacOs()) {
            URL url = MainWindow.class.getResource("resource/viaDock-32.png");
            setIconImage(Toolkit.getDefaultToolkit().createImage(url));
        }
        addWindowListener(new MainWindowCloseAdapter(this));
        addComponentListener(new FrameResizeListener(this));
    }

    /**
     * Bounds go under the mini key in mini view and under the large key otherwise. Nothing is
     * saved while the full screen item is selected, so full-screen size never replaces the normal
     * size.
     */
    private void saveWindowBounds() {
        if (miniView) {
            saveBounds("mini.view.windowbounds", getX(), getY(), getWidth(), getHeight());
        } else if (!createFullScreenItem().isSelected()) {
            saveBounds("large.view.windowbounds", getX(), getY(), getWidth(), getHeight());
        }
    }

    /**
     * Stores the bounds as one string joined by vertical bars; for example x 10, y 20, width 640,
     * height 480 gives "10|20|640|480".
     */
    public final void saveBounds(String prefName, int x, int y, int width, int height) {
        String value = x + "|" + y + "|" + width + "|" + height;
        preferences.setProperty(prefName, value);
    }

    /**
     * The text names the action the next click performs: true gives "Hide the application
     * launcher" and false gives "Show the application launcher".
     */
    private void updateAppLauncherTooltip(boolean on) {
        String text = (on ? "Hide" : "Show") + " the application launcher";
        getShortcutsButton().setToolTipText(text);
    }

    private void updateKeyboardTooltip(boolean on) {
        String text = (on ? "Hide" : "Show") + " the onscreen keyboard";
        getKeyboardButton().setToolTipText(text);
    }

    /**
     * Uses Stop and Start instead of Hide and Show; true gives "Stop clipboard sharing".
     */
    private void updateClipboardTooltip(boolean on) {
        String text = (on ? "Stop" : "Start") + " clipboard sharing";
        getClipboardButton().setToolTipText(text);
    }

    private void updatePhoneTooltip(boolean on) {
        String text = (on ? "Hide" : "Show") + " the onscreen phone controls";
        getPhoneButton().setToolTipText(text);
    }

    /**
     * Reads each preference with Boolean.valueOf, so a missing key means false. It then sets menu
     * items, icons, tooltips and panel visibility to match, and ends by choosing mini view or
     * normal bounds.
     */
    protected final void applySettings() {
        String prop;

        // Read first because restoreBounds and the final branch depend on it.
        miniView = Boolean.valueOf(preferences.getProperty("show.small.controls")).booleanValue();

        prop = preferences.getProperty("view.full.screen");
        boolean fullScreen = Boolean.valueOf(prop).booleanValue();
        // setSelected here runs the item's listeners if the state changes, as for the other toggle
        // items below.
        createFullScreenItem().setSelected(fullScreen);

        prop = preferences.getProperty("show.applications.panel");
        boolean showApps = Boolean.valueOf(prop).booleanValue();
        createAppLauncherItem().setSelected(showApps);
        updateAppLauncherTooltip(showApps);
        updateShortcutsIcon(showApps);

        prop = preferences.getProperty("show.keyboard");
        boolean showKeyboard = Boolean.valueOf(prop).booleanValue();
        createKeyboardItem().setSelected(showKeyboard);
        updateKeyboardTooltip(showKeyboard);
        updateKeyboardIcon(showKeyboard);

        prop = preferences.getProperty("share.clipboard");
        boolean shareClipboard = Boolean.valueOf(prop).booleanValue();
        createShareClipboardItem().setSelected(shareClipboard);
        updateClipboardTooltip(shareClipboard);
        updateClipboardIcon(shareClipboard);

        prop = preferences.getProperty("ActiveSync");
        boolean activeSync = Boolean.valueOf(prop).booleanValue();
        createWifiItem().setSelected(activeSync);

        // Skipped while no pump is set; run calls setMessagePump before this method so the mode is
        // applied.
        if (messagePump != null) {
            if (activeSync) {
                messagePump.enableWifiMode();
            } else {
                messagePump.disableWifiMode();
            }
        }

        prop = preferences.getProperty("show.status.bar");
        boolean showStatusBar = Boolean.valueOf(prop).booleanValue();
        createStatusBarItem().setSelected(showStatusBar);
        getBottomPanel().setVisible(showStatusBar);

        prop = preferences.getProperty("show.phone.controls");
        boolean showPhone = Boolean.valueOf(prop).booleanValue();
        createPhoneControlsItem().setSelected(showPhone);
        getKeypadPanel().setVisible(showPhone);
        updatePhoneTooltip(showPhone);
        updatePhoneButton(showPhone);

        // Any value other than "1" to "4", including null, leaves the zoom unchanged.
        String size = preferences.getProperty("handheld.display.size");
        if ("1".equals(size)) {
            item1to1.setSelected(true);
            applyHandheldSize(1);
        } else if ("2".equals(size)) {
            item2to1.setSelected(true);
            applyHandheldSize(2);
        } else if ("3".equals(size)) {
            item3to1.setSelected(true);
            applyHandheldSize(3);
        } else if ("4".equals(size)) {
            item4to1.setSelected(true);
            applyHandheldSize(4);
        }

        prop = preferences.getProperty("scale.option");
        if (prop != null && prop.length() > 0) {
            // Only the first character counts: "4" gives 4 and "12" gives 1. Values 1 to 7 go to
            // applyScale, which keeps only 4 or 6, so "5" ends as mode 6. A non-digit first
            // character gives a value outside 1 to 7 and also ends as 6.
            int s = prop.charAt(0) - '0';
            if (s >= 1 && s <= 7) {
                applyScale(s);
            } else {
                applyScale(6);
            }
        } else {
            applyScale(6);
        }
        // In mini view enterMiniView restores the mini bounds. Otherwise the large bounds are
        // restored first, and full screen, if saved, is applied on top of them.
        createMiniViewItem().setSelected(miniView);
        if (miniView) {
            enterMiniView();
        } else {
            restoreBounds();
            if (fullScreen)
                setFullScreen(true);
        }
        validate();
    }

    /**
     * The key depends on miniView, so callers set miniView before calling this, as enterMiniView
     * and exitMiniView do.
     */
    public final void restoreBounds() {
        String prop = null;
        if (miniView) {
            prop = preferences.getProperty("mini.view.windowbounds");
        } else {
            prop = preferences.getProperty("large.view.windowbounds");
        }
        setBounds(Utils.parseWindowBounds(prop));
    }

    protected final void saveSettings() {
        preferences.savePreferences();
    }

    /**
     * The main panel fills the center and the status bar sits at SOUTH.
     */
    protected final JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setBackground(ThemeColors.panelColor);
            contentPanel.setLayout(new BorderLayout(0, 0));
            contentPanel.add(getMainPanel(), BorderLayout.CENTER);
            contentPanel.add(getBottomPanel(), BorderLayout.SOUTH);
        }
        return contentPanel;
    }

    /**
     * The empty border of 10, 10, 0 and 10 pixels is what updateMinimumSize adds as insets. The
     * keypad panel is at EAST, the display at CENTER and the keyboard and call area at SOUTH.
     */
    protected final JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setBackground(ThemeColors.panelColor);
            mainPanel.setLayout(new BorderLayout(0, 0));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
            mainPanel.add(getKeypadPanel(), BorderLayout.EAST);
            mainPanel.add(getCenterPanel(), BorderLayout.CENTER);
            mainPanel.add(createSouthPanel(), BorderLayout.SOUTH);
        }
        return mainPanel;
    }

    /**
     * The onscreen keyboard sits above the call panel.
     */
    private JPanel createSouthPanel() {
        if (southPanel == null) {
            southPanel = new JPanel();
            southPanel.setLayout(new BorderLayout());
            southPanel.setBackground(ThemeColors.panelColor);
            southPanel.add(getKeyboardPanel(), BorderLayout.NORTH);
            southPanel.add(getCallPanel(), BorderLayout.SOUTH);
        }
        return southPanel;
    }

    /**
     * The shortcut button bar sits above the caption line that shows license text.
     */
    private JPanel getCallPanel() {
        if (callPanel == null) {
            callPanel = new JPanel();
            callPanel.setLayout(new BorderLayout());
            callPanel.setBackground(ThemeColors.panelColor);
            callPanel.add(getButtonBar(), BorderLayout.NORTH);
            callPanel.add(getCaptionPanel(), BorderLayout.SOUTH);
        }
        return callPanel;
    }

    private JPanel getKeyboardPanel() {
        if (keyboardPanel == null) {
            keyboardPanel = new JPanel();
            keyboardPanel.setLayout(new BorderLayout());
            keyboardPanel.setBackground(ThemeColors.panelColor);
            keyboardPanel.add(getKeyboardKeypad(), BorderLayout.WEST);
        }
        return keyboardPanel;
    }

    /**
     * Minimum height 20, which updateMinimumSize always adds. validateLicense writes its caption
     * text here.
     */
    private ImagePanel2 getCaptionPanel() {
        if (captionPanel == null) {
            captionPanel = new ImagePanel2();
            captionPanel.setPreferredSize(new Dimension(20, 20));
            captionPanel.setMinimumSize(new Dimension(20, 20));
            captionPanel.setBackground(ThemeColors.panelColor);
            captionPanel.setForeground(Color.WHITE);
            captionPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        }
        return captionPanel;
    }

    /**
     * Acts only on value 1. It clears the running state, disables the zoom and view menus, removes
     * every shortcut button, resets the Go menu to the placeholder and clears the battery and
     * radio readings.
     */
    public final void onSessionStop(ZoomEvent event) {
        if (event.getValue() == 1) {
            appsRunning = false;
            createHandheldZoomMenu().setEnabled(false);
            createHandheldViewMenu().setEnabled(false);
            getButtonBar().removeAllButtons();
            createGoMenu().removeAll();
            createGoMenu().add(getNoAppsItem());
            createGoMenu().setEnabled(true);
            resetStatus();
            updateVisibility();
        }
    }

    public final JMenuItem getNoAppsItem() {
        if (noAppsItem == null) {
            noAppsItem = new JMenuItem("No applications found");
            noAppsItem.setEnabled(false);
        }
        return noAppsItem;
    }

    /**
     * The license is checked first, and a bad license returns before any state changes. Value 0
     * starts a session; the applications panel is shown or hidden from its preference only when
     * the event scale is 101.
     */
    public final void onSessionStart(ZoomEvent event) {
        if (!validateLicense())
            return;
        if (event.getValue() == 0) {
            appsRunning = true;
            if (event.getScale() == 101) {
                if (Boolean.valueOf(preferences.getProperty("show.applications.panel")).booleanValue())
                    showAppsPanel();
                else
                    hideAppsPanel();
            }
            // The Go menu is emptied here, and each addShortcut call that follows fills it again.
            createGoMenu().removeAll();
            createHandheldZoomMenu().setEnabled(true);
            createHandheldViewMenu().setEnabled(true);
            // Pending keys are cleared before injection starts, so none queued earlier are sent
            // into the new session.
            keyInjector.clearPending();
            keyInjector.startInjection();
            updateVisibility();
        }
    }

    public final void onSessionUpdate(ZoomEvent event) {
    }

    /**
     * Changing the bar's visibility changes the minimum height, so it is computed again.
     */
    private void showAppsPanel() {
        getButtonBar().setVisible(true);
        updateMinimumSize();
    }

    private void hideAppsPanel() {
        getButtonBar().setVisible(false);
        updateMinimumSize();
    }

    /**
     * Built hidden; showAppsPanel and hideAppsPanel set its visibility.
     */
    private ButtonBar getButtonBar() {
        if (buttonBar == null) {
            buttonBar = new ButtonBar();
            buttonBar.setVisible(false);
            Utils.disableFocusRequests(buttonBar);
        }
        return buttonBar;
    }

    /**
     * Starts hidden. Its visibility decides which width rule updateMinimumSize uses.
     */
    private HotspotImagePanel getKeyboardKeypad() {
        if (keyboardKeypad == null) {
            final String RESOURCE = "resource/dock-8x6-keyboard.png";
            final String MAP = "dock-keyboard-for-8x6.map";

            URL url = MainWindow.class.getResource(RESOURCE);
            Image image = Toolkit.getDefaultToolkit().createImage(url);
            // wait until the image has been loaded
            while (image.getWidth(null) < 1)
                ;

            keyboardKeypad = new HotspotImagePanel(image, MAP);
            keyboardKeypad.setBackground(ThemeColors.panelColor);
            keyboardKeypad.setVisible(false);
        }
        return keyboardKeypad;
    }

    public final void setMessagePump(MessagePump mp) {
        messagePump = mp;
    }

    /**
     * Loads the license, sets the display's waiting state from the invalid flag, and writes a
     * caption. Expiry replaces the caption and returns false. For a dated license, 0.4 days gives
     * "less than one day", exactly 1 gives "one day" and 2.3 gives "3 days remaining" through
     * Math.ceil.
     */
    public final boolean validateLicense() {
        LicenseInfo info = session.loadLicense(preferences);

        boolean goodLicense = !info.isInvalid();
        getStatusPanel().setWaitingState(goodLicense);

        String caption = "";
        if (goodLicense) {
            if (info.isRegistered()) {
                caption = "Registered to: " + info.getName() + ", " +
                    info.getOrganization();
            } else {
                caption = "Evaluated by: " + info.getName() + ", " +
                    info.getOrganization();
            }

            double days = info.getDaysLeft();
            if (info.isExpired()) {
                caption = "Your license has EXPIRED.  Please contact " +
                    "sales@vendor.example to purchase a new license.";
                goodLicense = false;
            } else if (info.isDated()) {
                if (days < 1) {
                    caption += " (less than one day remaining)";
                } else if (days == 1) {
                    caption += " (one day remaining)";
                } else if (days > 1) {
                    caption += " (" + (int) (Math.ceil(days)) +
                        " days remaining)";
                }
            }
        } else {
            caption = "Please enter registration information.";
        }

        // The caption is written on every path, including the invalid and expired ones.
        getCaptionPanel().setCaption(caption);

        return goodLicense;
    }

    /**
     * Adds one application shortcut, built from its id, to both the button bar and
     * the Go menu under one key code. The menu and bar change, so the minimum window size is
     * worked out again.
     */
    public final void addShortcut(String text, Image image, int width, int id, boolean flag) {
        // the shortcut id is stored in both halves of the key code
        final int ID = 4096 + id;
        // The shortcut id goes into both 16-bit halves of the key code. For id 5, ID is 4101
        // (0x1005) and CODE is 0x10051005. removeShortcut builds the same value, so a shortcut added
        // here can be removed there.
        final int CODE = (ID << 16) | ID;
        Action action = new KeyCodeAction(this, text, CODE);

        getButtonBar().addButton(image, CODE, action);
        action.putValue(Action.NAME, text);
        createGoMenu().addItem(action, CODE);

        validate();
        updateMinimumSize();
    }

    public final void removeShortcut(int id) {
        // This must match the formula in addShortcut exactly. Otherwise the menu item and button
        // added there are not found and stay in place.
        final int ID = 4096 + id;
        final int CODE = (ID << 16) | ID;
        createGoMenu().removeItem(CODE);
        getButtonBar().removeButton(CODE);

        validate();
    }

    /**
     * Wires the decoder, message pump, clipboard and key injector together, then shows the window.
     * The license is checked before the pump starts. setMessagePump runs before applySettings
     * because applySettings turns Wi-Fi mode on or off through the pump.
     */
    public final void run() {
        DecoderListener decoder = new ImageDecoder();
        decoder.setSink(getStatusPanel());
        MessagePump pump = new MessagePump(decoder);
        // Validated before the pump starts, so the license caption is in place before any
        // connection.
        validateLicense();
        pump.start();
        setMessagePump(pump);

        ClipboardManager clipboard = new ClipboardManager();
        clipboard.setListener(pump);

        pump.addListener(this);
        pump.setSink(getStatusPanel());
        pump.addListener(getStatusPanel().getMouseHandler());
        // Listeners and the sink are added before the image, text and event callbacks are set.
        pump.retryConnect();
        pump.setImageCallback(this);
        pump.setTextCallback(clipboard);
        pump.setEventCallback(this);

        // The injector sends keys to the pump. setKeyInjector then connects it to every panel that
        // produces keys and hands it the status panel's trackball capture.
        KeyInjector injector = new KeyInjector();
        injector.setKeyMap(new KeyMapper());
        injector.setSink(pump);
        setKeyInjector(injector);

        setClipboardManager(clipboard);

        // Runs after the pump is set so that Wi-Fi mode can be applied.
        applySettings();

        updateMinimumSize();

        // Adding this window as a listener lets windowClosing stop the pump's session.
        addWindowListener(this);

        setVisible(true);
    }

    /**
     * Sums the sizes of the visible parts on top of the main panel's insets. Example: the border
     * gives 20 pixels of width and 10 of height, so height starts at 40 + 10 = 50, plus 21 off Mac
     * OS, before adding the status bar, keypad or display, keyboard, caption and button bar. When
     * the keyboard is shown, width is its width plus 8; otherwise it is the display width plus the
     * keypad width if visible.
     */
    public final void updateMinimumSize() {
        Border border = getMainPanel().getBorder();
        Insets insets = border.getBorderInsets(getMainPanel());
        int minimumWidth = insets.left + insets.right;

        if (getKeyboardKeypad().isVisible()) {
            minimumWidth += getKeyboardKeypad().getMinimumSize().getWidth();
            minimumWidth += 8;
        } else {
            minimumWidth += getStatusPanel().getMinimumSize().getWidth();
            if (getKeypadPanel().isVisible()) {
                minimumWidth += getKeypadPanel().getMinimumSize().getWidth();
            }
        }

        int minimumHeight = 40 + (insets.top + insets.bottom);
        
        if (!PlatformUtil.isMacOs())
            minimumHeight += 21;
        if (getBottomPanel().isVisible())
            minimumHeight += getBottomPanel().getMinimumSize().getHeight();
        if (getKeypadPanel().isVisible()) {
            minimumHeight += getKeypad().getMinimumSize().getHeight();
        } else {
            minimumHeight += getStatusPanel().getMinimumSize().getHeight();
        }
        if (getKeyboardKeypad().isVisible()) {
            minimumHeight += getKeyboardKeypad().getMinimumSize().getHeight();
        }
        minimumHeight += getCaptionPanel().getMinimumSize().getHeight();
        if (getButtonBar().isVisible())
            minimumHeight += getButtonBar().getMinimumSize().getHeight();

        widthHint = minimumWidth;
        heightHint = minimumHeight;

        // adjustSize applies the new hints at once, but only outside mini view.
        adjustSize();
    }

    /**
     * Uses the batteryProgress field directly, so getBatteryProgress must have run. Values outside
     * 0 to 100 are clamped by the progress bar's model.
     */
    public final void setBatteryLevel(int level) {
        batteryLevel = level;
        batteryProgress.setValue(batteryLevel);
        getBatteryProgress2().setValue(batteryLevel);
    }

    /**
     * Both signal views get the same level, which onEvent takes from radio.signal.level.dbm.
     */
    public final void setSignalLevel(int level) {
        signalLevel = level;
        getRadioStatusView().setLevel(level);
        getRadioStatusView2().setLevel(level);
    }

    /**
     * Charging selects the power variant and low selects the red variant: charging and low gives
     * the red power icon, and neither gives the plain grey icon. Both battery labels get the same
     * icon instance.
     */
    public final void updateBatteryIcon() {
        final String URL_RED_BG =
            "resource/status-battery-red-power.png";
        final String URL_GREY_BG =
            "resource/status-battery-grey-power.png";
        final String URL_RED =
            "resource/status-battery-red.png";
        final String URL_GREY =
            "resource/status-battery.png";
        final String ALT_TEXT = "Battery";

        String url = null;
        if (batteryCharging) {
            if (batteryLow) {
                url = URL_RED_BG;
            } else {
                url = URL_GREY_BG;
            }
        } else {
            if (batteryLow) {
                url = URL_RED;
            } else {
                url = URL_GREY;
            }
        }

        if (url != null) {
            URL iconUrl = MainWindow.class.getResource(url);
            ImageIcon icon = new ImageIcon(iconUrl, ALT_TEXT);
            getBatteryIconLabel().setIcon(icon);
            getBatteryIcon2().setIcon(icon);
        }
    }

    /**
     * Called on session stop, so the readings do not show values from the last session.
     */
    private void resetStatus() {
        batteryCharging = false;
        batteryLow = false;
        updateBatteryIcon();
        setBatteryLevel(0);
        setRadioEnabled(false);
    }

    private void setRadioEnabled(boolean on) {
        getRadioStatusView().setActive(on);
        getRadioStatusView2().setActive(on);
    }

    /**
     * Dispatches on the event id and casts data to the type each id expects. A wrong type or null
     * data for a numeric or boolean id throws, and the empty catch drops that event. An incoming
     * number fills the label and the dial field and locks the dial field until call.ended.
     */
    public final void onEvent(String id, int code, Object data) {
        if (id != null) {
            try {
                if (id.equals("radio.signal.level.dbm")) {
                    setSignalLevel(((Integer) data).intValue());
                } else if (id.equals("radio.enabled")) {
                    setRadioEnabled(((Boolean) data).booleanValue());
                } else if (id.equals("battery.level")) {
                    setBatteryLevel(((Integer) data).intValue());
                } else if (id.equals("battery.charging")) {
                    batteryCharging = ((Boolean) data).booleanValue();
                    updateBatteryIcon();
                } else if (id.equals("battery.low")) {
                    batteryLow = ((Boolean) data).booleanValue();
                    updateBatteryIcon();
                } else if (id.equals("incoming.call.displaynumber")) {
                    String phone = (String) data;
                    if (phone != null && !"".equals(phone)) {
                        String text = formatIncomingCall(phone);
                        getIncomingCallLabel().setText(text);
                        getDialField().setText(text);
                        getDialField().setEnabled(false);
                    }
                } else if (id.equals("call.ended")) {
                    getIncomingCallLabel().setText("");
                    getDialField().setText("");
                    getDialField().setEnabled(true);
                }
            } catch (RuntimeException ex) {
            }
        }
    }

    /**
     * Answer and hang-up sit at WEST, the waiting label at CENTER, and handsfree and mute at EAST.
     */
    private JPanel getMiniCallPanel() {
        if (miniCallPanel == null) {
            miniCallPanel = new JPanel();
            miniCallPanel.setBackground(ThemeColors.panelColor);
            miniCallPanel.setLayout(new BorderLayout(0, 0));
            miniCallPanel.add(getCallBar(), BorderLayout.WEST);
            miniCallPanel.add(getStatusLabel(), BorderLayout.CENTER);
            miniCallPanel.add(getToolsBar(), BorderLayout.EAST);
        }
        return miniCallPanel;
    }

    private JToolBar getCallBar() {
        if (callBar == null) {
            callBar = new JToolBar();
            callBar.setBackground(ThemeColors.panelColor);
            callBar.setBorder(BorderFactory.createEmptyBorder());
            callBar.setLayout(new BorderLayout());
            callBar.setFloatable(false);
            callBar.setRollover(false);
            callBar.add(getAnswerButton(), BorderLayout.WEST);
            callBar.add(getHangupButton(), BorderLayout.EAST);
        }
        return callBar;
    }

    private JToolBar getToolsBar() {
        if (toolsBar == null) {
            toolsBar = new JToolBar();
            toolsBar.setBackground(ThemeColors.panelColor);
            toolsBar.setBorder(BorderFactory.createEmptyBorder());
            toolsBar.setLayout(new BorderLayout());
            toolsBar.setFloatable(false);
            toolsBar.setRollover(false);
            toolsBar.add(getHandsfreeButton(), BorderLayout.WEST);
            toolsBar.add(getMuteButton(), BorderLayout.EAST);
        }
        return toolsBar;
    }

    /**
     * DigitsOnlyFilter listens to key events, and the action listener fires when Enter is pressed
     * in the field.
     */
    private JTextField getDialField() {
        if (dialField == null) {
            dialField = new JTextField();
            dialField.setFont(new Font("SansSerif", Font.BOLD, 12));
            dialField.setToolTipText("Enter a number to dial, " +
                    "then click the dial button below");
            dialField.addKeyListener(new DigitsOnlyFilter(this));
            dialField.addActionListener(new DebugActionListener(this));
        }
        return dialField;
    }

    /**
     * The pressed icon is a highlighted copy from ImageUtil, and the button is sized to the icon.
     * The hang-up, handsfree and mute buttons follow the same pattern.
     */
    private JButton getAnswerButton() {
        if (answerButton == null) {
            answerButton = new JButton();
            answerButton.setBackground(ThemeColors.panelColor);
            answerButton.setBorder(BorderFactory.createEmptyBorder());
            answerButton.setMargin(new Insets(0, 0, 0, 0));
            URL url = MainWindow.class.getResource("resource/phone-answer.png");
            ImageIcon icon = new ImageIcon(url, "Answer");
            answerButton.setIcon(icon);
            if (icon != null) {
                Image image = ImageUtil.createHighlightImage(icon.getImage());
                answerButton.setPressedIcon(new ImageIcon(image));
            }
            answerButton.setToolTipText("Dial or answer");
            answerButton.addActionListener(new ApplyTextListener(this));
            answerButton.setSize(icon.getIconWidth(), icon.getIconHeight());
        }
        return answerButton;
    }

    private JButton getHangupButton() {
        if (hangupButton == null) {
            hangupButton = new JButton();
            hangupButton.setBackground(ThemeColors.panelColor);
            hangupButton.setBorder(BorderFactory.createEmptyBorder());
            hangupButton.setMargin(new Insets(0, 0, 0, 0));
            URL url = MainWindow.class.getResource("resource/phone-hangup.png");
            ImageIcon icon = new ImageIcon(url, "Hang Up");
            hangupButton.setIcon(icon);
            if (icon != null) {
                Image image = ImageUtil.createHighlightImage(icon.getImage());
                hangupButton.setPressedIcon(new ImageIcon(image));
            }
            hangupButton.setToolTipText("Hang up");
            hangupButton.addActionListener(new MenuKeyAction(this));
            hangupButton.setSize(icon.getIconWidth(), icon.getIconHeight());
        }
        return hangupButton;
    }

    private JButton getHandsfreeButton() {
        if (handsfreeButton == null) {
            handsfreeButton = new JButton();
            handsfreeButton.setBackground(ThemeColors.panelColor);
            handsfreeButton.setBorder(BorderFactory.createEmptyBorder());
            URL url = MainWindow.class.getResource("resource/phone-handsfree.png");
            ImageIcon icon = new ImageIcon(url, "Handsfree");
            handsfreeButton.setIcon(icon);
            if (icon != null) {
                Image image = ImageUtil.createHighlightImage(icon.getImage());
                handsfreeButton.setPressedIcon(new ImageIcon(image));
            }
            handsfreeButton.setToolTipText("Turn speakerphone on/off");
            handsfreeButton.addActionListener(new FunctionKeyAction(this));
            handsfreeButton.setSize(icon.getIconWidth(), icon.getIconHeight());
        }
        return handsfreeButton;
    }

    private JButton getMuteButton() {
        if (muteButton == null) {
            muteButton = new JButton();
            muteButton.setBackground(ThemeColors.panelColor);
            muteButton.setBorder(BorderFactory.createEmptyBorder());
            URL url = MainWindow.class.getResource("resource/phone-mute.png");
            ImageIcon icon = new ImageIcon(url, "Mute");
            muteButton.setIcon(icon);
            if (icon != null) {
                Image image = ImageUtil.createHighlightImage(icon.getImage());
                muteButton.setPressedIcon(new ImageIcon(image));
            }
            muteButton.setToolTipText("Turn mute on/off");
            muteButton.addActionListener(new CommandListener(this));
            muteButton.setSize(icon.getIconWidth(), icon.getIconHeight());
        }
        return muteButton;
    }

    /**
     * The dial field is above the call panel, with a 5-pixel gap and border.
     */
    private JPanel getMiniCenterPanel() {
        if (miniCenterPanel == null) {
            miniCenterPanel = new JPanel();
            miniCenterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            miniCenterPanel.setBackground(ThemeColors.panelColor);
            miniCenterPanel.setLayout(new BorderLayout(5, 5));
            miniCenterPanel.add(getDialField(), BorderLayout.NORTH);
            miniCenterPanel.add(getMiniCallPanel(), BorderLayout.CENTER);
        }
        return miniCenterPanel;
    }

    /**
     * Content pane for the mini view: the call area is above the mini status bar.
     */
    private JPanel getMiniPanel() {
        if (miniPanel == null) {
            miniPanel = new JPanel();
            miniPanel.setBackground(ThemeColors.panelColor);
            miniPanel.setLayout(new BorderLayout());
            miniPanel.add(getMiniCenterPanel(), BorderLayout.CENTER);
            miniPanel.add(getMiniBottomBar(), BorderLayout.SOUTH);
        }
        return miniPanel;
    }

    /**
     * The mini status bar sits at WEST and the grow button at EAST.
     */
    private JPanel getMiniBottomBar() {
        if (miniBottomBar == null) {
            miniBottomBar = new JPanel();
            miniBottomBar.setLayout(new BorderLayout());
            miniBottomBar.add(getMiniStatusBar(), BorderLayout.WEST);
            miniBottomBar.add(getGrowBar(), BorderLayout.EAST);
            Utils.disableFocusRequests(miniBottomBar);
        }
        return miniBottomBar;
    }

    /**
     * Saves the focused child before the content pane is swapped. miniView is set before
     * restoreBounds so the mini bounds key is read. The menu bar is hidden, and updateVisibility
     * then fixes the size at 300 by 120.
     */
    protected final void enterMiniView() {
        focusOwner = Utils.findFocusedChild(getCenterPanel());
        miniView = true;
        restoreBounds();
        setResizable(false);
        menuBar.setVisible(false);
        setContentPane(getMiniPanel());
        updateVisibility();
        validate();
    }

    /**
     * Shows the waiting label when no applications run and the call controls when they do. In mini
     * view the size is always reset to 300 by 120.
     */
    private void updateVisibility() {
        getStatusLabel().setVisible(!appsRunning);
        getCallBar().setVisible(appsRunning);
        getToolsBar().setVisible(appsRunning);
        getDialField().setVisible(appsRunning);
        if (miniView)
            setSize(300, 120);
    }

    /**
     * miniView is cleared first so that updateMinimumSize and adjustSize act and restoreBounds
     * reads the large bounds key. Focus returns to the saved child, or to the display panel when
     * none was saved.
     */
    protected final void exitMiniView() {
        miniView = false;
        updateMinimumSize();
        restoreBounds();
        setResizable(true);
        menuBar.setVisible(true);
        setContentPane(getContentPanel());
        if (focusOwner != null) {
            focusOwner.requestFocus();
        } else {
            getStatusPanel().requestFocus();
        }
        validate();
    }

    /**
     * Its listener returns to the normal view, the reverse of the shrink button.
     */
    private JButton getGrowButton() {
        if (growButton == null) {
            growButton = new JButton();
            growButton.setBorder(BorderFactory.createRaisedBevelBorder());
            URL url = MainWindow.class.getResource("resource/status-grow.png");
            ImageIcon icon = new ImageIcon(url, "Status Panel");
            growButton.setIcon(icon);
            growButton.setToolTipText("Switch to normal view");
            growButton.addActionListener(new SmallControlsListener(this));
        }
        return growButton;
    }

    private JToolBar getGrowBar() {
        if (growBar == null) {
            growBar = new JToolBar();
            growBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));
            growBar.setFloatable(false);
            growBar.add(getGrowButton());
            if (PlatformUtil.isMacOs())
               growBar.add(Box.createRigidArea(new Dimension(15, 0)));
        }
        return growBar;
    }

    private JToolBar getMiniStatusBar() {
        if (miniStatusBar == null) {
            miniStatusBar = new JToolBar();
            miniStatusBar.setPreferredSize(new Dimension(150, 26));
            miniStatusBar.setFloatable(false);
            if (PlatformUtil.isMacOs())
               miniStatusBar.add(Box.createRigidArea(new Dimension(15, 0)));
            miniStatusBar.add(getBatteryIcon2());
            miniStatusBar.add(Box.createRigidArea(new Dimension(5, 0)));
            miniStatusBar.add(getBatteryProgress2());
            miniStatusBar.add(Box.createRigidArea(new Dimension(10, 0)));
            miniStatusBar.add(getRadioIcon2());
            miniStatusBar.add(Box.createRigidArea(new Dimension(5, 0)));
            miniStatusBar.add(getRadioStatusView2());
        }
        return miniStatusBar;
    }

    /**
     * Grows only the dimensions that are below the hints and never shrinks. For example, 300 by
     * 800 with hints of 500 by 600 becomes 500 by 800. Mini view is left untouched.
     */
    private void adjustSize() {
        int w = getWidth();
        int h = getHeight();
        if (!miniView) {
            if (w < widthHint && h < heightHint) {
                setSize(widthHint, heightHint);
            } else if (w < widthHint) {
                setSize(widthHint, h);
            } else if (h < heightHint) {
                setSize(w, heightHint);
            }
        }
    }

    public final void windowActivated(WindowEvent event) {
    }

    public final void windowClosed(WindowEvent event) {
    }

    /**
     * Stops the pump's session when the window starts closing; this does nothing if no pump was
     * set.
     */
    public final void windowClosing(WindowEvent event) {
        if (messagePump != null)
            messagePump.stopSession();
    }

    public final void windowDeactivated(WindowEvent event) {
    }

    public final void windowDeiconified(WindowEvent event) {
    }

    public final void windowIconified(WindowEvent event) {
    }

    public final void windowOpened(WindowEvent event) {
    }

    /**
     * Package-level static accessors that let the listener classes in this package read private
     * fields and call private methods of a given window.
     */
    static final Preferences getSharedSettings(MainWindow mw) { return mw.preferences; }
    static final MessagePump getMessagePump(MainWindow mw) { return mw.messagePump; }
    static final KeyInjector getKeyInjector(MainWindow mw) { return mw.keyInjector; }
    static final JTextField getDialField(MainWindow mw) { return mw.getDialField(); }
    static final JCheckBoxMenuItem getActiveSyncCheckBox(MainWindow mw) { return mw.createWifiItem(); }
    static final JCheckBoxMenuItem getApplicationsToggle(MainWindow mw) { return mw.createAppLauncherItem(); }
    static final void showApplicationsPanel(MainWindow mw) { mw.showAppsPanel(); }
    static final void hideApplicationsPanel(MainWindow mw) { mw.hideAppsPanel(); }
    static final JCheckBoxMenuItem getClipboardCheckBox(MainWindow mw) { return mw.createShareClipboardItem(); }
    static final ClipboardManager getClipboardManager(MainWindow mw) { return mw.clipboardManager; }
    static final void checkForUpdates(MainWindow mw) { mw.checkForUpdates(); }
    static final void applyHandheldSize(MainWindow mw, int size) { mw.applyHandheldSize(size); }
    static final void applyScaleOption(MainWindow mw, int option) { mw.applyScale(option); }
    static final void saveWindowBounds(MainWindow mw) { mw.saveWindowBounds(); }
    static final JCheckBoxMenuItem getKeyboardToggle(MainWindow mw) { return mw.createKeyboardItem(); }
    static final HotspotImagePanel getKeyboardKeypad(MainWindow mw) { return mw.getKeyboardKeypad(); }
    static final HotspotImagePanel getKeypad(MainWindow mw) { return mw.getKeypad(); }
    static final HotspotImagePanel getSymbolsKeypad(MainWindow mw) { return mw.getSymbolsKeypad(); }
    static final JPanel getPhoneControlsPanel(MainWindow mw) { return mw.getKeypadPanel(); }
    static final JCheckBoxMenuItem getPhoneControlsItem(MainWindow mw) { return mw.createPhoneControlsItem(); }
    static final JPanel getStatusBar(MainWindow mw) { return mw.getBottomPanel(); }
    static final JCheckBoxMenuItem getStatusBarItem(MainWindow mw) { return mw.createStatusBarItem(); }
    static final JToolBar getToolbar(MainWindow mw) { return mw.getButtonToolBar(); }
    static final JMenuItem getSmallControlsCheckBox(MainWindow mw) { return mw.createMiniViewItem(); }
    static final boolean isMiniView(MainWindow mw) { return mw.miniView; }
    static final JButton getGrowButton(MainWindow mw) { return mw.getGrowButton(); }
    static final void updateAppLauncherTooltip(MainWindow mw, boolean on) { mw.updateAppLauncherTooltip(on); }
    static final void updateShortcutsIcon(MainWindow mw, boolean on) { mw.updateShortcutsIcon(on); }
    static final void updateClipboardIcon(MainWindow mw, boolean on) { mw.updateClipboardIcon(on); }
    static final void updateClipboardTooltip(MainWindow mw, boolean on) { mw.updateClipboardTooltip(on); }
    static final void updateKeyboardTooltip(MainWindow mw, boolean on) { mw.updateKeyboardTooltip(on); }
    static final void updateKeyboardIcon(MainWindow mw, boolean on) { mw.updateKeyboardIcon(on); }
    static final void updatePhoneTooltip(MainWindow mw, boolean on) { mw.updatePhoneTooltip(on); }
    static final void updatePhoneButton(MainWindow mw, boolean on) { mw.updatePhoneButton(on); }
}
