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
		// Re-lays out the window on each resize, then refreshes the clipboard icon to match.
		super.componentResized(evt);
		window.updateLayout();
		
		MainWindow.refreshClipboardIcon(window);
	}
}
