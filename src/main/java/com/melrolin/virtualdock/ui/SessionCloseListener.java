/*
 * Window listener that routes the registration dialog's window-closing event to the same
 * closeDialogOf that SessionActionListener calls.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SessionCloseListener extends WindowAdapter
{
    final RegistrationDialog session;
    
    SessionCloseListener( RegistrationDialog session )
    {
        this.session = session;
    }
    
    @Override
    public final void windowClosing( WindowEvent windowEvent )
    {
        RegistrationDialog.closeDialogOf( session );
    }

}
