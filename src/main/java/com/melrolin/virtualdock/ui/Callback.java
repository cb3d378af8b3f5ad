package com.melrolin.virtualdock.ui;

/**
 * A generic callback interface.
 */
public interface Callback
{
	/**
	 * Runs the callback's action; it takes no arguments and returns no result.
	 */
	void run();
}
