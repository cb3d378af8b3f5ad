/*
 * Moves data between the program and a USB device through native methods, using two queues of byte
 * arrays. write adds chunks to a send queue that sendData drains one at a time, and receiveData
 * fills a receive queue that read drains. A static check enables the native path only on Windows
 * with the library loaded; otherwise the channel methods do nothing and return 0 or false. read
 * and write move data only while the status is 1, which connectNative's result or connected()
 * sets.
 */
package com.melrolin.virtualdock;

import java.util.Vector;

/**
 * USB channel that exchanges data through the native USB driver.
 * 
 */
public class ImUsb implements Channel, Runnable {
	/**
	 * Set false when the OS is not Windows or the library fails to load; every public channel
	 * method checks it first.
	 */
	public static boolean USE_BBDEVMGR = true;
	private static int m_os;
	private static final int LINUX = 0;
	private static final int WINDOWS = 1;
	private static final int MACOSX = 2;
	/**
	 * Stays 0 while a connection is pending; read and write return it unchanged whenever it is not
	 * 1.
	 */
	private volatile int m_status = 0;
	private String m_pass = null;

	private Vector m_sendingBuffer = new Vector();
	private Vector m_receivingBuffer = new Vector();
	public int m_authTriesLeft = 10;
	public byte[] m_passwordHash = new byte[20];
	public byte[] m_pin = new byte[8];

	private Thread m_thread = null;
	
	/**
	 * Determine the Operating System on which the VirtualDock is running
	 */
	static {
		// Only "mac os x" and "linux" (in any case) are told apart; every other name counts as
		// Windows.
		String os = System.getProperty("os.name");
		if (os.equalsIgnoreCase("mac os x"))
			m_os = MACOSX;
		else if (os.equalsIgnoreCase("linux"))
			m_os = LINUX;
		else
			m_os = WINDOWS;

		if (m_os == WINDOWS) {
			// Throwable is caught because a missing native library raises an Error, not an
			// Exception.
			try {
				System.loadLibrary("ImpBBUSB");
			} catch (Throwable e) {
				System.out.println("Unable to load ViaDock USB Driver");
				USE_BBDEVMGR = false;
			}
		}
		else {
				USE_BBDEVMGR = false;
		}
	}

	public native boolean findDeviceNative();

	public native String findDevicePinNative();

	public native int connectNative(String pass);

	public native int readNative(byte[] buffer, int offset, int length);

	public native int writeNative(byte[] buffer, int offset, int length);

	public native void closeNative();

	public final void onWindowsClose(){
		close();
		if(USE_BBDEVMGR)
			closeNative();
	}
	
	/**
	 * Removes and returns the oldest queued chunk, or returns null when nothing is waiting.
	 */
	public final byte[] sendData() {
		byte[] data = null;
		if(!m_sendingBuffer.isEmpty())
			data = (byte[])m_sendingBuffer.remove(0);
		return data;
	}

	public final void receiveData(byte[] data) {
		m_receivingBuffer.add(data);
	}

	public final void connected() {
		m_status = 1;
	}

	public final void run() {
		m_status = connectNative(m_pass);
	}

	/**
	 * Only empties both queues; the native side is released by onWindowsClose.
	 */
	public final void close() {
		if(USE_BBDEVMGR) {
			m_receivingBuffer.clear();
			m_sendingBuffer.clear();
		}
	}

	public final int connect(String pass) {
		if(USE_BBDEVMGR) {
			m_pass = pass;
			
			// The previous connect thread is joined first, so this object never runs two
			// connectNative calls at once.
			if(m_thread != null) {
				try {
					m_thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_thread = null;
			}
		
			m_thread = new Thread(this);
			m_status = 0;
			m_thread.start();
		
			// The loop ends only when m_status becomes nonzero, either from run storing
			// connectNative's result or from connected().
			while (m_status == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return m_status;
	}

	/**
	 * If device was found, return true, else return false.
	 */
	public final boolean findDevice() {
		if(USE_BBDEVMGR)
			return findDeviceNative();
		else
			return false;
	}

	public final int read(byte[] buffer, int offset, int length) {
		if(USE_BBDEVMGR) {
			int status = 0;
			if (m_status == 1) {
				// With nothing queued it waits one 5 ms pause and checks once more; if the queue
				// is still empty it returns 0.
				if(m_receivingBuffer.isEmpty()) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (!m_receivingBuffer.isEmpty()) {
					byte[] data = (byte[]) m_receivingBuffer.remove(0);
					// The whole chunk is copied at offset and its length returned, e.g. a 12-byte
					// chunk returns 12.
					System.arraycopy(data, 0, buffer, offset, data.length);
					status = data.length;
				}
			} else {
				status = m_status;
			}
			return status;
		}
		else
			return 0;
	}

	public final int write(byte[] buffer, int offset, int length) {
		if(USE_BBDEVMGR) {
			int status = 0;
			byte[] data = null;
			if (m_status == 1) {
				if (buffer != null && buffer.length != 0 && length > 0) {
					data = new byte[length];
					System.arraycopy(buffer, offset, data, 0, length);
				}
				m_sendingBuffer.add(data);
				status = length;
			} else {
				status = m_status;
			}
			return status;
		}
		else
			return 0;
	}	
}
