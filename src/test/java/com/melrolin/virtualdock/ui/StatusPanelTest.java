/*
 * Connects a StatusPanel in a real frame to a FakeHandheld over loopback and checks both
 * directions of traffic. Incoming screen packets reach the panel through the pump, and session
 * events reach the panel's mouse handler and a Recorder, which the tests read back as text lines.
 * Outgoing traffic goes the other way: mouse events pass through the panel's handlers and the
 * shared MouseKeyHandler into KeyInjector, whose sink is the pump. The tests then read the
 * resulting pointer and key packets from the fake handheld. setUp builds the frame on the event
 * thread and waits, so the panel exists before any handler or listener is attached to it.
 */
package com.melrolin.virtualdock.ui;

import static com.melrolin.virtualdock.FakeHandheld.ints;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.melrolin.virtualdock.FakeHandheld;
import com.melrolin.virtualdock.ImageDecoder;
import com.melrolin.virtualdock.KeyMapper;
import com.melrolin.virtualdock.Recorder;

/** The status panel, its CursorCapture and MouseKeyHandler against a fake handheld on loopback. */
public class StatusPanelTest {
	private final Recorder r = new Recorder();
	private final FakeHandheld h = new FakeHandheld(new ImageDecoder());
	private final KeyInjector keys = new KeyInjector();
	private StatusPanel panel;
	private JFrame frame;

	@Before
	public void setUp() throws Exception {
		// The UI is built on the event thread, and the call waits so that panel is set before
		// setKeyHandler below uses it.
		SwingUtilities.invokeAndWait(() -> {
			panel = new StatusPanel(true);
			panel.setBackground(Color.BLACK);
			panel.setForeground(Color.WHITE);
			panel.setWaitingState(true);
			panel.setScaleMode(4);
			frame = new JFrame();
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
		});
		keys.setKeyMap(new KeyMapper());
		// The injector's sink is the pump, so keys go out to the fake handheld. The pump's own
		// sink, the panel, takes incoming screens.
		keys.setSink(h.pump);
		panel.setKeyHandler(keys);
		// MouseKeyHandler is a process-wide instance, so this listener stays in place after the
		// test; the wheel event in the second test is fed to it directly.
		MouseKeyHandler.getInstance().setKeyListener(keys);
		h.pump.setSink(panel);
		h.pump.addListener(panel.getMouseHandler());
		h.pump.addListener(r);
	}

	@After
	public void tearDown() throws Exception {
		keys.resume();
		h.pump.stopSession();
		h.close();
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** The display as painted: how many pixels are red and how many white. */
	private int[] paintedRedAndWhite() throws Exception {
		// Slot 0 counts red pixels and slot 1 white ones; it is an array so the lambda can write
		// into it.
		int[] count = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			ForwardingPanel d = panel.getDisplay();
			// Painting into an off-screen image gives exact pixels without a screen capture.
			// getRGB returns ARGB, hence the mask: 0xFFFF0000 masks to 0xFF0000 and counts as red.
			BufferedImage img = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
			d.paint(img.getGraphics());
			for (int rgb : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
				count[0] += (rgb & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
				count[1] += (rgb & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
			}
		});
		return count;
	}

	@Test
	public void screenShowsAndSessionEndBringsBackTheCaption() throws Exception {
		// The Recorder's start line depends on the hello argument: 1 here gives "start 0 100", and
		// 2 in the next test gives "start 0 101".
		h.connect().hello(1);
		assertEquals("start 0 100", r.next());
		// The payload layout is the same as the one Handheld writes. It holds width 4, height 4, a
		// region at 0,0 of 4×4, then 4×4 = 16 pixels, so 6 + 16 ints, all pixels red.
		int[] red = new int[6 + 16];
		Arrays.fill(red, 0xFFFF0000);
		System.arraycopy(new int[] {4, 4, 0, 0, 4, 4}, 0, red, 0, 6);
		h.send(0x02, ints(red));
		// Screens are decoded off the test thread, so this polls for up to 100 × 20 ms = 2 s
		// before the real assertion.
		for (int i = 0; i < 100 && paintedRedAndWhite()[0] == 0; i++) {
			Thread.sleep(20);
		}
		assertTrue(paintedRedAndWhite()[0] > 0);
		// Type 0xFF with an empty payload ends the session. Afterwards no red is left, and the
		// caption shows as white pixels.
		h.send(0xFF, new byte[0]);
		assertEquals("stop 1", r.next());
		int[] painted = paintedRedAndWhite();
		assertEquals(0, painted[0]);
		assertTrue("caption drawn", painted[1] > 0);
	}

	/**
	 * Dispatching on the event thread and waiting means the handlers have run before the test
	 * reads packets.
	 */
	private void send(MouseEvent e) throws Exception {
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(e));
	}

	/**
	 * Key packets of type 0xFE are gathered until count × 4 bytes have arrived, whether the keys
	 * come in one packet or several. For example, count 2 needs 8 bytes.
	 */
	private int[] keysSent(int count) throws Exception {
		ByteBuffer got = ByteBuffer.allocate(count * 4);
		while (got.hasRemaining()) {
			got.put(h.read(0xFE));
		}
		return toInts(got.array());
	}

	/**
	 * ByteBuffer's default order is big-endian, matching DataOutputStream.writeInt on the sending
	 * side. Bytes beyond a multiple of 4 are dropped.
	 */
	private static int[] toInts(byte[] b) {
		int[] v = new int[b.length / 4];
		ByteBuffer.wrap(b).asIntBuffer().get(v);
		return v;
	}

	@Test
	public void clicksMovesAndWheelBecomePointerAndKeyPackets() throws Exception {
		h.connect().hello(2);
		assertEquals("start 0 101", r.next());
		// a click before the first screen falls outside it: nothing is sent, nothing thrown
		send(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON3));
		// Only width and height are sent, 320 × 240, which sets the source size without any
		// pixels; the loop waits for that size to arrive.
		h.send(0x02, ints(320, 240));
		ForwardingPanel d = panel.getDisplay();
		for (int i = 0; i < 100 && d.getSourceSize().width != 320; i++) {
			Thread.sleep(20);
		}
		keys.startInjection();
		// The display's centre in the panel's coordinates, since the events are dispatched to the
		// panel and the display sits at an offset inside it.
		int cx = d.getX() + d.getWidth() / 2;
		int cy = d.getY() + d.getHeight() / 2;
		// a left click on the middle of the screen: a pointer packet, and the capture starts
		send(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, cx, cy, 1, false, MouseEvent.BUTTON1));
		// The pointer packet puts x in the low 16 bits and y above them. The centre of 320 × 240
		// gives 160 and 120, and the delta of 1 allows for rounding when scaling.
		int pointer = toInts(h.read(0xFB))[0];
		assertEquals(160, pointer & 0xFFFF, 1);
		assertEquals(120, pointer >>> 16, 1);
		// captured, a move of 45 pixels right is two "right" keys; the right button a key
		send(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, cx + 45, cy, 0, false));
		// The move produces the same key twice.
		assertArrayEquals(new int[] {50593792, 50593792}, keysSent(2));
		send(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, cx, cy, 1, false, MouseEvent.BUTTON3));
		assertArrayEquals(new int[] {1769499}, keysSent(1));
		// the middle button releases the capture, so the wheel scrolls again
		send(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, cx, cy, 1, false, MouseEvent.BUTTON2));
		// Called on the shared handler directly rather than dispatched, with a rotation of -1.
		MouseKeyHandler.getInstance().mouseWheelMoved(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
				0, 0, cx, cy, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		assertArrayEquals(new int[] {33619968}, keysSent(1));
	}
}
