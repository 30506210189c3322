package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;

public class HelperSSH2TransportEventAdapter extends SSH2TransportEventAdapter
{
	PublicKey publicKey;//used to remember the public key during kex

    public boolean kexAuthenticateHost( SSH2Transport conn, SSH2Signature s )
    {
    	Trace.logFine(strings[6], strings[4]);
    	try 
    	{
			publicKey = s.getPublicKey();
		} catch (Exception e) 
		{
			Trace.logError(strings[6], strings[3], e);
			return false;
		}
    	if(publicKey instanceof com.mindbright.jca.security.interfaces.RSAPublicKey)
    	{
    		Trace.logFine(strings[2], strings[5]);
    		return true;
    	}
    	Trace.logFine(strings[1], strings[0]);
        return false;
    }
    
    /**
     * Get the public key which was used to help establish the 
     * connection
     */
    public PublicKey getPublicKey()
    {
    	return publicKey;
    }
    
    // First stage of decoding the string table: single-character strings get an extra XOR
    private static char[] encode(String s)
    {
    	char[] chars = s.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0xa;
    	return chars;
    }
    
    // Second stage of decoding the string table: XOR with a repeating five-value key
    private static String decode(char[] chars)
    {
    	for (int i = 0; i < chars.length; i++)
    	{
    		int key;
    		switch (i % 5)
    		{
    			case 0:
    				key = 38;
    				break;
    			case 1:
    				key = 78;
    				break;
    			case 2:
    				key = 93;
    				break;
    			case 3:
    				key = 57;
    				break;
    			default:
    				key = 10;
    				break;
    		}
    		chars[i] = (char) (chars[i] ^ key);
    	}
    	return new String(chars).intern();
    }
    
    private static 
    String[] strings = {
         decode(encode("")),//0
         decode(encode("")),//1
         decode(encode("")),//2
         decode(encode("")),//3
         decode(encode("")),//4
         decode(encode("")),//5
         decode(encode(""))};//6
}
