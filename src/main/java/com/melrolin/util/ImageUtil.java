package com.melrolin.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

import javax.swing.ImageIcon;

/**
 * Image helpers for the pressed and highlighted looks of buttons and keypads.
 */
public final class ImageUtil {

	/**
	 * Returns a colour-inverted, fully opaque copy of the image, already loaded so its size is
	 * known at once.
	 */
	public static final Image createHighlightImage(Image image) {
		// createImage only connects the filter to the source; no pixels are produced until
		// ImageIcon loads the image below.
		Image highlight = Toolkit.getDefaultToolkit().createImage(
			new FilteredImageSource(image.getSource(), new InvertFilter()));
		// ImageIcon waits on a MediaTracker until the filtered image is complete.
		return new ImageIcon(highlight).getImage();
	}
}
