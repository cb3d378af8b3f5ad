/*
 * Stores scale option 4 in the shared settings under scale.option, the key MainFrame.main reads at
 * startup, and applies mode 4 at once; the event does not change the value.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScaleOptionListener implements ActionListener
{
    final MainWindow mainWindow;
    
    ScaleOptionListener( MainWindow mainWindow )
    {
        this.mainWindow = mainWindow;
    }
    
    public final void actionPerformed( ActionEvent actionEvent)
    {
        {
            MainWindow.getSharedSettings( mainWindow ).setProperty( "scale.option", String.valueOf( 4 ) );
            MainWindow.applyScaleOption( mainWindow, 4 );
        }
    }
}
