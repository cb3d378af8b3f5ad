package com.melrolin.virtualdock.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PhoneControlsToggleListener implements ItemListener
{
    final MainWindow mainWindow;
    
    PhoneControlsToggleListener( MainWindow mainWindow )
    {
        this.mainWindow = mainWindow;
    }
    
    public final void itemStateChanged( ItemEvent itemEvent )
    {
        // One menu state drives the saved preference, the panel, and the phone button's tooltip
        // and icon.
        boolean  on = MainWindow.getPhoneControlsItem( mainWindow ).isSelected( );
        MainWindow.getSharedSettings( mainWindow ).setProperty( "show.phone.controls", Boolean.toString( on ) );
        MainWindow.getPhoneControlsPanel( mainWindow ).setVisible( on );
        MainWindow.updatePhoneTooltip( mainWindow, on );
        MainWindow.updatePhoneButton( mainWindow, on );

        // The minimum size is worked out last so it sees the new visibility of the controls.
        mainWindow.updateMinimumSize(  );
    }
}
