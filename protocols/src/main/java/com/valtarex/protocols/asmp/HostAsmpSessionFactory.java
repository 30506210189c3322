package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Creates Asmp sessions to host systems without logging into them.
 */
class HostAsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory
{
  private static String[] __strings = {
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")),
    decodeChars(toMaskedChars("")) };

  private HostAsmpSessionFactory()
  {
  }
  
  /**
   * Returns the passed key, which is the host name of the target.
   */
  public Object makeObject(Object key)
  {
    return key;
  }
  
  /**
   * Creates and starts a new Asmp session to the passed host, but does not log into
   * the session.  If the session cannot be started, it is closed.
   */
  public ThreadAsmpSession createSession(String target)
    throws UnknownHostException, IOException
  {
    ThreadAsmpSession session = null;
    
    Trace.logInfo(__strings[1], __strings[2] + target + "");
    
    InetAddress address = InetAddress.getByName(target);
    
    session = new ThreadAsmpSession(address, false, ThreadAsmpSession.DEFAULT_SSL_CONNECTION_TIMEOUT, AnonymousAsmpConnectionPool.getRetryCount(), AnonymousAsmpConnectionPool.getRetryDelayMillis());
    
    try
    {
      if(!(session.startSession()))
      {
        throw new IOException(__strings[0]);
      }
    }
    catch(IOException e)
    {
      closeSession(session);
      throw e;
    }
    
    return session;
  }
  
  /**
   * Logs the user out of the passed Asmp session, and closes the session.
   */
  public void destroyObject(Object key, Object object)
  {
    if(object instanceof String || object == null)
    {
      // safe to ignore null/String objects
      return;
    }
    
    ThreadAsmpSession session = (ThreadAsmpSession)object;
    String host = (String)key;
    
    Trace.logInfo(__strings[1], __strings[6] + host + "");
    
    this.closeSession(session);
  }
  
  /**
   * Determines whether or not an Asmp session is currently in a usable state.  This
   * is dependant on whether or not the passed Asmp session is currently open as
   * determined by the return value of ThreadAsmpSession.getSessionStatus().
   */
  public boolean validateObject(Object key, Object object)
  {
    if(object instanceof String || object == null)
    {
      return (object != null);
    }
    
    ThreadAsmpSession session = (ThreadAsmpSession)object;
    
    if(session == null || key == null)
    {
      Trace.logInfo(__strings[1], __strings[5]);
      return false;
    }
    
    if(session.getSessionStatus() != ThreadAsmpSession.SESSION_OPERATIONAL)
    {
      Trace.logInfo(__strings[1], __strings[4] + session.getTargetAddress().getHostAddress() + "");
      
      this.notifyObservers(session);
      
      return false;
    }
    
    return true;
  }
  
  public void activateObject(Object key, Object object)
  {
  }
  
  public void passivateObject(Object key, Object object)
  {
    if(object instanceof String || object == null)
    {
      return;
    }
    
    ThreadAsmpSession session = (ThreadAsmpSession)object;
    session.setUsername(null);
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
        Trace.logInfo(__strings[1], __strings[3]);
      }
      finally
      {
        session.stopThread();
      }
    }
  }

  HostAsmpSessionFactory(FactoryAccessTag tag)
  {
    this();
  }

  private static char[] toMaskedChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x20;
    }
    return chars;
  }

  private static String decodeChars(char[] chars) {
    for (int i = 0, l = chars.length; i < l; ++i) {
      chars[i] ^= "cn^& ".charAt(i % "cn^& ".length());
    }
    return new String(chars).intern();
  }
}
