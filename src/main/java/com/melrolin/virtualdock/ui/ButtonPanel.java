/*
 * Shows Menu, Select and Esc buttons side by side in a single-row grid and forwards key codes to
 * an optional DisplayCallback. Each button is created once by its getter and given a listener
 * built with this panel; notifyKeyOf lets code outside the class reach notifyKey.
 */
package com.melrolin.virtualdock.ui;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This class contains methods to place buttons in button panel
 */
public class ButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JButton menuButton = null;

	private JButton selectButton = null;

	private JButton escButton = null;

	/**
	 * May stay null; notifyKey then drops the code silently.
	 */
	private DisplayCallback keyListener;

	/**
	 * This is the default constructor
	 */
	public ButtonPanel() {
		super();

		layoutButtons();
	}

	private void layoutButtons() {
		// One row with zero columns lets GridLayout give each of the three buttons an equal share
		// of the width.
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(1);
		this.setLayout(gridLayout);
		this.setSize(300, 80);

		this.add(getMenuButton(), null);
		this.add(getSelectButton(), null);
		this.add(getEscButton(), null);
	}

	private JButton getMenuButton() {
		if (menuButton == null) {
			menuButton = new JButton();
			menuButton.setText("Menu");
			menuButton.addActionListener(new F7KeyListener(this));
		}
		return menuButton;
	}

	private JButton getSelectButton() {
		if (selectButton == null) {
			selectButton = new JButton();
			selectButton.setText("Select");
			selectButton.addActionListener(new PressListener(this));
		}
		return selectButton;
	}

	private JButton getEscButton() {
		if (escButton == null) {
			escButton = new JButton();
			escButton.setText("Esc");
			escButton.addActionListener(new KeyPressListener(this));
		}
		return escButton;
	}

	private void notifyKey(int code) {
		if (keyListener != null) {
			keyListener.sendKey(code);
		}
	}

	public final void setKeyListener(DisplayCallback listener) {
		keyListener = listener;
	}

	static final void notifyKeyOf(ButtonPanel panel, int key) {
		panel.notifyKey(key);
	}
}
