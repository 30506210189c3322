/*
 * Base handler for ADSAP2 requests. handleRequest rejects a null or invalid message with
 * ExceptionRequestFailed, then branches on the command id. Ids 1 to 4 each go to one protected
 * handler after the message is cast to the matching request class. Any other id gets
 * ExceptionNotSupported. Each default handler returns a reply with status 256, and a subclass can
 * override them. Log text comes from a static table decoded once, and strings[0] is the module tag
 * for every Trace call.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

public abstract class AbstractAdsap2RequestHandler implements InterfaceAdsap2RequestHandler
{
	/**
	 * Module tag passed to every Trace call in this class; it is set only in the static block,
	 * from strings[0].
	 */
	private final static String moduleName;
	private final static String[] strings;
	private final static char[][] sourceMagic;
	static
	{
		// sourceMagic must be built before strings, because each string is decoded from the entry
		// at the same index; five entries give strings[0] to strings[4].
		sourceMagic =  new char[][]{prepareChars(""),
									prepareChars(""),
									prepareChars(""),
									prepareChars(""),
									prepareChars(""),
	};
		strings = new String[] { decodeString(sourceMagic[0]), decodeString(sourceMagic[1]), decodeString(sourceMagic[2]), decodeString(sourceMagic[3]), decodeString(sourceMagic[4]) };
		moduleName = strings[0];
	}
	@Override
	public X509Certificate[] getCertificates(String peerAddress)
	{
		// The default returns null rather than an array; a subclass overrides this to supply
		// certificates for the peer.
		return null;
	}
	
	@Override
	public void serverStopped()
	{
		Trace.logInfo(moduleName, strings[1]);
	}

	@Override
	public Adsap2Message handleRequest(String peerAddress, Adsap2Message requestMessage) throws ExceptionRequestFailed, ExceptionNotSupported
	{
		Adsap2StatusReply tmp_statusReply = null;

		// A null message fails here, before isValid is called on it.
		if (requestMessage == null)
		{
			Trace.logError(moduleName, strings[4]);
			throw new ExceptionRequestFailed();
		}

		// confirm that the request is valid
		if (!requestMessage.isValid())
		{
			Trace.logError(moduleName, strings[2]);
			throw new ExceptionRequestFailed();
		}

		// each reply is returned at once unless the flag is set, which falls through to the next handler
		switch (requestMessage.getCommandId())
		{
			case 1:
				// The cast assumes command id 1 is only carried by an
				// Adsap2SetCertificatesRequest; any other type with this id raises
				// ClassCastException.
				tmp_statusReply = handleSetCertificatesRequest(peerAddress, (Adsap2SetCertificatesRequest)requestMessage );
				if ( !Adsap2Message.singleRecord )
					break;
			case 2:
				tmp_statusReply = handleClearCertificatesRequest(peerAddress, (Adsap2ClearCertificatesRequest)requestMessage );
				if ( !Adsap2Message.singleRecord )
					break;
			case 3:
				tmp_statusReply = handlePreAuthorizeRequest(peerAddress, (Adsap2PreauthorizeRequest)requestMessage);
				if ( !Adsap2Message.singleRecord )
					break;
			case 4:
				tmp_statusReply = handleAuthorizeRequest(peerAddress, (Adsap2AuthorizeRequest)requestMessage);
				if ( !Adsap2Message.singleRecord )
					break;
			// Any id outside 1 to 4 is logged with the id appended and rejected as not supported.
			default:
				Trace.logError(moduleName, strings[3] + requestMessage.getCommandId() + "");
				throw new ExceptionNotSupported();
		}
	
		return tmp_statusReply;
	}

	protected Adsap2StatusReply handleSetCertificatesRequest(String peerAddress, Adsap2SetCertificatesRequest request) throws ExceptionRequestFailed
	{
		return Adsap2StatusReply.createSetCertificatesReply(256);
	}
	
	protected Adsap2StatusReply handleClearCertificatesRequest(String peerAddress, Adsap2ClearCertificatesRequest request) throws ExceptionRequestFailed
	{
		return Adsap2StatusReply.createClearCertificatesReply(256);
	}
	
	protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String peerAddress, Adsap2PreauthorizeRequest request) throws ExceptionRequestFailed
	{
		return Adsap2PreauthorizeReply.createPreauthorizeReply(256);
	}
	
	protected Adsap2AuthorizeReply handleAuthorizeRequest(String peerAddress, Adsap2AuthorizeRequest request) throws ExceptionRequestFailed
	{
		// Uses the one-argument factory, which accepts 256, so this default does not throw and the
		// reply holds only the status field.
		return Adsap2AuthorizeReply.createAuthorizeReply(256);
	}
	
	/**
	 * Copies the string to a char array; only a one-character input has its character XORed with a
	 * fixed key, and other lengths pass through unchanged.
	 */
	private static char[] prepareChars(String input)
	{
		char[] chars = input.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 3;
		}
		return chars;
	}
	
	/**
	 * Each char is XORed with one of five keys chosen by its index mod 5; for example, index 7
	 * gives 7 % 5 = 2 and uses the third key. The output has the input's length and is interned.
	 */
	private static String decodeString(char[] toDecode)
	{
		char[] decoded = new char[toDecode.length];
		int count = 0;
		for (int i = 0, n = toDecode.length; i < n; i++)
		{
			switch (i % 5)
			{
				case 0:
					decoded[count++] = (char) (toDecode[i] ^ 45);
					break;
				case 1:
					decoded[count++] = (char) (toDecode[i] ^ 68);
					break;
				case 2:
					decoded[count++] = (char) (toDecode[i] ^ 79);
					break;
				case 3:
					decoded[count++] = (char) (toDecode[i] ^ 91);
					break;
				case 4:
					decoded[count++] = (char) (toDecode[i] ^ 3);
					break;
			}
		}
		return new String(decoded).intern();
	}
}
