package com.melrolin.virtualdock.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import com.melrolin.virtualdock.MessagePump;

/**
 * Each instance of this class handles copying and pasting of 
 * strings between the local system clipboard and a remote listener.
 */
public class ClipboardManager implements TextListener, ClipboardOwner
{
	/**
	 * Reference to the message pump that receives outgoing
	 * clipboard text.
	 */
	private MessagePump listener = null;
	/**
	 * Reference to the system clipboard
	 */
	private Clipboard clipboard = null;
	/**
	 * Keeps track of whether the monitoring thread is running or not. 
	 * The ClipboardPoller of this manager uses this property as well.
	 * 
	 * This flag is false by default.
	 */
	private volatile boolean monitoring = false;
	
	/**
	 * Constructor obtains the system clipboard.
	 */
	public ClipboardManager()
	{
		clipboard = 
			Toolkit.getDefaultToolkit().getSystemClipboard();
	}

    /**
     * Reads the system clipboard to obtain the currently available text data.
     * @return String representing the obtained text snippet.
     */
    private String readText()
    {
        String text = null;
        // Returns null when the clipboard holds no string, or when reading it throws; both
        // exceptions are printed and swallowed.
        Transferable contents = clipboard.getContents(this);
        if (contents != null
                && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) 
        {
            try {
                text =
                    (String)contents.getTransferData(
                            DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return text;
    }

    /**
     * The flag is set before the poller starts, because the poller's loop exits as soon as it
     * reads false. A second call while running starts no further thread.
     */
    public final void startMonitoring()
    {
    	if (!monitoring)
    	{
	    	monitoring = true;
	    	new Thread(new ClipboardPoller(this), 
	    			"Clipboard Monitoring Thread").start();
    	}
    }
    
    /**
     * Does not wait for the thread; it exits after its current sleep or read.
     */
    public final void stopMonitoring()
    {
    	this.monitoring = false;
    }

    /**
     * Sets the remote listener that will be notified with string content 
     * changes to the local system clipboard.
     * 
     * @param pump		A reference to a message pump.
     */
    public final void setListener(MessagePump pump)
    {
        this.listener = pump;
    }
    
    /**
     * Notifies the remote listener with a string received from the
     * local system clipboard.
     */
    public final void notifyListener(String text)
    {
    	// Null text and a missing listener are ignored.
    	if (text != null && listener != null)
    		listener.sendClipboardText(text);
    }

    /**
     * Notifies the ClipboardManager that a string has been received
     * from the remote rendering system and places it on the local
     * system clipboard.
     * 
     * @param text		Snippet of text received from the remote 
     * 					renderer.
     */
    public final void onText(String text) 
    {
    	// Incoming text is dropped while monitoring is off. Text placed here will be read back by
    	// the poller and sent to the listener, unless it equals the last text the poller saw.
    	if (monitoring)
    	{
	        StringSelection clipboardText = new StringSelection(text);
	        clipboard.setContents(clipboardText, this);
    	}
    }

    /**
     * Stub method. No specific actions to be performed here.
     * This notification informs this class that another program or 
     * component of the local system has placed data on the clipboard.
     */
	public final void lostOwnership(Clipboard clipboard, Transferable contents) {}
	
	/**
	 * Static accessors let the poller reach private state.
	 */
	static final boolean isMonitoring(ClipboardManager manager)
	{
		return manager.monitoring;
	}
	
	static final String readClipboard(ClipboardManager manager)
	{
		return manager.readText();
	}
}
