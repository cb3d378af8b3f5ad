/*
 * Answers every action event by printing a fixed trace line to standard output, and does nothing
 * else.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DebugActionListener implements ActionListener
{
	final MainWindow owner;
	
	DebugActionListener(MainWindow owner) 
	{
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
		System.out.println("actionPerformed()");
	}
}
