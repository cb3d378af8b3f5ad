/*
 * Action listener that submits the registration through RegistrationDialog's static
 * submitRegistrationOf when its action fires.
 */
package com.melrolin.virtualdock.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SessionResetListener implements ActionListener
{
    final RegistrationDialog session;
    
    SessionResetListener( RegistrationDialog session )
    {
        this.session = session;
    }

    public final void actionPerformed( ActionEvent ev )
    {
        RegistrationDialog.submitRegistrationOf( session );
    }
}
