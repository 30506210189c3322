/*
 * Sends queued SNMP requests over the shared UDP socket. Callers add an SnmpRequest with
 * addRequest. Each performTask call takes the oldest queued request, waiting up to 1000 ms, then
 * BER-encodes it and sends it to port 161 at the request's address. Because one thread does all
 * the sending, datagrams leave in queue order. The socket comes from ThreadSnmpService, and
 * ResponseMatcher sets it before it starts this thread and stops this thread before closing the
 * socket.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Delivers GetRequests asynchronously so that they are sent in the order
 * in which they are received.
 *
 */
class RequestSender extends ThreadContinuous
{
   /**
    * FIFO shared between addRequest callers and the sending thread; ResponseMatcher.request adds
    * the same request object again for each retry, so it appears here once per attempt.
    */
   BlockingQueue requests;
   /**
    * Log texts, each built at class load by toXorChars then decode; index 0 is the trace category
    * passed to every Trace call in this class.
    */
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
         decode(toXorChars(""))};

   /**
    * Construct a RequestSender.
    */
   RequestSender()
   {
      super(0);
      requests = new BlockingQueue();
      Trace.logInfo(strings[0], strings[3]);
   }

   /**
    * Adds a <code>SnmpRequest</code> to the queue <code>requests</code>.
    */
   public synchronized void addRequest(SnmpRequest request)
   {
      Trace.logInfo(strings[0], strings[1] + request.getRequestId() + strings[2]);
      // Synchronized so concurrent callers append one at a time; the order set here is the order
      // in which packets go out.
      requests.add(request);
   }

   /**
    * Fetch the next <code>SnmpRequest</code> from <code>requests</code> and send it.
    */
   protected void performTask()
   {
      // Sampled once per call, so a stop raised during this call is only seen by the varbind loop
      // on a later call.
      boolean stopRequested = AbstractMibAccess.stopRequested;
      
      try
      {
         Assert.isNotEventDispatchThread();

         // Bounded wait of 1000 ms, so a call on an empty queue ends through the ExceptionNoValue
         // catch below instead of blocking indefinitely.
         SnmpRequest request = (SnmpRequest)requests.remove(1000);
         Trace.logInfo(strings[0], strings[11] + request.getRequestId() + strings[6]);

         // build the request
         SnmpSequence message = new SnmpSequence();
         // SNMPv1 layout: an outer SEQUENCE of version 0, the community string, then the PDU whose
         // tag is the request type.
         message.add(new AsnInteger32(0)); // version
         message.add(new AsnOctetString( // community
               request.getCommunity()));
         SnmpSequence pdu = new SnmpSequence(request.getRequestType());

         pdu.add(new AsnInteger32(request.getRequestId())); // request id
         // A request always sends error status and error index as 0.
         pdu.add(new AsnInteger32(0)); // error status
         pdu.add(new AsnInteger32(0)); // error index
         message.add(pdu);
         SnmpSequence varBindSequence = new SnmpSequence();

         pdu.add(varBindSequence);
         VarBindList varBinds = request.getVarBindList();

         for (int i = 0; i < varBinds.size(); ++i)
         {
            // varBindSequence is a sequence of varbinds
            SnmpSequence varBindPair = new SnmpSequence();
               varBindSequence.add(varBindPair); // varBind
            VarBind varBind = varBinds.varbindAt(i);

            varBindPair.add(varBind.getOidName()); // variable id
            varBindPair.add(varBind.getAsnObject());
            // Checked after each varbind is added; on stop the dequeued request is dropped unsent,
            // so its waiter in ResponseMatcher.request gets no response and runs into its timeout.
            if (stopRequested)
            {
               return;
            }
         }

         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(byteStream);

         // Tag, then length of the value field, then the value itself; the length must equal
         // getSizeOfValueField so the receiver can find where the message ends.
         message.encodeTag(output);
         SnmpSequence.encodeLength(output, message.getSizeOfValueField());
         message.encodeValue(output);
         byte[] buf = byteStream.toByteArray();
         // 161 is the standard SNMP agent port; the whole encoding goes out as one datagram.
         DatagramPacket packet = new DatagramPacket(buf, buf.length, request.getAddress(), 161);

         Trace.logInfo(strings[0], strings[5] + request.getRequestId());
         // A send failure lands in the IOException catch and is only logged; the request is not
         // queued again here.
         ThreadSnmpService.getSocket().send(packet);
      }
      catch (ExceptionNoValue ex)
      {
         // nothing to do
      }
      catch (IOException ex)
      {
         Trace.logError(strings[0], strings[4] + ex.getMessage());
      }
      catch (ExceptionSnmpInvalidMessage ex)
      {
         Trace.logError(strings[0], strings[9] + ex.getMessage());
      }
      catch (ExceptionInvalidIndex ex)
      {
         Trace.logError(strings[0], strings[8] + ex.getMessage());
      }
      catch (ExceptionInvalidArgument ex)
      {
         Trace.logError(strings[0], strings[10] + ex.getMessage());
      }
      catch (Exception ex)
      {
         Trace.logError(strings[0], strings[7] + ex.getMessage());
      }
   }

   /**
    * Only writes a trace message.
    */
   protected void cleanup()
   {
      // Any failure while logging at shutdown is swallowed, so cleanup never throws.
      try
      {
         Trace.logInfo(strings[0], strings[12]);
      }
      catch (Exception ex)
      {
         // don't care
      }
   }

   /**
    * A one-character input has that character XORed with '\n' before decode; empty and longer
    * inputs pass through unchanged.
    */
   private static char[] toXorChars(String s)
   {
      char[] chars = s.toCharArray();
      if (chars.length == 1)
      {
         chars[0] ^= '\n';
      }
      return chars;
   }

   /**
    * XORs each character in place with a key chosen by i % 5, so the keys repeat every five
    * positions; for example, index 7 uses case 2, the key '0'. The result is interned, so equal
    * texts share one String instance.
    */
   private static String decode(char[] chars)
   {
      for (int i = 0, len = chars.length; i < len; ++i)
      {
         char key = 0;
         switch (i % 5)
         {
            case 0: key = '\u0012'; break;
            case 1: key = '/'; break;
            case 2: key = '0'; break;
            case 3: key = 'C'; break;
            default: key = '\n'; break;
         }
         chars[i] ^= key;
      }
      return new String(chars).intern();
   }

}
