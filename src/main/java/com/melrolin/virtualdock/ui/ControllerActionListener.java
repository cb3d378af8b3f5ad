/*
 * Action listener that starts the update check on the main window through MainWindow's static
 * checkForUpdates, ignoring the event itself.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControllerActionListener implements ActionListener
{
    final MainWindow controller;
    
    ControllerActionListener( MainWindow controller )
    {
        this.controller = controller;
    }

    public final void actionPerformed( ActionEvent actionEvent )
    {
        MainWindow.checkForUpdates( controller );
    }
}
