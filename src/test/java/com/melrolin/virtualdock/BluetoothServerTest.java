/*
 * Starts BlueCove's emulator in-process, runs a MessagePump waiting on Bluetooth, and plays a
 * handheld on a second emulated stack that finds the serial port service, sends a hello and a
 * one-pixel screen, then reads the pump's reply. The Recorder on the pump checks start, size and
 * frame, then end and stop in turn.
 */
package com.melrolin.virtualdock;

import static com.melrolin.virtualdock.FakeHandheld.ints;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/** The pump waiting on BluetoothServer, with a handheld on BlueCove's in-process emulated stack. */
public class BluetoothServerTest {
	private volatile String handheldGot = "nothing";

	@Test
	public void pumpWaitsOnBluetoothAndTheScreenArrives() throws Exception {
		// a one-second device inquiry instead of the emulator's default eleven
		File config = File.createTempFile("emulator", ".properties");
		config.deleteOnExit();
		// The emulator reads its settings from the file named by the bluecove.emulator.properties
		// system property.
		Files.write(config.toPath(), "deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n".getBytes());
		System.setProperty("bluecove.emulator.properties", config.getPath());
		EmulatorTestsHelper.startInProcessServer();
		EmulatorTestsHelper.useThreadLocalEmulator();
		// the pump thread uses this test thread's emulated adapter
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		MessagePump pump = new MessagePump(new ImageDecoder());
		Recorder r = new Recorder().on(pump);
		try {
			pump.start();
			pump.retryConnect();
			Thread handheld = EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
				public void run() {
					try {
						String url = null;
						// Polls up to 50 times, 100 ms apart, so about five seconds, until the
						// pump's service with the Serial Port UUID 0x1101 can be found.
						for (int i = 0; i < 50 && url == null; i++, Thread.sleep(100)) {
							url = LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(
									new UUID(0x1101), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
						}
						StreamConnection c = (StreamConnection) Connector.open(url);
						DataOutputStream out = c.openDataOutputStream();
						// A hello with version 2, then a screen packet for a 1x1 screen with one
						// 1x1 rectangle at (0,0) whose pixel is 5, which gives the expected "size
						// 1x1" and "frame [5]".
						out.write(packet(0x01, ints(2)));
						out.write(packet(0x02, ints(1, 1, 0, 0, 1, 1, 5)));
						out.flush();
						DataInputStream in = c.openDataInputStream();
						// Ten bytes are one empty packet header: 4 magic bytes, a 2-byte type and
						// a 4-byte length. Byte 5 is the low byte of the type, and 0xFF read as a
						// signed byte prints -1, so a bye gives "IMPB-1".
						byte[] bye = new byte[10];
						in.readFully(bye);
						handheldGot = new String(bye, 0, 4, "US-ASCII") + bye[5];
						c.close();
					} catch (Exception e) {
						handheldGot = e.toString();
					}
				}
			});
			// the session start comes on the event thread, the screen on the decoder's thread
			String[] got = {r.next(), r.next(), r.next()};
			// The three events arrive on different threads in no fixed order, so they are sorted
			// before being compared.
			Arrays.sort(got);
			assertEquals("[frame [5], size 1x1, start 0 101]", Arrays.toString(got));
			// Stopping the session sends the bye that the handheld thread is waiting to read.
			pump.stopSession();
			handheld.join(5000);
			assertEquals("IMPB-1", handheldGot);
			assertEquals("end", r.next());
			assertEquals("stop 1", r.next());
		} finally {
			// Stopping again in finally ends the pump even when an assertion failed first.
			pump.stopSession();
			EmulatorTestsHelper.stopInProcessServer();
		}
	}

	private static byte[] packet(int type, byte[] payload) {
		return MessagePump.packet(type, payload);
	}
}
