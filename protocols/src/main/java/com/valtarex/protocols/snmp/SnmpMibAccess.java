/*
 * Serves SNMP get, get-next and set requests for the AbstractMibAccess layer by passing each
 * variable-binding list to SnmpHelper along with one fixed SnmpPeer.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.net.SocketException;

public class SnmpMibAccess extends AbstractMibAccess
{
    private SnmpPeer peer;

    /**
     * Starts the SNMP service when the class is first loaded; a SocketException is only logged, so
     * the class still loads and instances can be created.
     */
    static
    {
        try
        {
                ThreadSnmpService.startup();
        }
        catch(SocketException e)
        {
            Trace.logError(xorDecodeString(toXorChars("")),
                           xorDecodeString(toXorChars("")), e);
        }
    }

    /**
     * The peer is set once here, and every request this instance makes is sent to it.
     */
    public SnmpMibAccess(SnmpPeer peer)
    {
        this.peer = peer;
    }

    @Override
    protected SnmpResponse get(VarBindList vbl)
    {
        return SnmpHelper.get(vbl, peer);
    }

    @Override
    protected SnmpResponse getNext(VarBindList vbl)
    {
        return SnmpHelper.getNext(vbl, peer);
    }

    @Override
    protected SnmpResponse set(VarBindList vbl)
    {
        return SnmpHelper.set(vbl, peer);
    }
    
  private static char[] toXorChars (String toConv){
      
      char[] d =toConv.toCharArray();
      if(d.length == 1){
          d[0] = (char) (d[0] ^ 94 );
      }
      return d;
  }
  
  /**
   * XORs each character in place with one of five key values chosen by its index modulo 5, then
   * returns the interned string.
   */
  private static String xorDecodeString (char[] toConv){
      for (int i=0, length = toConv.length; i<length; i++){
          toConv[i] = (char) (toConv[i] ^ (i % 5 == 0? 13 : (i % 5 == 1? 107 : (i % 5 == 2? 68 : (i % 5 == 3? 124 :94)))));
      }
      return new String(toConv).intern();
  }
}
