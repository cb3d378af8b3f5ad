package com.melrolin.virtualdock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Bluetooth server channel. After the connection is accepted, all the
 * operations on this class go over the RFCOMM (btspp) connection.
 * 
 */


public class BluetoothServer implements Channel, Runnable {

	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private LocalDevice localDevice = null;

	@SuppressWarnings("unused")
	private boolean discoverable = false;

	@SuppressWarnings("unused")
	private String friendlyName = null;

	@SuppressWarnings("unused")
	private String bluetoothAddress = null;

	private MessagePump messagePump = null;

	/**
	 * -1 means still waiting; connect polls until acceptClient or a cancel sets 0 or 1.
	 */
	private volatile int connectResult = -1;

	StreamConnectionNotifier notifier = null;

	StreamConnection connection = null;

	public final void stop() {
		close();
	}

	/**
	 * Method to set the messagePump attribute
	 * 
	 * @param messagePump -
	 *            MessagePump object
	 */
	public final void setMessagePump(MessagePump messagePump) {
		this.messagePump = messagePump;
	}
	
	/**
	 * Run the thread to acceptClient for connection
	 */
	public final void run() {
		// Runs on the wait thread so connect can keep checking for cancel while acceptAndOpen
		// blocks.
		connectResult = acceptClient();
	}

	/**
	 * Check if bluetooth is still available
	 * 
	 * @return boolean - represent if bluetooth is available or not
	 */
	private boolean isBluetoothAvailable() {
		try {
			LocalDevice.getLocalDevice();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If device was found, return true, else return false.
	 * 
	 * @see com.melrolin.virtualdock.Channel#findDevice()
	 */
	public final boolean findDevice() {
		// Reports success once the local device is obtained; failures in the three optional
		// queries below are ignored.
		try {
			localDevice = LocalDevice.getLocalDevice();
			try {
				discoverable = localDevice
						.setDiscoverable(DiscoveryAgent.GIAC);
			} catch (Exception e) {
			}

			try {
				bluetoothAddress = localDevice.getBluetoothAddress();
			} catch (Exception e) {
			}

			try {
				friendlyName = localDevice.getFriendlyName();
			} catch (Exception e) {
			}

			return true;

		} catch (Exception e) {
			System.out.println(e.getMessage());
			localDevice = null;
			return false;
		}

	}

	/**
	 * Close input, output, connection and notifier.
	 * 
	 * @see com.melrolin.virtualdock.Channel#close()
	 */
	public final void close() {
		// Closes streams before the connection and the notifier last; each step is null-checked so
		// repeated calls do no harm.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			inputStream = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			outputStream = null;
		}

		if (connection != null) {
			try {
				connection.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			connection = null;
		}

		if (notifier != null) {
			try {
				notifier.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			notifier = null;
		}
	}

	/**
	 * Registers a serial port service and waits until a client connects or
	 * the wait is cancelled.
	 */
	public final int connect(String address) {
		String name = "ShowMate";
		// Short UUID 0x1101 is the standard Serial Port Profile service class.
		UUID uuid = new UUID("1101", true);

		String url = "btspp://localhost:" + uuid + ";name=" + name;

		try {
			// create the steam
			notifier = (StreamConnectionNotifier) Connector.open(url);

			/**
			 * Accept the connection on a separate thread
			 */
			Thread waitThread = new Thread(this);
			connectResult = -1;
			waitThread.start();

			/**
			 * Method to wait till connecting completed
			 */
			while (connectResult == -1) {

				/** Checking if the user requested for cancelling the connection */
				if (messagePump.isConnectCancelled()) {

					// Closing the notifier makes the blocked acceptAndOpen fail, so the wait
					// thread ends and join below returns.
					notifier.close();
					notifier = null;

					connectResult = 0;

					System.out.println("\n Close Bluetooth ");
					break;
				}
				if (isBluetoothAvailable()) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Losing the local adapter cancels the wait the same way as a user request.
					notifier.close();
					notifier = null;

					connectResult = 0;
					System.out.println("\n Close Bluetooth ");
					break;
				}
			}

			try {

				// Waiting for the accept thread keeps its late result from being lost and stops it
				// outliving this call.
				waitThread.join();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return connectResult;

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when opening the notifier fails.
		return 0;
	}

	/**
	 * Accept the connection and open the streams.
	 * 
	 * @return 1 on success, 0 on failure
	 */
	private int acceptClient() {

		try {
			System.out
					.println("\nServer Started. Waiting for clients to connect...");

			connection = notifier.acceptAndOpen();

			inputStream = connection.openInputStream();
			outputStream = connection.openOutputStream();

			return 1;
		} catch (IOException cause) {
			return 0;
		}
	}

	/**
	 * Read from input stream
	 * 
	 * @see com.melrolin.virtualdock.Channel#read(byte[],
	 *      int, int)
	 */
	public final int read(byte[] buffer, int offset, int length) {
		int size = 0;

		if (inputStream == null) {
			return size;
		}

		try {
			// Returns -1 both on I/O error and at end of stream, and 0 before any connection.
			size = inputStream.read(buffer, offset, length);
		} catch (IOException ioe) {
			size = -1;
		}
		return size;
	}

	/**
	 * Write to output stream
	 * 
	 * @see com.melrolin.virtualdock.Channel#write(byte[],
	 *      int, int)
	 */
	public final int write(byte[] buffer, int offset, int length) {
		int size = 0;

		if (outputStream == null) {
			return size;
		}

		try {
			outputStream.write(buffer, offset, length);
			size = length;
		} catch (IOException ioe) {
			size = -1;

		}
		return size;
	}

}
