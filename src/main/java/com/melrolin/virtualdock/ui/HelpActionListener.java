/*
 * Opens the help page in the system browser when its action fires, and reports a failure in an
 * error dialog over the stored frame.
 */
package com.melrolin.virtualdock.ui;

import com.melrolin.util.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

class HelpActionListener implements ActionListener
{
    final MainWindow  mainWindow;
    final JFrame frame;
    
    HelpActionListener( MainWindow mainWindow, JFrame frame )
    {
        this.mainWindow = mainWindow;
        this.frame = frame;
    }

    public final void actionPerformed( ActionEvent actionEvent)
    {
        String url = ThemeColors.getHelpUrl( );
        try {
            BrowserLauncher.openURL( url );
        } catch (IOException e1) {
            String message = "Unable to connect to help (" + url + ").";
            JOptionPane.showMessageDialog( frame, message, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
