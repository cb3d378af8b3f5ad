/*
 * Stand-in for the handheld device, for trying the desktop program on a machine without one.
 * It connects to the desktop as the handheld does (Bluetooth serial port through BlueCove, or TCP
 * in Wi-Fi mode), sends HELLO, then sends what the commands typed on standard input ask for and
 * prints every packet the desktop sends back, one line each.
 *
 * Usage: java handheld.Handheld [-v VERSION] [HOST PORT | btspp://URL]
 *   no address: Bluetooth, finding the desktop's serial port service (UUID 0x1101)
 *   HOST PORT:  TCP (the desktop's Wi-Fi mode)
 * Commands (one a line): screen FILE.png | app ID NAME ICON.png | remove ID
 *   | event ID int|bool|text VALUE | text SOME TEXT | bye
 */
package handheld;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class Handheld {

	static final int HELLO = 0x01, SCREEN = 0x02, APP_ADD = 0x03, APP_REMOVE = 0x04, EVENT = 0x05;
	static final int POINTER = 0xFB, DIAL = 0xFC, TEXT = 0xFD, KEYS = 0xFE, BYE = 0xFF;

	private final DataInputStream in;
	private final DataOutputStream out;
	/** Size of the screen stream, set by the first screen command; 0 before it. */
	private int screenWidth = 0;
	private int screenHeight = 0;

	Handheld(InputStream in, OutputStream out) {
		this.in = new DataInputStream(new BufferedInputStream(in));
		// Buffered so that each packet leaves in one write.
		this.out = new DataOutputStream(new BufferedOutputStream(out, 1 << 16));
	}

	public static void main(String[] args) throws Exception {
		int version = 2;
		int a = 0;
		if (args.length > 1 && args[0].equals("-v")) {
			version = Integer.parseInt(args[1]);
			a = 2;
		}
		InputStream in;
		OutputStream out;
		if (args.length - a >= 2) {
			Socket socket = new Socket(args[a], Integer.parseInt(args[a + 1]));
			System.out.println("connected to " + socket.getRemoteSocketAddress());
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} else {
			String url = args.length - a == 1 ? args[a] : findService();
			StreamConnection conn = (StreamConnection) Connector.open(url);
			System.out.println("connected to " + url);
			in = conn.openInputStream();
			out = conn.openOutputStream();
		}
		final Handheld handheld = new Handheld(in, out);
		handheld.send(HELLO, intBytes(version));
		final Thread reader = Thread.currentThread();
		Thread commands = new Thread(new Runnable() {
			public void run() {
				if (!handheld.readCommands()) {
					return; // end of standard input: go on printing until the desktop closes
				}
				try {
					// Gives the desktop a moment to close its end after bye.
					reader.join(2000);
				} catch (InterruptedException e) {
				}
				System.exit(0);
			}
		}, "commands");
		commands.setDaemon(true);
		commands.start();
		handheld.readPackets();
		System.exit(0);
	}

	/** Looks for the desktop's serial port service by inquiry and service search, a few tries. */
	static String findService() throws Exception {
		DiscoveryAgent agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		for (int i = 0; i < 30; i++) {
			String url = agent.selectService(new UUID(0x1101), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			if (url != null) {
				return url;
			}
			System.out.println("no serial port service found, trying again");
			Thread.sleep(1000);
		}
		throw new IOException("the desktop's serial port service (UUID 0x1101) was not found");
	}

	static byte[] intBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** Writes one packet: "IMPB", 2-byte type, 4-byte payload length, payload. */
	synchronized void send(int type, byte[] payload) throws IOException {
		out.writeBytes("IMPB");
		out.writeShort(type);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	/** Reads packets until BYE or the end of the connection, printing each. */
	void readPackets() {
		try {
			while (true) {
				byte[] magic = new byte[4];
				in.readFully(magic);
				if (!"IMPB".equals(new String(magic, StandardCharsets.ISO_8859_1))) {
					System.out.println("bad packet start, closing");
					return;
				}
				int type = in.readUnsignedShort();
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				if (!print(type, payload)) {
					return;
				}
			}
		} catch (EOFException e) {
			System.out.println("desktop closed the connection");
		} catch (IOException e) {
			System.out.println("connection ended: " + e.getMessage());
		}
	}

	/** Prints one received packet; false when it ends the session. */
	static boolean print(int type, byte[] payload) {
		switch (type) {
		case KEYS:
			StringBuilder keys = new StringBuilder("KEYS");
			for (int i = 0; i + 4 <= payload.length; i += 4) {
				int key = ((payload[i] & 0xFF) << 24) | ((payload[i + 1] & 0xFF) << 16)
						| ((payload[i + 2] & 0xFF) << 8) | (payload[i + 3] & 0xFF);
				int c = key >>> 16;
				keys.append(i == 0 ? " " : ", ").append(String.format("0x%08X", key));
				if (c >= 0x20 && c != 0x7F && (c < 0x80 || c >= 0xA0) && c < 0x300) {
					keys.append(" '").append((char) c).append('\'');
				}
				if (c > 0x1000 && c == (key & 0xFFFF)) {
					// An application launch: 4096 + the id in both halves.
					keys.append(" (launch app ").append(c - 0x1000).append(')');
					continue;
				}
				if ((key & 1) != 0) {
					keys.append(" +alt");
				}
				if ((key & 2) != 0) {
					keys.append(" +meta");
				}
			}
			System.out.println(keys);
			return true;
		case POINTER:
			int p = ((payload[0] & 0xFF) << 24) | ((payload[1] & 0xFF) << 16)
					| ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
			System.out.println("POINTER x=" + (p & 0xFFFF) + " y=" + ((p >>> 16) & 0x7FFF)
					+ " button=" + (p < 0 ? "down" : "up"));
			return true;
		case TEXT:
			System.out.println("TEXT " + new String(payload, StandardCharsets.UTF_8));
			return true;
		case DIAL:
			System.out.println("DIAL " + new String(payload, StandardCharsets.UTF_8));
			return true;
		case BYE:
			System.out.println("BYE");
			return false;
		default:
			System.out.println(String.format("packet type 0x%02X, %d bytes", type, payload.length));
			return true;
		}
	}

	/** Reads commands from standard input until bye (true) or its end (false). */
	boolean readCommands() {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				try {
					if (!command(line)) {
						return true;
					}
				} catch (RuntimeException | IOException e) {
					// A lost connection also ends the packet reader, which ends the program.
					System.out.println("? " + e.getMessage() + "\n" + USAGE);
				}
			}
		} catch (IOException e) {
			System.out.println("standard input: " + e.getMessage());
		}
		return false;
	}

	static final String USAGE = "commands: screen FILE.png | app ID NAME ICON.png | remove ID"
			+ " | event ID int|bool|text VALUE | text SOME TEXT | bye";

	/** Carries out one command line; false after bye. */
	boolean command(String line) throws IOException {
		String[] w = line.split("\\s+");
		String rest = line.substring(w[0].length()).trim();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		if (w[0].equals("screen")) {
			BufferedImage image = ImageIO.read(new File(rest));
			if (image == null) {
				throw new IllegalArgumentException("not an image: " + rest);
			}
			if (screenWidth == 0) {
				// The first screen payload opens the stream with its size.
				screenWidth = image.getWidth();
				screenHeight = image.getHeight();
				data.writeInt(screenWidth);
				data.writeInt(screenHeight);
			}
			int width = Math.min(image.getWidth(), screenWidth);
			int height = Math.min(image.getHeight(), screenHeight);
			data.writeInt(0);
			data.writeInt(0);
			data.writeInt(width);
			data.writeInt(height);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					data.writeInt(image.getRGB(x, y));
				}
			}
			send(SCREEN, bytes.toByteArray());
		} else if (w[0].equals("app") && w.length >= 4) {
			String name = rest.substring(w[1].length(), rest.length() - w[w.length - 1].length()).trim();
			data.writeInt(Integer.parseInt(w[1]));
			data.writeUTF(name);
			data.write(Files.readAllBytes(new File(w[w.length - 1]).toPath()));
			send(APP_ADD, bytes.toByteArray());
		} else if (w[0].equals("remove") && w.length == 2) {
			send(APP_REMOVE, intBytes(Integer.parseInt(w[1])));
		} else if (w[0].equals("event") && w.length >= 3) {
			String value = w.length > 3 ? rest.split("\\s+", 3)[2] : "";
			data.writeUTF(w[1]);
			if (w[2].equals("int")) {
				data.writeByte(0);
				data.writeInt(Integer.parseInt(value));
			} else if (w[2].equals("bool")) {
				data.writeByte(1);
				data.writeBoolean(Boolean.parseBoolean(value));
			} else if (w[2].equals("text")) {
				data.writeByte(2);
				data.writeUTF(value);
			} else {
				throw new IllegalArgumentException("kind must be int, bool or text");
			}
			send(EVENT, bytes.toByteArray());
		} else if (w[0].equals("text")) {
			send(TEXT, rest.getBytes(StandardCharsets.UTF_8));
		} else if (w[0].equals("bye")) {
			send(BYE, new byte[0]);
			return false;
		} else {
			throw new IllegalArgumentException(line);
		}
		System.out.println("sent " + w[0]);
		return true;
	}
}
