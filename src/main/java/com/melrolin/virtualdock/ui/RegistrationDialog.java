/*
 * Modal, fixed-size dialog holding a RegistrationPanel for name, organization and code, with OK
 * and Cancel buttons aligned right beneath it. loadProperties keeps the Properties to write into
 * and fills the panel, so it must come before submitRegistration. submitRegistration asks the
 * ConnectionFactory for a LicenseInfo, then either shows an error for an invalid or expired result
 * or stores the three values and closes; without a factory it just closes. The static helpers
 * expose closeDialog and submitRegistration to other classes in the package.
 */
package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.melrolin.common.LicenseInfo;
import com.melrolin.util.Utils;

/**
 * This class is the dialog bound to the dialog window that
 * allows the user to change the application registration.
 * <p>
 * Contains a "OK" button, a "Cancel" button and a 
 * <code>RegistrationPanel</code>.
 */
public class RegistrationDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel contentPanel = null;
	private RegistrationPanel registrationPanel = null;
	private JPanel buttonPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	
	private Properties properties;
	
	/**
	 * Null after the no-argument constructor, in which case submitRegistration closes without
	 * checking the code.
	 */
	private ConnectionFactory connectionFactory = null;

	public RegistrationDialog() {
		this(null, null);
	}
	
	public RegistrationDialog(JFrame owner, ConnectionFactory factory) {
		super(owner);
		this.connectionFactory = factory;
		buildDialog();
	}
	
	/**
	 * Builds the dialog content.
	 */
	private void buildDialog() {
		setTitle("Set Registration...");
		setContentPane(getContentPanel());
		// A modal dialog makes setVisible(true) block its caller until the dialog is hidden.
		setModal(true);
		setResizable(false);
		addWindowListener(new SessionCloseListener(this));
		// pack sizes the dialog from the content panel's preferred size, so it must follow
		// setContentPane.
		pack();
	}
	
	/**
	 * This method initializes this's contentPanel.
	 * The contentPanel contains the registration panel
	 * and all the buttons and button separators.
	 * @return the contentPanel
	 */
	private JPanel getContentPanel() {
		// Built once; this call also creates the registration panel, so registrationPanel is never
		// null after construction and loadProperties can use the field directly.
		if(contentPanel == null) {
			BorderLayout layout = new BorderLayout();
			contentPanel = new JPanel();
			contentPanel.setLayout(layout);
			// A 10 pixel margin surrounds the content, and a 5 pixel vertical gap separates the
			// registration panel from the buttons.
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			layout.setVgap(5);
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
			contentPanel.add(getRegistrationPanel(), BorderLayout.NORTH);
		}
		return contentPanel;
	}
	
	private RegistrationPanel getRegistrationPanel() {
		if(registrationPanel == null) {
			registrationPanel = new RegistrationPanel();
		}
		return registrationPanel;
	}
	
	private JPanel getButtonPanel() {
		if(buttonPanel == null) {
			buttonPanel = new JPanel();
			FlowLayout layout = new FlowLayout();
			buttonPanel.setLayout(layout);
			// With zero gaps the only space between the buttons is the 5 pixel rigid area added
			// between them.
			layout.setAlignment(FlowLayout.RIGHT);
			layout.setHgap(0);
			layout.setVgap(0);
			buttonPanel.add(getOkButton(), null);
			buttonPanel.add(Box.createRigidArea(new Dimension(5,0)));
			buttonPanel.add(getCancelButton(), null);
		}
		return buttonPanel;
	}
	
	private JButton getOkButton() {
		if(okButton == null) {
			okButton = new JButton();
			okButton.setText("OK");
			okButton.addActionListener(new SessionResetListener(this));
		}
		return okButton;
	}
	
	private JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton= new JButton();
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(
					new SessionActionListener(this)
					);
		}
		return cancelButton;
	}
	
	private void closeDialog() {
	    setVisible(false);
	    dispose();
	}
	
	public final void loadProperties(Properties properties) {
		this.properties = properties;
		if(properties != null) {
			String name = properties.getProperty("license.name");
			String org = properties.getProperty("license.org");
			// The code field always gets a fixed mask rather than the stored code; getProperty
			// returns null for a missing name or organization key, and that null is passed on as
			// it is.
			registrationPanel.setFields(name, org, "**** **** **** ****");
		}
	}
	
	private void submitRegistration() {
		String name = getRegistrationPanel().getLicenseeName();
		String org = getRegistrationPanel().getOrganization();
		String code = getRegistrationPanel().getCode();
		if (connectionFactory != null) 
	    {
	        // Invalid is tested before expired, so an invalid code shows only that message; in
	        // either error case the dialog stays open and the properties are unchanged.
	        LicenseInfo info = connectionFactory.createConnection(name, org, code);
	        
	        if(info.isInvalid()) 
	        {
	        	JOptionPane.showMessageDialog(this, 
	        			"Invalid code.", "Error", JOptionPane.ERROR_MESSAGE);
	        }
	        else if(info.isExpired())
	        {
	        	JOptionPane.showMessageDialog(this, 
	        			"Your license has EXPIRED." +
	        			"  Please contact sales@vendor.example if you wish to purchase a new license.", "Error", JOptionPane.ERROR_MESSAGE);
	        }
	        else {
	        	properties.setProperty("license.name", name);
	        	properties.setProperty("license.org", org);
					// Unlike the name and organization, which are stored as entered, the code is
					// stored after Utils.rot13 with Utils.getMarker appended.
					String enc = Utils.rot13(code) + Utils.getMarker();
					properties.setProperty("license.code", enc);
					closeDialog();
				}
	    } else {
	    	closeDialog();
	    }
    }

	static final void closeDialogOf(RegistrationDialog dialog) {
		dialog.closeDialog();
	}

	static final void submitRegistrationOf(RegistrationDialog dialog) {
		dialog.submitRegistration();
	}
}
