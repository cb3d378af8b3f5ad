/*
 * Opens the about dialog when its action fires, building a new AboutDialog for the stored frame on
 * each event and centering it over that frame before showing it.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class AboutActionListener implements ActionListener
{
    final JFrame frame;
    final MainWindow controller;
    
    AboutActionListener( MainWindow controller, JFrame frame )
    {
        this.controller = controller;
        this.frame = frame;
    }

    public final void actionPerformed( ActionEvent actionEvent)
    {
        AboutDialog dlg = new AboutDialog( frame );
        dlg.setLocationRelativeTo( frame );
        dlg.setVisible( true );
    }
}
