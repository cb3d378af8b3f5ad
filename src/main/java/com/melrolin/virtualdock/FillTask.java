package com.melrolin.virtualdock;

import java.util.Arrays;

class FillTask implements Runnable {
    final ImageDecoder decoder;

    FillTask(final ImageDecoder decoder) {
	super();
	this.decoder = decoder;
    }

    /**
     * Marks the decoder started before reading the header, then sends every decoded frame to the
     * sink.
     */
    public final void run() {
	decoder.started = true;
	decoder.runHeader();

	decoder.pixels = new int[decoder.width * decoder.height];
	// Starts from all-white opaque pixels; each frame is drawn over the previous one in the same
	// array.
	Arrays.fill(decoder.pixels, 0xFFFFFFFF);
	while (decoder.decodeFrame()) {
	    decoder.sink.onFrame(decoder.pixels);
	}
	decoder.sink.onEnd();	
    }
}
