package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleSelectionListener implements ActionListener {
	
	ToggleSelectionListener(MainWindow mainwindow) {
		this.mainWindow = mainwindow;
	}
	
	final MainWindow mainWindow;

    public final void actionPerformed(ActionEvent e) {
    	// Flips the phone controls item by hand, then applies the new state to the phone button's
    	// tooltip and icon so they stay in step.
    	boolean show = !MainWindow.getPhoneControlsItem(mainWindow).isSelected();
    	MainWindow.getPhoneControlsItem(mainWindow).setSelected(show);
    	MainWindow.updatePhoneTooltip(mainWindow, show);
    	MainWindow.updatePhoneButton(mainWindow, show);
    }
    
}
