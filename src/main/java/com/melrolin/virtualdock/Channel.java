package com.melrolin.virtualdock;

/**
 * A connection to the handheld (Bluetooth, USB or TCP). The message pump finds a device, connects
 * and then reads and writes raw bytes until it closes the channel.
 */
public interface Channel {
	/**
	 * @return true when this channel can be connected now
	 */
	boolean findDevice();

	/**
	 * Waits for the handheld; returns 1 when connected.
	 */
	int connect(String address);

	/**
	 * @return the number of bytes read, 0 when nothing arrived, below 0 when the channel is closed
	 */
	int read(byte[] buffer, int offset, int length);

	/**
	 * @return the number of bytes written, below 0 on error
	 */
	int write(byte[] buffer, int offset, int length);

	/**
	 * A session's channel can be closed twice, by stopSession and again when runSession ends, so
	 * close must tolerate repeat calls.
	 */
	void close();
}
