package com.valtarex.protocols.aidp;

/**
 * This class contains constants for the AIDPSUP
 * 
 */
public class Aidp 
{
   /**
    *  the default UDP port used by the AIDP Protocol */
   public static     final int         AIDP_PORT                          = 3211;

   /**
    *  the default IP multicast group used for broadcasting and requests
    *  made in the Local Connection Scope */
   public static     final String      AIDP_MULTICAST_GROUP_LL;

   static     {
       AIDP_MULTICAST_GROUP_LL  =                decodeString(toScrambledChars(""));
   }

   /**
    *  the default IP multicast group used for broadcasting and requests
    *  made in the On Link Connection Scope */
   public static     final String      AIDP_MULTICAST_GROUP_OL            = decodeString(toScrambledChars("")); 

   /**
    *  the default IP multicast group used for broadcasting and requests
    *  made in the Global Connection Scope */
   public static     final String      AIDP_MULTICAST_GROUP_GL            = decodeString(toScrambledChars("")); 


   /**
    * the maximum amount of time in milliseconds allowed to wait for a UDP AIDP reply 
    */
   public static     final int         READ_TIMEOUT                       = 10000;


   // constants for the Packet Header
   
   /**
    *  a ASCII value for signalling the start of a command */
   public static     final int         SOH                                = 1;
   
   /**
    *  a ASCII value for signalling the end of a command */
   public static     final int         TERMINATOR                         = 13;
   
   /**
    *  a ASCII value for signalling the end of a field */
   public static     final int         FIELD_TERM                         = 255;
   
   /**
    *  the combination of the header and payload lengths
    *  is limited by AIDP to 8KB, the header length is included in this limit */
   public static     final int         MAX_SIZE                           = 8192;
   
   /**
    *  the maximum number that can be represented by the two-byte AIDP Packet Sequence field*/
   public static     final int         MAX_SEQUENCE                       = 0xFFFF;

   /**
    *  the SOH field length */
   public static     final int         SOH_FIELD_LENGTH                   = 1;
   
   /**
    *  the signature field length */
   public static     final int         SIGNATURE_FIELD_LENGTH             = 4;
   
   /**
    *  the sequence field length */
   public static     final int         SEQUENCE_FIELD_LENGTH              = 2;
   
   /**
    *  the command field length */
   public static     final int         COMMAND_ID_FIELD_LENGTH            = 1;
   
   /**
    *  the data length field length */
   public static     final int         DATA_LENGTH_FIELD_LENGTH           = 4;
   
   /**
    *  the terminator field length */
   public static     final int         TERMINATOR_FIELD_LENGTH            = 1;

   // constants for AIDP Discover Requests and Replies

   /**
    *  the Discover Request command ID */
   public static     final int         DISCOVER_REQUEST                   = 1;
   
   /**
    *  the Discover Request  Protocol field*/
   public static     final int         DISCOVER_REQUEST_FIELD_PROTOCOL    = 1;
   
   /**
    *  the Discover Request Network Prefix field*/
   public static     final int         DISCOVER_REQUEST_FIELD_NETWORK_PREFIX =2;
   
   /**
    *  the Discover Request Network Prefix Len field*/
   public static     final int      DISCOVER_REQUEST_FIELD_NETWORK_PREFIX_LENGTH =3;
   
   /**
    *  the Discover Reply command ID */
   public static     final int         DISCOVER_REPLY                     = 0x81;
   
   /**
    *  the Discover Reply Model field*/
   public static     final int         DISCOVER_REPLY_FIELD_MODEL         = 1;
   
   /**
    *  the Discover Reply MAC Address field*/
   public static     final int         DISCOVER_REPLY_FIELD_MAC_ADDRESS   = 2;
   
   /**
    *  the Discover Reply IP Address field*/
   public static     final int         DISCOVER_REPLY_FIELD_IP_ADDRESS    = 3;
   
   /**
    *  the Discover Reply Subnet Mask field*/
   public static     final int         DISCOVER_REPLY_FIELD_SUBNET_MASK   = 4;
   
   /**
    *  the Discover Reply Gateway field*/
   public static     final int         DISCOVER_REPLY_FIELD_GATEWAY       = 5;
   
   /**
    *  the Discover Reply Hostname field*/
   public static     final int         DISCOVER_REPLY_FIELD_HOSTNAME      = 6;
   
   /**
    *  the Discover Reply Supported Modes field*/
   public static     final int         DISCOVER_REPLY_FIELD_SUPPORTED_MODES = 7;

   // constants for AIDP Test IP Requests and Reply
   
   /**
    *  the Test IP Request command ID */
   public static     final int         TEST_IP_REQUEST                    = 2;

   /**
    *  the Test IP Reply command ID*/
   public static     final int         TEST_IP_REPLY                      = 0x82;

   /**
    *  the Test IP Request MAC Address field */
   public static     final int         TEST_IP_REQUEST_FIELD_MAC_ADDRESS  = 1;
   
   /**
    *  the Test IP Request IP Address field */
   public static     final int         TEST_IP_REQUEST_FIELD_IP_ADDRESS   = 2;
   
   /**
    *  the Test IP Request Subnet Mask field */
   public static     final int         TEST_IP_REQUEST_FIELD_SUBNET_MASK  = 3;
   
   /**
    *  the Test IP Request Gateway field */
   public static     final int         TEST_IP_REQUEST_FIELD_GATEWAY      = 4;
   
   /**
    *  the Test IP Request Assign Modes field */
   public static     final int         TEST_IP_REQUEST_FIELD_ASSIGN_MODES = 5;
   
   /**
    *  the Test IP Reply Status field */
   public static     final int         TEST_IP_REPLY_FIELD_STATUS         = 1;

   // constants for AIDP Set IP Requests and Reply
   
   /**
    *  the Set IP Request command ID */
   public static     final int         SET_IP_REQUEST                     = 3;
   
   /**
    *  the Set IP Reply command ID */
   public static     final int         SET_IP_REPLY                       = 0x83;
   
   /**
    *  the Set IP Request MAC Address field */
   public static     final int         SET_IP_REQUEST_FIELD_MAC_ADDRESS   = 1;
   
   /**
    *  the Set IP Request IP Address field */
   public static     final int         SET_IP_REQUEST_FIELD_IP_ADDRESS    = 2;
   
   /**
    *  the Set IP Request Subnet Mask field */
   public static     final int         SET_IP_REQUEST_FIELD_SUBNET_MASK   = 3;
   
   /**
    *  the Set IP Request Gateway field */
   public static     final int         SET_IP_REQUEST_FIELD_GATEWAY       = 4;
   
   /**
    *  the Set IP Request Assign Modes field */
   public static     final int         SET_IP_REQUEST_FIELD_ASSIGN_MODES  = 5;
   
   /**
    *  the Set IP Reply Status field */
   public static     final int         SET_IP_REPLY_FIELD_STATUS          = 1;
   
   /**
    *  the Set IP Reply IP Address field */
   public static     final int         SET_IP_REPLY_FIELD_IPADDRESS       = 2;
   
   /**
    *  the Set IP Reply Hostname field */
   public static     final int         SET_IP_REPLY_FIELD_HOSTNAME        = 2;

   // constants for AIDP SNMP Query Requests and Reply
   
   /**
    *  the SNMP Get Request command ID */
   public static     final int         SNMP_GET_REQUEST                   = 16;
   
   /**
    *  the SNMP Get Reply command ID */
   public static     final int         SNMP_GET_REPLY                     = 0x90;
   
   /**
    *  the SNMP GetNext Request command ID */
   public static     final int         SNMP_GETNEXT_REQUEST               = 17;
   
   /**
    *  the SNMP GetNext Reply command ID */
   public static     final int         SNMP_GETNEXT_REPLY                 = 0x91;
   
   /**
    *  the SNMP Request VarBind field */
   public static     final int         SNMP_REQUEST_FIELD_VARBIND         = 1;
   
   /**
    *  the SNMP Reply Error Status field */
   public static     final int         SNMP_REPLY_FIELD_ERROR_STATUS      = 1;
   
   /**
    *  the SNMP Reply Error Index field */
   public static     final int         SNMP_REPLY_FIELD_ERROR_INDEX       = 2;
   
   /**
    *  the SNMP Reply VarBind field */
   public static     final int         SNMP_REPLY_FIELD_VARBIND           = 3;

   // Helpers
   
   /**
    *  pads/scrambles the string based on the first character */
   private static char[] toScrambledChars(String str) {
      final char[] result = str.toCharArray();
      if (result.length == 1) {
         result[0] ^= 0x3f;
      }
      return result;
   }

   /**
    *  cleans/unscrambles the word */
   private static String decodeString(char[] word) {
      final int len = word.length;
      for (int i = 0; i < len; i++) {
         final char c = word[i];
         final int mod = i % 5;
         final int mask;
         switch (mod) {
            case 4:
               mask = 0x3f; break;
            case 3:
               mask = 0x4d; break;
            case 2:
               mask = 0x3d; break;
            case 1:
               mask = 0x33; break;
            case 0:
               mask = 0x01; break;
            default:
               mask = 0;
         }
         word[i] = (char)(c ^ mask);
      }
      return new String(word).intern();
   }
}
