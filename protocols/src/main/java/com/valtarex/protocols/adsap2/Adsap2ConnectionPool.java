package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Provides a keyed pool of ADSAP2 client sessions. The Adsap2ConnectionPool is a singleton.
 */
public class Adsap2ConnectionPool extends GenericKeyedObjectPool {

  // default pool parameters.
  private static final int maxActive =
      Integer.parseInt(System.getProperty(decode(toChars("")), Integer.toString(4)));
  private static final int maxIdle =
      Integer.parseInt(System.getProperty(decode(toChars("")), Integer.toString(1)));
  private static final int maxTotal =
      Integer.parseInt(System.getProperty(decode(toChars("")), Integer.toString(-1)));
  private static final long maxWaitMillis =
      Long.parseLong(System.getProperty(decode(toChars("")), Long.toString(100)));
  private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(
      decode(toChars("")), Long.toString(10000)));
  private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(
      decode(toChars("")), Long.toString(600000)));
  private static final int minIdle =
      Integer.parseInt(System.getProperty(decode(toChars("")), Integer.toString(0)));
  private static final int maxKeys =
      Integer.parseInt(System.getProperty(decode(toChars("")), Integer.toString(500)));

  private static Adsap2ClientFactory sessionFactory = null;
  private static HashMap keysByClient = new HashMap();
  private static HashMap removedKeys = new HashMap();

  private static Adsap2ConnectionPool instance = new Adsap2ConnectionPool();

  private Adsap2ConnectionPool() {
    super();

    sessionFactory = new Adsap2ClientFactory(null);
    setFactory(sessionFactory);
    setMaxActive(maxActive);
    setMaxIdle(maxIdle);
    setMaxTotal(maxTotal);
    setMaxWait(maxWaitMillis);
    setTestOnBorrow(true);
    setTestOnReturn(true);
    setTestWhileIdle(true);
    setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
    setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
    setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
  }

  /**
   * Gets a handle to the singleton instance of the Adsap2ConnectionPool.
   *
   * @return the pool instance.
   */
  public static Adsap2ConnectionPool getInstance() {
    return instance;
  }

  /**
   * Borrows a session for the key; if the pool hands out an Adsap2Key, a new session is created
   * for it.
   * 
   * @param key the Adsap2Client session pool key.
   * @return the Adsap2 Client session.
   */
  @Override
  public Object borrowObject(Object key) throws UnknownHostException, IOException,
      ExceptionRequestFailed, Exception {
    Object o = super.borrowObject(key);

    // create new session (if needed)
    if (o instanceof Adsap2Key) {
      try {
        o = sessionFactory.createSession((Adsap2Key) o);
      } catch (Exception exc) {
        returnObject(key, null);
        throw exc;
      } catch (Error error) {
        returnObject(key, null);
        throw error;
      }
    }

    return o;
  }

  /**
   * Adds this observer to the list of observers to be notified by the pool of pool changes.
   * 
   * @param o the observer to add.
   */
  public static void addObserver(Observer o) {
    sessionFactory.addObserver(o);
  }

  /**
   * Removes this observer from the list of observers to be notified by the pool of pool changes.
   * 
   * @param o the observer to remove.
   */
  public static void deleteObserver(Observer o) {
    sessionFactory.deleteObserver(o);
  }

  /**
   * Marks every client whose key has the specified address as removed.
   * 
   * @param address the server address.
   */
  public static void clearByAddress(String address) {
    boolean singleRecord = Adsap2Message.singleRecord;
    Iterator it = null;

    synchronized (keysByClient) {
      for (it = keysByClient.entrySet().iterator(); it.hasNext();) {
        Map.Entry clientPair = (Map.Entry) it.next();
        Adsap2Client client = (Adsap2Client) clientPair.getKey();
        Adsap2Key key = (Adsap2Key) clientPair.getValue();

        if (key.getAddress().equals(address)) {
          removedKeys.put(client, key);

          if (singleRecord) {
            break;
          }
        }
      }
    }
  }

  /**
   * @return the keysByClient
   */
  static HashMap getKeysByClient() {
    return keysByClient;
  }

  /**
   * @return the removedKeys
   */
  static HashMap getRemovedKeys() {
    return removedKeys;
  }

  private static char[] toChars(String str) {
    char[] result = str.toCharArray();
    if (result.length == 1) {
      result[0] = (char) (result[0] ^ 0x3C);
    }
    return result;
  }

  private static String decode(char[] encoded) {
    for (int i = 0; i < encoded.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 0x0B;
          break;
        case 1:
          key = 0x78;
          break;
        case 2:
          key = 0x2D;
          break;
        case 3:
          key = 0x64;
          break;
        default:
          key = 0x3C;
          break;
      }
      encoded[i] = (char) (encoded[i] ^ key);
    }
    return new String(encoded).intern();
  }
}
