package com.melrolin.virtualdock;

import com.melrolin.util.Preferences;
import com.melrolin.virtualdock.ui.MainFrame;
import com.melrolin.virtualdock.ui.MainWindow;
import com.melrolin.virtualdock.ui.ThemeColors;

/**
 * This class chooses VirtualDock Interface to be launched by checking Tablet
 * Mode Enable or Disable
 * 
 */
public class Launcher {

	public Launcher() {
		// Do nothing
	}

	public static final void main(String[] args) {
		ThemeColors.loadInfoProperties();
		Preferences preferences = new Preferences();

		// A missing "tablet.mode" setting reads as false and opens the normal window.
		boolean tabletMode = Boolean
				.valueOf(preferences.getProperty("tablet.mode"))
				.booleanValue();

		if (tabletMode) {
			MainFrame.main(args);
		} else {
			MainWindow.main(args);
		}
	}
}
