package com.melrolin.virtualdock;

/**
 * Receives the decoded handheld screen.
 */
public interface FrameSink {
	/**
	 * The screen stream starts with a screen of this size.
	 */
	void onSize(int width, int height);

	/**
	 * A frame was drawn; pixels holds the whole screen, row by row.
	 */
	void onFrame(int[] pixels);

	/**
	 * The screen stream ended.
	 */
	void onEnd();
}
