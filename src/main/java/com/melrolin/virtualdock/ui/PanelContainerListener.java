/*
 * Recomputes the button bar's icon sizes whenever a child is added or removed, since the size per
 * button depends on how many buttons share the width.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

class PanelContainerListener extends ContainerAdapter {
	final ButtonBar buttonBar;

	PanelContainerListener(final ButtonBar buttonBar) {
		super();

		this.buttonBar = buttonBar;
	}

	@Override
	public final void componentAdded(ContainerEvent evt) {
		ButtonBar.relayoutOf(buttonBar);
		super.componentAdded(evt);
	}

	@Override
	public final void componentRemoved(ContainerEvent evt) {
		ButtonBar.relayoutOf(buttonBar);
		super.componentRemoved(evt);
	}

}
