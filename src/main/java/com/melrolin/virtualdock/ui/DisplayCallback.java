package com.melrolin.virtualdock.ui;

/**
 * Send mouse and key events to the remote.
 */
public interface DisplayCallback
{
    /**
     * Coordinates are passed through unchanged.
     */
    public void sendPointer( boolean pressed, int x, int y );
    
    public void sendKey( int vkKey );
}
