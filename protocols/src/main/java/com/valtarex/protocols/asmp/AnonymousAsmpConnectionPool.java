/*
 * Keeps one process-wide keyed pool of Asmp sessions, with limits read from system properties. A
 * borrow goes through commons-pool first. When the pool yields a String instead of a session, the
 * shared HostAsmpSessionFactory opens a session from that string. If that fails, null is returned
 * under the same key before the exception is rethrown. Observer registration goes through the same
 * factory, and the retry settings are exposed for other classes in the package.
 */
package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * AnonymousAsmpConnectionPool creates an Asmp session using a simple String key.
 */
public class AnonymousAsmpConnectionPool extends GenericKeyedObjectPool
{
	/**
	 * Each setting is read once at class load from a system property whose name comes from
	 * xorDecode, falling back to the literal default. A non-numeric property value makes parsing
	 * throw, which fails class initialization.
	 */
	private static final int maxActive = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(4)));
	private static final int maxIdle = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(1)));
	/**
	 * In commons-pool a negative total, as in the default -1, leaves the total across all keys
	 * unbounded.
	 */
	private static final int maxTotal = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(-1)));
	/**
	 * Milliseconds a borrow blocks on an exhausted key, because the constructor selects
	 * WHEN_EXHAUSTED_BLOCK; after 100 ms by default the pool gives up with an exception.
	 */
	private static final long maxWait = Long.parseLong(System.getProperty(xorDecode(toCharBuffer("")), Long.toString(100)));
	private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(xorDecode(toCharBuffer("")), Long.toString(10000)));
	private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(xorDecode(toCharBuffer("")), Long.toString(600000)));
	private static final int retryCount = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(0)));
	private static final int retryDelayMillis = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(500)));
	
    /**
     * This line must stay above instance: static initializers run in textual order, so the
     * constructor assigns factory after this null initializer. Swapping them would reset factory
     * to null.
     */
    private static HostAsmpSessionFactory factory = null;
    private static AnonymousAsmpConnectionPool instance = new AnonymousAsmpConnectionPool();

    private AnonymousAsmpConnectionPool()
    {
        super();
        
        factory = new HostAsmpSessionFactory(null);
        setFactory(factory);
        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWait);
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
    }

    public static AnonymousAsmpConnectionPool getInstance()
    {
        return instance;
    }

	/**
	 * @see org.apache.commons.pool.impl.GenericKeyedObjectPool#borrowObject(java.lang.Object)
	 */
	@Override
	public Object borrowObject(Object key) throws UnknownHostException, IOException, Exception
	{
		// Only a String result is turned into a session; any other result is returned unchanged.
		Object result = super.borrowObject(key);
        if(result instanceof String) 
        {
        	try
        	{
              result = factory.createSession(((String)result));
        	}
        	catch(UnknownHostException uhe)
        	{
        		// Returning null under the same key pairs the failed borrow with a return before
        		// the exception propagates. UnknownHostException must be caught before
        		// IOException, its superclass, or the code does not compile.
        		returnObject(key, null);
        		throw uhe;
        	}
        	catch(IOException uhe)
        	{
        		returnObject(key, null);
        		throw uhe;
        	}
        	catch(RuntimeException uhe)
        	{
        		returnObject(key, null);
        		throw uhe;
        	}
        	catch(Error uhe)
        	{
        		returnObject(key, null);
        		throw uhe;
        	}

        }
		return result;
	}

	/**
	 * The factory is set when instance is built during class initialization, so this call works as
	 * soon as the class is loaded.
	 */
	public static void addObserver(Observer o)
	{
	   factory.addObserver(o);
	}

	public static void deleteObserver(Observer o)
	{
	   factory.deleteObserver(o);
	}


	/**
	 * Defaults to 0 and 500 ms when the properties are absent; nothing in this class reads either
	 * value.
	 */
	static int getRetryCount()
	{
		return retryCount;
	}

	static int getRetryDelayMillis()
	{
		return retryDelayMillis;
	}
//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
//%%%%%%     private helper functions
//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	private static char[] toCharBuffer(final String str)
	{            
  	  // A one-character input is XORed with '{' here and again with 'P' in xorDecode, because
  	  // index 0 maps to 'P'. Longer inputs pass through unchanged.
  	  final char[] keycode = str.toCharArray();
  	  if (keycode.length == 1)
  	  {
  		  keycode[0] ^= '{';  
  	  }
  	  return keycode;
	}
	private static String xorDecode(final char[] encpair)
	{             
	    // Each character is XORed with the key character for its index mod 5, so index 7 (7%5=2)
	    // uses 'n'. The array is overwritten in place.
	    for (int i = 0, n = encpair.length; i < n; ++i)
	    {            
	    	final char c = encpair[i];          
	    	final int xc;
	    	switch (i%5)
	    	{
	    		//XOR codes: 80 [P] 60 [<] 110 [n] 110 [n] 123 [{] 
	    	    case 0: xc='P';break; case 1: xc='<';break; case 2: xc='n';break; case 3: xc='n';break;
	    	    default: xc='{'; }               
	    		   
	    	encpair[i] = (char)(c ^ xc);
	    	
	    }         
	    return new String(encpair).intern();  
	}
}
