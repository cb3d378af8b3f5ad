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
        // One menu state drives the saved preference, the panel, and both keypad and keyboard
        // flags.
        boolean  on = MainWindow.getPhoneControlsItem( mainWindow ).isSelected( );
        MainWindow.getPreferences( mainWindow ).setProperty( "show.phone.controls", Boolean.toString( on ) );
        MainWindow.getPhoneControlsPanel( mainWindow ).setVisible( on );
        MainWindow.setKeypadShown( mainWindow, on );
        MainWindow.setKeyboardShown( mainWindow, on );

        // The layout is refreshed last so it sees the new visibility of the controls.
        mainWindow.refreshLayout(  );
    }
}
