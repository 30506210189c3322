/*
 * Drives non-blocking reads and writes for one socket registered with a selector, keeping itself
 * as the key's attachment. Incoming bytes go into a read buffer kept in read mode. Outgoing bytes
 * come from a current write buffer, which is either the idle buffer or one of the byte arrays
 * queued by write(). The buffers are passed in, so two attachments can share them. Each transfer
 * ends by recomputing the key's read or write interest from buffer state.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

public class SocketAttachment
{
	SocketChannel channel;
	SelectionKey key;

	private ByteBuffer readBuffer;
	/**
	 * Long-lived outgoing buffer; writeBuffer points here whenever no queued data is being sent.
	 */
	private ByteBuffer idleBuffer;
	private ByteBuffer writeBuffer;
	/**
	 * Queued byte buffers not yet being sent, guarded by synchronizing on the list itself.
	 */
	private LinkedList writeQueue = new LinkedList();
	private Object wakeLock;

	public SocketAttachment(SocketChannel channel, Selector selector, Object wakeLock, ByteBuffer readBuffer, ByteBuffer writeBuffer) throws IOException
	{
		// The channel must be non-blocking before register, as the selector requires.
		channel.configureBlocking(false);
		this.channel = channel;

		this.readBuffer = readBuffer;
		this.idleBuffer = writeBuffer;
		this.writeBuffer = this.idleBuffer;

		this.wakeLock = wakeLock;
		register(selector);
	}

	/**
	   * Register this attachment with a new selector.  The old key will be canceled.
	   */
	void register(Selector s) throws IOException
	{
		Trace.logInfo(strings[0], strings[1] + channel + " " + s + " " + key);
		if (key != null)
		{
			try
			{
				key.cancel();
			}
			catch (Exception e)
			{
			}
		}

		// Registers with no interest, then sets read and write interest from the current buffer
		// state.
		key = channel.register(s, 0, this);
		Trace.logInfo(strings[0], strings[2] + channel + " " + key);
		updateReadInterest();
		updateWriteInterest();
	}

	public void close()
	{

		try
		{
			// Detaching first lets the run loop recognise and cancel a still-selected key of a
			// closed connection.
			key.attach(null);
		}
		catch (Exception e)
		{
		}
		readBuffer = null;
		idleBuffer = null;
		writeBuffer = null;

		try
		{
			key.cancel();
		}
		catch (Exception e)
		{
		}

		try
		{
			channel.close();
		}
		catch (Exception e)
		{
		}
	}

	public void write(byte[] data)
	{

		synchronized (writeQueue)
		{
			writeQueue.addLast(ByteBuffer.wrap(data));
			// A lone item starts sending at once only if no queued buffer is in progress;
			// otherwise doWrite picks it up when the current one drains.
			if (writeQueue.size() == 1 && writeBuffer == idleBuffer)
			{
				writeBuffer = (ByteBuffer) writeQueue.removeFirst();
			}
		}

		synchronized (wakeLock)
		{
			// Waking the selector while holding the lock keeps the select loop out of select until
			// the interest change below is done.
			key.selector().wakeup();
			try
			{
				updateWriteInterest();
			}
			catch (CancelledKeyException ex)
			{
				// the key was cancelled because the channel was closed
				Trace.logError(strings[7], strings[6], ex);
			}
		}
	}

	final void updateWriteInterest()
	{
		if (writeBuffer.hasRemaining())
			key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
		else
			key.interestOps(key.interestOps() & (~SelectionKey.OP_WRITE));
	}

	final void updateReadInterest()
	{
		// Example: capacity 2048, position 0 and limit 2048 mean 2048 unread bytes and no room, so
		// reading stops; with position 100, compact can free 100 bytes, so reading resumes.
		if (readBuffer.limit() == readBuffer.capacity() && readBuffer.position() == 0)
			key.interestOps(key.interestOps() & (~SelectionKey.OP_READ));
		else
			key.interestOps(key.interestOps() | SelectionKey.OP_READ);
	}

	ByteBuffer getReadBuffer()
	{
		return readBuffer;
	}

	ByteBuffer getWriteBuffer()
	{
		// Returns the idle buffer, not a queued buffer that may be in progress.
		return idleBuffer;
	}

	void setReadBuffer(ByteBuffer b)
	{
		this.readBuffer = b;
	}

	void setIdleBuffer(ByteBuffer b)
	{
		synchronized (writeQueue)
		{
			ByteBuffer last = idleBuffer;
			idleBuffer = b;

			// If the current write buffer was the old idle buffer, switch it to the new one
			if (last == writeBuffer)
				writeBuffer = idleBuffer;
		}
	}

	void doWrite() throws IOException
	{
		if ((key.readyOps() & SelectionKey.OP_WRITE) != 0)
		{

			// Runs only when the selector last reported the channel writable.
			int count = channel.write(writeBuffer);
			// Keep writing while each write moves more than 1k
			while (count > 1024)
			{
				count = channel.write(writeBuffer);
			}

			// The idle buffer stays current even when empty because more data can arrive in it; a
			// drained queued buffer gives way to the next one or to the idle buffer.
			if (!writeBuffer.hasRemaining() && writeBuffer != idleBuffer)
			{
				synchronized (writeQueue)
				{
					if (writeQueue.size() == 0)
					{
						writeBuffer = idleBuffer;
					}
					else
					{
						writeBuffer = (ByteBuffer) writeQueue.removeFirst();
					}
				}
			}
			updateWriteInterest();
		}
	}

	void doRead() throws IOException
	{
		if ((key.readyOps() & SelectionKey.OP_READ) != 0)
		{
			// compact moves unread bytes to the front; for example, 300 unread bytes at 1000 in a
			// 2048 buffer move to 0 to 300, leaving 1748 bytes free.
			readBuffer.compact();

			int n = channel.read(readBuffer);
			// End of stream becomes an IOException, so the caller closes the connection.
			if (n == -1)
			{
				Trace.logError(strings[5], strings[4]);
				throw new IOException(strings[3]);
			}
			// Keep reading while each read returns more than 1k
			while (n > 1024)
			{
				n = channel.read(readBuffer);
			}

			// Back to read mode, so position to limit is the unread data.
			readBuffer.flip();

			updateReadInterest();
		}
	}

	void handle() throws IOException
	{
		// Writing first can free space in shared buffers before reading.
		doWrite();
		doRead();
	}

private static char[] toCharBuffer(String base) {
		char[] buf = base.toCharArray();
		if (buf.length == 1)
			buf[0] ^= 9;
		return buf;
	}

	private static String decodeString(char[] buf) {
		for (int i = 0, m = buf.length; i < m; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 93;
				break;
			case 1:
				mask = 18;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 24;
				break;
			default:
				mask = 9;
				break;
			}
			buf[i] ^= mask;
		}
		return new String(buf).intern();
	}

private static String[] strings = {
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer(""))
};
}
