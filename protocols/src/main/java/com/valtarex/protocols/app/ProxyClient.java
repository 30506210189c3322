/*
 * Opens a blocking TCP connection to a proxy, sends an open-tunnel request carrying a session key
 * and waits for the reply. On success it either listens on a local server socket and relays bytes
 * between the proxy and the first peer accepted, or hands the proxy connection itself back as a
 * socket. A thread started by the constructor owns the selector. Before the tunnel is confirmed,
 * it parses incoming bytes into ProxyPacket objects and publishes each complete packet under this
 * object's monitor, waking requestStatus. Afterwards it forwards data between the two
 * SocketAttachments through ProxyHelper.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class ProxyClient implements Runnable {
	/** The initial size of the read/write buffers. */
	public static final int INITIAL_BUFFER_SIZE = 2048;
	/** The maximum size of the read/write buffers. */
	public static final int MAX_BUFFER_SIZE = 256 * 1024;
	/** The maximum number of milliseconds to wait for data, in milliseconds */
	public static final long SELECT_TIMEOUT = 60000;
	
	/**
	 * The packet being assembled from the proxy connection; handleIncoming replaces it with a
	 * fresh one once it is published.
	 */
	private ProxyPacket readPacket = new ProxyPacket();
	/**
	 * Read and written only under this object's monitor; requestStatus spots a reply by comparing
	 * its identity with a snapshot.
	 */
	private ProxyPacket lastPacket = null;
	private SocketAttachment primaryAttachment;
	/**
	 * The accepted local peer; it exists only in server mode after accept.
	 */
	private SocketAttachment secondaryAttachment;
	/**
	 * The loop thread; cleared by stop or when run exits, which ends the loop and makes
	 * requestStatus stop waiting.
	 */
	private Thread thread;
	private ServerSocketChannel serverChannel;
	private SocketChannel socketChannel;
	private int lastStatusCode = 0;
	private boolean serverMode = false;
	private boolean established = false;
	private Selector selector = null;
	/**
	 * Keeps two requests from writing to the proxy and waiting at the same time.
	 */
	private Object requestLock = new Object();
	private Object selectorLock = new Object();
	/**
	 * In milliseconds; 0 means no socket read timeout and an unbounded wait for the reply.
	 */
	private int timeout;
	
	public ProxyClient(String address, int port, int timeoutArg) throws IOException {
		timeout = timeoutArg;
		
		System.getProperty(strings[15]); //$NON-NLS-1$
		// connect to the proxy
		SocketChannel channel = SocketChannel.open();
		channel.socket().setTcpNoDelay(true);
		channel.socket().setKeepAlive(true);
		channel.configureBlocking(true);
		if(timeout != 0) {
			channel.socket().setSoTimeout(timeout); // wait no longer than timeout for read
		}
		try {
			channel.connect(new InetSocketAddress(address, port));
			if(!channel.finishConnect()) {
				throw new IOException(strings[16]); //$NON-NLS-1$
			}
		} catch(IOException e) {
			// Closed before rethrowing so a failed connect does not leave the channel open.
			channel.close();
			throw e;
		}
		selector = Selector.open();
		// flip on a new buffer sets its limit to 0, so both buffers start with nothing readable.
		primaryAttachment = new SocketAttachment(
				channel, 
				selector, 
				selectorLock,
				ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).flip(), 
				ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).flip());
		thread = new Thread(this, strings[14] + address + "" + port + ""); //$NON-NLS-1$
		// Started before any request so that the reply can be read.
		thread.start();
	}
	
	public int getLastStatusCode() {
		return lastStatusCode;
	}

	/**
	 * Returns -1 when no tunnel was confirmed. serverChannel is set by the loop thread inside the
	 * monitor that publishes the reply, so it is in place once requestStatus returns.
	 */
	public int openServerSocket(long sessionKey) throws IOException {
		serverMode = true;
		requestStatus(sessionKey);
		if(serverChannel == null) {
			return -1;
		}
		return serverChannel.socket().getLocalPort();
	}
	
	/**
	 * Returns null when no tunnel was confirmed; otherwise the loop thread has already made the
	 * proxy channel blocking and left its loop.
	 */
	public Socket openSocket(long sessionKey) throws IOException {
		serverMode = false;
		requestStatus(sessionKey);
		if(socketChannel == null) {
			return null;
		}
		return new ChannelSocket(socketChannel, null);
	}

	/**
	 * Sends a connection status request and waits for the acknowledgement.
	 * The wait uses the timeout given to the constructor.
	 * @param sessionKey the session key from ProxyServer.createSession
	 * @throws IOException 
	 */
	final private void requestStatus(long sessionKey) throws IOException {
		synchronized(requestLock) {
			if(established) {
				Trace.logError(strings[10], strings[9]);
				throw new IOException(strings[9]);
			}
			ProxyPacket packet = new ProxyPacket(AppConstants.OPEN_TUNNEL_REQUEST);
			// toByteArray gives minimal two's-complement bytes, so the field length varies: 1
			// becomes 01, 255 becomes 00 FF.
			packet.addField(AppConstants.OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID, BigInteger.valueOf(sessionKey).toByteArray());
			synchronized(this) {
				ProxyPacket currentPacket = lastPacket;
				long deadline = System.currentTimeMillis() + timeout;
				// The write happens inside the monitor, so the reply cannot be published between
				// the snapshot and the wait.
				primaryAttachment.write(packet.toByteArray());
				/* wait till last packet changes indicating a reply from proxy */
				while(thread != null && (timeout <= 0 || System.currentTimeMillis() < deadline) &&
						(lastPacket == currentPacket || 
								(lastPacket.getCmd() != AppConstants.OPEN_TUNNEL_REPLY))) {
					try {
						// wait(0) waits without limit; the max with 1 keeps a nearly expired
						// deadline from turning into wait(0).
						wait(timeout > 0 ? Math.max(1L, deadline - System.currentTimeMillis()) : 0L);
					} catch(InterruptedException interupt) {
					}
				}
				
				// An unchanged packet means the deadline passed or the loop thread ended before
				// any reply came.
				if(lastPacket == currentPacket) {
					Trace.logError(strings[10], strings[13] + thread + strings[12]);
					throw new IOException(strings[11]);
				}
				byte[] status = lastPacket.getField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS);
				// Reads the first two bytes big-endian: {0x01, 0x02} gives 258. A shorter field
				// gives -1, and any further bytes are ignored.
				lastStatusCode = status.length < 2 ? -1 : ((status[0] & 0xFF) << 8) + (status[1] & 0xFF);
			}
		}
	}
	
	public void stop() {
		Trace.logInfo(strings[1], strings[0]);
		Thread tmpThread = thread;
		// Clearing the field ends run's loop at its next check and ends requestStatus's wait.
		thread = null; // signal thread to go down.
		synchronized(this) {
			notifyAll();
		}
		if(tmpThread != null) {
			tmpThread.interrupt();
		}
		if(selector != null) {
			// Wakes a select that may otherwise block for up to SELECT_TIMEOUT.
			selector.wakeup();
		}
	}
	

	/*******************
	 * Thread methods
	 ******************/
	
	@Override
	public void run() {
		try {
			int lastSelectResult = 1;
			while(thread == Thread.currentThread()) {
				int result;
				// The empty block waits for any holder of selectorLock to finish, so channel
				// changes made under that lock finish before select blocks.
				synchronized(selectorLock) {/* this sync allows selector functions that modify channel to occur */ }
				long startTime = System.currentTimeMillis();
				result = selector.select(SELECT_TIMEOUT);
				long endTime = System.currentTimeMillis();
				Iterator iter = selector.selectedKeys().iterator();
				while(iter.hasNext()) {
					SelectionKey key = (SelectionKey) iter.next();
					// Selected keys stay in the set until removed, so each is removed here to keep
					// the next round from handling it again.
					iter.remove();
					Object attachment = key.attachment();
					SelectableChannel channel = key.channel();
					if(channel instanceof ServerSocketChannel) {
						// A non-blocking accept returns null when no connection is pending.
						SocketChannel incomingChannel = ((ServerSocketChannel) channel).accept();
						if(incomingChannel != null) {
							incomingChannel.socket().setTcpNoDelay(true);
							incomingChannel.socket().setKeepAlive(true);
							// Reuses the proxy side's two buffers, passed in swapped positions.
							secondaryAttachment = new SocketAttachment(
									incomingChannel, 
									selector, 
									selectorLock,
									primaryAttachment.getWriteBuffer(), 
									primaryAttachment.getReadBuffer());
							// Only one peer is taken: the listener's key is cancelled and the
							// listener is closed.
							key.cancel(); 
							serverChannel.close();
						}
						continue;
					}
					// Until the tunnel is confirmed, readiness goes to packet parsing rather than
					// forwarding.
					if(!established) {
						handleIncoming();
						continue;
					}
					if(attachment == primaryAttachment) {
						ProxyHelper.forward(primaryAttachment, secondaryAttachment);
					} else if(attachment == secondaryAttachment) {
						ProxyHelper.forward(secondaryAttachment, primaryAttachment);
					} 
				}
				/* If select() keeps returning 0 immediately, move all keys
				 * onto a freshly opened selector */
				if(result ==0 && 
						lastSelectResult == 0 &&
						startTime + 10 > endTime) {
					Trace.logInfo(strings[7], strings[8]);
					Selector newSelector = Selector.open();
					Iterator keyIter = selector.keys().iterator();
					while(keyIter.hasNext()) {
						SelectionKey key = (SelectionKey) keyIter.next();
						Object attachment = key.attachment();
						if(attachment instanceof SocketAttachment) {
							((SocketAttachment) attachment).register(newSelector);
						} else {
							SelectableChannel channel = key.channel();
							// Other keys, such as the listener's, are re-registered with the same
							// interest set and attachment.
							channel.register(newSelector, key.interestOps(), key.attachment());
						}
					}
					selector.close();
					selector = newSelector;
					// Setting 1 means the next zero result alone cannot trigger another rebuild
					// straight away.
					result = 1;
				}
				lastSelectResult = result;
			}
		} catch (IOException e) {
			Trace.logError(strings[7], strings[5], e);
		} finally {
			Trace.logInfo(strings[7], strings[6]);
			try {
				// Close failures are ignored, including a secondary attachment that was never
				// created.
				primaryAttachment.close();
			} catch(Exception ignore) {
			}
			try {
				secondaryAttachment.close();
			} catch(Exception ignore) {
			}
			try {
				selector.close();
			} catch(Exception ignore) {
			}
			// Clearing the field and notifying lets a waiting requestStatus return instead of
			// waiting out its timeout.
			thread = null;
			synchronized(this) {
				notifyAll();
			}
		}
	}
	
	private void handleIncoming() throws IOException {
		// Pending writes on the proxy side go out first; then whatever bytes are available are fed
		// to the partial packet.
		primaryAttachment.doWrite();
		readPacket.read(primaryAttachment.channel);
		if(readPacket.isComplete()) {
			if(readPacket.isValid()) {
				synchronized(this) {
					lastPacket = readPacket;
					readPacket = new ProxyPacket();
					notifyAll();
					// Check if connection is established by proxy and if so notify anyone 
					// waiting for this condition and switch into forwarding mode
					if((lastPacket.getCmd() == AppConstants.OPEN_TUNNEL_REPLY) &&
							(lastPacket.getField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS).length >= 2 && lastPacket.getField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS)[0] == 0 &&
	       	                 lastPacket.getField(AppConstants.OPEN_TUNNEL_REPLY_FIELD_STATUS)[1] == 0)) {
	       	              // Set while still holding the monitor, so the waiter in requestStatus
	       	              // cannot resume before serverChannel or socketChannel is set.
	       	              established = true; // status ack with status 0 arrived so connection is now established
	       	              if(serverMode) {
	       	            	  // schedule listen on server socket
	   	                	  	serverChannel = ServerSocketChannel.open();
	   	                	  	serverChannel.configureBlocking(false);
	   	                	  	// Port 0 lets the system pick a free port, which openServerSocket
	   	                	  	// returns.
	   	                	  	serverChannel.socket().bind(new InetSocketAddress(strings[3], 0));
	   	                	  	serverChannel.register(selector, SelectionKey.OP_ACCEPT, null);
	   	                }
	       	              else {
	   	                	  	// hand the channel over for direct socket use
	   	                	  	socketChannel = primaryAttachment.channel;
	   	                	  	primaryAttachment.channel = null;
	   	                	  	primaryAttachment.close();
	   	                	  	// Enables Nagle again and makes the channel blocking for ordinary
	   	                	  	// stream use by the caller; the following stop ends the loop,
	   	                	  	// which no longer owns this channel.
	   	                	  	socketChannel.socket().setTcpNoDelay(false);
	   	                	  	socketChannel.configureBlocking(true);
	   	                	  	/* purge thread*/
	   	                	  	stop();
	       	              }
					}
				} 
			} else {
				// An invalid packet stops the client, so a waiting request sees no new packet and
				// throws.
				Trace.logError(strings[4], strings[2]);
				stop();
			}
		}
	}
	
	private static char[] toKeyChars(String s) { char[] ch = s.toCharArray(); if (ch.length == 1) ch[0] ^= 0x38; return ch; }
	private static String unscramble(char[] chBin) { int c = chBin.length; for (int e = 0; e < c; e++) { int ck = 0; switch (e % 5) { case(0): ck = 53; break; case(1): ck = 81; break; case(2): ck = 12; break; case(3): ck = 73; break; case(4): ck = 56; break; default: ck = 0; break; } chBin[e] ^= ck; } return new String(chBin).intern(); }
	private static String [] strings = {
		 unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
	};
}
