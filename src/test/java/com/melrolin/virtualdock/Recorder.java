/*
 * Collects every callback a MessagePump and its decoder make as one text line in a blocking queue,
 * so a test on another thread can read the lines back in arrival order. on() registers this one
 * object for all five callback roles, and next() takes each line in turn, failing the test when
 * none arrives within 20 seconds.
 */
package com.melrolin.virtualdock;

import static org.junit.Assert.assertNotNull;

import java.awt.Image;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.melrolin.virtualdock.ui.ConnectionListener;
import com.melrolin.virtualdock.ui.EventSink;
import com.melrolin.virtualdock.ui.ImageDisplay;
import com.melrolin.virtualdock.ui.TextListener;
import com.melrolin.virtualdock.ui.ZoomEvent;

/** Test helper: writes down every callback of the pump and the decoder as a line. */
public class Recorder implements ConnectionListener, ImageDisplay, EventSink, TextListener,
		FrameSink {
	/**
	 * Unbounded and thread-safe, so callbacks add lines from the pump's threads without blocking
	 * while the test thread takes them in order.
	 */
	private final BlockingQueue<String> got = new LinkedBlockingQueue<String>();

	/** Attaches this recorder to every callback of the pump. */
	public Recorder on(MessagePump pump) {
		pump.addListener(this);
		pump.setSink(this);
		pump.setImageCallback(this);
		pump.setTextCallback(this);
		pump.setEventCallback(this);
		return this;
	}

	/** The next line, waiting up to 20 s for it. */
	public String next() throws InterruptedException {
		String s = got.poll(20, TimeUnit.SECONDS);
		// poll returns null when the 20 s run out, and the assertion turns that into a test
		// failure instead of a null line.
		assertNotNull("nothing arrived", s);
		return s;
	}

	public void onSessionStart(ZoomEvent e) {
		got.add("start " + e.getValue() + " " + e.getScale());
	}

	public void onSessionStop(ZoomEvent e) {
		got.add("stop " + e.getValue());
	}

	public void onSessionUpdate(ZoomEvent e) {
	}

	public String requestPassword(int hint) {
		return null;
	}

	public boolean isReady() {
		return false;
	}

	public void addShortcut(String name, Image icon, int iconWidth, int id, boolean flag) {
		// The height is read from the image itself with a null observer, which gives -1 if it is
		// not yet known; the width is the value passed in.
		got.add("app " + name + " " + iconWidth + " " + id + " " + icon.getHeight(null));
	}

	public void removeShortcut(int id) {
		got.add("remove " + id);
	}

	public void onEvent(String id, int code, Object data) {
		// The simple class name lets a test tell an Integer from a String that prints the same.
		got.add("event " + id + " " + code + " " + data.getClass().getSimpleName() + " " + data);
	}

	public void onText(String text) {
		got.add("text " + text);
	}

	public void onSize(int width, int height) {
		got.add("size " + width + "x" + height);
	}

	public void onFrame(int[] pixels) {
		got.add("frame " + Arrays.toString(pixels));
	}

	public void onEnd() {
		got.add("end");
	}
}
