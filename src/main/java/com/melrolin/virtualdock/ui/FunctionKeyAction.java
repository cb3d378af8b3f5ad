/*
 * On each action, sends the fixed key code 114 through the owner window's key injector.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FunctionKeyAction implements ActionListener {
    final MainWindow owner;

    FunctionKeyAction(final MainWindow owner) {
	super();
	this.owner = owner;
    }

    public final void actionPerformed(ActionEvent evt) {
	MainWindow.getKeyInjector(owner).sendKey(114);
    }
}
