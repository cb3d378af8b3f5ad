package com.melrolin.virtualdock;

import java.io.IOException;

import com.melrolin.util.CircularBuffer;
import com.melrolin.util.Utils;

/**
 * Decodes the screen stream: int width, int height, then frames of int x, y, w, h and w*h ARGB
 * ints row by row, each drawn over the previous one; a frame with w or h 0 ends the stream.
 * The pump's bytes go into a CircularBuffer, a FillTask thread reads them and feeds the sink.
 */
public class ImageDecoder implements DecoderListener {

	/**
	 * Once this many unread bytes are queued, onScreenData blocks the pump until the FillTask
	 * reads some.
	 */
	private static final int BUFFER_SIZE = 1024 * 1024;

	/** Largest screen side taken for a real screen. */
	private static final int MAX_SIDE = 4096;

	/** True once a FillTask has taken the current stream. */
	boolean started = false;

	int width = 0;

	int height = 0;

	int[] pixels = null;

	FrameSink sink = null;

	private final CircularBuffer buffer = new CircularBuffer(BUFFER_SIZE);

	/** Set by the end of the session: the reader stops when the data runs out. */
	private boolean ended = false;

	private Thread fillThread = null;

	public final void setSink(FrameSink sink) {
		this.sink = sink;
	}

	/**
	 * Queues the bytes for the FillTask, starting it with the first bytes of a session; waits
	 * while the buffer is full.
	 */
	public final void onScreenData(byte[] data, int offset, int length) {
		synchronized (buffer) {
			// When the FillTask has died mid-session, later data is dropped until onSessionEnd
			// resets started.
			if (sink == null || (started && !fillThread.isAlive())) {
				return;
			}
			if (!started) {
				started = true;
				fillThread = new Thread(new FillTask(this), "Screen Decoder");
				fillThread.start();
			}
			while (length > 0) {
				// Writes no more than the free space, so the buffer never overflows; n is 0 when
				// the buffer is full.
				int n = Math.min(length, BUFFER_SIZE - buffer.available());
				try {
					if (n == 0) {
						if (!fillThread.isAlive()) {
							return;
						}
						// The 50 ms timeout rechecks whether the reader is still alive even when
						// no notify comes.
						buffer.wait(50);
						continue;
					}
					buffer.write(data, offset, n);
				} catch (IOException e) {
					return;
				} catch (InterruptedException e) {
					return;
				}
				offset += n;
				length -= n;
				// Wakes a FillTask that is waiting in readFully.
				buffer.notifyAll();
			}
		}
	}

	/**
	 * Writes the end-of-stream frame so the FillTask ends (and the sink shows its caption), waits
	 * for it and clears the buffer for the next session; without screen data the sink is told
	 * directly.
	 */
	public final void onSessionEnd() {
		Thread task;
		synchronized (buffer) {
			if (!started) {
				if (sink != null) {
					sink.onEnd();
				}
				return;
			}
			try {
				// Sixteen zero bytes form a frame header with w and h both 0, which decodeFrame
				// takes as the end of the stream.
				if (BUFFER_SIZE - buffer.available() >= 16) {
					buffer.write(new byte[16]);
				}
			} catch (IOException e) {
				// no room: the ended flag stops the reader
			}
			ended = true;
			buffer.notifyAll();
			task = fillThread;
		}
		try {
			// The join happens outside the lock, because the FillTask needs the buffer's monitor
			// to drain the queue and finish. Joining while holding it would deadlock.
			task.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized (buffer) {
			buffer.clear();
			started = false;
			ended = false;
			fillThread = null;
		}
	}

	/**
	 * Reads length bytes on the FillTask thread; false when the session ended before they came.
	 */
	private boolean readFully(byte[] data, int length) {
		synchronized (buffer) {
			int off = 0;
			while (off < length) {
				// This returns false only when the buffer is empty and the session has ended, so
				// data queued before the end is still decoded.
				if (buffer.available() == 0) {
					if (ended) {
						return false;
					}
					try {
						buffer.wait(50);
					} catch (InterruptedException e) {
						return false;
					}
					continue;
				}
				off += buffer.read(data, off, length - off);
				// Wakes a writer that is waiting for free space.
				buffer.notifyAll();
			}
			return true;
		}
	}

	/**
	 * Reads the screen size and tells the sink; a missing or impossible size leaves 0 x 0, and no
	 * frame follows.
	 */
	final void runHeader() {
		byte[] header = new byte[8];
		width = 0;
		height = 0;
		if (readFully(header, 8)) {
			int[] size = Utils.bytesToInts(header);
			// Each side must be between 1 and 4096; at the limit a screen is 4096 * 4096 ints, or
			// 64 MiB.
			if (size[0] > 0 && size[1] > 0 && size[0] <= MAX_SIDE && size[1] <= MAX_SIDE) {
				width = size[0];
				height = size[1];
				sink.onSize(width, height);
			}
		}
	}

	/**
	 * Draws the next frame into pixels; false at the end of the stream (a frame with w or h 0,
	 * a frame outside the screen, or the session's end).
	 */
	final boolean decodeFrame() {
		byte[] header = new byte[16];
		if (width == 0 || !readFully(header, 16)) {
			return false;
		}
		int[] frame = Utils.bytesToInts(header);
		int x = frame[0];
		int y = frame[1];
		int w = frame[2];
		int h = frame[3];
		// Written as x > width - w so the test cannot overflow. For example, with width 320 and w
		// 100, x may be at most 220.
		if (w <= 0 || h <= 0 || x < 0 || y < 0 || x > width - w || y > height - h) {
			return false;
		}
		// w is at most width, so a row is at most 4096 * 4 bytes, or 16 KiB.
		byte[] row = new byte[w * 4];
		for (int i = 0; i < h; i++) {
			if (!readFully(row, row.length)) {
				return false;
			}
			System.arraycopy(Utils.bytesToInts(row), 0, pixels, (y + i) * width + x, w);
		}
		return true;
	}
}
