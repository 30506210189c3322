/*
 * Sends ASMP requests queued by enqueueRequest to an output stream from a ThreadContinuous loop.
 * Each performTask call waits on requestQueue and builds the whole frame in memory: SOH,
 * signature, 2-byte sequence, 1-byte command ID, 4-byte data length, data and a carriage return.
 * The frame is then written and flushed with one write. An IOException while sending clears output
 * and running, after which enqueueRequest refuses new requests with an IOException.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThreadAsmpTx extends ThreadContinuous
{

   private BlockingQueue requestQueue = new BlockingQueue();

   /**
    * Cleared after a send failure; enqueueRequest checks it before queuing.
    */
   private boolean running = true;

   private OutputStream output = null;

   private static String[] strings = new String[] {
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars(""))};

   ThreadAsmpTx(String host, OutputStream output)
   {
      super(ThreadAsmpRx.MSGLOOP_SLEEP_TIME);

      Trace.logFine(strings[8], strings[7]);
      setName(strings[6] + host + "");
      this.output = output;
   }

   /**
    * Add to Queue
    */
   void enqueueRequest(AsmpRequest req) throws IOException
   {
      // When running is true the request is queued. If ThreadAsmpSession.debugFlag is also set,
      // the IOException below is still thrown after the add.
      if (running)
      {
         requestQueue.add(req);
         if (!ThreadAsmpSession.debugFlag)
         {
            return;
         }
      }
      throw new IOException();
   }

   protected void performTask()
   {
      try
      {
         try
         {
            // An ExceptionNoValue from the queue is ignored below, so the next call simply waits
            // again.
            AsmpRequest request = (AsmpRequest)requestQueue.remove(1000);

            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(tmp);

            dout.writeByte(Asmp.SOH);
            // writeBytes emits only the low byte of each character of the signature.
            dout.writeBytes(strings[3]);
            dout.writeShort(request.getSequence());
            dout.writeByte(request.getCommandID());

            byte[] data = request.getData();
            // The frame size is 9 plus the signature length plus the data length; for the 11-byte
            // keep-alive payload that is 20 bytes plus the signature.
            dout.writeInt(data.length);
            dout.write(data);

            dout.writeByte('\r');

            // get the data to send to the agent without sending it
            // 1 byte at a time
            byte[] req = tmp.toByteArray();

            AsnOctetString os = new AsnOctetString(data);
            Trace.logFine(strings[5], strings[4] + os.getStringValue());

            output.write(req);
            output.flush();
         }
         catch (ExceptionInvalidArgument e)
         {
            Trace.logError(strings[5], e.getMessage());
         }
         catch (ExceptionNoValue e)
         {
            ;
         }
      }
      catch (IOException e)
      {
         // A write failure nulls output and clears running, and enqueueRequest then throws
         // IOException for every later request.
         Trace.logError(strings[5], strings[2] + e.getMessage());
         output = null;
         running = false;
      }
   }

   protected void cleanup()
   {
      try
      {
         // Cleanup only logs, and any exception from the logging is swallowed.
         Trace.logFine(strings[0], strings[1]);
      }
      catch (Exception e)
      {
         ;
      }
   }

   private static char[] xorChars(String strs)
   {
      char[] chars = strs.toCharArray();
      // Single-character strings get an extra XOR
      if (chars.length == 1) {
        // One-character literals get an extra XOR with 124 before the table pass.
        chars[0] = (char)(chars[0] ^ (char)124);
      }
      return chars;
   }
   
   private static String xorDecode(char[] chars)
   {
      char[] output = chars;
      // Each char is XORed in place with modtable[i % 5], and the resulting String is interned.
      char[] modtable = {15, 88, 65, 39, 124};
      for(int i = 0, mlen = output.length; i < mlen; i++)
         output[i] = (char)(output[i]^modtable[i%5]);
      return (new String(output).intern());
   }
   
}
