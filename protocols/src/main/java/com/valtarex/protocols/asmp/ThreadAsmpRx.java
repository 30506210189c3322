/*
 * Reads framed ASMP messages from the session's input stream on a ThreadContinuous loop and queues
 * each complete frame as an AsmpRequest for takeResponse. Each performTask call parses one frame:
 * an SOH byte, a fixed-length signature, a 2-byte sequence, a 1-byte command ID, a 4-byte length,
 * the data and a terminator byte. A malformed frame is dropped, and the next call starts again
 * from the current stream position. A read exception reports the loss to the session and, unless
 * the session is in an unfinished SSL backward-compatible setup, clears connected and stops the
 * thread.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.DataInputStream;
import java.util.ResourceBundle;

public class ThreadAsmpRx extends ThreadContinuous
{
   /**
    * Shared with ThreadAsmpTx, which passes it to the same ThreadContinuous constructor.
    */
   public static final long MSGLOOP_SLEEP_TIME = 5;

   private int replyCount = 0;

   /**
    * Hands frames parsed by performTask on this thread to callers of takeResponse.
    */
   private BlockingQueue responseQueue = new BlockingQueue();

   private DataInputStream input = null;

   /**
    * Set by the constructor and cleared only when a read error stops the thread; isConnected
    * reports it.
    */
   private boolean connected = false;
   
   private ThreadAsmpSession session = null;
   
   /**
    * Loaded once in the static block and used only for the connection-lost text sent to the
    * session.
    */
   static ResourceBundle bundle;

   private static String[] strings = new String[] {
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars("")), xorDecode(xorChars(""))};

   static
   {
      bundle = ResourceBundle.getBundle(xorDecode(xorChars("")));
   }

   ThreadAsmpRx(ThreadAsmpSession session, DataInputStream input)
   {
      super(MSGLOOP_SLEEP_TIME);

      Trace.logFine(strings[4], strings[3]);

      // The thread name joins a prefix with the session's target address.
      setName(strings[2] + session.getTargetAddress().toString() + "");

      this.input = input;
      this.session = session;
      this.connected = true;
   }

   /**
    * Takes the next received message from the queue.
    */
   AsmpRequest takeResponse() throws ExceptionNoValue
   {
      AsmpRequest msg = null;
      try
      {
         msg = (AsmpRequest)responseQueue.remove(1000); // wait for one
                                                         // second
      }
      catch (ExceptionInvalidArgument e)
      {
         // An ExceptionInvalidArgument from the queue is logged and turned into ExceptionNoValue.
         // An ExceptionNoValue raised by the queue itself passes to the caller unchanged.
         Trace.logError(strings[27], e.getMessage(), e);
         throw new ExceptionNoValue();
      }

      return msg;
   }

   protected void performTask()
   {
      try
      {
         Trace.logFine(strings[15], strings[25]);

         // A byte other than SOH ends this call after consuming only that byte, so the next call
         // tries the following byte as a frame start.
         int type = input.readByte();
         if (type != Asmp.SOH)
         {
            return;
         }
         
         Trace.logFine(strings[15], strings[22]);

         Trace.logFine(strings[15], strings[13]);

         byte[] idBytes = new byte[Asmp.SIGNATURE_FIELD_LENGTH];
         input.readFully(idBytes, 0, Asmp.SIGNATURE_FIELD_LENGTH);
         String id = new String(idBytes);

         Trace.logFine(strings[15], strings[14] + id);

         // The signature is compared ignoring case. On a mismatch, the frame's remaining bytes
         // stay in the stream and are read by the next call as a new frame start.
         if (!id.equalsIgnoreCase(strings[26]))
         {
            Trace.logError(strings[15], strings[20]);
            return;
         }

         Trace.logFine(strings[15], strings[6]);

         int sequence = input.readUnsignedShort();

         Trace.logFine(strings[15], strings[23] + sequence);

         Trace.logFine(strings[15], strings[21]);

         int commandID = input.readUnsignedByte();

         Trace.logFine(strings[15], strings[11] + commandID);

         Trace.logFine(strings[15], strings[24]);

         // The length is a signed 4-byte value. For example, bytes FF FF FF FF read as -1 and are
         // rejected before the array is allocated, as is anything above Asmp.MAX_SIZE.
         int dataLength = input.readInt();

         Trace.logFine(strings[15], strings[19] + dataLength);

         if (dataLength < 0 || dataLength > Asmp.MAX_SIZE)
         {
            Trace.logError(strings[15], strings[10]);
            return;
         }

         Trace.logFine(strings[15], strings[8]);

         byte[] data = new byte[dataLength];
         // readFully blocks until dataLength bytes arrive, or throws EOFException, which the catch
         // below handles.
         input.readFully(data, 0, dataLength);

         Trace.logFine(strings[15], strings[18]);

         Trace.logFine(strings[15], strings[16]);

         // A terminator other than Asmp.TERMINATOR discards the frame, already fully read, without
         // queuing it.
         int terminator = input.readByte();
         if (terminator != Asmp.TERMINATOR)
         {
            Trace.logError(strings[15], strings[7] + terminator);
            return;
         }

         Trace.logFine(strings[15], strings[5]);

         AsmpRequest resp = new AsmpRequest(data, commandID, sequence);

         // The payload is wrapped in AsnOctetString only to log its string form.
         AsnOctetString os = new AsnOctetString(data);
         Trace.logFine(strings[15], strings[17] + os.getStringValue());

         // Only frames that pass every check above reach the queue.
         responseQueue.add(resp);
      }
      catch (Exception e)
      {
         Trace.logFine(strings[15], strings[9] + e.getMessage());
         
         // Every exception, including EOFException when the stream ends, notifies the session
         // first.
         session.notifyObserverConnectionLost(bundle.getString(strings[12]));
         
         // The thread keeps running only when the session is SSL, backward compatible and not yet
         // set up. In every other case input and connected are cleared and the thread stops.
         if(!session.isSslConnection() || !session.isBackwardCompatible() || session.isSessionSetupComplete())
         {
            input = null;
            connected = false;
            stopThread();
         }
      }
   }

   protected void cleanup()
   {
      try
      {
         // Cleanup only logs, and any exception from the logging is swallowed.
         Trace.logFine(strings[1], strings[0]);
      }
      catch (Exception ex1)
      {
         ;
      }
   }

   public boolean isConnected()
   {
      return connected;
   }

   /**
    * One-character literals get an extra XOR with 109 before the table pass.
    */
   private static char[] xorChars(String strs)
   {
      char[] chars = strs.toCharArray();
      // Single-character strings get an extra XOR
      if (chars.length == 1) {
        chars[0] = (char)(chars[0] ^ (char)109);
      }
      return chars;
   }
   
   /**
    * Each char is XORed in place with modtable[i % 5], and the resulting String is interned.
    */
   private static String xorDecode(char[] chars)
   {
      char[] output = chars;
      char[] modtable = {53, 25, 113, 125, 109};
      for(int i = 0, mlen = output.length; i < mlen; i++)
         output[i] = (char)(output[i]^modtable[i%5]);
      return (new String(output).intern());
   }
}
