package com.melrolin.virtualdock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP server channel for Wi-Fi mode: listens on all interfaces and takes one handheld
 * connection at a time.
 */
public class WifiServer implements Channel {

	/** The port the handheld connects to in Wi-Fi mode. */
	public static final int PORT = 9337;

	/**
	 * 0 lets the system pick a free port.
	 */
	private final int port;

	private ServerSocket serverSocket = null;

	private Socket socket = null;

	private volatile InputStream inputStream = null;

	private volatile OutputStream outputStream = null;

	private MessagePump messagePump = null;

	public WifiServer() {
		this(PORT);
	}

	/**
	 * @param port the port to listen on; 0 lets the system choose one (see getLocalPort)
	 */
	public WifiServer(int port) {
		this.port = port;
	}

	/**
	 * The pump whose isConnectCancelled() cancels the wait in connect.
	 */
	public final void setMessagePump(MessagePump messagePump) {
		this.messagePump = messagePump;
	}

	/**
	 * @return the port being listened on, or -1 when not listening
	 */
	public final synchronized int getLocalPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	/**
	 * Opens the listening socket; false when the port cannot be bound.
	 */
	public final synchronized boolean findDevice() {
		// The socket stays open across sessions until close(); later calls reuse it.
		if (serverSocket != null) {
			return true;
		}
		try {
			serverSocket = new ServerSocket(port);
			// accept wakes up this often so connect can check for a cancel
			serverSocket.setSoTimeout(100);
			return true;
		} catch (IOException e) {
			System.out.println("Wi-Fi port " + port + ": " + e.getMessage());
			serverSocket = null;
			return false;
		}
	}

	/**
	 * Waits until a handheld connects (1) or the pump cancels the wait (0).
	 */
	public final int connect(String address) {
		if (!findDevice()) {
			return 0;
		}
		System.out.println("\nWi-Fi server started on port " + getLocalPort()
				+ ". Waiting for clients to connect...");
		// Without a pump, the loop waits until a client connects or accept fails.
		while (messagePump == null || !messagePump.isConnectCancelled()) {
			ServerSocket server;
			synchronized (this) {
				// The field is read under the lock, because close() may clear it from another
				// thread. accept runs outside the lock so that close() is not blocked.
				server = serverSocket;
			}
			if (server == null) {
				return 0;
			}
			try {
				Socket s = server.accept();
				// Disables Nagle's algorithm, so small packets go out immediately.
				s.setTcpNoDelay(true);
				synchronized (this) {
					socket = s;
					inputStream = s.getInputStream();
					outputStream = s.getOutputStream();
				}
				return 1;
			} catch (SocketTimeoutException e) {
				// check for a cancel and wait again
			} catch (IOException e) {
				// An accept error also stops listening; the next findDevice binds the port again.
				close();
				return 0;
			}
		}
		System.out.println("\n Close Wi-Fi ");
		// A cancel releases the port too; the next round's findDevice binds it again.
		close();
		return 0;
	}

	public final int read(byte[] buffer, int offset, int length) {
		// A local copy, because close() may set the field to null meanwhile; that case returns -1.
		InputStream in = inputStream;
		if (in == null) {
			return -1;
		}
		try {
			return in.read(buffer, offset, length);
		} catch (IOException e) {
			return -1;
		}
	}

	public final int write(byte[] buffer, int offset, int length) {
		OutputStream out = outputStream;
		if (out == null) {
			return -1;
		}
		try {
			out.write(buffer, offset, length);
			out.flush();
			// Either the whole length is written and flushed, or the result is -1.
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Closes the connection and stops listening; repeated calls do no harm.
	 */
	public final synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The fields are cleared even when a close above threw.
		socket = null;
		serverSocket = null;
		inputStream = null;
		outputStream = null;
	}
}
