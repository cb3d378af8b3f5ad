package com.melrolin.virtualdock.ui;

/**
 * This class polls the system clipboard.  If a new string has been detected,
 * the associated ClipboardManager object will be notified.
 */
final class ClipboardPoller implements Runnable 
{
	/**
	 * Reference to the clipboard manager associated with this poller.
	 */
	final ClipboardManager manager;
	/**
	 * The amount of time to wait between consecutive checks of the clipboard.
	 * The default is 1000 milliseconds.
	 */
	private int delayMillis = 1000;
	/**
	 * The last clipboard content that was read.
	 */
	private String lastText = null;
	
	/**
	 * Creates a new ClipboardPoller that checks the system clipboard at 
	 * regular intervals.
	 * @param manager		The clipboard manager that will be notified
	 * 						with changes to the system clipboard.
	 * @param delayMillis	The amount of time to wait between consecutive
	 * 						reads of the system clipboard.
	 */
	private ClipboardPoller(ClipboardManager manager, int delayMillis)
	{
		this.manager = manager;
		this.delayMillis = delayMillis;
	}
	
	/**
	 * Creates a new ClipboardPoller that repeatedly checks the system 
	 * clipboard every 1000 milliseconds.
	 * @param manager	The clipboard manager that will be notified
	 * 					with changes to the system clipboard.
	 */
	ClipboardPoller(ClipboardManager manager)
	{
		this(manager, 1000);
	}
	
	/**
	 * Repeatedly polls the system clipboard to check if the content has been
	 * refreshed.
	 */
	public final void run() 
	{
		// Stops within one sleep period after stopMonitoring clears the flag.
		while (ClipboardManager.isMonitoring(manager)) 
		{
			String text = ClipboardManager.readClipboard(manager);
			// Null text (no string on the clipboard) or text equal to the last one sent is not
			// forwarded. After a change the loop rereads at once without sleeping.
			if (text != null && !text.equals(lastText)) 
			{
				// a new string has been read from the clipboard
				lastText = text;
				manager.notifyListener(lastText);
			}
			else
			{
				// sleep for a while
				try {
					// An interrupt only prints a trace; the loop goes on while monitoring stays
					// set.
					Thread.sleep(this.delayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
