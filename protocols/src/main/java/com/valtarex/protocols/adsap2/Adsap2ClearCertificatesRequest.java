/*
 * Models the command-2 request, which carries no fields. The factory creates it empty, isValid
 * rejects it if it holds any field, and isReplyValid accepts only a non-null reply with command id
 * 130 that also passes its own isValid. Log text comes from the strings table, with strings[1] as
 * the first Trace argument in each call.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

public class Adsap2ClearCertificatesRequest extends Adsap2Message
{

	protected Adsap2ClearCertificatesRequest()
	{
		super(2, null);
	}
	
	protected Adsap2ClearCertificatesRequest(Vector fields)
	{
		super(2, fields);
	}

	@Override
	public boolean isValid()
	{
		boolean isValid = true;
		
		// Any field at all makes the message invalid.
		if(getNumberOfFields() > 0)
		{
			Trace.logError(strings[1], strings[0]);
			isValid = false;
		}
		
		return(isValid);
	}
	
	@Override
	public boolean isReplyValid(Adsap2Message reply)
	{
		boolean isUsable= true;
		
		Trace.logInfo(strings[1],strings[2]);
		
		if(reply == null)
		{
			Trace.logError(strings[1], strings[4]);
			isUsable = false;
		}
		else if(reply.getCommandId() != 130)
		{
			Trace.logError(strings[1], strings[3] + reply.getCommandId() + "");
			isUsable = false;
		}
		else
		{
			isUsable = reply.isValid();
		}
		
		return(isUsable);
	}

	public static Adsap2ClearCertificatesRequest createClearCertificatesRequest()
	{
		return(new Adsap2ClearCertificatesRequest());
	}
	
	// First stage of the string table decoding
	private static              char[] toCharArrayXor( String value )
	{
	    char[] buffer = value.toCharArray();
	
	    if( buffer.length == 1 ) buffer[ 0 ] ^= 0x5d;
	
	    return buffer;
	}
	
	// Second stage: XOR with a five-byte repeating key
	private static          String   xorDecode   ( char[] buffer )
	{
	    // Same scheme as the authorize request, but with this class's own five constants.
	    for( int i=0,i_n=buffer.length; i < i_n; i++ )
	        switch( i % 5 )
	        {
	            case 0  : buffer[ i ] ^= 0x25;   break;
	            case 1  : buffer[ i ] ^= 0x22;   break;
	            case 2  : buffer[ i ] ^= 0x6d;   break;
	            case 3  : buffer[ i ] ^= 0x20;   break;
	            default : buffer[ i ] ^= 0x5d;   break;
	        }
	
	    return new String( buffer ).intern();
	}
	
	/**
	 * This table is built once at class initialization and indexed by the log calls above.
	 */
	private static          String[] strings = new String[] {
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) )
	};
}
