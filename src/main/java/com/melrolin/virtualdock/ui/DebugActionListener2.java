/*
 * Action listener that only prints the text actionPerformed() to standard output on each event,
 * ignoring the event's contents.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DebugActionListener2 implements ActionListener
{
    final SelectionPanel selectionPanel;
    
    DebugActionListener2( SelectionPanel panel )
    {
        selectionPanel = panel;
    }
    
    public final void actionPerformed( ActionEvent ev )
    {
        System.out.println( "actionPerformed()" );
    }
}
