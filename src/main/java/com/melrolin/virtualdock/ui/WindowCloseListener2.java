package com.melrolin.virtualdock.ui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * File > Exit: posts WINDOW_CLOSING to the frame, so exit takes the same path as closing the
 * window.
 */
class WindowCloseListener2 implements ActionListener
{
	final MainWindow mainWindow;
	final JFrame frame;

	WindowCloseListener2(MainWindow mainWindow, JFrame frame)
	{
		this.mainWindow = mainWindow;
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Posted rather than handled here, so the frame's window listeners and close operation run
		// just as for the close box, after this action returns.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
	}
}
