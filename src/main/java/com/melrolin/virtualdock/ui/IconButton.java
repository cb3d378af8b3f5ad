package com.melrolin.virtualdock.ui;

import java.awt.Image;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button of the application bar: shows its image scaled to a square icon, with the action's name
 * as tooltip (or as text when there is no image).
 */
public class IconButton extends JButton {

	private static final long serialVersionUID = 1L;

	private final Image image;

	private int iconSize = 0;

	public IconButton(Image image, Action action) {
		super(action);
		this.image = image;
		setMargin(new Insets(0, 0, 0, 0));
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
		if (image != null) {
			// With an image, the action's name appears only as the tooltip.
			setHideActionText(true);
			setToolTipText((String) action.getValue(Action.NAME));
			setIconSize(48);
		}
	}

	/**
	 * Scales the icon to size x size pixels. Sizes below 1 are ignored.
	 */
	public final void setIconSize(int size) {
		// Sizes below 1 and an unchanged size skip the rescale; without an image the button keeps
		// its text.
		if (size < 1 || size == iconSize || image == null)
			return;
		iconSize = size;
		// Both sides are set to size, so an image that is not square is stretched.
		setIcon(new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH)));
	}
}
