/*
 * Handles action events, such as those of the SelectionPanel's west button, by printing a fixed
 * line to standard output whatever the event holds.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DebugActionListener3 implements ActionListener {
	
	DebugActionListener3(SelectionPanel selectionpanel) {
		this.selectionPanel = selectionpanel;
	}
	
	final SelectionPanel selectionPanel;

    public final void actionPerformed(ActionEvent e) {
    	System.out.println("actionPerformed()");
    }

}
