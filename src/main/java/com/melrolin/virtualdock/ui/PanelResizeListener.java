/*
 * Recomputes the button bar's icon sizes after each resize, since the size per button is derived
 * from the panel width.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelResizeListener extends ComponentAdapter {
	final ButtonBar buttonBar;

	PanelResizeListener(final ButtonBar buttonBar) {
		super();
		this.buttonBar = buttonBar;
	}

	@Override
	public final void componentResized(ComponentEvent evt) {
		super.componentResized(evt);
		ButtonBar.relayoutOf(buttonBar);
	}

}
