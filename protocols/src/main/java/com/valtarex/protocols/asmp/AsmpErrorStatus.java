package com.valtarex.protocols.asmp;

public class AsmpErrorStatus 
{
	public static final int NOERROR = 0;
	public static final int TOOBIG = 1;
	public static final int NOSUCHNAME = 2;
	public static final int BADVALUE = 3;
	public static final int READONLY = 4;
	public static final int GENERR = 5;
	public static final int NOACCESS = 6;

	public static final int INVALID_REQUEST = 256;
	public static final int APPLIANCE_ERROR = 257;
	public static final int OUT_OF_MEMORY = 258;
	public static final int UNKNOWN_USER_PASSWORD = 259;
	public static final int MAX_SESSIONS_ACTIVE = 260;
	public static final int NO_USER_LOGGED_IN = 261;
	public static final int FILE_ALREADY_OPEN_FOR_WRITE = 262;
	public static final int FILE_NOT_OPEN_FOR_WRITE = 263;
	public static final int FILE_ALREADY_OPEN_FOR_READ = 264;
	public static final int FILE_NOT_OPEN_FOR_READ = 265;
	public static final int FILE_NOT_OPEN = 266;
	public static final int FILE_NOT_FOUND = 267;
	public static final int LOCKED_USER = 268;
	public static final int USER_ACCESS_DENIED = 269;
	public static final int AUTH_SERVER_ERROR = 270;
	public static final int BAD_CA_CERT = 271;

	public static final int REQUEST_TIMEOUT = 4096;
	public static final int BAD_REPLY = 4097;
	
	private static String[] messages = 
	{
	   xorDecode(toCharBuffer("")),//0
	   xorDecode(toCharBuffer("")),//1	
	   xorDecode(toCharBuffer("")),//2
	   xorDecode(toCharBuffer("")),//3
	   xorDecode(toCharBuffer("")),//4
	   xorDecode(toCharBuffer("")),//5
	   xorDecode(toCharBuffer("")),//6
	   xorDecode(toCharBuffer("")),//7
	   xorDecode(toCharBuffer("")),//8
	   xorDecode(toCharBuffer("")),//9
	   xorDecode(toCharBuffer("")),//10
	   xorDecode(toCharBuffer("")),//11
	   xorDecode(toCharBuffer("")),//12
	   xorDecode(toCharBuffer("")),//13
	   xorDecode(toCharBuffer("")),//14
	   xorDecode(toCharBuffer("")),//15
	   xorDecode(toCharBuffer("")),//16
	   xorDecode(toCharBuffer("")),//17
	   xorDecode(toCharBuffer("")),//18
	   xorDecode(toCharBuffer("")),//19
	   xorDecode(toCharBuffer("")),//20
	   xorDecode(toCharBuffer("")),//21
	   xorDecode(toCharBuffer("")),//22
	   xorDecode(toCharBuffer("")),//23
	   xorDecode(toCharBuffer("")),//24
	   xorDecode(toCharBuffer("")),//25
	};
	
	/**
	 * Returns the message text for the given error status code.
	 */
	public static String getErrorStatusMessage(int errorStatus)
	{
		String retVal = null;
		
		switch (errorStatus)
		{
			case NOERROR:
				retVal = messages[22]; break;
			case TOOBIG:
				retVal = messages[24]; break;
			case NOSUCHNAME:
				retVal = messages[4]; break;
			case BADVALUE:
				retVal = messages[19]; break;
			case READONLY:
				retVal = messages[21]; break;
			case GENERR:
				retVal = messages[6]; break;
			case NOACCESS:
				retVal = messages[7]; break;				
			case INVALID_REQUEST:
				retVal = messages[1]; break;
			case REQUEST_TIMEOUT:
				retVal = messages[3]; break;
			case APPLIANCE_ERROR:
				retVal = messages[23]; break;
			case MAX_SESSIONS_ACTIVE:
				retVal = messages[0]; break;
			case NO_USER_LOGGED_IN:
				retVal = messages[5]; break;
			case FILE_ALREADY_OPEN_FOR_WRITE:
				retVal = messages[9]; break;
			case FILE_ALREADY_OPEN_FOR_READ:
				retVal = messages[17]; break;
			case FILE_NOT_OPEN_FOR_READ:
				retVal = messages[2]; break;
			case BAD_REPLY:
				retVal = messages[15]; break;
			case BAD_CA_CERT:
				retVal = messages[16]; break;
			case FILE_NOT_FOUND:
				retVal = messages[18]; break;
			case USER_ACCESS_DENIED:
					retVal = messages[14]; break;
			case LOCKED_USER:
							retVal = messages[11]; break;	
			case FILE_NOT_OPEN_FOR_WRITE:
			   	 retVal = messages[20]; break;
			case FILE_NOT_OPEN:
			     retVal = messages[10]; break;
			case OUT_OF_MEMORY:
				 retVal = messages[12]; break;	
			case AUTH_SERVER_ERROR:
				 retVal = messages[8]; break;		 	
			case UNKNOWN_USER_PASSWORD:
				 retVal = messages[25]; break;	 
			default: retVal = messages[13];
		}
		
		return retVal;
	}    
	
//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
//%%%%%%     private helper functions
//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    private static char[] toCharBuffer(final String str)
    {            
  	  final char[] keycode = str.toCharArray();
  	  if (keycode.length == 1)
  	  {
  		  keycode[0] ^= '\u0004';  
  	  }
  	  return keycode;
    }
    private static String xorDecode(final char[] encpair)
    {   
        for (int i = 0, n = encpair.length; i < n; ++i)
        {           
        	final char c = encpair[i];
        	final int xc;
        	switch (i%5)
        	{
        		//XOR codes: 20 73 [I] 39 ['] 18 4 
        	    case 0: xc='\u0014';break; case 1: xc='I';break; case 2: xc='\'';break; case 3: xc='\u0012';break;
        	    default: xc='\u0004'; }            
        		   
        	encpair[i] = (char)(c ^ xc);
        	
        }         
      return new String(encpair).intern();
    }
}
