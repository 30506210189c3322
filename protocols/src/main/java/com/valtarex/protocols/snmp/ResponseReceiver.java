/*
 * Reads SNMP response datagrams from the shared socket one at a time, parses each BER message into
 * a GetResponse and appends it to the responses queue. ResponseMatcher takes entries from that
 * queue with remove. Receiving and parsing run on this one thread, so queue order equals arrival
 * order. A parse or I/O failure in performTask is logged and that datagram is dropped. remove
 * waits at most 1000 ms per call and reports an invalid-argument error from the queue as
 * ExceptionNoValue.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.NoSuchElementException;

/**
 * Receives responses continuously and places the responses in a queue for pickup.
 * Only uses one thread so that responses are delivered in the order they are
 * received.
 */
class ResponseReceiver extends ThreadContinuous
{
   /**
    * Filled only by performTask and drained only through remove; it holds GetResponse objects.
    */
   BlockingQueue responses;
   /**
    * Log texts, each built at class load by toXorChars then decode; index 0 is the trace category
    * for every Trace call here.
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
         decode(toXorChars(""))};

   /**
    * Construct a ResponseReceiver.
    */
   ResponseReceiver()
   {
      super(0);
      responses = new BlockingQueue();
      Trace.logInfo(strings[0], strings[2]);
   }

   /**
    * Waits for a <code>GetResponse</code> to become available.
    * @return the next response.
    */
   public GetResponse remove() throws InterruptedException, ExceptionNoValue
   {
      try
      {
         // The 1000 ms bound lets ResponseMatcher's performTask return when no response is
         // waiting.
         return (GetResponse)responses.remove(1000);
      }
      catch (ExceptionInvalidArgument ex)
      {
         Trace.logError(strings[0], strings[3] + ex.getMessage());
         // ResponseMatcher already treats ExceptionNoValue as nothing available, so after logging,
         // an invalid argument is reported the same way.
         throw new ExceptionNoValue();
      }
   }

   /**
    * Receive a message from the socket.  If the message can be converted to a
    * GetResponse then add it to the queue <code>responses</code>.
    */
   protected void performTask()
   {
      // Read once per datagram; it only cuts the varbind loop short.
      boolean stopRequested = AbstractMibAccess.stopRequested;

      try
      {
         Assert.isNotEventDispatchThread();

         // A fresh 8192-byte buffer for each call; the socket discards any bytes of a longer
         // datagram that do not fit.
         byte[] buf = new byte[8192];

         DatagramPacket packet = new DatagramPacket(buf, buf.length);
         // Blocks until a datagram arrives; closing the socket in ResponseMatcher.cleanup ends the
         // wait with a SocketException, which the IOException catch logs.
         ThreadSnmpService.getSocket().receive(packet);
         Trace.logInfo(strings[0], strings[5]);
         // getData returns the whole backing array, not just the received bytes, so the stream
         // spans 8192 bytes and parsing is bounded by the decoded BER length rather than
         // packet.getLength().
         buf = packet.getData();

         ByteArrayInputStream byteStream = new ByteArrayInputStream(buf);
         DataInputStream input = new DataInputStream(byteStream);

         // 48 is 0x30, the BER SEQUENCE tag that starts an SNMP message; anything else is logged
         // and dropped.
         if (AsnObject.decodeTag(input) != 48)
         {
            Trace.logError(strings[0], strings[9]);
            return;
         }

         int length = AsnObject.decodeLength(input);

         SnmpSequence sequence = new SnmpSequence();

         sequence.decodeValue(input, length);
         // Each position is read with the BER tag it must carry: 2 for INTEGER, 4 for OCTET
         // STRING, 162 (0xA2) for the GetResponse PDU and 48 for the varbind SEQUENCE.
         AsnInteger32 version = (AsnInteger32)sequence.asnobjectAt(0, 2);
         AsnOctetString community = (AsnOctetString)sequence.asnobjectAt(1, 4);
         SnmpSequence pdu = (SnmpSequence)sequence.asnobjectAt(2, 162);
         AsnInteger32 requestId = (AsnInteger32)pdu.asnobjectAt(0, 2);
         AsnInteger32 errorStatus = (AsnInteger32)pdu.asnobjectAt(1, 2);
         AsnInteger32 errorIndex = (AsnInteger32)pdu.asnobjectAt(2, 2);
         SnmpSequence varBindSeq = (SnmpSequence)pdu.asnobjectAt(3, 48);
         VarBindList varBindList = new VarBindList();

         // Each varbind is a SEQUENCE of an OBJECT IDENTIFIER (tag 6) followed by a value, which
         // is read with 0 in place of a fixed tag.
         for (int j = 0; j < varBindSeq.size(); ++j)
         {
            SnmpSequence bindSequence = (SnmpSequence)varBindSeq.
                                                           asnobjectAt(j, 48);
            AsnObjectIdentifier oidName = (AsnObjectIdentifier)bindSequence.asnobjectAt( // oidName
                  0, 6);
            AsnObject asnObject = bindSequence.asnobjectAt(1, 0); // value

            // add the varbind to the varbindlist
            varBindList.addVarBind(new VarBind(oidName, asnObject));
            // On stop, the list keeps the bindings read so far and the response is still queued,
            // so it can hold fewer varbinds than the datagram carried.
            if (stopRequested)
            {
               break;
            }
         }
         // Request id, error status and error index are copied as ints; ResponseMatcher pairs
         // responses with requests by the request id.
         GetResponse response = new GetResponse(varBindList,
               requestId.getIntegerValue(),
               errorStatus.getIntegerValue(),
               errorIndex.getIntegerValue());

         Trace.logInfo(strings[0], strings[8] + response.getRequestId() + strings[6]);
         // Queued last, so a message that fails at any step above never reaches the queue.
         responses.add(response);
      }
      catch (ExceptionSnmpInvalidMessage ex)
      {
         // Each failure type gets its own log text, and the datagram is dropped in every case.
         Trace.logError(strings[0], strings[10] + ex.getMessage());
      }
      catch (NoSuchElementException ex)
      {
         Trace.logError(strings[0], strings[7] + ex.getMessage());
      }
      catch (IOException ex)
      {
         Trace.logError(strings[0], strings[11] + ex.getMessage());
      }
      catch (Exception ex)
      {
         Trace.logError(strings[0], strings[4] + ex.getMessage());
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
         Trace.logInfo(strings[0], strings[1]);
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
    * XORs each character in place with a key chosen by i % 5; for example, index 6 gives 6 % 5 =
    * 1, the key 'l'. The result is interned, so equal texts share one instance.
    */
   private static String decode(char[] chars)
   {
      for (int i = 0, len = chars.length; i < len; ++i)
      {
         char key = 0;
         switch (i % 5)
         {
            case 0: key = ' '; break;
            case 1: key = 'l'; break;
            case 2: key = 'a'; break;
            case 3: key = 'g'; break;
            default: key = '\n'; break;
         }
         chars[i] ^= key;
      }
      return new String(chars).intern();
   }

}
