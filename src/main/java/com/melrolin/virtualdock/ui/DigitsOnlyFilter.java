/*
 * Consumes every typed character that Character.isDigit rejects, so only digits reach the
 * component it listens on.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DigitsOnlyFilter extends KeyAdapter {
	final MainWindow window;

	DigitsOnlyFilter(final MainWindow window) {
		super();
		this.window = window;
	}

	@Override
	public final void keyTyped(KeyEvent evt) {
		char c = evt.getKeyChar();
		if (!Character.isDigit(c)) {
			evt.consume();
		}

	}
}
