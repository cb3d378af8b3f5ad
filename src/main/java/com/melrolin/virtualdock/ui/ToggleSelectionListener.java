package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleSelectionListener implements ActionListener {
	
	ToggleSelectionListener(MainWindow mainwindow) {
		this.mainWindow = mainwindow;
	}
	
	final MainWindow mainWindow;

    public final void actionPerformed(ActionEvent e) {
    	// Flips the keyboard toggle by hand, then applies the new state to both the keyboard and
    	// the toolbar so they stay in step.
    	boolean show = !MainWindow.getKeyboardToggle(mainWindow).isSelected();
    	MainWindow.getKeyboardToggle(mainWindow).setSelected(show);
    	MainWindow.applyKeyboardState(mainWindow, show);
    	MainWindow.applyToolbarState(mainWindow, show);
    }
    
}
