package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledEditorKit;

import com.melrolin.common.LicenseInfo;
import com.melrolin.common.PlatformUtil;
import com.melrolin.util.Utils;

/**
 * The dialog frame for accepting the EULA. The user must register by supplying
 * his/her name, organization and license code.
 */
public class LicenseDialog extends JFrame
{
	private static final long serialVersionUID = -8881648063082965227L;
    private JPanel rootPanel = null;
	private JPanel buttonRow = null;
	private JButton acceptButton = null;
	private JButton cancelButton = null;
	private JButton extraButton = null;
	private JTextPane editorPane;
	private JScrollPane scrollPane = null;
	private JPanel mainPanel = null;
	private RegistrationPanel registrationPanel = null;
	private JPanel radioPanel = null;
	private JRadioButton acceptRadio = null;
	private JRadioButton declineRadio = null;
	private ButtonGroup radioGroup = null;
	
	// Validates the entered license data
	private ConnectionFactory connectionFactory = null;
	// Properties holding licensee data
	private Properties properties;
	private Callback onAccept = null;


	/**
     * Calls the superclass constructor and this class' initiator.
     */
	public LicenseDialog()
    {
		// Builds the whole UI up front. The accept controls start disabled.
		setupFrame();
    }


    /**
     * Creates the dialog with the object that validates the license data.
     * 
     * @param connectionFactory the validator of the license data
     */
    public LicenseDialog(ConnectionFactory connectionFactory)
    {
        // Without a factory, confirming just closes the dialog without storing anything.
        this();
        this.connectionFactory = connectionFactory;
    }

    /**
     * Sets the application properties where user data will be stored (for
     * registration purposes).
     * 
     * @param properties the application properties
     */
    public final void setProperties(Properties properties)
    {
        this.properties = properties;
    }

	/**
     * This method initializes editor pane.
     * 
     * @return javax.swing.JTextPane
     */
    private JTextPane getEditorPane()
    {
        if (editorPane == null) {
            editorPane = new JTextPane();
            editorPane.setEditable(false);
        }
        return editorPane;
    }

	/**
     * Gets the content panel for this dialog.
     * 
     * @return The content panel.
     */
    private JPanel getRootPanel()
    {
        if (rootPanel == null) {
            rootPanel = new JPanel();
            rootPanel.setLayout(new BorderLayout());
            rootPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            rootPanel.add(getScrollPane(), BorderLayout.CENTER);
            rootPanel.add(getMainPanel(), BorderLayout.SOUTH);
        }
        return rootPanel;
    }

	/**
     * This method initializes this dialog.
     */
    private void setupFrame()
    {
        this.setContentPane(getRootPanel());
        this.setSize(600, 550);
        this.setResizable(false);
        // Registration fields and the Accept button stay disabled until they are enabled through
        // runSetButtonsEnabled.
        setButtonsEnabled(false);
        this.setLocationRelativeTo(null);
        // Closing the frame before a successful accept exits the application.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
     * This method initializes the accept button.
     *
     * @return javax.swing.JButton
     */
	private JButton getAcceptButton()
    {
		if (acceptButton == null) {
			acceptButton = new JButton("Accept");
			acceptButton.setEnabled(false);
			if (!PlatformUtil.isMacOs()) {
			    acceptButton.setPreferredSize(Utils.smallSize);
			}
			acceptButton.addActionListener(new DialogConfirmListener(this));
		}
		return acceptButton;
	}

    /**
     * This method initializes the cancel button.
     * 
     * @return javax.swing.JButton
     */
	private JButton getCancelButton()
    {
		if (cancelButton == null) {
			cancelButton = new JButton("Cancel");
            if (!PlatformUtil.isMacOs()) {
                cancelButton.setPreferredSize(Utils.smallSize);
            }
			cancelButton.addActionListener(new DialogCloseListener(this));
		}
		return cancelButton;
	}
	
    /**
     * Gets the panel holding the button row.
     * 
     * @return the button row
     */
    private JPanel getButtonRow()
    {
		if (buttonRow == null) {
			FlowLayout formLayout = new FlowLayout();
			buttonRow = new JPanel();
			buttonRow.setLayout(formLayout);
	        formLayout.setAlignment(FlowLayout.RIGHT);
	        formLayout.setHgap(0);
	        buttonRow.add(getAcceptButton(), null);
	        buttonRow.add(Box.createRigidArea(new Dimension(10, 0)), null);
	        buttonRow.add(getCancelButton(), null);
		}
		return buttonRow;
	}

	/**
	 * This method closes the dialog.
	 */
	private void closeDialog()
    {
        this.setVisible(false);
        // Posts a closing event so the current default close operation applies: exit before
        // acceptance, dispose after.
        this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

    /**
     * This method initializes scrollPane.
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getScrollPane()
    {
        if (scrollPane == null) {
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(getEditorPane());
            scrollPane.setVerticalScrollBarPolicy(
                       javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }
        return scrollPane;
    }

    /**
     * Loads the license text from the supplied input stream.
     * 
     * @param is the input stream to read
     */
    public final void loadDocument(InputStream is)
    {
        try {
            DefaultStyledDocument doc = new DefaultStyledDocument();
            EditorKit kit = new StyledEditorKit();
            if (is != null) {
                // The stream is closed only after a successful read.
                kit.read(is, doc, 0);
                is.close();
            } else {
                doc.insertString(0, "Missing File", null);
            }
            getEditorPane().setDocument(doc);
        } catch (IOException ioe) {
        } catch (BadLocationException ble) {
        }
    }

    /**
     * Gets the main panel of this dialog. 
     * 
     * @return The main panel.
     */
    private JPanel getMainPanel()
    {
        if (mainPanel == null) {
            BorderLayout formLayout = new BorderLayout();
            mainPanel = new JPanel();
            mainPanel.setLayout(formLayout);
            formLayout.setVgap(5);
            mainPanel.add(getRegistrationPanel(), BorderLayout.CENTER);
            mainPanel.add(getButtonRow(), BorderLayout.SOUTH);
            // With BorderLayout the order of adds does not matter; each constraint places one
            // child.
            mainPanel.add(getRadioPanel(), BorderLayout.NORTH);
        }
        return mainPanel;
    }

    /**
     * Gets the registration panel of this dialog.
     * 
     * @return The registration panel.
     */
    private RegistrationPanel getRegistrationPanel()
    {
        if (registrationPanel == null) {
            registrationPanel = new RegistrationPanel();
            registrationPanel.setEnabled(false);
            registrationPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        }
        return registrationPanel;
    }

    /**
     * Gets the root radio panel at the top of this dialog.
     * 
     * @return The root radio panel.
     */
    private JPanel getRadioPanel()
    {
        if (radioPanel == null) {
            radioPanel = new JPanel();
            GridLayout gridLayout1 = new GridLayout();
            radioPanel.setLayout(gridLayout1);
            gridLayout1.setRows(2);
            radioPanel.add(getAcceptRadio(), null);
            radioPanel.add(getDeclineRadio(), null);
            // The group makes the two radio buttons mutually exclusive.
            radioGroup = new ButtonGroup();
            radioGroup.add(getAcceptRadio());
            radioGroup.add(getDeclineRadio());
        }
        return radioPanel;
    }

    /**
     * Gets the radio button that accepts the license.
     * 
     * @return The radio button.
     */
    private JRadioButton getAcceptRadio()
    {
        if (acceptRadio == null) {
            acceptRadio = new JRadioButton();
            acceptRadio.setText("I accept");
            acceptRadio.addActionListener(new DialogCancelListener(this));
        }
        return acceptRadio;
    }

    /**
     * Gets the radio button that allows the user to decline the license
     * terms.
     * 
     * @return The radio button.
     */
    private JRadioButton getDeclineRadio()
    {
        if (declineRadio == null) {
            declineRadio = new JRadioButton();
            declineRadio.setText("I do not accept");
            declineRadio.setSelected(true);
            declineRadio.addActionListener(new DialogCloseListener2(this));
        }
        return declineRadio;
    }

    private void setButtonsEnabled(boolean enable)
    {
        getRegistrationPanel().setEnabled(enable);
        getAcceptButton().setEnabled(enable);
    }

    private void confirmLicense()
    {
        String name = getRegistrationPanel().getLicenseeName();
        String org = getRegistrationPanel().getOrganization();
        String code = getRegistrationPanel().getCode();
        if (connectionFactory != null) {
            LicenseInfo licenseInfo = connectionFactory.createConnection(name, org, code);
            // Invalid and expired licenses keep the dialog open so the user can retry.
            if (licenseInfo.isInvalid()) {
                JOptionPane.showMessageDialog(this, "Invalid code.", "Error", JOptionPane.ERROR_MESSAGE);
            } else if (licenseInfo.isExpired()) {
                JOptionPane.showMessageDialog(this,
                                              "Your license has EXPIRED.  Please contact sales@vendor.example if you wish to purchase a new license.",
                                              "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                // Requires setProperties to have been called first. The code is stored
                // rot13-encoded with a marker appended.
                properties.setProperty("license.name", name);
                properties.setProperty("license.org", org);
                properties.setProperty("license.code", com.melrolin.util.Utils.rot13(code) + com.melrolin.util.Utils.getMarker());
                // Must switch away from EXIT_ON_CLOSE before closeDialog, or the closing event
                // would exit the application.
                this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                closeDialog();
                // The callback runs only after a validated accept, once the dialog is closed.
                if (onAccept != null) {
                    onAccept.run();
                }
            }
        } else {
            closeDialog();
        }
    }

    /**
     * Sets a <code>Callback</code> object to be run after the license has
     * been accepted.
     * 
     * @param callback the callback object
     */
    public final void setOnAccept(Callback callback)
    {
        onAccept = callback;
    }

    /**
     * Static accessors for the listener classes in this package.
     */
    static final void runConfirm(LicenseDialog licenseDialog)
    {
        licenseDialog.confirmLicense();
    }

    static final void runClose(LicenseDialog licenseDialog)
    {
        licenseDialog.closeDialog();
    }

    static final void runSetButtonsEnabled(LicenseDialog licenseDialog, boolean flag)
    {
        licenseDialog.setButtonsEnabled(flag);
    }

}
