package com.melrolin.virtualdock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import com.melrolin.virtualdock.ui.ConnectionListener;
import com.melrolin.virtualdock.ui.EventSink;
import com.melrolin.virtualdock.ui.ImageDisplay;
import com.melrolin.virtualdock.ui.TextListener;
import com.melrolin.virtualdock.ui.ZoomEvent;

/**
 * Connects to the handheld (USB, Wi-Fi or Bluetooth) and exchanges packets with it: "IMPB", a
 * 2-byte type, a 4-byte payload length and the payload, big-endian. Incoming packets go to the
 * decoder and the callbacks, on the event thread for the Swing ones; a session ends with BYE, a
 * closed channel or a packet without "IMPB", after which the pump waits for the next one.
 */
public class MessagePump {

	/**
	 * Packet type codes, sent in the 2-byte unsigned type field.
	 */
	static final int HELLO = 0x01;
	static final int SCREEN = 0x02;
	static final int APP_ADD = 0x03;
	static final int APP_REMOVE = 0x04;
	static final int EVENT = 0x05;
	static final int DIAL = 0xFC;
	static final int TEXT = 0xFD;
	static final int BYE = 0xFF;

	/** A longer payload is taken for a broken stream. */
	private static final int MAX_PAYLOAD = 64 * 1024 * 1024;

	private final DecoderListener decoder;
	/**
	 * A Vector, because listeners may be added from any thread. fire and askPassword take a
	 * toArray snapshot before running on the event thread.
	 */
	private final Vector<ConnectionListener> listeners = new Vector<ConnectionListener>();
	private volatile ImageDisplay imageCallback = null;
	private volatile TextListener textCallback = null;
	private volatile EventSink eventCallback = null;

	private final ImUsb usb = new ImUsb();
	private final WifiServer wifi;
	private final BluetoothServer bluetooth = new BluetoothServer();

	/** Guards channel and every write to it. */
	private final Object writeLock = new Object();
	/** The connected channel, null between sessions. */
	private volatile Channel channel = null;

	/**
	 * Set by retryConnect and cleared by stopSession. The pump thread waits on this object while
	 * it is false.
	 */
	private volatile boolean retrying = false;
	private volatile boolean wifiMode = false;
	/**
	 * Cancels the connection wait in progress; pump() clears it at the start of each round.
	 */
	private volatile boolean modeChanged = false;
	/**
	 * Reset to false at the end of each session.
	 */
	private volatile boolean protocolV2 = false;
	private Thread thread = null;

	public MessagePump(DecoderListener decoder) {
		this(decoder, new WifiServer());
	}

	/**
	 * @param wifi the channel used in Wi-Fi mode (tests pass one on a free port)
	 */
	MessagePump(DecoderListener decoder, WifiServer wifi) {
		this.decoder = decoder;
		this.wifi = wifi;
		// WifiServer polls this pump's isConnectCancelled while it waits in connect.
		wifi.setMessagePump(this);
		bluetooth.setMessagePump(this);
	}

	public final void addListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	/** Hands the sink to the decoder. */
	public final void setSink(FrameSink sink) {
		decoder.setSink(sink);
	}

	public final void setImageCallback(ImageDisplay callback) {
		imageCallback = callback;
	}

	public final void setTextCallback(TextListener callback) {
		textCallback = callback;
	}

	public final void setEventCallback(EventSink callback) {
		eventCallback = callback;
	}

	/** Starts the pump thread; it connects once retryConnect() has been called. */
	public final synchronized void start() {
		// A second call does nothing. The thread is a daemon, so it does not keep the JVM running.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					pump();
				}
			}, "Message Pump");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Connects now and again after each session, until stopSession(). */
	public final synchronized void retryConnect() {
		retrying = true;
		// Wakes pump(), which is waiting on this object.
		notifyAll();
	}

	/** Sends BYE, closes the channel and the USB driver, and stops retrying. */
	public final void stopSession() {
		// Cleared first, so a connect wait in progress is cancelled and runSession closes any
		// channel that arrives late.
		retrying = false;
		Channel c;
		synchronized (writeLock) {
			c = channel;
			// Cleared under writeLock, so no sendBytes can write after the BYE. The ChannelInput
			// also stops polling once it reads 0.
			channel = null;
			if (c != null) {
				byte[] bye = packet(BYE, new byte[0]);
				c.write(bye, 0, bye.length);
			}
		}
		if (c != null) {
			// Closed outside writeLock. Per the Channel contract, the pump's read then returns
			// below 0 and runSession ends.
			c.close();
		}
		usb.onWindowsClose();
	}

	/** Wi-Fi mode on: the pump waits for the handheld on TCP instead of Bluetooth. */
	public final void enableWifiMode() {
		if (!wifiMode) {
			wifiMode = true;
			// Only a real change sets modeChanged, which cancels the current wait so the next
			// round uses the other channel.
			modeChanged = true;
		}
	}

	public final void disableWifiMode() {
		if (wifiMode) {
			wifiMode = false;
			modeChanged = true;
		}
	}

	/**
	 * @return true when a wait for a connection must be cancelled: stop requested or mode changed
	 */
	public final boolean isConnectCancelled() {
		return !retrying || modeChanged;
	}

	/** @return true when the handheld said HELLO with version 2 or later */
	public final boolean isProtocolV2() {
		return protocolV2;
	}

	/** Writes the first length bytes of a ready packet; dropped when not connected. */
	public final void sendBytes(byte[] buffer, int length) {
		// writeLock keeps packets from different threads from interleaving on the channel.
		synchronized (writeLock) {
			Channel c = channel;
			if (c != null) {
				c.write(buffer, 0, length);
			}
		}
	}

	/** Clipboard text to the handheld (TEXT). */
	public final void sendClipboardText(String text) {
		byte[] p = packet(TEXT, text.getBytes(StandardCharsets.UTF_8));
		sendBytes(p, p.length);
	}

	/** A number to dial (DIAL). */
	public final void sendDialNumber(String text) {
		byte[] p = packet(DIAL, text.getBytes(StandardCharsets.UTF_8));
		sendBytes(p, p.length);
	}

	static byte[] packet(int type, byte[] payload) {
		// The header is 10 bytes: 4 for "IMPB", 2 for the type and 4 for the length. A BYE with an
		// empty payload is exactly 10 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(10 + payload.length);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBytes("IMPB");
			// Only the low 16 bits of type are written.
			out.writeShort(type);
			out.writeInt(payload.length);
			out.write(payload);
		} catch (IOException e) {
			// not thrown by a byte array
		}
		return bytes.toByteArray();
	}

	private void pump() {
		while (true) {
			synchronized (this) {
				// The loop guards against spurious wakeups.
				while (!retrying) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// Cleared before connecting, so a mode change made while idle does not cancel this
				// round; the round reads the current wifiMode.
				modeChanged = false;
			}
			Channel c = connectChannel();
			if (c != null) {
				runSession(c);
			}
		}
	}

	/**
	 * One round: USB when a device is there, else Wi-Fi in Wi-Fi mode, else Bluetooth; when none
	 * can be used, waits a second.
	 */
	private Channel connectChannel() {
		if (usb.findDevice()) {
			// The password is asked for on every USB attempt. Any result other than 1 gives null,
			// and pump() starts another round.
			return usb.connect(askPassword(usb.m_authTriesLeft)) == 1 ? usb : null;
		}
		if (wifiMode) {
			if (wifi.findDevice()) {
				return wifi.connect(null) == 1 ? wifi : null;
			}
		} else if (bluetooth.findDevice()) {
			return bluetooth.connect(null) == 1 ? bluetooth : null;
		}
		// 20 pauses of 50 ms make about one second, cut short by a cancel.
		for (int i = 0; i < 20 && !isConnectCancelled(); i++) {
			pause(50);
		}
		return null;
	}

	/** Asks the first ready listener for the handheld password, on the event thread. */
	private String askPassword(final int triesLeft) {
		final String[] password = new String[1];
		final Object[] ls = listeners.toArray();
		try {
			// Blocks the pump until the listener answers. This must not be called from the event
			// thread, where invokeAndWait throws an Error.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (int i = 0; i < ls.length; i++) {
						if (((ConnectionListener) ls[i]).isReady()) {
							password[0] = ((ConnectionListener) ls[i]).requestPassword(triesLeft);
							break;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null when no listener is ready or the call failed.
		return password[0];
	}

	private void runSession(Channel c) {
		synchronized (writeLock) {
			// Checked under the same lock that stopSession uses to clear channel. A stop that came
			// during connect closes the new channel instead of starting a session.
			if (!retrying) {
				c.close();
				return;
			}
			channel = c;
		}
		DataInputStream in = new DataInputStream(new ChannelInput(c));
		byte[] magic = new byte[4];
		try {
			while (true) {
				in.readFully(magic);
				if (magic[0] != 'I' || magic[1] != 'M' || magic[2] != 'P' || magic[3] != 'B') {
					System.out.println("Not a handheld packet; closing the connection.");
					break;
				}
				int type = in.readUnsignedShort();
				int length = in.readInt();
				// The length is checked before the allocation; a length of 2^31 or more reads as
				// negative.
				if (length < 0 || length > MAX_PAYLOAD) {
					System.out.println("Bad packet length " + length + "; closing the connection.");
					break;
				}
				byte[] payload = new byte[length];
				in.readFully(payload);
				// A BYE's payload is still read in full before the session ends.
				if (type == BYE) {
					break;
				}
				handle(type, payload);
			}
		} catch (IOException e) {
			// the channel closed
		}
		// Cleared only if the channel is still this one, since stopSession may already have
		// cleared it.
		synchronized (writeLock) {
			if (channel == c) {
				channel = null;
			}
		}
		c.close();
		// The session's state is reset: the protocol flag, then the decoder (which waits for its
		// reader), then the listeners on the event thread.
		protocolV2 = false;
		decoder.onSessionEnd();
		fire(false, new ZoomEvent(this, 1));
	}

	private void handle(int type, byte[] payload) {
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload));
		try {
			switch (type) {
			case HELLO:
				protocolV2 = data.readInt() >= 2;
				fire(true, new ZoomEvent(this, 0, protocolV2 ? 101 : 100));
				break;
			case SCREEN:
				// The whole payload is queued; the decoder's stream may span SCREEN packets.
				decoder.onScreenData(payload, 0, payload.length);
				break;
			case APP_ADD: {
				final int id = data.readInt();
				final String name = data.readUTF();
				// Reads the rest of the payload. ImageIO returns null when no reader recognises
				// the data, and the shortcut is then skipped.
				final BufferedImage icon = ImageIO.read(data);
				// The callback is copied to a local, so the task uses the callback present now
				// even if it is changed later.
				final ImageDisplay display = imageCallback;
				if (icon != null && display != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							display.addShortcut(name, icon, icon.getWidth(), id, true);
						}
					});
				}
				break;
			}
			case APP_REMOVE: {
				final int id = data.readInt();
				final ImageDisplay display = imageCallback;
				if (display != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							display.removeShortcut(id);
						}
					});
				}
				break;
			}
			case EVENT: {
				final String id = data.readUTF();
				final int kind = data.readByte();
				// An unknown kind gives null, and the event is dropped without reading further.
				final Object value = kind == 0 ? Integer.valueOf(data.readInt())
						: kind == 1 ? Boolean.valueOf(data.readBoolean())
						: kind == 2 ? data.readUTF() : null;
				final EventSink sink = eventCallback;
				if (value != null && sink != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							sink.onEvent(id, kind, value);
						}
					});
				}
				break;
			}
			case TEXT: {
				// TEXT is raw UTF-8 without a length prefix, unlike the readUTF strings in APP_ADD
				// and EVENT.
				final String text = new String(payload, StandardCharsets.UTF_8);
				final TextListener listener = textCallback;
				if (listener != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							listener.onText(text);
						}
					});
				}
				break;
			}
			default:
				// unknown packets are skipped
			}
		} catch (IOException e) {
			// A payload too short for its type throws EOFException; only that packet is lost and
			// the session goes on.
			System.out.println("Malformed packet of type " + type + " skipped.");
		}
	}

	private void fire(final boolean start, final ZoomEvent event) {
		// A snapshot, so listeners added afterwards do not receive this event.
		final Object[] ls = listeners.toArray();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < ls.length; i++) {
					if (start) {
						((ConnectionListener) ls[i]).onSessionStart(event);
					} else {
						((ConnectionListener) ls[i]).onSessionStop(event);
					}
				}
			}
		});
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The channel as a stream: -1 once it is closed, including a channel that reads 0 (nothing
	 * arrived) after the pump let it go.
	 */
	private final class ChannelInput extends InputStream {
		private final Channel in;
		private final byte[] chunk = new byte[64 * 1024];
		private int pos = 0;
		private int count = 0;

		ChannelInput(Channel in) {
			this.in = in;
		}

		private boolean fill() {
			while (pos >= count) {
				int n;
				try {
					n = in.read(chunk, 0, chunk.length);
				} catch (RuntimeException e) {
					n = -1;
				}
				if (n < 0) {
					return false;
				}
				if (n == 0) {
					// A read of 0 means nothing arrived. Once the pump has let this channel go,
					// the stream ends instead of polling every 5 ms forever.
					if (channel != in) {
						return false;
					}
					pause(5);
				} else {
					pos = 0;
					count = n;
				}
			}
			return true;
		}

		public int read() {
			// Masked to 0..255, so a 0xFF byte is not mistaken for the end of the stream (-1).
			return fill() ? chunk[pos++] & 0xFF : -1;
		}

		public int read(byte[] b, int off, int len) {
			// As InputStream requires, a length of 0 returns 0 without waiting for data.
			if (len == 0) {
				return 0;
			}
			if (!fill()) {
				return -1;
			}
			int n = Math.min(len, count - pos);
			System.arraycopy(chunk, pos, b, off, n);
			pos += n;
			return n;
		}
	}
}
