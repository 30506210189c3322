package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AsmpConnectionPool extends GenericKeyedObjectPool
{
	private static final int maxActive = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(4)));
	private static final int maxIdle = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(1)));
	private static final int maxTotal = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(50)));
	private static final long maxWait = Long.parseLong(System.getProperty(xorDecode(toCharBuffer("")), Long.toString(5000)));
	private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(xorDecode(toCharBuffer("")), Long.toString(5000)));
	private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(xorDecode(toCharBuffer("")), Long.toString(60000)));
	private static final int retryCount = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(0)));
	private static final int retryDelayMillis = Integer.parseInt(System.getProperty(xorDecode(toCharBuffer("")), Integer.toString(500)));

	
    private static KeyAsmpSessionFactory factory = null;
    private static HashMap sessions = new HashMap();
    private static HashMap matchedSessions = new HashMap();
    
    private static String[] messages =
    {
    	xorDecode(toCharBuffer("")),//0
    	xorDecode(toCharBuffer("")),//1	
    	xorDecode(toCharBuffer("")),//2
    	xorDecode(toCharBuffer("")),//3	
    	xorDecode(toCharBuffer("")),//4	
    	xorDecode(toCharBuffer("")),//5	
    	xorDecode(toCharBuffer("")),//6	
    };	
    
    private static AsmpConnectionPool instance = new AsmpConnectionPool();
    
    private AsmpConnectionPool()
    {
        super();
        
        factory = new KeyAsmpSessionFactory(null);
        
        setFactory(factory);
        
        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWait);
        
        Trace.logInfo(messages[6], messages[0]+maxActive);
        Trace.logInfo(messages[6], messages[5]+maxIdle);
        Trace.logInfo(messages[6], messages[2]+maxTotal);
        Trace.logInfo(messages[6], messages[1]+maxWait);
        Trace.logInfo(messages[6], messages[4]+timeBetweenEvictionRunsMillis);
        Trace.logInfo(messages[6], messages[3]+minEvictableIdleTimeMillis);
        
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);
     
    }

    public static AsmpConnectionPool getInstance()
    {
        return instance;
    }

    /**
     * Borrows a pooled entry and turns an AsmpKey into a new session.
     */
	@Override
	public Object borrowObject(Object key) throws UnknownHostException, IOException, Exception
	{
		Object result = super.borrowObject(key);
        if(result instanceof AsmpKey) 
        {
        	try
        	{
              result = factory.createSession(((AsmpKey)result));
        	}
        	catch(UnknownHostException uhe)
        	{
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

	public static void addObserver(Observer o)
	{
	   factory.addObserver(o);
	}

	public static void deleteObserver(Observer o)
	{
	   factory.deleteObserver(o);
	}
	
	/**
	 * Copies the sessions whose key has the given address into matchedSessions.
	 */
	public static void clearByAddress(String address)
	{
		 final boolean debug = ThreadAsmpSession.debugFlag;
		synchronized(sessions)
		{
			Iterator i = sessions.entrySet().iterator();
			while(i.hasNext())
			{
				Map.Entry me = (Map.Entry)i.next();
				ThreadAsmpSession key = (ThreadAsmpSession)me.getKey();
				AsmpKey val = (AsmpKey)me.getValue();
				if(val.getAddress().equals(address))
				 matchedSessions.put(key, val);
				if(debug) break;
			}
		 
		}
	}

	
	static int getRetryCount()
	{
		return retryCount;
	}

	static int getRetryDelayMillis()
	{
		return retryDelayMillis;
	}

	/**
	 * @returns: HashMap sessions.
	 */
	static HashMap getSessions() {
		return sessions;
	}
	/**
	 * @returns: HashMap matchedSessions.
	 */
	static HashMap getMatchedSessions() {
		return matchedSessions;
	}

//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
//%%%%%%     private helper functions
//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

	  private static char[] toCharBuffer(final String str)
	  {            
    	  final char[] keycode = str.toCharArray();
    	  if (keycode.length == 1)
    	  {
    		  keycode[0] ^= '\u0002';  
    	  }
    	  return keycode;
	  }
	  private static String xorDecode(final char[] encpair)
	  {             
	      for (int i = 0, n = encpair.length; i < n; ++i)
	      {            
	      	final char c = encpair[i];          
	      	final int xc;
	      	switch (i%5)
	      	{
	      		//XOR codes: 41 [)] 71 [G] 62 [>] 39 ['] 2 
	      	    case 0: xc=')';break; case 1: xc='G';break; case 2: xc='>';break; case 3: xc='\'';break;
	      	    default: xc='\u0002'; }               
	      		   
	      	encpair[i] = (char)(c ^ xc);
	      	
	      }         
	      return new String(encpair).intern();  
	  }
}
