/*
 * Action listener that closes its registration dialog through RegistrationDialog's static
 * closeDialogOf, whatever the event.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SessionActionListener implements ActionListener
{
    final RegistrationDialog session;
    
    SessionActionListener( RegistrationDialog session )
    {
        this.session = session;
    }

    public final void actionPerformed( ActionEvent ev )
    {
        RegistrationDialog.closeDialogOf( session );
    }
}
