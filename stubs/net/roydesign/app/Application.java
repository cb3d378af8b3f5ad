/*
 * Stand-in for MRJ Adapter's net.roydesign.app.Application, which no package registry serves.
 * It holds only the members the program calls on Mac OS: one shared instance that hands out the
 * application's Quit and About menu items as plain Swing items.
 */
package net.roydesign.app;

import javax.swing.JMenuItem;

public class Application {

	private static Application instance = null;

	private final JMenuItem quitItem = new JMenuItem("Quit");
	private final JMenuItem aboutItem = new JMenuItem("About");

	public static synchronized Application getInstance() {
		if (instance == null) {
			instance = new Application();
		}
		return instance;
	}

	public JMenuItem getQuitJMenuItem() {
		return quitItem;
	}

	public JMenuItem getAboutJMenuItem() {
		return aboutItem;
	}
}
