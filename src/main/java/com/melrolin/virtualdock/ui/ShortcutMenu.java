package com.melrolin.virtualdock.ui;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu of application shortcuts, each item kept under its key code so it can be removed again.
 */
public class ShortcutMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps an Integer key code to the JMenuItem added for it; the raw table is why remove needs a
	 * cast.
	 */
	private final Hashtable items = new Hashtable();

	/**
	 * Adds an item for the action. An item already stored under the code is replaced.
	 */
	public final void addItem(final Action action, final int code) {
		// Removing first keeps one item per code, so the old item cannot stay in the menu after
		// the table forgets it.
		removeItem(code);
		JMenuItem item = add(action);
		items.put(new Integer(code), item);
	}

	public final void removeItem(final int code) {
		JMenuItem item = (JMenuItem) items.remove(new Integer(code));
		if (item != null) {
			remove(item);
		}
	}

	/**
	 * Clears both the lookup table and the menu so they do not drift apart.
	 */
	public void removeAll() {
		items.clear();
		super.removeAll();
	}
}
