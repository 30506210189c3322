package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Matches GetRequest PDUs with GetResponses.
 *
 */
class ResponseMatcher extends ThreadContinuous
{
   BlockingQueue pendingRequests;
   RequestSender requestSender;
   ResponseReceiver responseReceiver;
   private static String[] strings = new String[] {
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars("")),
         decode(toXorChars(""))};

   /**
    * Construct a response matcher for SNMP requests.  Responses are delivered asynchronously.
    */
   private ResponseMatcher() throws SocketException
   {
      super(0);

      ThreadSnmpService.setSocket(new DatagramSocket());
      pendingRequests = new BlockingQueue();
      requestSender = new RequestSender();
      requestSender.setPriority(Thread.MIN_PRIORITY);
      requestSender.setDaemon(true);
      requestSender.setName(strings[6]);
      requestSender.start();
      responseReceiver = new ResponseReceiver();
      responseReceiver.setPriority(Thread.MIN_PRIORITY);
      responseReceiver.setDaemon(true);
      responseReceiver.setName(strings[8]);
      responseReceiver.start();
      setPriority(Thread.MIN_PRIORITY);
      setDaemon(true);
      setName(strings[5]);
      start();
      Trace.logInfo(strings[0], strings[7]);
   }

   /**
    * Fetch Responses from <code>responseReceiver</code> and deliver them.
    */
   protected void performTask()
   {
      try
      {
         Assert.isNotEventDispatchThread();

         GetResponse response = responseReceiver.remove();
         Trace.logInfo(strings[0], strings[9] + response.getRequestId() + strings[10]);
         deliverResponse(response);
      }
      catch (ExceptionNoValue ex)
      {
         // nothing to do
      }
      catch (InterruptedException ex)
      {
         Trace.logError(strings[0], strings[11]);
      }
   }

   /**
    * Add the response to the associated request and signal the method waiting
    * for the response.
    */
   private void deliverResponse(GetResponse response)
   {
      boolean stopRequested = AbstractMibAccess.stopRequested;

      synchronized (pendingRequests)
      {
         for (int i = 0; i < pendingRequests.size(); ++i)
         {
            SnmpRequest request = (SnmpRequest)pendingRequests.elementAt(i);

            if (request.getRequestId() == response.getRequestId())
            {
               synchronized (request)
               {
                  request.setResponse(response);
                  request.notify();
               }
               break;
            }
            if (stopRequested)
            {
               break;
            }
         }
      }
   }

   /**
    * Adds a <code>SnmpRequest</code> to the this class's list of
    * <code>pendingRequests</code> and blocks until the <code>SnmpRequest</code>
    * has received a response or has timed out.
    */
   public boolean request(SnmpRequest request)
   {
      Assert.isNotEventDispatchThread();

      pendingRequests.add(request);

      int retries = 0;

      do
      {
         if (retries > 0)
         {
            Trace.logInfo(strings[0], strings[12] + request.getRequestId() + strings[21] + retries);
         }
         requestSender.addRequest(request);
         try
         {
            synchronized (request)
            {
               Trace.logInfo(strings[0], strings[15] + request.getRequestId());
               request.wait(request.getTimeout());
               if (request.isResponseAvailable())
               {
                  pendingRequests.removeElement(request);
                  Trace.logInfo(strings[0], strings[12] + request.getRequestId() +
                                            strings[14] +
                                            request.getErrorStatus() + strings[17] +
                                            request.getErrorIndex());
                  return true;
               }
               Trace.logInfo(strings[0], strings[12] + request.getRequestId() + strings[20]);
               // fall through - may need to retry
            }
         }
         catch (InterruptedException ex)
         {
            Trace.logError(strings[0], strings[16]);
            // fall through - may need to retry
         }
         catch (IllegalArgumentException ex)
         {
            Trace.logError(strings[0], strings[13]);
            // fall through - may need to retry            
         }
         catch (IllegalMonitorStateException ex)
         {
            Trace.logError(strings[0], strings[18]);
            // fall through - may need to retry
         }
      }
      while (retries++ < request.getRetries());

      pendingRequests.removeElement(request);
      Trace.logError(strings[0], strings[12] + request.getRequestId() + strings[19]);
      request.setErrorStatus(SnmpErrorStatus.TIMEOUT);
      return false;
   }

   /**
    * Finish work with the SNMP socket.
    * The SNMP request and receive threads, which use the SNMP socket,
    * are given some time to finish their work then the SNMP socket is
    * closed.
    */
   protected void cleanup()
   {
      try
      {
         Assert.isNotEventDispatchThread();

         // to close the socket correctly:
         // 1 shutdown the request sender so nothing is sending on the socket
         // 2 close the socket
         // 3 shutdown the response receiver
         Trace.logInfo(strings[0], strings[2]);
         Trace.logInfo(strings[0], strings[4]);
         requestSender.stopThreadAndWait(8000);
         Trace.logInfo(strings[0], strings[1]);
         ThreadSnmpService.getSocket().close();
         Trace.logInfo(strings[0], strings[3]);
         responseReceiver.stopThreadAndWait(1000);
      }
      catch (Exception ex)
      {
         // don't care
      }
   }

   /**
    * Package-level entry to the private constructor.
    */
   ResponseMatcher(AccessTag tag) throws SocketException
   {
      this();
   }

   private static char[] toXorChars(String s)
   {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= 'f';
      }
      return chars;
   }

   private static String decode(char[] chars)
   {
      for (int i = 0, len = chars.length; i < len; ++i)
      {
         char key = 0;
         switch (i % 5)
         {
            case 0: key = '~'; break;
            case 1: key = 'V'; break;
            case 2: key = 'b'; break;
            case 3: key = 'j'; break;
            default: key = 'f'; break;
         }
         chars[i] ^= key;
      }
      return new String(chars).intern();
   }

}
