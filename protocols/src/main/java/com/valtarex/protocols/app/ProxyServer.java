/*
 * Runs a single-threaded non-blocking TCP proxy on one port, started by the constructor. The run
 * loop accepts sockets, wraps each in a ProxyConnection and dispatches ready keys to their
 * handle(). After each select it closes negotiating connections past the open-tunnel timeout and
 * drops expired sessions. createSession issues random long keys mapped to a host and port, which
 * an open-tunnel request later names. The selector, lock, pending set and maps are shared with
 * ProxyConnection through package-level static accessors. stop() clears the thread field, which
 * ends the loop, and the loop's exit then closes every recorded connection.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ProxyServer implements Runnable
{
	
	public static final long SESSION_TIMEOUT = 1000 * 60 * 60;
	/**
	 * Read from a system property, in milliseconds, defaulting to 5000.
	 */
	public static final long OPEN_TUNNEL_TIMEOUT = Long.parseLong(System.getProperty(decodeString(toCharBuffer("")), Long.toString(5 * 1000)));

	/**
	 * Bounds how long select blocks, so timeout and session checks run at least about every 10
	 * seconds even with no traffic.
	 */
	public static final long SELECT_TIMEOUT = 10 * 1000;
	public static final int INITIAL_BUFFER_SIZE = 2048;
	private int port;
	private Thread thread;
	/**
	 * Long session keys to Session objects; createSession, ProxyConnection and the cleanup loop
	 * all synchronize on this map itself.
	 */
	private HashMap sessions = new HashMap();
	/**
	 * Completed tunnels mapped to their address text; ProxyConnection adds and removes the
	 * entries.
	 */
	private HashMap connectionMap = new HashMap();
	/**
	 * Client connections still negotiating, checked on each loop pass for timeout.
	 */
	private HashSet pendingTunnels = new HashSet();
	/**
	 * Created on first use inside createSession.
	 */
	private SecureRandom random;
	private Selector selector = null;

	// This lock is used to synchronize access to new channel registrations and the select call
	private Object lock = new Object();
	public static final int MAX_BUFFER_SIZE = 1024 * 256;

	public ProxyServer(int port)
	{
		this.port = port;
		thread = new Thread(this, strings[9]);
		thread.start();
	}

	public boolean isRunning()
	{
		// Turns false after stop(), including when run() ends by itself, because its finally block
		// calls stop().
		return thread != null;
	}

	public void stop()
	{
		// Copying first makes a second call do nothing; interrupting wakes a blocked select so the
		// loop sees the cleared field.
		Thread copy = thread;
		thread = null;
		if (copy != null)
			copy.interrupt();
	}

	public Iterator getActiveConnections()
	{
		// The values are descriptive strings, not connection objects.
		return connectionMap.values().iterator();
	}

	public Iterator getSessions()
	{
		return sessions.values().iterator();
	}

	public void run()
	{

		ServerSocketChannel ssc = null;
		Trace.logInfo(strings[6], strings[5]);
		try
		{
			Trace.logInfo(strings[6], strings[2]);
			selector = Selector.open();
			ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);
			ssc.register(selector, SelectionKey.OP_ACCEPT, null);
			ssc.socket().bind(new InetSocketAddress(port));
			Trace.logInfo(strings[6], strings[1]);
			int n, count = 1;
			// Ends once stop() clears or replaces thread, or the error branch below sets it to
			// null.
			while (thread == Thread.currentThread())
			{
				// wait until no other thread holds the lock before entering the select call
				synchronized (lock)
				{

				}
				// The elapsed time detects a select that returned at once without waiting.
				long startTime = System.currentTimeMillis();
				n = selector.select(SELECT_TIMEOUT);
				long endTime = System.currentTimeMillis();

				Iterator i = selector.selectedKeys().iterator();
				while (i.hasNext())
				{
					SelectionKey sk = null;
					Object att = null;
					try
					{
						sk = (SelectionKey) i.next();
						// Removing the key from the selected set is needed, or it would be
						// reported again on the next pass.
						i.remove();
						SelectableChannel channel = sk.channel();
						att = sk.attachment();

						// Handle accept
						if (channel == ssc)
						{
							Trace.logInfo(strings[6], strings[3]);
							// accept can return null when no connection is actually pending, so
							// that case is checked.
							SocketChannel sc = ssc.accept();
							if (sc != null)
							{
								Trace.logInfo(strings[6], strings[4]);
								try
								{
									sc.socket().setTcpNoDelay(true);
									sc.socket().setKeepAlive(true);
									// The constructor registers the channel with the selector and
									// handles it at once, so nothing else needs the reference.
									ProxyConnection pc = new ProxyConnection(this, sc);
								}
								catch (IOException ex)
								{
									// the client went away during accept: drop it, keep serving
									sc.close();
								}
							}
							continue;
						}

						// Handle read/write
						if (att != null)
						{
							ProxyConnection pc = (ProxyConnection) att;
							pc.handle();
							continue;
						}

						// If there was no attachment, cancel the key
						try
						{
							// Keys without an attachment belong to closed connections, since
							// SocketAttachment.close detaches before cancelling.
							sk.cancel();
						}
						catch (Exception e)
						{
						}
						continue;
					}
					catch (Exception ex)
					{
						// Close the connection if this was a client socket, otherwise stop the server
						if (att != null && att instanceof ProxyConnection)
						{
							((ProxyConnection) att).close();
							continue;
						}
						else
						{
							// A failure on a key without a connection attachment, such as the
							// server socket's own, stops the whole server.
							thread = null;
							break;
						}
					}
				}

				// select returned at once with no keys twice in a row: move all keys to a new selector
				if (n == 0 && count == 0 && startTime + 10 > endTime)
				{
					// Example: count starts at 1; a select that returns 0 keys within 10 ms sets
					// count to 0, and a second such return in a row rebuilds here; resetting count
					// to 1 means two more are needed before the next rebuild.
					Trace.logInfo(strings[6], strings[7]);
					Selector newSelector = Selector.open();
					Iterator iter = selector.keys().iterator();
					while (iter.hasNext())
					{
						SelectionKey key = (SelectionKey) iter.next();
						Object att = key.attachment();
						// Attachments re-register themselves, which cancels the old key and
						// recomputes read and write interest from their buffers; the server
						// socket, which has no attachment, keeps its interest ops.
						if (att instanceof SocketAttachment)
						{
							((SocketAttachment) att).register(newSelector);
						}
						else
						{
							SelectableChannel sc = key.channel();
							sc.register(newSelector, key.interestOps(), key.attachment());
					}
					}
					selector.close();
					// Connections created after this pick up the new selector through getSelector.
					selector = newSelector;
					count = 1;
				}
				else
					count = n;

				long curTime = System.currentTimeMillis();

				// for every tunnel found that has not completed its negotiation check if it has timed out if so remove it
				for (Iterator iter = pendingTunnels.iterator(); iter.hasNext();)
				{
					ProxyConnection element = (ProxyConnection) iter.next();
					// checkForTimeOut closes the connection itself; removing through the iterator
					// avoids a concurrent modification error.
					if (element.checkForTimeOut(curTime))
						iter.remove();
				}

				// clean up any old sessions.....
				synchronized (sessions)
				{
					for (Iterator iter = sessions.values().iterator(); iter.hasNext();)
					{
						Session element = (Session) iter.next();
						if (element.isExpired())
						{
							iter.remove();
						}
					}
				}
			}
		}
		catch (IOException ex)
		{
			Trace.logInfo(strings[6], strings[8]);
		}
		finally
		{
			Trace.logInfo(strings[6], strings[0]);
			// Clears thread so isRunning reports false even when the loop ended through an error.
			stop();
			try
			{
				// ssc or selector may be null if opening failed; the resulting exceptions are
				// ignored.
				ssc.close();
			}
			catch (Exception ignore)
			{
			}
			try
			{
				selector.close();
			}
			catch (Exception ignore)
			{
			}
			// Iterates a copy because each close removes its entry from connectionMap; closing a
			// tunnel also closes its client peer.
			for (Iterator iter = new HashSet(connectionMap.keySet()).iterator(); iter.hasNext();)
			{
				ProxyConnection element = (ProxyConnection) iter.next();
				element.close();
			}
		}
	}

	public long createSession(String host, int port)
	{
		synchronized (sessions)
		{
			if (random == null)
			{
				try
				{
					random = SecureRandom.getInstance(strings[11]);
				}
				catch (NoSuchAlgorithmException nsex)
				{
					Trace.logError(strings[12], strings[10], nsex);
					throw new RuntimeException(nsex);
				}
			}
			/*
			  * Generate random key that is unique
			  */
			Long key = new Long(random.nextLong());
			// Redraws until the key is unused, so an existing session is never overwritten.
			while (sessions.containsKey(key))
				key = new Long(random.nextLong());

			Session session = new Session(key, host, port);
			sessions.put(key, session);
			// ProxyConnection looks up this number when an open-tunnel request carries it as a
			// big-endian session id field.
			return key.longValue();
		}
	}

	/**
	 * Package-level accessors give ProxyConnection the server's selector, lock and collections;
	 * callers use the returned objects directly.
	 */
	static Selector getSelector(ProxyServer server)
	{
		return server.selector;
	}

	static Object getLock(ProxyServer server)
	{
		return server.lock;
	}

	static HashSet getPendingTunnels(ProxyServer server)
	{
		return server.pendingTunnels;
	}

	static HashMap getConnectionMap(ProxyServer server)
	{
		return server.connectionMap;
	}

	static HashMap getSessionMap(ProxyServer server)
	{
		return server.sessions;
	}
	
	

	private static char[] toCharBuffer(String base) {
		char[] buf = base.toCharArray();
		if (buf.length == 1)
			buf[0] ^= 90;
		return buf;
	}

	private static String decodeString(char[] buf) {
		for (int i = 0, m = buf.length; i < m; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 46;
				break;
			case 1:
				mask = 84;
				break;
			case 2:
				mask = 83;
				break;
			case 3:
				mask = 120;
				break;
			default:
				mask = 90;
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
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer("")),
	decodeString(toCharBuffer(""))
};
}
