package com.melrolin.virtualdock.ui;

/**
 * Modifier state shared by every on-screen keypad and keyboard: caps lock, shift, alt and symbol.
 */
final class StateFlags
{
	/**
	 * Static, so every keypad and keyboard in the JVM reads and writes these same four flags; only
	 * the setters below change them.
	 */
	private static boolean capsLock = false;
	private static boolean shift = false;
	private static boolean alt = false;
	private static boolean symbol = false;

	static final boolean isCapsLock()
	{
		return capsLock;
	}

	static final void setCapsLock(boolean value)
	{
		capsLock = value;
	}

	static final boolean isShift()
	{
		return shift;
	}

	static final void setShift(boolean value)
	{
		shift = value;
	}

	static final boolean isAlt()
	{
		return alt;
	}

	static final void setAlt(boolean value)
	{
		alt = value;
	}

	static final boolean isSymbol()
	{
		return symbol;
	}

	static final void setSymbol(boolean value)
	{
		symbol = value;
	}
}
