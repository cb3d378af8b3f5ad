/*
 * Sends the fixed key code 115 through the main window's key injector on every action event.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandListener implements ActionListener 
{
	final MainWindow owner;
	
	CommandListener(MainWindow owner) 
	{
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
		MainWindow.getKeyInjector(owner).sendKey(115);
	}
}
