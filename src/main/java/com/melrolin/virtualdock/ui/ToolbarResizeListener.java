/*
 * Keeps the main window's toolbar within the width of its status bar each time the component it
 * listens to is resized.
 */
package com.melrolin.virtualdock.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ToolbarResizeListener extends ComponentAdapter
{
	
	ToolbarResizeListener(MainWindow mainwindow)
	{
		this.mainWindow = mainwindow;
	}
	
	final MainWindow mainWindow;
	
	// Hides toolbar components from the end once they no longer fit.
	@Override
	public final void componentResized(ComponentEvent e)
	{
		int availableWidth = MainWindow.getStatusBar(mainWindow).getWidth();
		// 150 pixels plus one gap are reserved before any component is counted. Walking from the
		// last component, each width plus a gap is added; the first one to push the total past the
		// status bar width is hidden, along with all before it. Example: width 500 and gap 5 start
		// at 155; widths 100 and 200 reach 260 and 465 and stay visible, and an 80-wide one
		// reaches 550 and is hidden.
		int neededWidth = 150;
		int hgap = 0;
		FlowLayout layout = (FlowLayout)MainWindow.getToolbar(mainWindow).getLayout();
		if(layout != null)
		{
			hgap = layout.getHgap();
			neededWidth += hgap;
		}
		Component comps[] = MainWindow.getToolbar(mainWindow).getComponents();
		boolean hide = false;
		if(comps != null)
		{
			for(int i = comps.length - 1; i >= 0; i--)
			{
				Component comp = comps[i];
				if(comp != null)
				{
					if(hide)
					{
						comp.setVisible(false);
					} else
					{
						neededWidth += hgap + comp.getWidth();
						if(neededWidth > availableWidth)
						{
							comp.setVisible(false);
							hide = true;
						} else
						{
							comp.setVisible(true);
						}
					}
				}
			}
		}
	}
}
