package com.melrolin.virtualdock;

/**
 * Takes the screen stream from the message pump and hands the decoded screen to a FrameSink.
 */
public interface DecoderListener {
	/**
	 * Set this before screen data arrives; ImageDecoder drops screen data while no sink is set.
	 */
	void setSink(FrameSink sink);

	/**
	 * Screen stream bytes from one SCREEN packet.
	 */
	void onScreenData(byte[] data, int offset, int length);

	/**
	 * The session ended: the stream ends and the sink is told so.
	 */
	void onSessionEnd();
}
