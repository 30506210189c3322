/*
 * Sends a keep-alive request over an ASMP session each time ThreadContinuous runs performTask,
 * then reads the reply to decide whether the link still answers. The payload is encoded into a
 * byte array and wrapped in an AsmpRequest with the next session sequence number. It is sent
 * through ThreadAsmpSession.accessSendRequest, and the reply is taken from the request's data. A
 * status of 0 or INVALID_REQUEST ends the round quietly. Any other status, a nonzero send code, a
 * null reply, or an I/O or request failure calls notifyObserverConnectionLost on the session.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class AsmpKeepAliveThread extends ThreadContinuous
{
   /**
    * Session that supplies the sequence counter, the send path and the integer property passed to
    * the send, and whose observers are told about a lost connection.
    */
   final ThreadAsmpSession session;
   private static String[] strings = new String[] {
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))};
   AsmpKeepAliveThread(ThreadAsmpSession inSession)
   {
      // 60000L goes to ThreadContinuous in the same constructor slot where the receive and send
      // threads pass MSGLOOP_SLEEP_TIME.
      super(60000L);
      session = inSession;
   }

   protected void performTask()
   {
      boolean debug = ThreadAsmpSession.debugFlag;
      try
      {
         ByteArrayOutputStream ksbytes = new ByteArrayOutputStream();
         DataOutputStream ksdata = new DataOutputStream(ksbytes);

         // The payload is two objects, each an id byte, a 2-byte length and a 2-byte value, then
         // the terminator. Object 1 carries 60 and object 2 carries 120, so the bytes are 01 00 02
         // 00 3C 02 00 02 00 78 followed by FIELD_TERM, eleven in all.
         ksdata.writeByte(1);                                                // Write Header
         ksdata.writeShort(2);                                               // Write Length
         ksdata.writeShort(60);                                              // Write Value
         ksdata.writeByte(2);                                                // Write Section
         ksdata.writeShort(2);                                               // Write Length
         ksdata.writeShort(60*2);                                            // Write Value
         ksdata.writeByte(Asmp.FIELD_TERM);                                  // Write Terminator

         
         byte[] data = ksbytes.toByteArray();

         // Each round takes a fresh sequence number from the session.
         AsmpRequest kreq = new AsmpRequest(
            data,
            Asmp.KEEP_ALIVE_REQUEST,
            ThreadAsmpSession.accessNextSequence(session));
         Trace.logFine(strings[10], strings[8]);
         int respCode = ThreadAsmpSession.accessSendRequest(
            session,
            kreq,
            session.getIntProperty(
               strings[9],
               strings[6]));

         // A nonzero code from the send counts as a lost connection, and no reply is parsed.
         if (respCode != 0)
         {
            Trace.logError(strings[10], strings[4]);
            session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[3]));
            return;
         }

         // The reply is read from kreq after the send; a null there is also reported as a lost
         // connection.
         byte[] resp = kreq.getData();
         if (resp == null)
         {
            Trace.logError(strings[10], strings[5]);
            session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[3]));
            return;
         }

         // Walk the response objects up to the 0xff terminator,
         // taking the status from object 1 and skipping the rest
         ByteArrayInputStream pbytes = new ByteArrayInputStream(resp);
         DataInputStream pdata = new DataInputStream(pbytes);

         // Starts as BAD_REPLY so that a reply which never contains object 1 falls through to the
         // connection-lost path below.
         int ksstatus = AsmpErrorStatus.BAD_REPLY;

         do
         {
            // A reply that ends before the terminator makes readUnsignedByte throw EOFException,
            // an IOException, which the catch below reports as a lost connection.
            int obj = pdata.readUnsignedByte();
            if (obj == Asmp.FIELD_TERM && !debug)
            {
               break;
            }

            // Object 1 is the status: its 2-byte length is discarded and the next 2 bytes become
            // ksstatus. For the reply 01 00 02 00 00 FF the loop reads status 0 and then stops at
            // the terminator.
            if (obj == 1)
            {
               pdata.readUnsignedShort();
               ksstatus = pdata.readUnsignedShort();
               if (!debug)
                  continue;
            }

            // Any other object is consumed through its length prefix and discarded.
            int len = pdata.readUnsignedShort();
            byte[] read_data = new byte[len];
            pdata.readFully(read_data);
            // With debugFlag set, the terminator test and the continue are bypassed, and the loop
            // ends once one length-prefixed object has been read.
            if(debug)
            	break;
         }
         while (true);


         Trace.logFine(strings[10], strings[11] + ksstatus);

         // Status 0 means the agent answered, so the method returns without notifying anyone.
         if (ksstatus == 0)
         {
            Trace.logFine(strings[10], strings[1]);
            if( ! debug )  return;
         }

         // INVALID_REQUEST is accepted the same way as success and also keeps the connection.
         if (ksstatus == AsmpErrorStatus.INVALID_REQUEST)
         {
            Trace.logFine(strings[10], strings[7]);
            if( ! debug )  return;
         }

      // Reached for any status other than 0 and INVALID_REQUEST, including the BAD_REPLY default.
      Trace.logError(strings[10], strings[4]);
      session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[3]));
      }
      catch (IOException ex1)
      {
         Trace.logError(strings[10], strings[2]);
         session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[3]));
      }
      catch (ExceptionRequestFailed rfex)
      {
          // Thrown by accessSendRequest; its message is appended to the logged text.
          Trace.logError(strings[10], strings[0] + rfex.getMessage());
          session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[3]));
      }
   }
   
   /**
    * Turns the literal into a char array. Only a one-character literal is XORed with 63 here,
    * before xorDecode runs.
    */
   private static char[] xorChars(String strs)
   {
      char[] chars = strs.toCharArray();
      // Single-character strings get an extra XOR
      if (chars.length == 1) {
        chars[0] = (char)(chars[0] ^ (char)63);
      }
      return chars;
   }
   
   /**
    * XORs each char in place with the five-entry table, cycling by index modulo 5 (index 7 uses
    * modtable[2], which is 19). It returns the interned String built from the result.
    */
   private static String xorDecode(char[] chars)
   {
      char[] output = chars;
      char[] modtable = {72, 116, 19, 50, 63};
      for(int i = 0, mlen = output.length; i < mlen; i++)
         output[i] = (char)(output[i]^modtable[i%5]);
      return (new String(output).intern());
   }
}
