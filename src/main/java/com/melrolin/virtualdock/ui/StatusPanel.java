package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.melrolin.virtualdock.FrameSink;

/**
 * The handheld screen area: a ForwardingPanel display, 5 pixels inside the panel whatever its
 * border (CursorCapture measures moves from there), and the CursorCapture that turns clicks and
 * moves into pointer and key codes. Frames from the decoder go to the display on the event thread.
 */
public class StatusPanel extends JPanel implements FrameSink
{
    private static final long serialVersionUID = 3541768249104587245L;

    /**
     * Shown by setWaitingState(true) until the handheld connects.
     */
    private static final String WAITING = "Waiting for connection from handheld.";

    /** Screen size assumed for the zoom until the handheld sends its own. */
    private static final Dimension DEFAULT_SCREEN = new Dimension(320, 240);

    private ForwardingPanel display = null;

    private CursorCapture capture = null;

    private int zoom = 1;

    /**
     * @param captureAllowed whether a click may capture the mouse as a trackball
     */
    public StatusPanel(boolean captureAllowed)
    {
        super(new BorderLayout());
        display = new ForwardingPanel();
        // The look and feel set these during super(), before display existed, so they are copied
        // over now.
        display.setBackground(getBackground());
        display.setForeground(getForeground());
        display.setFont(getFont());
        display.setAlignMode(0);
        add(display, BorderLayout.CENTER);
        // Sizes the display before any frame arrives, using 320x240 while the handheld's own size
        // is unknown.
        scaleDisplay(1);
        capture = new CursorCapture(this);
        capture.setCaptureAllowed(captureAllowed);
        addMouseListener(new ClickToFocusListener(this));
    }

    public final ForwardingPanel getDisplay()
    {
        return display;
    }

    public final CursorCapture getMouseHandler()
    {
        return capture;
    }

    static final CursorCapture mouseHandlerOf(StatusPanel panel)
    {
        return panel.capture;
    }

    @Override
    public final Insets getInsets()
    {
        // A new object on every call, so callers may change it without affecting the panel.
        return new Insets(5, 5, 5, 5);
    }

    @Override
    public final void setBackground(Color color)
    {
        super.setBackground(color);
        // The null check matters: the JPanel constructor calls these setters before the display
        // field is assigned.
        if (display != null) display.setBackground(color);
    }

    @Override
    public final void setForeground(Color color)
    {
        super.setForeground(color);
        if (display != null) display.setForeground(color);
    }

    @Override
    public final void setFont(Font font)
    {
        super.setFont(font);
        if (display != null) display.setFont(font);
    }

    /**
     * Shows the waiting caption when true, no caption otherwise.
     */
    public final void setWaitingState(boolean waiting)
    {
        display.setCaption(waiting ? WAITING : "");
    }

    /**
     * Updates the hint for the capture state.
     */
    public final void refreshStatus()
    {
        if (capture != null && capture.isCapturing()) {
            setToolTipText("Alt+Z or the middle mouse button releases the mouse.");
        } else {
            setToolTipText("Click to use the mouse as the handheld's trackball.");
        }
    }

    /**
     * Sets the zoom (1 for 1:1 up to 4 for 4:1) of the display's preferred size.
     */
    public final void scaleDisplay(int zoom)
    {
        // Clamped, so 0 becomes 1 and 7 becomes 4; at zoom 3 a 320x240 screen asks for 960x720.
        this.zoom = Math.max(1, Math.min(4, zoom));
        Dimension screen = display.getSourceSize();
        // A zero or negative size means the handheld has not reported its screen yet.
        if (screen.width <= 0 || screen.height <= 0) {
            screen = DEFAULT_SCREEN;
        }
        display.setPreferredSize(new Dimension(screen.width * this.zoom, screen.height * this.zoom));
        revalidate();
    }

    /**
     * Sets the display's scaling (4 quick, 6 high quality).
     */
    public final void setScaleMode(int scaleMode)
    {
        display.setScaleMode(scaleMode);
        display.repaint();
    }

    public final void setKeyHandler(KeyInjector keyInjector)
    {
        // One KeyInjector receives pointer moves from the capture, the display's events and the
        // panel's keystrokes.
        capture.setController(keyInjector);
        display.setListener(keyInjector);
        // Each call adds another listener, so this method should run once per panel or keys would
        // be delivered twice.
        addKeyListener(keyInjector);
    }

    public final void onSize(final int width, final int height)
    {
        // The display and the layout are touched only on the event thread; the rescale comes after
        // the new size so the preferred size follows it at the current zoom.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display.onSize(width, height);
                scaleDisplay(zoom);
            }
        });
    }

    /**
     * The decoder keeps drawing into the array, so the display gets a copy.
     */
    public final void onFrame(int[] pixels)
    {
        // The copy is taken here on the caller's thread, not inside run, which executes later.
        final int[] copy = pixels.clone();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display.onFrame(copy);
            }
        });
    }

    public final void onEnd()
    {
        // invokeLater runs tasks in order, so the end reaches the display after any frames queued
        // before it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                display.onEnd();
            }
        });
    }
}
