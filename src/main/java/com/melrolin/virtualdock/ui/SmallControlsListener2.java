package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to requests to show or hide the small control panels.
 */
class SmallControlsListener2 implements ActionListener
{
	final MainWindow window;

	SmallControlsListener2(MainWindow mainwindow)
	{
		window = mainwindow;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// The setting is persisted before any view change.
		boolean showSmallPanels = MainWindow.getSmallControlsCheckBox(window).isSelected();
		MainWindow.getSharedSettings(window).setProperty("show.small.controls", Boolean.toString(showSmallPanels));
		if (showSmallPanels) {
			MainWindow.saveWindowBounds(window);
            // Showing the small controls leaves full screen first, while the checkbox keeps its
            // state.
            if (window.createFullScreenItem().isSelected()) {
                window.setFullScreen(false);
                MainWindow.getGrowButton(window).setToolTipText("Switch to full screen");
            }
			window.enterMiniView();
		} else {
            // Hiding the small controls restores full screen only if the checkbox still asks for
            // it. Otherwise only the tooltip is updated.
            if (MainWindow.isMiniView(window)) {
                MainWindow.saveWindowBounds(window);
                // The large view comes back first, as with the grow button, so full screen is not
                // undone by the large view's bounds.
                window.exitMiniView();
                if (window.createFullScreenItem().isSelected()) {
                    window.setFullScreen(true);
                }
            } else {
                MainWindow.getGrowButton(window).setToolTipText("Switch to normal view");
            }
		}
	}
}
