package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles requests to change the size of the rendering area
 */
class DisplaySizeListener implements ActionListener
{
	final MainWindow owner;
	
	DisplaySizeListener(MainWindow owner) 
	{
		this.owner = owner;
	}
	
	/**
	 * Stores display size 3 in the shared settings, then applies handheld size 3, so the saved and
	 * shown sizes agree.
	 */
	public final void actionPerformed(ActionEvent e) 
	{
		MainWindow.getSharedSettings(owner).setProperty("handheld.display.size", 
				Integer.toString(3));
		
		MainWindow.applyHandheldSize(owner, 3);
	}
}
