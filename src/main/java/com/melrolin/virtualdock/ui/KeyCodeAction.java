/*
 * Swing action labelled with the given title that sends its fixed key code through the owner
 * window's key injector on every action, so one class serves any key.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class KeyCodeAction extends AbstractAction {

    private static final long serialVersionUID = -2060709305513111894L;
    final int keyCode;

    final MainWindow owner;

    KeyCodeAction(final MainWindow owner, final String title, final int keyCode) {
	super(title);
	this.owner = owner;
	this.keyCode = keyCode;
    }

    public final void actionPerformed(ActionEvent evt) {
	MainWindow.getKeyInjector(owner).sendKey(keyCode);
    }

}
