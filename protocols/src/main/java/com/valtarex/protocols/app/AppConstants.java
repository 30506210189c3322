package com.valtarex.protocols.app;

/**
 * This class contains constants for the Proxy Protocol 
 */
public class AppConstants 
{
    /**
     * the default TCP port used by the App Protocol
     */
    public static final int  APP_PORT           = 1078;
    
    // constants for the Packet Header
    /**
     * a ASCII value for signalling the start of a command
     */
    public static final int  SOH                = 1;
    
    /**
     * the length of the IAS Header
     */
    public static final int  HEADER_LEN         = 10;
    
    /**
     * the offset of the SOH field
     */
    public static final int  SOH_OFFSET         = 0;
    
    /**
     * the protocol signature
     */
    public static final String SIGNATURE;

    static
    {
      SIGNATURE            =
         decodeString(toScrambledChars("")); // NOI18N
    }

    /**
     * the offset of the signature field
     */
    public static final int  SIGNATURE_OFFSET   = 1;
    
    /**
     * the offset of the command field
     */
    public static final int  CMD_OFFSET         = 5;
    
    /**
     * the offset of the length field
     */
    public static final int  RECORD_LEN_OFFSET  = 6;
    
    /**
     * a ASCII value for signalling the end of an IAS header
     */
    public static final int  TRAILER            = 13;
    
    /**
     * the IAS header trailer length
     */
    public static final int  TRAILER_LEN        = 1;
    
    /**
     * a ASCII value for signalling the end of a field
     */
    public static final int  FIELD_TERM         = 0xff;
    
    /**
     * the IAS field terminator length
     */
    public static final int  FIELD_TERM_LEN     = 1;
    
    /**
     * the combination of the header and payload are limited
     * by IAS to 65535 bytes
     */
    public static final int  MAX_SIZE           = 0xffff;
    
    // length of header fields
    public static final int SOH_FIELD_LENGTH        = 1;
    public static final int SIGNATURE_FIELD_LENGTH  = 4;
    public static final int COMMAND_ID_FIELD_LENGTH = 1;
    public static final int RECORD_LENGTH_FIELD_LENGTH = 4;
    public static final int TERMINATOR_FIELD_LENGTH = 1;
    
    // constants for the OpenTunnel Request and Reply
    /**
     * the OpenTunnel Request command ID
     */
    public static final int  OPEN_TUNNEL_REQUEST                    = 0x01;
    
    /**
     * the OpenTunnel Reply command ID
     */
    public static final int  OPEN_TUNNEL_REPLY                      = 0x81;
    
    /**
     * the OpenTunnel Request Session ID field
     */
    public static final int  OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID   = 0x01;
    
    /**
     * the OpenTunnel Reply Status field
     */
    public static final int  OPEN_TUNNEL_REPLY_FIELD_STATUS         = 0x01;

    /**
     * pads/scrambles the string based on the first character
     */
    private static char[] toScrambledChars(String str) {
      final char[] result = str.toCharArray();
      if (result.length == 1) {
         result[0] ^= 0x43;
      }
      return result;
    }

    /**
     * cleans/unscrambles the word
     */
    private static String decodeString(char[] word) {
      final int len = word.length;
      for (int i = 0; i < len; i++) {
         final char c = word[i];
         final int mod = i % 5;
         final int mask;
         switch (mod) {
            case 4:
               mask = 0x43; break;
            case 3:
               mask = 0x39; break;
            case 2:
               mask = 0x5a; break;
            case 1:
               mask = 0x06; break;
            case 0:
               mask = 0x12; break;
            default:
               mask = 0;
         }
         word[i] = (char)(c ^ mask);
      }
      return new String(word).intern();
   }
}
