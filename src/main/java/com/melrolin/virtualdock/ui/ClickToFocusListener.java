/*
 * A left click on the status panel, while scrolling is not already disabled, turns scrolling off
 * through the shared MouseKeyHandler and starts the panel's cursor capture; other buttons, and
 * clicks while scrolling is disabled, do nothing.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class ClickToFocusListener extends MouseInputAdapter
{
	
	ClickToFocusListener(StatusPanel statuspanel)
	{
		this.statusPanel = statuspanel;
	}
	
	final StatusPanel statusPanel;
	
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		int button = e.getButton();
		if(!MouseKeyHandler.getInstance().isScrollDisabled())
		{
			if(button == MouseEvent.BUTTON1)
			{
				MouseKeyHandler.getInstance().setScrollDisabled(true);
				StatusPanel.mouseHandlerOf(statusPanel).startCapture();
			}
		}
	}

}
