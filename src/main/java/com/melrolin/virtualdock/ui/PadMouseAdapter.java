package com.melrolin.virtualdock.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Adapter to handle clicking on the pad area. The middle button stops
 * capturing; the left and right buttons send key codes to the controller.
 */
class PadMouseAdapter extends MouseInputAdapter
{
    final CursorCapture cursorCapture;
    
    PadMouseAdapter( CursorCapture cursorCapture )
    {
        this.cursorCapture = cursorCapture;
    }

    @Override
    public final void mouseClicked( MouseEvent event )
    {
        
        // getButton gives the single button that changed, not a modifier mask.
        int button = event.getButton();
    
        if( button == MouseEvent.BUTTON2 )
        {
            cursorCapture.stopCapture();
        }
        else if( button == MouseEvent.BUTTON1 )
        {
            // The left button sends 125 and the right button sends 117 to the controller.
            CursorCapture.controllerOf( cursorCapture ).sendKey( 125 );
        }
        else if( button == MouseEvent.BUTTON3 )
        {
            CursorCapture.controllerOf( cursorCapture ).sendKey( 117 );
        }
    }
}
