package com.melrolin.virtualdock.ui;

import java.util.EventListener;

/**
 * Interface to notify listener of connect/disconnect from the server.
 */

public interface ConnectionListener extends EventListener
{
    /**
     * Each callback receives a ZoomEvent whose value and scale fields say what changed.
     */
    void onSessionStart( ZoomEvent event );

    void onSessionStop( ZoomEvent event );

    void onSessionUpdate( ZoomEvent event );

    /**
     * Return the password to use to unlock the session.
     * 
     * @param hint
     *            Request hint.
     * @return The password.
     */
    String requestPassword( int hint );

    /**
     * Reports whether the listener can take events now.
     */
    boolean isReady( );
}
