/*
 * When the dial field is enabled, its trimmed text goes out as a dial number through the message
 * pump; when it is disabled, key code 113 goes through the key injector instead.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyTextListener implements ActionListener
{
	
	ApplyTextListener(MainWindow mainwindow)
	{
		this.mainWindow = mainwindow;
	}
	
	final MainWindow mainWindow;

	public final void actionPerformed(ActionEvent e)
	{
		if(MainWindow.getDialField(mainWindow).isEnabled())
		{
			String text = MainWindow.getDialField(mainWindow).getText().trim();
			// Text made only of whitespace trims to an empty string and sends nothing.
			if(text != null && text.length() > 0)
			{
				MainWindow.getMessagePump(mainWindow).sendDialNumber(text);
			}
		} else
		{
			MainWindow.getKeyInjector(mainWindow).sendKey(113);
		}
	}

}
