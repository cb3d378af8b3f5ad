/*
 * Each action event sends key code 117 through ButtonPanel.notifyKeyOf for the panel given at
 * construction, whatever the event holds.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KeyPressListener implements ActionListener 
{
	KeyPressListener(ButtonPanel buttonpanel)
	{
		this.target = buttonpanel;
	}

	final ButtonPanel target;

	public final void actionPerformed(ActionEvent e)
	{
		ButtonPanel.notifyKeyOf(target, 117);
	}
}
