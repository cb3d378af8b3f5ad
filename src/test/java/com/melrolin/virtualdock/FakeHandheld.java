package com.melrolin.virtualdock;

import static org.junit.Assert.assertEquals;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Test helper: a handheld on loopback TCP, talking to a pump in Wi-Fi mode whose WifiServer
 * listens on a port the system chose.
 */
public class FakeHandheld {
	public final MessagePump pump;
	/**
	 * Port 0 lets the system choose; getLocalPort stays negative until the server listens.
	 */
	final WifiServer wifi = new WifiServer(0);
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public FakeHandheld(DecoderListener decoder) {
		pump = new MessagePump(decoder, wifi);
		// Wi-Fi mode has to be on before start, so the pump waits on this server.
		pump.enableWifiMode();
	}

	/** Starts the pump if needed and connects to it. */
	public FakeHandheld connect() throws Exception {
		pump.start();
		pump.retryConnect();
		socket = new Socket("127.0.0.1", port());
		// Reads fail after 5 seconds instead of hanging the test.
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		// Buffered, so each send flushes once and a whole packet leaves together.
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		return this;
	}

	/** The pump's listening port, waiting for it to listen. */
	public int port() throws InterruptedException {
		// Waits up to 200 times 25 ms, about 5 seconds, and may still return a negative port.
		for (int i = 0; i < 200 && wifi.getLocalPort() < 0; i++) {
			Thread.sleep(25);
		}
		return wifi.getLocalPort();
	}

	public void send(int type, byte[] payload) throws IOException {
		// Frame: "IMPB", a 2-byte big-endian type, a 4-byte length and the payload; an empty
		// payload gives 10 bytes.
		out.writeBytes("IMPB");
		out.writeShort(type);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	public void sendRaw(String bytes) throws IOException {
		out.writeBytes(bytes);
		out.flush();
	}

	public void hello(int version) throws IOException {
		send(0x01, ints(version));
	}

	/**
	 * Four big-endian bytes per value; write keeps the low 8 bits, so ints(2) is 00 00 00 02.
	 */
	public static byte[] ints(int... values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int v : values) {
			bytes.write(v >>> 24);
			bytes.write(v >>> 16);
			bytes.write(v >>> 8);
			bytes.write(v);
		}
		return bytes.toByteArray();
	}

	/** Reads the next packet, which must be of this type, and returns its payload. */
	public byte[] read(int type) throws IOException {
		byte[] magic = new byte[4];
		in.readFully(magic);
		assertEquals("IMPB", new String(magic, "US-ASCII"));
		// Read unsigned, so a type such as 0xFF compares as 255.
		assertEquals(type, in.readUnsignedShort());
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return payload;
	}

	/** True when the pump closed the connection (a reset counts). */
	public boolean closedByPump() throws IOException {
		try {
			// -1 means an orderly close; a byte that arrives is consumed and counts as still open.
			return in.read() < 0;
		} catch (SocketException e) {
			// A reset shows up as a SocketException and counts as closed.
			return true;
		}
	}

	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}
