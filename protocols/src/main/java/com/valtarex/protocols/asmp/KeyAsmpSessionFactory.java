package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Creates Asmp sessions to target systems described by an AsmpKey, logging into each
 * session unless it is certificate based.
 */
class KeyAsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory
{
  private static String[] __strings = {
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")) };

  private KeyAsmpSessionFactory()
  {
  }
  
  /**
   * Returns the passed key, which is an encapsulated collection of Asmp session settings.
   */
  public Object makeObject(Object key)
  {
    return key;
  }
  
  /**
   * Creates a new Asmp session to the passed target system and logs into the session
   * (if in non-certificate based mode).  If a log in attempt fails, the session is closed.
   */
  public ThreadAsmpSession createSession(AsmpKey key)
    throws UnknownHostException, IOException
  {
    if(key == null)
    {
      throw new IOException(__strings[10]);
    }
    
    Trace.logInfo(__strings[3], __strings[6] + (key.getAddress()) + "");
    
    ThreadAsmpSession session = null;
    InetAddress address = InetAddress.getByName(key.getAddress());
    
    boolean certificateBased = key.isCertificateBased();
    
    if(certificateBased)
    {
      session = new ThreadAsmpSession(address, true, true, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_TIMEOUT, ThreadAsmpSession.DEFAULT_SESSION_SETUP_TIMEOUT, ThreadAsmpSession.DEFAULT_SSL_CONNECTION_TIMEOUT, key.getPrivateKey(), key.getClientCertificate(), key.getTrustedCertificate(), AsmpConnectionPool.getRetryCount(), AsmpConnectionPool.getRetryDelayMillis(), false);
    }
    else
    {
      session = new ThreadAsmpSession(address, true, ThreadAsmpSession.DEFAULT_SSL_CONNECTION_TIMEOUT, AsmpConnectionPool.getRetryCount(), AsmpConnectionPool.getRetryDelayMillis());
    }
    
    try
    {
      if(!(session.startSession()))
      {
        throw new IOException(__strings[13]);
      }
      
      if(!certificateBased)
      {
        String uid = key.getUsername();
        String pwd = key.getPassword();
        
        int loginVal;
        
        try
        {
          loginVal = session.login(uid, pwd);
        }
        catch(ExceptionRequestFailed e)
        {
          Trace.logInfo(__strings[3], __strings[12]);
          
          throw new IOException(__strings[11]);
        }
        
        Trace.logInfo(__strings[3], __strings[9] + loginVal);
        
        if(loginVal != 0)
        {
          throw new IOException(__strings[8] + loginVal + "");
        }
      }
    }
    catch(IOException e)
    {
      closeSession(session);
      
      throw e;
    }
    
    Trace.logInfo(__strings[3], __strings[7]);
    
    synchronized(AsmpConnectionPool.getSessions())
    {
      AsmpConnectionPool.getSessions().put(session, key);
    }
    
    return session;
  }
  
  /**
   * Removes the passed Asmp session from the pool's session maps, logs the user out of
   * it and closes the session.
   */
  public void destroyObject(Object object, Object session)
  {
    if(session instanceof AsmpKey || session == null)
    {
      return;
    }
    
    ThreadAsmpSession internalSession = (ThreadAsmpSession)session;
    AsmpKey key = (AsmpKey)object;
    
    Trace.logInfo(__strings[3], __strings[4] + key.getAddress() + "");
    
    synchronized(AsmpConnectionPool.getSessions())
    {
      AsmpConnectionPool.getSessions().remove(internalSession);
      AsmpConnectionPool.getMatchedSessions().remove(internalSession);
    }
    
    closeSession(internalSession);
  }
  
  /**
   * Determines whether or not an Asmp session is currently in a usable state.  This is
   * dependant on whether or not the passed Asmp session is currently open as determined
   * by the return value of ThreadAsmpSession.getSessionStatus().  A session that has an
   * entry in the pool's matched session map is reported as not usable.
   */
  public boolean validateObject(Object key, Object session)
  {
    if(session instanceof AsmpKey || session == null)
    {
      return (session != null);
    }
    
    ThreadAsmpSession internalSession = (ThreadAsmpSession)session;
    
    if(internalSession == null || key == null)
    {
      Trace.logInfo(__strings[3], __strings[1]);
      
      return false;
    }
    
    if(internalSession.getSessionStatus() != ThreadAsmpSession.SESSION_OPERATIONAL)
    {
      Trace.logInfo(__strings[3], __strings[2] + internalSession.getTargetAddress().getHostAddress() + "");
      
      this.notifyObservers(internalSession);
      
      return false;
    }
    
    synchronized(AsmpConnectionPool.getSessions())
    {
      Object mapVal = AsmpConnectionPool.getMatchedSessions().get(internalSession);
      
      if(mapVal != null)
      {
        Trace.logInfo(__strings[3], __strings[0] + internalSession.getTargetAddress().getHostAddress() + "");
        
        return false;
      }
      
      return true;
    }
  }
  
  public void activateObject(Object key, Object session)
  {
  }
  
  public void passivateObject(Object key, Object session)
  {
    if(session instanceof AsmpKey || session == null)
    {
      return;
    }
    
    ThreadAsmpSession asmp = (ThreadAsmpSession) session;
    asmp.setUsername(null);
  }
  
  @Override
  public void notifyObservers(Object session)
  {
    this.setChanged();
    super.notifyObservers(session);
  }
  
  /**
   * Logs out of the passed Asmp session and ensures that the session daemon thread is
   * terminated, regardless of whether or not logout() succeeded.
   */
  private static void closeSession(ThreadAsmpSession session)
  {
    if(session != null)
    {
      try
      {
        session.logout();
      }
      catch(ExceptionRequestFailed e)
      {
        Trace.logInfo(__strings[3], __strings[5]);
      }
      finally
      {
        session.stopThread();
      }
    }
  }

  KeyAsmpSessionFactory(PoolAccessTag tag)
  {
    this();
  }

  private static char[] toMaskedChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x71;
    }
    return chars;
  }

  private static String decodeChars(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      chars[i] ^= "\\\u0007.\bq".charAt(i % "\\\u0007.\bq".length());
    }
    return new String(chars).intern();
  }
}
