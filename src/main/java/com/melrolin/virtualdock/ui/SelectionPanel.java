/*
 * Lays out two buttons, both labelled Select, in a BorderLayout: the east one is wired to
 * DebugActionListener2 and the west one to DebugActionListener3. Each button is created lazily by
 * its getter, and buildLayout calls both getters once from the constructor.
 */
package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SelectionPanel extends JPanel {

	public SelectionPanel() {
		super();
		buildLayout();
	}
	
	private static final long serialVersionUID = 1L;
	
	private void buildLayout() {
		this.setLayout(new BorderLayout());
		this.setSize(300, 68);
		this.add(getSelectButton(), BorderLayout.EAST);
		this.add(getSecondSelectButton(), BorderLayout.WEST);
	}
	
	private JButton selectButton = null;
	
	private JButton getSelectButton() {
		if(selectButton == null) {
			selectButton = new JButton();
			selectButton.setText("Select");
			// Each button gets its own listener instance, built with this panel as its reference.
			selectButton.addActionListener(new DebugActionListener2(this));
		}
		return selectButton;
	}
	
	private JButton secondSelectButton = null;
	
	private JButton getSecondSelectButton() {
		if(secondSelectButton == null) {
			secondSelectButton = new JButton();
			secondSelectButton.setText("Select");
			secondSelectButton.addActionListener(new DebugActionListener3(this));
		}
		return secondSelectButton;
	}

}
