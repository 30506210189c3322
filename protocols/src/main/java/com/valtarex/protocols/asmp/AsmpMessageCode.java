/*
 * Maps an ASMP connection message code to display text: CONNECTION_REJECT and CONNECTION_REBOOT
 * each select their own entry of strings, and every other code falls back to strings[0].
 */
package com.valtarex.protocols.asmp;

public class AsmpMessageCode
{
   
   public static final int CONNECTION_REJECT = 1;
   public static final int CONNECTION_REBOOT = 2;
   
   private static String[] strings = new String[] {
      xorDecode(xorChars("")), xorDecode(xorChars("")),
      xorDecode(xorChars(""))};
   
   /**
    * Returns strings built once at class load and interned, so the same code always yields the
    * same String instance.
    */
   public static String getErrorStatusMessage(int errorStatus)
   {
      String errorStatusMessage;
      
      switch(errorStatus)
      {
         case CONNECTION_REJECT:
            errorStatusMessage = strings[2];
            break;
         case CONNECTION_REBOOT:
            errorStatusMessage = strings[1];
            break;
         default:
            errorStatusMessage = strings[0];
      }
      return errorStatusMessage;
   }
   
   /**
    * One-character literals get an extra XOR with 17 before the table pass.
    */
   private static char[] xorChars(String strs)
   {
      char[] chars = strs.toCharArray();
      // Single-character strings get an extra XOR
      if (chars.length == 1) {
        chars[0] = (char)(chars[0] ^ (char)17);
      }
      return chars;
   }
   
   /**
    * Each char is XORed with modtable[i % 5] in place, so positions 0 and 5 both use 34.
    */
   private static String xorDecode(char[] chars)
   {
      char[] output = chars;
      char[] modtable = {34, 29, 30, 48, 17};
      for(int i = 0, mlen = output.length; i < mlen; i++)
         output[i] = (char)(output[i]^modtable[i%5]);
      return (new String(output).intern());
   }
}
