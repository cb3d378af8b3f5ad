/*
 * Paints a base image, then paints the matching area of a highlight copy over each rectangle in a
 * selection vector. That vector is shared with a HotspotMouseHandler, which fills and empties it
 * on mouse input and then repaints this panel. With a null hotspot string, no handler, vector or
 * highlight is created, and the panel paints like a plain ImagePanel.
 */
package com.melrolin.virtualdock.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import com.melrolin.util.ImageUtil;

public class HotspotImagePanel extends ImagePanel
{
	private static final long serialVersionUID = -2540232583140904809L;

	private HotspotMouseHandler
		mouseHandler = null;
	private Vector hotspots = null;
	private Image hotspotImage = null;

	public HotspotImagePanel(Image image, String hotspotString)
	{
		super(image);

		initHotspots(hotspotString);
	}

	protected final void initHotspots(String hotspotString)
	{
		if (hotspotString != null)
		{
			hotspots = new Vector();
			mouseHandler = new HotspotMouseHandler(hotspotString, hotspots, this);
			addMouseListener(mouseHandler);
			addMouseMotionListener(mouseHandler);

			Image image = getImage();
			// The highlight copy is built once, here; if the image is null, hotspotImage stays
			// null.
			if (image != null)
				hotspotImage = ImageUtil.createHighlightImage(image);
		}
	}

	public final void addHotspotListener(DisplayCallback displayCallback)
	{
		// If no handler exists, the listener is silently ignored.
		if (mouseHandler != null)
			mouseHandler.addListener(displayCallback);
	}

	public final void paint(Graphics graphics)
	{
		super.paint(graphics);

		if (hotspots != null)
		{
			Graphics graphics2 = null;
			Iterator hotspotsIter = hotspots.iterator();
			while (hotspotsIter.hasNext())
			{
				Rectangle hotspot = (Rectangle)hotspotsIter.next();
				// Clips to the rectangle, then draws the highlight shifted by its negative origin
				// so the pixels line up. For example, a rectangle at (40,10) shows the highlight
				// pixels that start at (40,10).
				graphics2 = graphics.create(hotspot.x, hotspot.y, hotspot.width,
						hotspot.height);
				graphics2.drawImage(hotspotImage, -hotspot.x, -hotspot.y, null);
				graphics2.dispose();
			}
		}
	}
}
