package com.melrolin.virtualdock.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import com.melrolin.common.PlatformUtil;

public class AboutDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;

	private JPanel
		contentPanel = null,
		footerPanel = null,
		versionPanel = null,
		copyrightPanel;
	private JLabel
		titleLabel = null;


	/**
	 * Builds the content but never calls pack, so a caller of this constructor must size the
	 * dialog itself.
	 */
	public AboutDialog()
	{
		init();
	}


	public AboutDialog(Frame parent)
	{
		super(parent);

		init();
		// Runs after init so that pack measures the finished panel tree.
		pack();
	}


	private void init()
	{
		setResizable(false);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// On macOS no title is set, and the dialog keeps the default empty title.
		if (!PlatformUtil.isMacOs())
			setTitle("About " + ThemeColors.getApplicationName());

		setContentPane(getContentPanel());
	}


	private JPanel getContentPanel()
	{
		// Lazy guard: later calls skip construction and return the panel built first, so the
		// components are never added twice.
		if (contentPanel == null)
		{
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setVgap(10);

			// The logo is resolved relative to MainWindow's package, not this class's, so it must
			// sit in that package's resource folder.
			URL imageUrl = MainWindow.class.getResource("resource/viaDock-32.png");
			Image logoImage = Toolkit.getDefaultToolkit().createImage(imageUrl);
			ImageIcon logoIcon = new ImageIcon(logoImage);
			JLabel logoLabel = new JLabel(logoIcon, SwingConstants.CENTER);
			
			titleLabel = new JLabel(ThemeColors.getApplicationName(), SwingConstants.CENTER);
			titleLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18));

			contentPanel = new JPanel();
			// Pads the content by 10 px at the top and bottom and 50 px at the left and right.
			contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 50));
			contentPanel.setLayout(borderLayout);
			contentPanel.add(logoLabel, BorderLayout.NORTH);
			contentPanel.add(titleLabel, BorderLayout.CENTER);
			contentPanel.add(getFooterPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}


	private JPanel getFooterPanel()
	{
		if (footerPanel == null)
		{
			footerPanel = new JPanel();
			GridLayout footerLayout = new GridLayout(2, 1);
			footerLayout.setVgap(20);
			footerPanel.setLayout(footerLayout);
			
			footerPanel.add(getVersionPanel());
			footerPanel.add(getCopyrightPanel());
		}
		return footerPanel;
	}
	
	private JPanel getVersionPanel()
	{
		if (versionPanel == null)
		{
			versionPanel = new JPanel();
			// Puts the version line directly above the build line, with no gap between them.
			versionPanel.setLayout(new GridLayout(2, 1));

			JLabel versionLabel = new JLabel("Version: " + 
					ThemeColors.getVersionString());
			versionLabel.setHorizontalAlignment(SwingConstants.CENTER);

			JLabel buildLabel = new JLabel("Build: " + 
					ThemeColors.getBuildDate());
			buildLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			versionPanel.add(versionLabel);
			versionPanel.add(buildLabel);
		}
		return versionPanel;
	}
	
	private JPanel getCopyrightPanel()
	{
		if (copyrightPanel == null)
		{
			copyrightPanel = new JPanel();
			copyrightPanel.setLayout(new GridLayout(2, 1));

			JLabel copyrightLabel = new JLabel("Copyright \u00a9 2008-2011 Sample Vendor Ltd.");
			copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);

			JLabel rightsLabel = new JLabel("All rights reserved");
			rightsLabel.setHorizontalAlignment(SwingConstants.CENTER);

			copyrightPanel.add(copyrightLabel);
			copyrightPanel.add(rightsLabel);
		}
		return copyrightPanel;
	}
}
