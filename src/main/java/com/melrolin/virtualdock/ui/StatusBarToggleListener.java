/*
 * Item listener that makes the status bar's visibility follow the status bar menu item's selection
 * and saves that state as show.status.bar in the shared settings.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class StatusBarToggleListener implements ItemListener
{
    final MainWindow mainWindow;
    
    StatusBarToggleListener( MainWindow mainWindow )
    {
        this.mainWindow = mainWindow;
    }

    public final void itemStateChanged( ItemEvent itemEvent )
    {
        MainWindow.getStatusBar( mainWindow ).setVisible( MainWindow.getStatusBarItem( mainWindow ).isSelected( ) );
        MainWindow.getSharedSettings( mainWindow ).setProperty( "show.status.bar",
                               Boolean.toString(MainWindow.getStatusBarItem( mainWindow ).isSelected( )) );
    }
}
