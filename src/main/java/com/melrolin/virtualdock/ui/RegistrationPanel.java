/*
 * Builds a three-row form of labels and text fields on a GridBagLayout, returns the typed text
 * through its getters and fills the fields through setFields. Each row is placed by addRow, and
 * setEnabled keeps every label and field in the same state as the panel.
 */
package com.melrolin.virtualdock.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The name, organization and license code fields, each with its label, used by
 * <code>LicenseDialog</code> and <code>RegistrationDialog</code>.
 */
public class RegistrationPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel nameLabel = null;
	private JLabel organizationLabel = null;
	private JLabel codeLabel = null;
	private JTextField nameField = null;
	private JTextField organizationField = null;
	private JTextField codeField = null;

	public RegistrationPanel() {
		// The GridBagLayout must be set here so that the constraints passed in addRow take effect.
		super(new GridBagLayout());
		nameLabel = new JLabel("Name:");
		organizationLabel = new JLabel("Organization:");
		codeLabel = new JLabel("Code:");
		// 25 is the column count, which sets each field's preferred width.
		nameField = new JTextField(25);
		nameField.addFocusListener(new SelectAllOnFocusAlt(this));
		organizationField = new JTextField(25);
		organizationField.addFocusListener(new SelectAllOnFocus(this));
		codeField = new JTextField(25);
		addRow(0, nameLabel, nameField);
		addRow(1, organizationLabel, organizationField);
		addRow(2, codeLabel, codeField);
	}

	/**
	 * The label keeps the default relative gridx, so on a fresh row it takes the first column, and
	 * the field is placed at column 1 beside it.
	 */
	private void addRow(int row, JLabel label, JTextField field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		// The 5-pixel right inset keeps a gap between label and field, and 2 pixels above and
		// below space the rows apart.
		c.insets = new Insets(2, 0, 2, 5);
		add(label, c);
		c.gridx = 1;
		// Only the field column has weight, so with horizontal fill the fields take all extra
		// width while the labels keep their preferred size.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 2, 0);
		add(field, c);
	}

	/**
	 * Enables or disables the labels and fields together with the panel.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		organizationLabel.setEnabled(enabled);
		codeLabel.setEnabled(enabled);
		nameField.setEnabled(enabled);
		organizationField.setEnabled(enabled);
		codeField.setEnabled(enabled);
	}

	public final String getLicenseeName() {
		return nameField.getText();
	}

	public final String getOrganization() {
		return organizationField.getText();
	}

	public final String getCode() {
		return codeField.getText();
	}

	/**
	 * Fills the three fields; a null value leaves its field empty.
	 */
	public final void setFields(String name, String organization, String code) {
		nameField.setText(name);
		organizationField.setText(organization);
		codeField.setText(code);
	}

	/**
	 * Returns the panel's own field component, so a caller's changes to it show in this panel.
	 */
	static final JTextField nameFieldOf(RegistrationPanel panel) {
		return panel.nameField;
	}

	static final JTextField organizationFieldOf(RegistrationPanel panel) {
		return panel.organizationField;
	}
}
