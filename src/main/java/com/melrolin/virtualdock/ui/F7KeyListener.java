/*
 * Passes the fixed key code 118 to the target button panel, through ButtonPanel.notifyKeyOf, on
 * every action.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class F7KeyListener implements ActionListener
{
	final ButtonPanel target;
	
	F7KeyListener(ButtonPanel target) 
	{
		this.target = target;
	}
	
	public final void actionPerformed(ActionEvent e) 
	{
		ButtonPanel.notifyKeyOf(target, 118);
	}
}
