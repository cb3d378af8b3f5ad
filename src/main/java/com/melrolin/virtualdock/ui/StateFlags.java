package com.melrolin.virtualdock.ui;

/**
 * Modifier state shared by every on-screen keypad and keyboard: registered is caps lock, ready
 * is shift, connected is alt and busy is symbol.
 */
final class StateFlags
{
	private static boolean registered = false;
	private static boolean ready = false;
	private static boolean connected = false;
	private static boolean busy = false;

	static final boolean isRegistered()
	{
		return registered;
	}

	static final void setRegistered(boolean value)
	{
		registered = value;
	}

	static final boolean isReady()
	{
		return ready;
	}

	static final void setReady(boolean value)
	{
		ready = value;
	}

	static final boolean isConnected()
	{
		return connected;
	}

	static final void setConnected(boolean value)
	{
		connected = value;
	}

	static final boolean isBusy()
	{
		return busy;
	}

	static final void setBusy(boolean value)
	{
		busy = value;
	}
}
