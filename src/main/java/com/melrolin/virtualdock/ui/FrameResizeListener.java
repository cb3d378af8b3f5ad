package com.melrolin.virtualdock.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FrameResizeListener extends ComponentAdapter {
	final MainWindow window;

	FrameResizeListener(final MainWindow window) {
		super();
		this.window = window;
	}

	@Override
	public final void componentResized(ComponentEvent evt) {
		// Works out the minimum size again on each resize, then stores the bounds of the current view.
		super.componentResized(evt);
		window.updateMinimumSize();
		
		MainWindow.saveWindowBounds(window);
	}
}
