package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Buffer and forwarding helpers shared by ProxyConnection and ProxyClient.
 * Buffers are kept flipped: unread data lies between position and limit.
 * The read buffer of a connection is the write buffer of its peer.
 */
class ProxyHelper
{
	static boolean isEmpty(ByteBuffer b)
	{
		return !b.hasRemaining();
	}

	static boolean isFull(ByteBuffer b)
	{
		return b.position() == 0 && b.limit() == b.capacity();
	}

	/**
	 * The read buffer filled up: replace it with one twice the size (up to the maximum)
	 * holding the same unread data, on both sides.
	 */
	static void readBufferFilled(SocketAttachment self, SocketAttachment peer)
	{
		ByteBuffer b = self.getReadBuffer();
		if (b.capacity() >= ProxyClient.MAX_BUFFER_SIZE)
			return;
		ByteBuffer nb = ByteBuffer.allocateDirect(Math.min(b.capacity() * 2, ProxyClient.MAX_BUFFER_SIZE));
		nb.put(b);
		nb.flip();
		self.setReadBuffer(nb);
		if (peer != null)
			peer.setIdleBuffer(nb);
		self.updateReadInterest();
	}

	/**
	 * The write buffer was emptied; the caller updates the interest of the peer.
	 */
	static void writeBufferEmptied(SocketAttachment self, SocketAttachment peer)
	{
	}

	/**
	 * Move data for a selected attachment: write what the peer read, read what the peer will write.
	 * @param to the peer, or null while there is none yet
	 */
	static void forward(SocketAttachment from, SocketAttachment to) throws IOException
	{
		boolean readEmpty = isEmpty(from.getReadBuffer());
		boolean writeFull = isFull(from.getWriteBuffer());

		from.handle();

		// If the read buffer went from empty to full
		if (readEmpty && isFull(from.getReadBuffer()))
			readBufferFilled(from, to);

		// If the write buffer went from full to empty
		if (writeFull && isEmpty(from.getWriteBuffer()))
			writeBufferEmptied(from, to);
		if (to != null)
		{
			to.updateWriteInterest();
			to.updateReadInterest();
		}
	}
}
