/*
 * On each action, sends the fixed key code 112 through the window's key injector.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuKeyAction implements ActionListener {
    final MainWindow window;

    MenuKeyAction(final MainWindow window) {
	super();
	this.window = window;
    }

    public final void actionPerformed(ActionEvent evt) {
	MainWindow.getKeyInjector(window).sendKey(112);
    }
}
