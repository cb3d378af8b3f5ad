package com.melrolin.virtualdock.ui;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Vector;

/**
 * Turns mouse actions on hotspot regions into selection changes in the shared Vector and into
 * codes sent to the registered listeners.
 */
public class HotspotMouseHandler implements MouseListener,
		MouseMotionListener
{
	private RegionMap regionMap = null;
	private Vector listeners = null;
	private Vector selected = null;
	private HotspotImagePanel
		panel = null;
	
	private boolean dragging = false;
	private boolean pendingRelease = false;
	private int xLast, yLast;
	
	/**
	 * Initializes this hotspot handler.
	 * 
	 * @param hotspotString		String representation of the hotspot rectangles.
	 * @param selected			Vector of Rectangle objects associated with
	 * 							regions that are currently selected.
	 * @param panel				Pointer to the parent HotspotImagePanel
	 * 							object.
	 */
	public HotspotMouseHandler(String hotspotString, Vector selected, HotspotImagePanel panel)
	{
		regionMap = new RegionMap(hotspotString);
		this.selected = selected;
		this.panel = panel;
	}

	/**
	 * Duplicate listeners are ignored, so each gets a code once per fire.
	 */
	public final void addListener(DisplayCallback displayCallback)
	{
		if (listeners == null)
			listeners = new Vector();
		if (!listeners.contains(displayCallback))
			listeners.add(displayCallback);
	}

	/**
	 * Stub. No more actions to be performed here.
	 * @param e		MouseEvent
	 */
	public final void mouseMoved(MouseEvent e) {}
	
	public final void mouseDragged(MouseEvent e)
	{
		// In layout variant 3 a drag is reported as a step code for every
		// 70 pixels moved horizontally and every 60 pixels moved vertically.
		if (regionMap.getLayoutVariant() == 3)
		{
			// Moves are counted only after a press has set the reference point.
			if (!dragging)
				return;

			int horizontalStep = 0, verticalStep = 0;
			int deltaX = e.getX() - xLast, deltaY = e.getY() - yLast;

			// The reference point moves by one step, not to the pointer, so the leftover distance
			// carries into the next step. Example: a drag of 150 pixels right gives 516 at 70,
			// then 516 again at 140, with 10 left over.
			if (Math.abs(deltaX) >= 70)
			{
				if (deltaX > 0)
				{
					horizontalStep = 516;
					xLast += 70;
				}
				else
				{
					horizontalStep = 515;
					xLast -= 70;
				}
			}

			if (Math.abs(deltaY) >= 60)
			{
				if (deltaY > 0)
				{
					verticalStep = 514;
					yLast += 60;
				}
				else
				{
					verticalStep = 513;
					yLast -= 60;
				}
			}

			// Step codes go in the upper 16 bits, with the low bits zero.
			if (horizontalStep != 0)
			{
				fire(horizontalStep << 16);
			}
			if (verticalStep != 0)
			{
				fire(verticalStep << 16);
			}
		}
	}
	
	/**
	 * Stub. No more actions to be performed here.
	 * @param e		MouseEvent
	 */
	public final void mouseClicked(MouseEvent e) {}

	/**
	 * Stub. No more actions to be performed here.
	 * @param e		MouseEvent
	 */
	public final void mouseEntered(MouseEvent e) {}

	/**
	 * Stub. No more actions to be performed here.
	 * @param e		MouseEvent
	 */
	public final void mouseExited(MouseEvent e) {}

	public final void mousePressed(MouseEvent e)
	{
		if (regionMap.getLayoutVariant() == 3)
		{
			// Only the first press sets the start point; a press during a drag is ignored.
			if (!dragging)
			{
				dragging = true;
				xLast = e.getX();
				yLast = e.getY();
			}
			return;
		}

		int x = e.getX(), y = e.getY();
		int value, mode;
		// The press point is kept so a later release can find the same region again.
		xLast = x;
		yLast = y;
		Rectangle region = regionMap.findRegion(x, y);
		if (region == null) return;
		value = regionMap.findValue(x, y, false);
		mode = regionMap.getCurrentMode();
		selected.clear();

		// Bit 8 means region 3 is selected, so it is added back after the clear.
		if ((mode & 8) == 8)
			selected.add(regionMap.getRegion(3));

		switch (value)
		{
			// Values 0 and 4 share one selection: if either bit (1 or 0x10) is set, that one is
			// cleared, otherwise the clicked value's bit is set.
			case 0:
			case 4:
				if ((mode & 1) != 0 || (mode & 0x10) != 0)
				{
					Rectangle regionToRemove;
					if ((mode & 1) != 0)
					{
						regionToRemove = regionMap.getRegion(0);
						mode = mode ^ 1;
					}
					else
					{
						regionToRemove = regionMap.getRegion(4);
						mode = mode ^ 0x10;
					}
					selected.remove(regionToRemove);
				}
				else
				{
					if (value == 0)
						mode = mode ^ 1;
					else
						mode = mode ^ 0x10;
					selected.add(region);
				}
				break;

			// Values 1 to 3 each toggle their own bit (2, 4, 8) and their region's selection.
			case 1:
				if ((mode & 2) != 0)
					selected.remove(region);
				else
					selected.add(region);
				mode = mode ^ 2;
				break;
			case 2:
				if ((mode & 4) != 0)
					selected.remove(region);
				else
					selected.add(region);
				mode = mode ^ 4;
				break;
			case 3:
				if ((mode & 8) != 0)
					selected.remove(region);
				else
					selected.add(region);
				mode = mode ^ 8;
				break;

			// Any other value is highlighted only until the mouse is released.
			default:
				selected.add(region);
				pendingRelease = true;
				break;
		}

		regionMap.setCurrentMode(mode);
		panel.repaint();
	}
	
	public final void mouseReleased(MouseEvent e)
	{
		if (regionMap.getLayoutVariant() == 3)
		{
			dragging = false;
			return;
		}

		// Removes the pressed region and clears bits 1, 0x10, 2 and 4. Bit 8 stays set.
		if (pendingRelease)
		{
			pendingRelease = false;
			Rectangle region =
				regionMap.findRegion(xLast, yLast);
			selected.remove(region);

			int mode = regionMap.getCurrentMode();
			if ((mode & 1) != 0)
			{
				selected.remove(regionMap.getRegion(0));
				mode = mode ^ 1;
			}
			if ((mode & 0x10) != 0)
			{
				selected.remove(regionMap.getRegion(4));
				mode = mode ^ 0x10;
			}
			if ((mode & 2) != 0)
			{
				selected.remove(regionMap.getRegion(1));
				mode = mode ^ 2;
			}
			if ((mode & 4) != 0)
			{
				selected.remove(regionMap.getRegion(2));
				mode = mode ^ 4;
			}
			regionMap.setCurrentMode(mode);
			panel.repaint();
		}

		// isLocked is true when exactly one of the caps lock and shift flags is set.
		boolean isLocked = StateFlags.isCapsLock() || StateFlags.isShift();
		if (StateFlags.isCapsLock() && StateFlags.isShift())
			isLocked = false;

		// Query the hotspot region where the mouse was released.
		int val = regionMap.findValue(e.getX(), e.getY(), isLocked);

		// Unless the shift flag is set or one of the two shift regions was
		// hit, toggle the flag belonging to the region that was hit;
		// otherwise toggle the shift flag.
		if (!StateFlags.isShift() && val != 0
				&& val != 4)
		{
			// The following code block toggles the selection of the
			// option clicked on by inverting the corresponding
			// state flags variable
			if (val == 3)
				StateFlags.setCapsLock(!StateFlags.isCapsLock());
			else if (val == 1)
				StateFlags.setAlt(!StateFlags.isAlt());
			else if (val == 2)
				StateFlags.setSymbol(!StateFlags.isSymbol());
		}
		else
		{
			StateFlags.setShift(!StateFlags.isShift());
		}

		// Symbol (2) takes precedence over alt (1). The region value sits in the upper 16
		// bits.
		int mode = 0;

		if (StateFlags.isSymbol())
			mode = mode | 2;
		else if (StateFlags.isAlt())
			mode = mode | 1;
		
		mode |= (val << 16);
		fire(mode);
	}

	/**
	 * Does nothing until a listener has been added.
	 */
	private void fire(int code)
	{
		if (listeners == null) return;
		Iterator iter = listeners.iterator();
		while (iter.hasNext())
		{
			DisplayCallback displayCallback = (DisplayCallback)iter.next();
			displayCallback.sendKey(code);
		}
	}
}
