package com.melrolin.util;

import java.io.IOException;

/**
 * 
 * A buffer "like" object.
 * Internally it's backed by a byte array, but it doesn't act like it is
 * backed by an array.
 * The main similarities are that data can be read and written to/from this object,
 * but there is no way to reversly seek within the buffer.
 * As data is read from the buffer, it is no longer available (or at least 
 * no longer accesible and may be overwritten.
 * 
 *
 */
public class CircularBuffer {
	/**
	 * Positions are absolute counts; the array index is the count modulo the buffer length, and
	 * written minus read is the amount buffered. The writer and the reader are two threads, so the
	 * counters are volatile and changed only under this object's lock.
	 */
	private volatile byte[]	buffer;
	private volatile int 	written = 0;
	private volatile int 	read = 0;		
	/*
	 * allocate a 1MB circular buffer
	 */
	public CircularBuffer()
	{
		this(1024*1024);
	}
	
	public CircularBuffer(int size)
	{
		buffer = new byte[size];
	}

	public final synchronized int available()
	{
		return (written - read);
	}
	
	/**
	 * Blocks the calling thread, polling every 50 ms, until a writer supplies enough data;
	 * interrupts are printed and the wait continues.
	 */
	private void waitForAvailable(int size)
	{
		while (available()<size)
		{
			try
			{
				Thread.sleep(50);
			}catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
	}
	/**
	 * Discards all buffered data and resets the read and write positions.
	 */
	public final synchronized void clear()
	{
		buffer = new byte[buffer.length];
		read = 0;
		written = 0;
	}
	
	public final void write(byte[] data) throws IOException
	{
		write(data, 0, data.length);
	}
	
	public final void write(byte[] data, int offset, int length) throws IOException
	{
		// Free space is capacity minus unread bytes; writes larger than that are rejected rather
		// than overwriting unread data.
		int free = buffer.length - available();
		if (length > free) {
			throw new IOException("Attempted to write " + length + " when buffer only had " + free + " bytes available.");
		}

		// Example: capacity 10, written 8, length 5 copies 2 bytes to the end and 3 to the start.
		int pos = written % buffer.length;
		int max = buffer.length - pos;
		
		if (length <= max)
		{
			System.arraycopy(data, offset, buffer, pos, length);
		}else{
			int remaining = length - max;
			int offset2 = offset + max;
			System.arraycopy(data, offset, buffer, pos, max);
			System.arraycopy(data, offset2, buffer, 0, remaining);
		}
		
		advanceWrite(length);	
	}
	
	public final byte read()
	{
		waitForAvailable(1);

		int pos = read % buffer.length;
		byte data = buffer[pos];
		advanceRead(1);
		return data;		
	}
	
	public final int read(byte[] data, int offset, int length)
	{
		if (offset < 0) {
			throw new ArrayIndexOutOfBoundsException("Destination offset must be > 0.");
		}
		
		if (offset >= data.length) {
			throw new ArrayIndexOutOfBoundsException("Destination offest [" + offset + "] >= destination size [" + data.length + "]");
		}
		
		if (length < 0) {
			throw new ArrayIndexOutOfBoundsException("length must be > 0.");
		}
		// Blocks until at least one byte exists, then returns what is there, possibly fewer bytes
		// than asked.
		waitForAvailable(1);   

		
		int count = available();
		
		if (count < length)
		{
			length = count;
		}
		
		count = data.length - offset;
		
		if (length > count)
		{
			length = count;
		}
	
		int pos = read % buffer.length;
		
		// Equality goes to the split branch, whose second copy is then zero length.
		if (pos + length < buffer.length)
		{
			System.arraycopy(buffer, pos, data, offset, length);
		}else{
			int firstPart = buffer.length - pos;
			int remaining = length - firstPart;

			System.arraycopy(buffer, pos, data, offset, firstPart);
			System.arraycopy(buffer, 0, data, offset + firstPart, remaining);			
		}		
	
		advanceRead(length);
		return length;
	}
	
	private synchronized void advanceRead(int length)
	{
		read += length;
	}

	private synchronized void advanceWrite(int length)
	{
		// Near int overflow read is reduced modulo capacity and written kept that far ahead of it,
		// so available() is unchanged.
		if ((Integer.MAX_VALUE - written) < (length))
		{
			written = (read % buffer.length) + (written - read) + length;
			read = read % buffer.length;
		}else{
			written += length;
		}
	}
}
