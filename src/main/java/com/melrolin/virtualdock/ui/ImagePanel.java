/*
 * Paints one image at the panel's top-left corner, and sets the preferred and minimum sizes to
 * that image.
 */
package com.melrolin.virtualdock.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
{
	private static final long serialVersionUID = -6513010153621461422L;

	private Image image = null;

	public ImagePanel(Image image)
	{
		super();
		this.image = image;
		// The image must be non-null here. If its size is not yet known, getWidth and getHeight
		// return -1.
		setPreferredSize(new Dimension(image.getWidth(null), image.getHeight(null)));
		setMinimumSize(new Dimension(image.getWidth(null), image.getHeight(null)));
	}

	public void paint(Graphics graphics)
	{
		if (image != null)
			graphics.drawImage(image, 0, 0, null);
	}

	protected final Image getImage()
	{
		return image;
	}
}
