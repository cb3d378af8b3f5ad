/*
 * Marks the cursor capture started, waits 300 ms, flushes its horizontal then vertical state, then
 * clears the started flag.
 */
package com.melrolin.virtualdock.ui;

class BlinkTask implements Runnable
{
    final CursorCapture cursorCapture;
    
    BlinkTask( CursorCapture cursorCapture )
    {
        this.cursorCapture = cursorCapture;
    }
    public final void run( )
    {
        try {
            CursorCapture.setStarted( cursorCapture, true );
            Thread.sleep( 300 );
            CursorCapture.flushHorizontalOf( cursorCapture );
            CursorCapture.flushVerticalOf( cursorCapture );
            CursorCapture.setStarted( cursorCapture,  false);
        } catch (InterruptedException e) {
            // If the sleep is interrupted, both flushes and the reset of the started flag to false
            // are skipped.
            e.printStackTrace();
        }
    }
}
