/*
 * Relays bytes between an accepted client socket and an outbound socket, once the client has
 * negotiated the tunnel with command packets. A new client connection reads ProxyPacket commands
 * until an open-tunnel request names a live session from the server's session map. It then opens a
 * second ProxyConnection to that session's host and port, and the two share their buffers
 * crosswise, so each side's read buffer is the other's write buffer. The outbound side reports
 * connect success or failure back to the client as a reply packet. Once linked, handle() only
 * moves bytes and refreshes both sides' interest ops, and closing either side closes the other.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * This holds the small amount of state that is needed for a channel and passes incoming
 * data to the next channel in the chain
 */
class ProxyConnection extends SocketAttachment
{

	/**
	 * Other end of the tunnel; null while the client is still negotiating, which is the case
	 * checkForTimeOut tests.
	 */
	private ProxyConnection peer;
	/**
	 * False only for an outbound connection whose non-blocking connect has not finished yet.
	 */
	private boolean connected = true;
	/**
	 * Non-null while commands are being read; setting it to null switches handle() to relaying
	 * bytes.
	 */
	private ProxyPacket packet;
	/**
	 * Refreshed each time a command packet completes, so the timeout counts from the last finished
	 * command.
	 */
	private long lastActivity = System.currentTimeMillis();

	final ProxyServer server;

	public ProxyConnection(ProxyServer server, SocketChannel channel) throws IOException
	{
		// Each buffer is flipped right after allocation, so it starts empty in read mode with
		// position and limit 0.
		super(channel, ProxyServer.getSelector(server), ProxyServer.getLock(server), ByteBuffer.allocateDirect(ProxyServer.INITIAL_BUFFER_SIZE).flip(),
			ByteBuffer.allocateDirect(ProxyServer.INITIAL_BUFFER_SIZE).flip());
		this.server = server;
		ProxyServer.getPendingTunnels(server).add(this);
		this.packet = new ProxyPacket();
		// Runs once at once to pick up any command bytes that arrived with the accept.
		handle();
	}

	public ProxyConnection(ProxyServer server, SocketChannel sc, ProxyConnection peer) throws IOException
	{
		// Crosswise sharing: bytes this outbound socket reads land in the client's idle write
		// buffer, and bytes the client read are sent from here.
		super(sc, ProxyServer.getSelector(server), ProxyServer.getLock(server), peer.getWriteBuffer(), peer.getReadBuffer());
		this.server = server;
		this.connected = false;
		this.peer = peer;
		// Linking both ways here leaves the caller only the connect to start.
		peer.peer = this;
	}

	/**
	   * Determine if this still open connection has been waiting to long for something now.
	   * The connection will be closed  if it has not completed it's auth and connection handsake in a reasonable amount of time.
	   * <p>
	   * @param time, the timestamp that corresponds with now.
	   * @return true if the connection was kicked.
	   */
	public boolean checkForTimeOut(long time)
	{
		// Example: with a timeout of 5000 ms and lastActivity 1000, a check at 7000 gives 2000 >
		// 1000 and closes; a check at 6000 gives exactly 1000, not greater, so it survives.
		if (peer == null && ((time - ProxyServer.OPEN_TUNNEL_TIMEOUT) > lastActivity))
		{
			Trace.logError(strings[8], strings[7] + this.toString());
			close();
			return true;
		}
		return false;
	}

	public String toString()
	{
		if (peer == null)
			return channel.socket().getRemoteSocketAddress() + strings[1];
		else
			return channel.socket().getRemoteSocketAddress() + strings[0] + peer.channel.socket().getRemoteSocketAddress();
	}

	private void completeConnect()
	{

		ProxyPacket response = new ProxyPacket(AppConstants.OPEN_TUNNEL_REPLY);
		try
		{
			// finishConnect returns false while the connect is still in progress, and that case
			// takes the failure path here.
			if (!channel.finishConnect())
				throw new IOException();

			// Dropping OP_CONNECT keeps handle() from coming back here.
			key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
			response.addField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS, new byte[] { 0, 0 });

			peer.write(response.toByteArray());

			// Only completed outbound connections are recorded, keyed by this object with its
			// address text as value.
			ProxyServer.getConnectionMap(server).put(this, toString());
			connected = true;
		}
		catch (IOException ex)
		{
			// error in connection
			response.addField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS, new byte[] {});

			try
			{
				peer.write(response.toByteArray());
			}
			catch (Exception e2)
			{
			}

			// Returns the client to command mode so it can send another open-tunnel request;
			// unlinking before close() keeps the client open.
			peer.packet = new ProxyPacket();
			peer.peer = null;
			peer = null;
			close();
		}
	}

	public void close()
	{

		try
		{
			ProxyServer.getConnectionMap(server).remove(this);
		}
		catch (Exception e)
		{
		}

		super.close();

		// Clearing peer before closing it ends the mutual recursion: the peer's close calls back
		// here once, finds peer null and stops.
		ProxyConnection c = peer;
		peer = null;
		if (c != null)
			c.close();
	}

	public void handle() throws IOException
	{
		// Only an outbound connection waiting on its connect finishes it here; it then goes on
		// into the relay branch, since its packet is null.
		if (!connected && (key.interestOps() & SelectionKey.OP_CONNECT) != 0)
			completeConnect();
		try
		{

		
		if (packet != null)
		{
			// Handle packet

			doWrite();
			// Pending replies are flushed before more command bytes are read; the packet
			// accumulates across calls until complete.
			packet.read(channel);
			if (packet.isComplete())
			{

				lastActivity = System.currentTimeMillis();
				if (packet.isValid())
				{
					switch (packet.getCmd())
					{
						// Connect
						case AppConstants.OPEN_TUNNEL_REQUEST :
							{

								// Remove session from list of sessions
								byte[] sid = packet.getField(AppConstants.OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID);
								// BigInteger reads the field as a signed big-endian value and
								// longValue keeps its low 64 bits, matching the long key
								// createSession returned.
								Long key = new Long(new BigInteger(sid).longValue());
								Session session = null;
								synchronized (ProxyServer.getSessionMap(server))
								{
									// Removing rather than reading lets each session open one
									// tunnel only; an expired one is treated as absent.
									session = (Session) ProxyServer.getSessionMap(server).remove(key);
									if (session != null && session.isExpired())
										session = null;
								}

								// Session does not exist:
								if (session == null)
								{
									ProxyPacket response = new ProxyPacket(AppConstants.OPEN_TUNNEL_REPLY);
									response.addField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS, new byte[] { 1, 1 });
									write(response.toByteArray());

									// Allow more downstream commands
									packet = new ProxyPacket();
								}
								// Session exists:
								else
								{
									// Establish connection
									ProxyServer.getPendingTunnels(server).remove(this);
									// From here on this side relays; it has already left the
									// pending set, so it no longer times out.
									packet = null;
									SocketChannel sc = SocketChannel.open();
									sc.socket().setTcpNoDelay(true);
									sc.socket().setKeepAlive(true);
									ProxyConnection c = new ProxyConnection(server, sc, this);
									peer = c;
									// OP_CONNECT is set before connect so completeConnect runs
									// when the selector reports the outcome; the constructor made
									// the channel non-blocking, so connect returns without
									// waiting.
									c.key.interestOps(c.key.interestOps() | SelectionKey.OP_CONNECT);

									try
									{
										sc.connect(new InetSocketAddress(session.getHost(), session.getPort()));
									}
									catch (Exception ex)
									{
										Trace.logError(strings[5], strings[4], ex);
										// Unlinking first keeps the close of the outbound side
										// from closing this client.
										c.peer = null;
										c.close();

										ProxyPacket response = new ProxyPacket(AppConstants.OPEN_TUNNEL_REPLY);
										response.addField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS, new byte[] {});

										write(response.toByteArray());

										packet = new ProxyPacket();
										peer = null;
									}
								}
								break;
							}
						// Other
						default :
							{
								Trace.logError(strings[5], strings[2]);
								close();
								break;
							}
					}
				}
				else
				{
					Trace.logError(strings[5], strings[6]);
					close();
				}
			}
		}
		else
		{
			// State before the transfer, compared after it to detect the two transitions below.
			boolean readEmpty = ProxyHelper.isEmpty(getReadBuffer());
			boolean writeFull = ProxyHelper.isFull(getWriteBuffer());

			super.handle();

			// If the read buffer went from empty to full
			if (readEmpty && ProxyHelper.isFull(getReadBuffer()))
			{
				ProxyHelper.readBufferFilled(this, peer);
			}

			// If the write buffer went from full to empty
			if (writeFull && ProxyHelper.isEmpty(getWriteBuffer()))
			{
				ProxyHelper.writeBufferEmptied(this, peer);
			}
			// The buffers are shared, so what this side read or drained changes whether the peer
			// should write or read.
			if (peer != null)
			{
				peer.updateWriteInterest();
				peer.updateReadInterest();
			}
		}
		
		
		}
		catch (Exception ex)
		{
			// Any failure here ends both sides, since close() also closes the peer.
			Trace.logError(strings[5], strings[3], ex);
			close();
		}
	}
	
	private static char[] toCharBuffer(String base) {
		char[] buf = base.toCharArray();
		if (buf.length == 1)
			buf[0] ^= 50;
		return buf;
	}

	private static String decodeString(char[] buf) {
		for (int i = 0, m = buf.length; i < m; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 119;
				break;
			case 1:
				mask = 27;
				break;
			case 2:
				mask = 38;
				break;
			case 3:
				mask = 117;
				break;
			default:
				mask = 50;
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
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};
}
