package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

public class AsmpSnmpHelper
{
   private static String[] strings = new String[]
   {
      xorDecode(xorChars("")), 
      xorDecode(xorChars(""))
   };

   private AsmpSnmpHelper()
   {
   }

   //--------------------------------------------------------------------------

   /**
    * Get an SNMP variable binding list, using the provided session.
    * 
    * @param vbl
    *           the variable bindings
    * @param session
    *           the session
    * 
    * @return the response for the get
    */

   public static AsmpSnmpResponse get(
      VarBindList vbl,
      ThreadAsmpSession session)
   {
      return sendRequest(vbl, session, 160);
   }

   //--------------------------------------------------------------------------

   /**
    * Get the value for the object that is identified by the provided oid,
    * with the given session.
    * 
    * @param vb
    *           the object identifier
    * @param session
    *           the session
    * 
    * @return the response for the get
    */

   public static AsmpSnmpResponse get(
      VarBind vb,
      ThreadAsmpSession session)
   {
      VarBindList vbl = new VarBindList();
      vbl.addVarBind(vb);
      return get(vbl, session);
   }

   //--------------------------------------------------------------------------

   /**
    * Get the value for the object that follows in lexicographical order the
    * identifying object, using the given session.
    * 
    * @param vbl
    *           the object identifier list
    * @param session
    *           the session
    * 
    * @return the response for the getnext
    */

   public static AsmpSnmpResponse getNext(
      VarBindList vbl,
      ThreadAsmpSession session)
   {
      return sendRequest(vbl, session, 161);
   }

   //-------------------------------------------------------------------------

   public static AsmpSnmpResponse getNext(
      VarBind vb,
      ThreadAsmpSession session)
   {
      VarBindList vbl = new VarBindList();
      vbl.addVarBind(vb);
      return getNext(vbl, session);
   }

   //--------------------------------------------------------------------------

   /**
    * Set an SNMP variable binding list, using the provided session.
    * 
    * @param vbl
    *           the variable bindings
    * @param session
    *           the session
    * 
    * @return the response for the set
    */

   public static AsmpSnmpResponse set(
      VarBindList vbl,
      ThreadAsmpSession session)
   {
      return sendRequest(vbl, session, 163);
   }

   //-------------------------------------------------------------------------

   public static AsmpSnmpResponse set(
      VarBind vb,
      ThreadAsmpSession session)
   {
      VarBindList vbl = new VarBindList();

      vbl.addVarBind(vb);

      return sendRequest(vbl, session, 163);
   }

   //-------------------------------------------------------------------------

   private static AsmpSnmpResponse sendRequest(
      VarBindList varBindList,
      ThreadAsmpSession session,
      int requestType)
   {
      SnmpRequest snmpReq = null;
      VarBindList respList = null;
      try
      {
         snmpReq = new SnmpRequest(varBindList, null, null, requestType, 0, 0);
         int status = session.snmpRequest(snmpReq);
         if (snmpReq.isResponseAvailable())
         {
            respList = snmpReq.getVarBindList();
         }
         return new AsmpSnmpResponse(respList, status, snmpReq.getErrorIndex());
      }
      catch (ExceptionRequestFailed e)
      {
         Trace.logError(strings[0], strings[1], e);
         return new AsmpSnmpResponse(null, AsmpErrorStatus.REQUEST_TIMEOUT, snmpReq.getErrorIndex());
      }
   }  
   
   private static char[] xorChars(String strs)
   {
      char[] chars = strs.toCharArray();
      // Single-character strings get an extra XOR
      if (chars.length == 1) {
        chars[0] = (char)(chars[0] ^ (char)50);
      }
      return chars;
   }
   
   private static String xorDecode(char[] chars)
   {
      char[] output = chars;
      char[] modtable = {119, 45, 27, 24, 50};
      for(int i = 0, mlen = output.length; i < mlen; i++)
         output[i] = (char)(output[i]^modtable[i%5]);
      return (new String(output).intern());
   }

}
