/*
 * Keeps a fixed-height row of icon buttons, each stored under an integer code, and resizes their
 * icons to fit the panel width. Adding or removing a child and resizing the panel each trigger
 * updateButtonSizes through the two listeners attached in the constructor, which reach it through
 * relayoutOf.
 */
package com.melrolin.virtualdock.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JPanel;

public class ButtonBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first addButton; while it is null, updateButtonSizes changes nothing.
	 */
	private Hashtable buttons = null;

    public ButtonBar() {
	super();
	configureBar();
	addComponentListener(new PanelResizeListener(this));
	addContainerListener(new PanelContainerListener(this));
    }

    private void updateButtonSizes() {
	int width = getWidth();
	int size = 48;
	
	if (buttons != null) {
	    if (getComponentCount() == 1) {
		size = width < 48 ? width:48;
	    } else if (getComponentCount() > 1) {
	         // The FlowLayout puts a 20-pixel gap before each button and after the last, so n
	         // buttons lose 20n+20 pixels: width 200 with 4 buttons gives (200-80-20)/4 = 25.
	         size =(width-20*getComponentCount()-20)/getComponentCount();
		if (size > 48)
		{
		    size = 48;
		}
	    }


	    for (Enumeration e = buttons.elements(); e.hasMoreElements();) {
		((IconButton) e.nextElement()).setIconSize(size);
	    }
	    doLayout();
	}
    }

    private void configureBar() {
	// Width 1 leaves the width to the parent layout while the height stays at 58.
	Dimension dim = new Dimension(1, 58);
	setSize(dim);
	setMinimumSize(dim);
	setPreferredSize(dim);
	FlowLayout flow = new FlowLayout();
	flow.setHgap(20);
	flow.setAlignment(FlowLayout.LEFT);
	setLayout( flow);
	setBackground(ThemeColors.panelColor);
    }

    public final void addButton(final Image icon, final int code, final Action action) {
	// A button already under this code leaves the panel first, so it is not orphaned.
	removeButton(code);
	IconButton button = new IconButton(icon, action);
	add(button);
	if (buttons == null) {
	    buttons = new Hashtable();
	}

	buttons.put(new Integer(code), button);
    }

    public final void removeButton(final int code) {
	if (buttons != null) {
	    IconButton button = (IconButton) buttons.remove(new Integer(code));
	    if (button != null) {
		this.remove(button);
		repaint();
	    }
	}
    }

    public final void removeAllButtons() {
	if (buttons != null) {
	    buttons.clear();
	}
	// removeAll also drops children that were never put in the table.
	this.removeAll();
	repaint();
    }

    static final void relayoutOf(final ButtonBar buttonBar) {
	buttonBar.updateButtonSizes();
    }
}
