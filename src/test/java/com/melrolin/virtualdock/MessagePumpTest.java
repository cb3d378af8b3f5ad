/*
 * Each test runs a FakeHandheld on loopback TCP against a MessagePump in Wi-Fi mode with an
 * ImageDecoder, while the Recorder hears the pump's callbacks and a KeyInjector with a KeyMapper
 * sends keys into the pump. Tests drive packets in both directions and compare either the recorded
 * callbacks in order or the packets read back by the handheld. tearDown resumes the injector,
 * stops the session and closes the socket after every test.
 */
package com.melrolin.virtualdock;

import static com.melrolin.virtualdock.FakeHandheld.ints;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melrolin.util.CircularBuffer;
import com.melrolin.virtualdock.ui.KeyInjector;

/** The pump, decoder and KeyInjector against a fake handheld over a loopback Wi-Fi channel. */
public class MessagePumpTest {
	private final Recorder r = new Recorder();
	private FakeHandheld h;
	private KeyInjector keys;

	@Before
	public void setUp() {
		h = new FakeHandheld(new ImageDecoder());
		r.on(h.pump);
		keys = new KeyInjector();
		keys.setKeyMap(new KeyMapper());
		keys.setSink(h.pump);
	}

	@After
	public void tearDown() throws Exception {
		keys.resume();
		h.pump.stopSession();
		h.close();
	}

	@Test
	public void wifiSessionDrawsFramesAndByeEndsIt() throws Exception {
		h.connect().hello(1);
		assertEquals("start 0 100", r.next());
		assertFalse(h.pump.isProtocolV2());
		// a 2x2 screen, a full frame, then a 1x1 frame at (1,1) split over two packets
		h.send(0x02, ints(2, 2, 0, 0, 2, 2, 1, 2, 3, 4, 1, 1));
		h.send(0x02, ints(1, 1, 9));
		assertEquals("size 2x2", r.next());
		assertEquals("frame [1, 2, 3, 4]", r.next());
		assertEquals("frame [1, 2, 3, 9]", r.next());
		// Type 0xFF with an empty payload is the bye.
		h.send(0xFF, new byte[0]);
		assertEquals("end", r.next());
		assertEquals("stop 1", r.next());
		assertTrue(h.closedByPump());
	}

	@Test
	public void screenBufferKeepsItsBytesWhenItsCountersNearTheIntLimit() throws Exception {
		// the decoder's buffer with 600000 bytes unread that wrap past the end of its array
		CircularBuffer buffer = new CircularBuffer(1000000);
		byte[] chunk = new byte[400000];
		buffer.write(new byte[600000]);
		// Each pass writes and reads the same amount, so 600000 bytes stay unread while the total
		// written climbs to Integer.MAX_VALUE - 10; the 100-byte tail then takes it past the int
		// limit.
		for (int left = Integer.MAX_VALUE - 10 - 600000; left > 0; left -= chunk.length) {
			buffer.write(chunk, 0, Math.min(left, chunk.length));
			buffer.read(chunk, 0, Math.min(left, chunk.length));
		}
		byte[] tail = new byte[100];
		Arrays.fill(tail, (byte) 7);
		buffer.write(tail);
		assertEquals(600100, buffer.available());
		byte[] all = new byte[600100];
		assertEquals(all.length, buffer.read(all, 0, all.length));
		// The tail of sevens must come last and in order, after the 600000 zero bytes.
		assertArrayEquals(tail, Arrays.copyOfRange(all, 600000, 600100));
	}

	@Test
	public void usbFindsNoDeviceHereSoThePumpFallsThrough() throws Exception {
		// No USB device is found here, connect returns 0, and the pump still accepts the Wi-Fi
		// handheld afterwards.
		ImUsb usb = new ImUsb();
		assertFalse(usb.findDevice());
		assertEquals(0, usb.connect("secret"));
		h.connect().hello(1);
		assertEquals("start 0 100", r.next());
	}

	@Test
	public void handheldPacketsReachTheirCallbacks() throws Exception {
		h.connect().hello(2);
		assertEquals("start 0 101", r.next());
		assertTrue(h.pump.isProtocolV2());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(bytes);
		// App packet: id 7, the name in modified UTF-8, then a 16x8 PNG icon, which is why the
		// recorder reports 16 and 8 with the id.
		p.writeInt(7);
		p.writeUTF("Mail");
		ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB), "png", p);
		h.send(0x03, bytes.toByteArray());
		// Type 0x04 removes the app with id 7.
		h.send(0x04, ints(7));
		// Event payload: the id in modified UTF-8, a kind byte, then the value: kind 0 an int,
		// kind 1 a boolean byte, kind 2 a length-prefixed UTF string, here length 3 and "555".
		h.send(0x05, event("battery.level", 0, ints(50)));
		h.send(0x05, event("radio.enabled", 1, new byte[] {1}));
		h.send(0x05, event("incoming.call.displaynumber", 2, new byte[] {0, 3, '5', '5', '5'}));
		// Text goes as UTF-8, so the accented letter comes through intact.
		h.send(0xFD, "h\u00e9llo".getBytes(StandardCharsets.UTF_8));
		assertEquals("app Mail 16 7 8", r.next());
		assertEquals("remove 7", r.next());
		assertEquals("event battery.level 0 Integer 50", r.next());
		assertEquals("event radio.enabled 1 Boolean true", r.next());
		assertEquals("event incoming.call.displaynumber 2 String 555", r.next());
		assertEquals("text h\u00e9llo", r.next());
		// the handheld goes away before sending any screen: the sink still hears the end
		h.close();
		assertEquals("end", r.next());
		assertEquals("stop 1", r.next());
	}

	private static byte[] event(String id, int kind, byte[] value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(id);
		out.writeByte(kind);
		out.write(value);
		return bytes.toByteArray();
	}

	@Test
	public void keysPointerClipboardAndDialLeaveAsPackets() throws Exception {
		h.connect().hello(2);
		assertEquals("start 0 101", r.next());
		Canvas c = new Canvas();
		// A typed char goes into the upper 16 bits, so 'a' becomes 0x00610000; with Alt held the
		// low bit is set, so 'b' becomes 0x00620001.
		keys.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
		keys.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, InputEvent.ALT_DOWN_MASK,
				KeyEvent.VK_UNDEFINED, 'b'));
		int[] typed = new int[72];
		typed[0] = 0x00610000;
		typed[1] = 0x00620001;
		for (int i = 2; i < typed.length; i++) {
			typed[i] = ('a' + i) << 16;
			keys.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) ('a' + i)));
		}
		// The pointer is queued after 72 keys; it leaves after the first 61-key packet and before
		// the remaining 11. Pressed with x 10 and y 20 gives 0x80000000 | 20 << 16 | 10 =
		// 0x8014000A.
		keys.sendPointer(true, 10, 20);
		keys.startInjection();
		// a burst of more than 61 keys leaves 61 a packet, all of it and in order
		assertArrayEquals(ints(Arrays.copyOfRange(typed, 0, 61)), h.read(0xFE));
		assertArrayEquals(ints(0x8014000A), h.read(0xFB));
		assertArrayEquals(ints(Arrays.copyOfRange(typed, 61, 72)), h.read(0xFE));
		// Clipboard text leaves as type 0xFD and a dial number as 0xFC, both in UTF-8.
		h.pump.sendClipboardText("clip\u00e9");
		assertArrayEquals("clip\u00e9".getBytes(StandardCharsets.UTF_8), h.read(0xFD));
		h.pump.sendDialNumber("5551234");
		assertArrayEquals("5551234".getBytes(StandardCharsets.UTF_8), h.read(0xFC));
	}

	@Test
	public void protocolOneGetsNoPointerAndStopSendsBye() throws Exception {
		h.connect().hello(1);
		assertEquals("start 0 100", r.next());
		// With protocol 1 the pointer is not sent, so only the packet holding key 5 arrives.
		keys.sendPointer(false, 1, 2);
		keys.queueKey(5);
		keys.startInjection();
		assertArrayEquals(ints(5), h.read(0xFE));
		h.pump.stopSession();
		// stopSession sends a bye with an empty payload before the pump closes the connection.
		assertEquals(0, h.read(0xFF).length);
		assertTrue(h.closedByPump());
	}

	@Test
	public void packetWithoutMagicClosesTheChannelAndThePumpWaitsAgain() throws Exception {
		// The header starts with JUNK instead of the magic, so the pump closes the channel and
		// reports end and stop, and a new connection to the same pump then gets a fresh session.
		h.connect().sendRaw("JUNK\0\1\0\0\0\0");
		assertTrue(h.closedByPump());
		assertEquals("end", r.next());
		assertEquals("stop 1", r.next());
		h.connect().hello(2);
		assertEquals("start 0 101", r.next());
	}

	@Test
	public void leavingWifiModeCancelsTheWait() throws Exception {
		h.pump.start();
		h.pump.retryConnect();
		int port = h.port();
		assertTrue(port > 0);
		h.pump.disableWifiMode();
		// Polls up to 100 times, 20 ms apart, until the server no longer reports a listening port.
		for (int i = 0; i < 100 && h.wifi.getLocalPort() > 0; i++) {
			Thread.sleep(20);
		}
		try {
			// A connection to the old port must now be refused.
			new Socket("127.0.0.1", port).close();
			fail("still listening");
		} catch (ConnectException expected) {
		}
	}
}
