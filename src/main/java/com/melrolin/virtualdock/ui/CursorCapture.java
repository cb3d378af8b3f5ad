/*
 * Turns mouse movement over the status panel into key codes while the pointer is captured, and
 * turns clicks into pointer or key events when it is not. A session start arms capture, if
 * allowed, and a session stop disarms and releases it. startCapture hides the cursor, records the
 * display's centre and swaps this listener for a PadMouseAdapter; stopCapture reverses that and
 * turns scrolling back on. During capture each move adds its offset from the centre to pending
 * totals and a Robot snaps the pointer back; the first move while started is false launches a
 * BlinkTask thread.
 */
package com.melrolin.virtualdock.ui;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputAdapter;

public class CursorCapture implements
        MouseMotionListener, MouseListener, ConnectionListener {
	
	private ForwardingPanel display = null;
	
	private StatusPanel	statusPanel;
	
	private Cursor blankCursor;
	private Point screenCenter = null;
	private Point componentCenter = null;
	
	/**
	 * Records whether this object is registered as the panel's mouse listener, so it is neither
	 * added twice nor removed when absent.
	 */
	public boolean mouseListenerAdded = false;
	
	/**
	 * Set only at session start, from allowCapture, and cleared at session stop; startCapture and
	 * pointer clicks do nothing while it is false.
	 */
	private boolean captureReady = false;
	
	private boolean capturing = false;
	
	private Robot robot = null;
	
	private DisplayCallback controller;
	
	/**
	 * Movement summed since the last flush, in pixels; each flush method turns its total into key
	 * codes and resets it to zero.
	 */
	private int pendingX = 0;
	private int pendingY = 0;
	
	/**
	 * While false, the next captured move starts a new input thread; changed only through
	 * setStarted.
	 */
	private boolean started = false;
	
	private Thread captureThread = null;
	
	private MouseInputAdapter captureListener;
	
	private boolean allowCapture = true;

	/**
	 * stopCapture runs here to register this object as mouse listener and show the default cursor;
	 * if no Robot can be created, robot stays null and recentering is skipped.
	 */
	public CursorCapture(StatusPanel parent) {
		this.statusPanel = parent;
		display = parent.getDisplay();
		createBlankCursor();
		stopCapture();
		try {
			robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}
	
	private void createBlankCursor() {
		// A new BufferedImage starts fully transparent, so a 1x1 cursor built from it draws
		// nothing over the display.
		BufferedImage transparentImage = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
		blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(transparentImage, new Point(0,0), "Hidden");
	}
	
	private void setCursorVisible(boolean visible) {
		if(visible) {
			display.setCursor(Cursor.getDefaultCursor());
		} else {
			display.setCursor(blankCursor);
		}
	}
	
	private void recenterPointer() {
		if(robot != null) robot.mouseMove(screenCenter.x, screenCenter.y);
	}

	public final void mouseDragged(MouseEvent e) {
		
	}

	public final void mouseMoved(MouseEvent e) {
		if(capturing) {
			int currentX = e.getX() - 5;
			int currentY = e.getY() - 5;
			// The offset is measured before the pointer is moved back to the centre, so each event
			// carries only the movement since the last recentre.
			int deltaX = currentX - (int)componentCenter.getX();
			int deltaY = currentY - (int)componentCenter.getY();
			recenterPointer();
			if (!started) {
				startInputThread();
			}
			pendingX += deltaX;
			pendingY += deltaY;
		}
	}

	private void startInputThread() {
		captureThread = new Thread(new BlinkTask(this), "Mouse Capture Input Thread");
		captureThread.start();
	}
	
	// Sends one key code per 20 pixels of accumulated movement.
	private void flushHorizontal() {
		if(controller != null) {
			// Integer division truncates toward zero and the remainder is dropped by the reset: a
			// total of 45 sends 123 twice, -30 sends 124 once, and 19 sends nothing.
			int leftRightSteps = pendingX / 20;
			for(int j=0; j<Math.abs(leftRightSteps); j++) {
				if(leftRightSteps > 0) {
					controller.sendKey(123);
				} else if(leftRightSteps < 0) {
					controller.sendKey(124);
				}
			}
		}
		pendingX = 0;
	}
	
	/**
	 * Works like flushHorizontal on the vertical total, sending 122 per positive and 121 per
	 * negative step of 20 pixels; the total is cleared even with no controller.
	 */
	private void flushVertical() {
		if(controller != null) {
			int upDownSteps = pendingY / 20;
			for(int j=0; j<Math.abs(upDownSteps); j++) {
				if(upDownSteps > 0) {
					controller.sendKey(122);
				} else if(upDownSteps < 0) {
					controller.sendKey(121);
				}
			}
		}
		pendingY = 0;
	}

	public final void startCapture() {
		// Ignored while already capturing or before a session start has armed capture.
		if(!capturing && (captureReady)) {
			capturing = true;
			setCursorVisible(false);
			// getLocationOnScreen needs the display to be showing. The centre is kept in component
			// coordinates for mouseMoved and in screen coordinates for the Robot: a 640x480
			// display at (100,50) gives (320,240) and (420,290).
			Point topLeft = display.getLocationOnScreen();
			componentCenter = new Point(display.getWidth()/2, 
					display.getHeight()/2); 
			screenCenter = new Point(topLeft.x + componentCenter.x, 
					topLeft.y + componentCenter.y);
			
			recenterPointer();
			statusPanel.refreshStatus();
			statusPanel.requestFocus();
			statusPanel.addMouseMotionListener(this);
			// During capture click handling moves to the cached PadMouseAdapter, so a click
			// reaches only one of the two listeners.
			if(mouseListenerAdded) {
				statusPanel.removeMouseListener(this);
				mouseListenerAdded = false;
			}
			statusPanel.addMouseListener(getCaptureListener());
		}
	}
	
	private MouseInputAdapter getCaptureListener() {
		// Cached so that stopCapture removes the same instance that startCapture added.
		if(captureListener == null) {
			captureListener = new PadMouseAdapter(this);
		}
		return captureListener;
	}
	
	public final void stopCapture() {
		// Turns scrolling back on after ClickToFocusListener turned it off; removing listeners
		// that are not registered has no effect in AWT.
		MouseKeyHandler.getInstance().setScrollDisabled(false);
		capturing = false;
		setCursorVisible(true);
		statusPanel.removeMouseMotionListener(this);
		statusPanel.removeMouseListener(getCaptureListener());
		if(!mouseListenerAdded) {
			statusPanel.addMouseListener(this);
			mouseListenerAdded = true;
		}
		statusPanel.refreshStatus();
	}
	
	public final void setController(DisplayCallback controller) {
		this.controller = controller;
	}

	public final void onSessionStop(ZoomEvent event) {
		this.captureReady = false;
		stopCapture();
	}

	public final void onSessionStart(ZoomEvent event) {
		// Capture is armed only if setCaptureAllowed had not turned it off; later changes to
		// allowCapture take effect at the next session start.
		this.captureReady = allowCapture;
	}

	public final void onSessionUpdate(ZoomEvent event) {
		
	}

	public final String requestPassword(int hint) {
		return null;
	}

	public final boolean isReady() {
		return false;
	}
	
	final boolean isCapturing() { return capturing;	}

	public final void setCaptureAllowed(boolean allowCapture) {
		this.allowCapture = allowCapture;
	}
	
	public final void mouseClicked(MouseEvent e) {
		int button = e.getButton();
		
		// Outside capture, left and right clicks become pointer events and a middle click sends
		// 125; during capture only a right click acts, sending 117.
		if((button == MouseEvent.BUTTON1 || button == MouseEvent.BUTTON3) && !capturing) {
			if(captureReady) {
				// Map the click, less the display's offset in the panel, back to source coordinates.
				int x = e.getX() - display.getX();
				int y = e.getY() - display.getY();
				Dimension disp = display.getSize(); 
				Dimension img = display.getFitSize();
				// Example: an 800x600 display with a 400x300 fitted image gives edges 200 and 150;
				// a click at (300,200) lands at (100,50) in the image and, for a 1600x1200 source,
				// at (400,200). Clicks in the margins return early.
				int leftEdge = (disp.width - img.width) / 2;
				int topEdge = (disp.height - img.height) / 2;
				if(x < leftEdge || x >= (leftEdge + img.width)) return;
				if(y < topEdge || y >= (topEdge + img.height)) return;
				int imgX = x - leftEdge;
				int imgY = y - topEdge;
				Dimension source = display.getSourceSize();
				int realX = (int)((double)imgX * source.width/img.width);
				int realY = (int)((double)imgY * source.height/img.height);
				// The flag passed is true for a right click.
				controller.sendPointer(button == MouseEvent.BUTTON3, realX, realY);
			}
		} else {
			if(!capturing) {
				if(button == MouseEvent.BUTTON2) {
					controller.sendKey(125);
				}
			} else if(button == MouseEvent.BUTTON3) {
				controller.sendKey(117);
			}
		}
	}

	public final void mouseEntered(MouseEvent e) {

	}

	public final void mouseExited(MouseEvent e) {

	}

	public final void mousePressed(MouseEvent e) {

	}

	public final void mouseReleased(MouseEvent e) {

	}

	static final boolean setStarted(CursorCapture capture, boolean started) {
		capture.started = started;
		return started;
	}

	static final void flushHorizontalOf(CursorCapture capture) {
		capture.flushHorizontal();
	}

	static final void flushVerticalOf(CursorCapture capture) {
		capture.flushVertical();
	}

	static final DisplayCallback controllerOf(CursorCapture capture) {
		return capture.controller;
	}

}
