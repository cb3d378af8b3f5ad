/*
 * Turns mouse wheel movement and middle or right clicks into integer key codes and passes them to
 * one DisplayCallback, if one is set. A single shared instance is created lazily by getInstance.
 * The scroll flag, when set, suppresses both the wheel codes and the middle-button code but not
 * the right-button code. Pressed, released, moved, dragged, entered and exited events are ignored.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.event.MouseInputListener;

/**
 * Translates mouse wheel and mouse button events into key codes.
 *
 */

public class MouseKeyHandler implements MouseWheelListener, MouseInputListener {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static MouseKeyHandler instance = null;

	private boolean scrollDisabled = false;

	private DisplayCallback keyListener = null;

	/**
	 * When true, mouseWheelMoved sends 770 or 769 shifted left by 16 instead of 120 or 119.
	 */
	private boolean modifierHeld = false;

	private MouseKeyHandler() {
		/*
		 * Do Nothing
		 */
	}

	public static final MouseKeyHandler getInstance() {
		if (instance == null) {
			instance = new MouseKeyHandler();
		}
		return instance;
	}

	public final boolean isScrollDisabled() {
		return scrollDisabled;
	}

	public final void setScrollDisabled(boolean disabled) {
		scrollDisabled = disabled;
	}

	public final void setKeyListener(DisplayCallback listener) {
		keyListener = listener;
	}

	private void notifyKey(int code) {
		// Codes are dropped when no listener has been set.
		if (keyListener != null) {
			keyListener.sendKey(code);
		}
	}

	/* @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent) */
	public final void mouseWheelMoved(MouseWheelEvent evt) {
		if (!scrollDisabled) {
			int wheelRotation = evt.getUnitsToScroll();
			// Zero or positive units give 120 (or the modifier code); only negative units give
			// 119, e.g. -3 sends 119 while 3 or 0 sends 120.
			int code = 120;

			if (modifierHeld) {
				code = 770 << 16;
			}
			if (wheelRotation < 0) {
				if (modifierHeld) {
					code = 769 << 16;
				} else {
					code = 119;
				}
			}

			notifyKey(code);
		}
	}

	/*
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public final void mouseClicked(MouseEvent evt) {
		int button = evt.getButton();
		if (!scrollDisabled && button == MouseEvent.BUTTON2) {
			notifyKey(125);
		}

		// The right button is checked apart from scrollDisabled, so 117 is sent even while
		// scrolling is off.
		if (button == MouseEvent.BUTTON3) {
			notifyKey(117);
		}
	}

	/*
	 * @see
	 * javax.swing.event.MouseInputListener#mouseDragged(java.awt.event.MouseEvent
	 * )
	 */
	public final void mouseDragged(MouseEvent arg0) {
	}

	/*
	 * @see
	 * javax.swing.event.MouseInputListener#mouseMoved(java.awt.event.MouseEvent
	 * )
	 */
	public final void mouseMoved(MouseEvent arg0) {
	}

	/*
	 * @see
	 * javax.swing.event.MouseInputListener#mouseEntered(java.awt.event.MouseEvent
	 * )
	 */
	public final void mouseEntered(MouseEvent arg0) {
	}

	/*
	 * @see
	 * javax.swing.event.MouseInputListener#mouseExited(java.awt.event.MouseEvent
	 * )
	 */
	public final void mouseExited(MouseEvent arg0) {
	}

	/*
	 * @see
	 * javax.swing.event.MouseInputListener#mousePressed(java.awt.event.MouseEvent
	 * )
	 */
	public final void mousePressed(MouseEvent arg0) {
	}

	/*
	 * @see
	 * javax.swing.event.MouseInputListener#mouseReleased(java.awt.event.MouseEvent
	 * )
	 */
	public final void mouseReleased(MouseEvent arg0) {
	}

}
