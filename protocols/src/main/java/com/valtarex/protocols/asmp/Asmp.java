/*
 * Holds the wire constants of the Asmp protocol: port, frame byte values and field widths, command
 * codes with their reply codes, and field identifiers per command. It also holds a version string
 * computed at class load by the local XOR helpers. Every member is public static final, and the
 * class holds no other state.
 */
package com.valtarex.protocols.asmp;

public class Asmp {

	public static final int ASMP_PORT = 3211;
	/**
	 * Computed when the class initializes, so it is not a compile-time constant and callers read
	 * it at run time. The int constants, by contrast, are inlined into callers, which must be
	 * recompiled if one changes.
	 */
	public static final String ASMP_VERSION = xorDecode(toCharBuffer(""));

	/**
	 * SOH and TERMINATOR are the ASCII start-of-heading (1) and carriage-return (13) byte values.
	 */
	public static final int SOH = 1;
	public static final int TERMINATOR = 13;
	/**
	 * 255 is the largest unsigned byte value; BROADCAST below also equals 255, so a bare 255 alone
	 * does not tell the two apart.
	 */
	public static final int FIELD_TERM = 255;  // field terminator
	
	/**
	 * 262144 is 2^18, that is 256 KiB.
	 */
	public static final int MAX_SIZE = 262144;
	/**
	 * 65535 is the largest unsigned value that fits in the two bytes of SEQUENCE_FIELD_LENGTH.
	 */
	public static final int MAX_SEQUENCE = 65535;
	
	/**
	 * The six widths add up to 1+4+2+1+4+1 = 13 bytes besides the data.
	 */
	public static final int SOH_FIELD_LENGTH = 1;
	public static final int SIGNATURE_FIELD_LENGTH = 4;
	public static final int SEQUENCE_FIELD_LENGTH = 2;
	public static final int COMMAND_ID_FIELD_LENGTH = 1;
	public static final int DATA_LENGTH_FIELD_LENGTH = 4;
	public static final int TERMINATOR_FIELD_LENGTH = 1;
	
	///////////////////////////////////////////////////////////////
	// COMMANDS
	///////////////////////////////////////////////////////////////
	public static final int LOGIN_REQUEST = 1;
	/**
	 * Every reply code below is its request code plus 128, which sets the top bit of the byte: 1
	 * becomes 129, 16 becomes 144, 38 becomes 166 and 49 becomes 177.
	 */
	public static final int LOGIN_REPLY = 129;
	/**
	 * Field identifiers restart at 1 for each request and reply, so 1 means username in a login
	 * request but status in the login reply.
	 */
	public static final int LOGIN_REQUEST_FIELD_USERNAME = 1;
	public static final int LOGIN_REQUEST_FIELD_PASSWORD = 2;
	public static final int LOGIN_REPLY_FIELD_STATUS = 1;

	public static final int LOGOUT_REQUEST = 2;
	public static final int LOGOUT_REPLY = 130;
	public static final int LOGOUT_REPLY_FIELD_STATUS = 1;
	
	// SNMP
	public static final int SNMP_GET_REQUEST = 16;
	/**
	 * Command codes are grouped: SNMP at 16-18, file read and write plus keep-alive at 32-38,
	 * session and version at 48-49.
	 */
	public static final int SNMP_GET_REPLY = 144;
	public static final int SNMP_GETNEXT_REQUEST = 17;
	public static final int SNMP_GETNEXT_REPLY = 145;
	public static final int SNMP_SET_REQUEST = 18;
	public static final int SNMP_SET_REPLY = 146;

	/**
	 * Request and reply number their fields separately, so the varbind is field 1 in a request but
	 * field 3 in a reply.
	 */
	public static final int SNMP_REQUEST_FIELD_VARBIND = 1;
	public static final int SNMP_REQUEST_FIELD_USERNAME = 2;

	public static final int SNMP_REPLY_FIELD_ERROR_STATUS = 1;
	public static final int SNMP_REPLY_FIELD_ERROR_INDEX = 2;
	public static final int SNMP_REPLY_FIELD_VARBIND = 3;
	
	// 
	// READ - WRITE
	//
	public static final int OPEN_WRITE_REQUEST = 32;
	public static final int OPEN_WRITE_REPLY = 160;
	public static final int OPEN_WRITE_REQUEST_FIELD_FILENAME = 1;
	public static final int OPEN_WRITE_REQUEST_FIELD_FILE_SIZE = 2;
	public static final int OPEN_WRITE_REQUEST_FIELD_FILE_TYPE = 3;
	public static final int OPEN_WRITE_REPLY_FIELD_STATUS = 1;

	public static final int WRITE_REQUEST = 33;
	public static final int WRITE_REPLY = 161;
	public static final int WRITE_REQUEST_FIELD_BLOCK_NUMBER = 1;
	public static final int WRITE_REQUEST_FIELD_BLOCK_DATA = 2;
	public static final int WRITE_REPLY_FIELD_STATUS = 1;
	public static final int WRITE_REPLY_FIELD_BLOCK_NUMBER = 2;

	public static final int CLOSE_WRITE_REQUEST = 34;
	public static final int CLOSE_WRITE_REPLY = 162;
	public static final int CLOSE_WRITE_REPLY_FIELD_STATUS = 1;

	public static final int OPEN_READ_REQUEST = 35;
	public static final int OPEN_READ_REPLY = 163;
	public static final int OPEN_READ_REQUEST_FIELD_FILENAME = 1;
	public static final int OPEN_READ_REPLY_FIELD_STATUS = 1;
	public static final int OPEN_READ_REPLY_FIELD_FILE_SIZE = 2;
	
	public static final int READ_REQUEST = 36;
	public static final int READ_REPLY = 164;
	public static final int READ_REQUEST_FIELD_BLOCK_NUMBER = 1;
	public static final int READ_REPLY_FIELD_STATUS = 1;
	public static final int READ_REPLY_FIELD_BLOCK_NUMBER = 2;
	public static final int READ_REPLY_FIELD_BLOCK_DATA = 3;
	
	public static final int CLOSE_READ_REQUEST = 37;
	public static final int CLOSE_READ_REPLY = 165;
	public static final int CLOSE_READ_REPLY_FIELD_STATUS = 1;
	
	public static final int KEEP_ALIVE_REQUEST = 38;
	public static final int KEEP_ALIVE_REPLY = 166;
	/**
	 * Keep-alive request fields 1 and 2 carry interval and timeout; the reply has only a status
	 * field.
	 */
	public static final int KEEP_ALIVE_REQUEST_FIELD_INTERVAL = 1;
	public static final int KEEP_ALIVE_REQUEST_FIELD_TIMEOUT = 2;
	public static final int KEEP_ALIVE_REPLY_FIELD_STATUS = 1;
	
	// SESSION
	public static final int SESSION_SETUP_REQUEST = 48;
	public static final int SESSION_SETUP_REPLY = 176;
	public static final int SESSION_SETUP_REQUEST_FIELD_CONN_TYPE = 1;
	public static final int SESSION_SETUP_REPLY_FIELD_STATUS = 1;
	/**
	 * The connection types reuse 1 and 2, the same numbers as LOGIN_REQUEST and LOGOUT_REQUEST, so
	 * what such a value means depends on where it is read.
	 */
	public static final int SESSION_SETUP_SSL_CONNECTION = 1;
	public static final int SESSION_SETUP_TCP_CONNECTION = 2;
	
	// GENERAL INFO
	public static final int VERSION_REQUEST = 49;
	public static final int VERSION_REPLY = 177;
	public static final int VERSION_REQUEST_FIELD_CLIENT_VERSION = 1;
	public static final int VERSION_REPLY_FIELD_STATUS = 1;
	public static final int VERSION_REPLY_FIELD_MA_VERSION = 2;
	
	// BROADCAST
	public static final int BROADCAST = 255;
	public static final int BROADCAST_FIELD_TYPE = 1;
	public static final int BROADCAST_FIELD_MESSAGE = 2;
	public static final int BROADCAST_FIELD_MESSAGE_CODE = 3;
	public static final int BROADCAST_TYPE_CONN_TERMINATED = 1;
	
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	//%%%%%%     private helper functions
	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static char[] toCharBuffer(final String str)
	{            
  	  final char[] keycode = str.toCharArray();
  	  if (keycode.length == 1)
  	  {
  		  // A one-character input is XORed here with code 25, then xorDecode XORs index 0 again
  		  // with code 45, so such an input is changed twice.
  		  keycode[0] ^= '\u0019';  
  	  }
  	  return keycode;
	}
	private static String xorDecode(final char[] encpair)
	{             
	    // The key code depends on the index mod 5, so index 6 (6%5=1) uses the second code, 125.
	    // The input array is overwritten in place.
	    for (int i = 0, n = encpair.length; i < n; ++i)
	    {            
	    	final char c = encpair[i];          
	    	final int xc;
	    	switch (i%5)
	    	{
	    		//XOR codes: 45 125 16 10 25
	    	    case 0: xc='-';break; case 1: xc='}';break; case 2: xc='\u0010';break; case 3: xc='\n';break;
	    	    default: xc='\u0019'; }               
	    		   
	    	encpair[i] = (char)(c ^ xc);
	    	
	    }         
	    // Interning makes equal decoded strings share one instance.
	    return new String(encpair).intern();  
	}

}
