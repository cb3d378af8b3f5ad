/*
 * On window closing, calls shutdown on the license checker held by MainFrame, before the frame's
 * exit-on-close ends the process.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter 
{
    final MainFrame owner;

    WindowCloseListener( MainFrame owner )
    {
        this.owner = owner;        
    }
    
    @Override
    public final void windowClosing(WindowEvent e ) {
        MainFrame.getLicenser().shutdown();
    }
}
