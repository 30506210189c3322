/*
 * Builds and reads an authorize request whose command id is 4. The factories check their
 * arguments, pack them into a Vector of MessageField objects in a fixed order, and pass that
 * Vector to the Adsap2Message constructor. Each reader first checks for the session-certificate
 * field. If it is present, the value comes from the certificate's subject common name or from a
 * named extension; otherwise it comes from a plain field with its own id. Every reader has an
 * overload that takes a default, logs any ExceptionRequestFailed and returns the default instead.
 * isValid enforces which field combinations are allowed, and isReplyValid checks the reply's
 * command id.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class Adsap2AuthorizeRequest extends Adsap2Message
{

	protected Adsap2AuthorizeRequest(Vector fields)
	{
		// Command id 4 pairs with the reply id 132 that isReplyValid demands.
		super(4, fields);
	}
	
	public X509Certificate getSessionCertificate()
	throws ExceptionRequestFailed
	{
		return getFieldDataX509Cert(SESSION_CERTIFICATE_MSG_FIELD);
	}
	
	/**
	 * Never throws: if the field is missing or unreadable, the failure is logged and the caller's
	 * default is returned unchanged, even when that default is null.
	 */
	public X509Certificate getSessionCertificate(X509Certificate defaultSessionCertificate)
	{
		X509Certificate retVal = defaultSessionCertificate;
		
		try
		{
			retVal = getSessionCertificate();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[17]);
		}
		
		return(retVal);
	}
	
	public String getUsername()
	throws ExceptionRequestFailed
	{
		// A session certificate takes precedence over the plain username field, even when both are
		// present.
		if(isFieldAvailable(SESSION_CERTIFICATE_MSG_FIELD) == true)
		{
			X509Certificate cert = getSessionCertificate();
			
			// The username is the certificate subject's common name. If there is none, the request
			// fails instead of falling back to the USERNAME field.
			String username = PKIHelper.getCertificateSubjectCommonName(cert);
			if(username == null)
			{
				Trace.logInfo(strings[0], strings[29]);
				throw new ExceptionRequestFailed();
			}
			
			return(username);
		}
		else
		{
			// Reached only when there is no certificate. Here getFieldDataUTF decides what a
			// missing field does.
			return getFieldDataUTF(USERNAME_MSG_FIELD);
		}
	}
	
	public String getUsername(String defaultUsername)
	{
		String retVal = defaultUsername;
		
		try
		{
			retVal= getUsername();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[19]);
		}
		
		return(retVal);
	}
	
	public String getPassword()
	throws ExceptionRequestFailed
	{
		String password = null;
		
		if(isFieldAvailable(SESSION_CERTIFICATE_MSG_FIELD) == true)
		{
			X509Certificate cert = getSessionCertificate();
			
			try
			{
				// The password is read from the certificate extension named by strings[21]. A
				// missing extension and an IOException both end as ExceptionRequestFailed, so
				// callers see only one exception type.
				password = PKIHelper.getCertificateExtensionUTFValue(cert,strings[21]);
				if(password == null)
				{
					Trace.logInfo(strings[0], strings[22]);
					throw new ExceptionRequestFailed();
				}
			}
			catch (IOException e)
			{
				Trace.logInfo(strings[0], strings[6]);
				throw new ExceptionRequestFailed();
			}
		}
		else
		{
			password = getFieldDataUTF(PASSWORD_MSG_FIELD);
		}
		
		return(password);
	}
	
	public String getPassword(String defaultPassword)
	{
		String retVal = defaultPassword;
		
		try
		{
			retVal= getPassword();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[20]);
		}
		
		return(retVal);
	}
	
	public String getSessionMode()
	throws ExceptionRequestFailed
	{
		String mode = null;
		
		if(isFieldAvailable(SESSION_CERTIFICATE_MSG_FIELD) == true)
		{
			X509Certificate cert = getSessionCertificate();
			
			try
			{
				// The session mode comes from the certificate extension named by strings[30], with
				// the same null and IOException handling as getPassword.
				mode = PKIHelper.getCertificateExtensionUTFValue(cert,strings[30]);
				if(mode == null)
				{
					Trace.logInfo(strings[0], strings[15]);
					throw new ExceptionRequestFailed();
				}
			}
			catch (IOException e)
			{
				Trace.logInfo(strings[0], strings[6]);
				throw new ExceptionRequestFailed();
			}
		}
		else
		{
			mode = getFieldDataUTF(SESSION_MODE_MSG_FIELD);
		}
		
		return(mode);
	}
	
	public String getSessionMode(String defaultSessionMode)
	{
		String retVal = defaultSessionMode;
		
		try
		{
			retVal = getSessionMode();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[26]);
		}
		
		return(retVal);
	}
	
	public PublicKey getPublicKey()
	throws ExceptionRequestFailed
	{
		return getFieldDataPublicKey(PUBLIC_KEY_MSG_FIELD);
	}
	
	public PublicKey getPublicKey(PublicKey defaultPublicKey)
	{
		PublicKey retVal = defaultPublicKey;
		
		try
		{
			retVal = getPublicKey();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[28]);
		}
		
		return(retVal);
	}
	
	public String getAddressLevel(int addressLevel)
	throws ExceptionRequestFailed
	{
		// The valid levels are 0 to 127. Anything outside that range is logged as an error and
		// rejected before any field lookup.
		if(addressLevel < 0 || addressLevel >= MAX_NUM_ADDRESS_LEVELS)
		{
			Trace.logError(strings[0], strings[7] + addressLevel + "");
			throw new ExceptionRequestFailed();
		}
		
		String addressLevelStr = null;
		
		if(isFieldAvailable(SESSION_CERTIFICATE_MSG_FIELD) == true)
		{
			X509Certificate cert = getSessionCertificate();
			
			try
			{
				// The extension name is strings[8] followed by the field number. For example,
				// level 2 maps to field 128 + 2 = 130, so the suffix is "130".
				addressLevelStr = PKIHelper.getCertificateExtensionUTFValue(cert,strings[8] + (ADDRESS_LEVEL_MSG_FIELD_BASE + addressLevel));
				if(addressLevelStr == null)
				{
					Trace.logInfo(strings[0],strings[5] + addressLevel + strings[9]);
					throw new ExceptionRequestFailed();
				}
			}
			catch (IOException e)
			{
				Trace.logInfo(strings[0], strings[6]);
				throw new ExceptionRequestFailed();
			}
		}
		else
		{
			// Plain-field path: level n is stored under field id 128 + n, the same numbering the
			// factories use when writing.
			addressLevelStr = getFieldDataUTF(ADDRESS_LEVEL_MSG_FIELD_BASE + addressLevel);
		}
		
		return addressLevelStr;
	}
	
	public String getAddressLevel(int addressLevel, String defaultAddressLevel)
	{
		String retVal = defaultAddressLevel;
		
		try
		{
			retVal = getAddressLevel(addressLevel);
		} catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[4]);
		}
		
		return(retVal);
	}
	
	public String[] getAddressLevels()
	{
		// The static flag is read once, so the loop sees a single value throughout.
		boolean singleRecord = Adsap2Message.singleRecord;
		String currAddressLevel;
		Vector addressLevelVector = new Vector();
		
		for(int i = 0; i < MAX_NUM_ADDRESS_LEVELS; i++)
		{
			// The default-taking overload turns a missing or failing level into null instead of an
			// exception.
			currAddressLevel = getAddressLevel(i,null);
			// In normal mode, collection stops at the first missing level, so levels after a gap
			// are never read. In single-record mode, the level-0 value is added even if it is
			// null.
			if(currAddressLevel == null && singleRecord== false)
			{
				break;
			}
			
			addressLevelVector.add(currAddressLevel);

			if (singleRecord)
			{
				break;
			}
		}
		
		Trace.logInfo(strings[0],strings[3] +  addressLevelVector.size() + strings[2]);
		
		String[] retVal = null;
		
		// The result is null rather than an empty array when no level was collected.
		if(addressLevelVector.size() > 0)
		{
			 retVal = (String[])addressLevelVector.toArray(new String[addressLevelVector.size()]);
		}
		
		return(retVal);
	}
	
	public long getAuthenticationToken()
	throws ExceptionRequestFailed
	{
		long authenticationToken = -1;
		
		if(isFieldAvailable(SESSION_CERTIFICATE_MSG_FIELD) == true)
		{
			X509Certificate cert = getSessionCertificate();
			
			try
			{
				// The token is read from the certificate extension named by strings[16] as text
				// and then parsed as a decimal long.
				String authenticationTokenStr = PKIHelper.getCertificateExtensionUTFValue(cert,strings[16]);
				if(authenticationTokenStr == null)
				{
					Trace.logInfo(strings[0], strings[15]);
					throw new ExceptionRequestFailed();
				}
				// Long.parseLong throws NumberFormatException for non-numeric text. That exception
				// is not an ExceptionRequestFailed, so it also passes through the default-taking
				// overload.
				authenticationToken = Long.parseLong(authenticationTokenStr);
			}
			catch (IOException e)
			{
				Trace.logInfo(strings[0], strings[6]);
				throw new ExceptionRequestFailed();
			}
		}
		else
		{
			// Without a certificate, the token is a plain long field.
			authenticationToken = getFieldDataLong(AUTHENTICATION_TOKEN_MSG_FIELD);
		}
		
		return(authenticationToken);
	}
	
	public long getAuthenticationToken(long defaultAuthenticationToken)
	{
		long retVal = defaultAuthenticationToken;
		
		try
		{
			retVal = getAuthenticationToken();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logInfo(strings[0], strings[10]);
		}
		
		return(retVal);
	}
	
	public boolean areAccessRightsRequested()
	{
		boolean accessRightsRequested = false;
		short facilityFlags;
		
		// A request with no facility-flags field counts as not requesting access rights.
		if(isFieldAvailable(FACILITY_FLAGS_MSG_FIELD) == true)
		{
			try
			{
				facilityFlags = (short) getFieldDataShort(FACILITY_FLAGS_MSG_FIELD);
				// Bit 0x0001 is tested. For example, flags 0x0003 give true here, and also true in
				// isAuthenticationTokenRequested, which tests 0x0002.
				if((facilityFlags & ACCESS_RIGHTS_REQUESTED_MASK) == ACCESS_RIGHTS_REQUESTED_MASK)
				{
					accessRightsRequested = true;
				}
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logInfo(strings[0], strings[18]);
			}
		}
		
		return(accessRightsRequested);
	}
	
	public boolean isAuthenticationTokenRequested()
	{
		boolean authenticationTokenRequested = false;
		short facilityFlags;
		
		// As in areAccessRightsRequested, an absent flags field or a read failure yields false.
		if(isFieldAvailable(FACILITY_FLAGS_MSG_FIELD) == true)
		{
			try
			{
				facilityFlags = (short) getFieldDataShort(FACILITY_FLAGS_MSG_FIELD);
				if((facilityFlags & AUTH_TOK_REQUESTED_MASK) == AUTH_TOK_REQUESTED_MASK)
				{
					authenticationTokenRequested = true;
				}
			}
			catch (ExceptionRequestFailed e)
			{
				Trace.logInfo(strings[0], strings[18]);
			}
		}
		
		return(authenticationTokenRequested);
	}
	
	@Override
	public boolean isValid()
	{
		boolean isValid = true;
		
		// Three accepted shapes: a certificate as the only field; a username with exactly one of
		// password or public key; or, failing both, an authentication token. Other fields are not
		// checked in the second and third shapes.
		if(isFieldAvailable(SESSION_CERTIFICATE_MSG_FIELD) == true)
		{
			// The certificate-only factory adds just this field, so any second field marks the
			// message invalid.
			if(getNumberOfFields() > 1)
			{
				Trace.logError(strings[0], strings[11]);
				isValid = false;
			}
		}
		else if(isFieldAvailable(USERNAME_MSG_FIELD) == true)
		{
			// A username with neither a password nor a public key is rejected.
			if((isFieldAvailable(PASSWORD_MSG_FIELD) == false) && (isFieldAvailable(PUBLIC_KEY_MSG_FIELD) == false))
			{
				Trace.logError(strings[0], strings[13]);
				isValid = false;
			}
			else if((isFieldAvailable(PASSWORD_MSG_FIELD) == true) && (isFieldAvailable(PUBLIC_KEY_MSG_FIELD) == true))
			{
				Trace.logError(strings[0], strings[12]);
				isValid = false;
			}
		}
		else if(isFieldAvailable(AUTHENTICATION_TOKEN_MSG_FIELD) == false)
		{
			Trace.logError(strings[0], strings[14]);
			isValid = false;
		}
		
		return(isValid);
	}
	
	@Override
	public boolean isReplyValid(Adsap2Message reply)
	{
		boolean isUsable= true;
		
		Trace.logInfo(strings[0],strings[25]);
		
		if(reply == null)
		{
			Trace.logError(strings[0], strings[24]);
			isUsable = false;
		}
		else if(reply.getCommandId() != 132)
		{
			Trace.logError(strings[0], strings[23] + reply.getCommandId() + "");
			isUsable = false;
		}
		else
		{
			// After a non-null reply with the right id, the final answer is the reply's own
			// isValid result.
			isUsable = reply.isValid();
		}
		
		return(isUsable);
	}
	
	public static Adsap2AuthorizeRequest createAuthorizeRequest(X509Certificate sessionCertificate)
	throws ExceptionRequestFailed
	{
		if(sessionCertificate == null)
		{
			Trace.logError(strings[0],strings[27]);
			throw new ExceptionRequestFailed();
		}
		
		Vector messageFields = new Vector();
		
		// The message carries the certificate alone, matching the first shape isValid accepts.
		messageFields.add(MessageField.createMessageFieldX509Cert(SESSION_CERTIFICATE_MSG_FIELD, sessionCertificate));
		
		return(new Adsap2AuthorizeRequest(messageFields));
	}
	
	public static Adsap2AuthorizeRequest createAuthorizeRequest(String username, String password, String sessionMode, String[] addressLevels)
	throws ExceptionRequestFailed
	{
		boolean singleRecord = Adsap2Message.singleRecord;
		
		int i;
		
		// Null arguments and an empty or over-long level array are rejected. Individual array
		// elements are not checked for null.
		if(username == null || password == null || sessionMode == null || addressLevels == null || addressLevels.length <= 0 || addressLevels.length > MAX_NUM_ADDRESS_LEVELS)
		{
			Trace.logError(strings[0], strings[1]);
			throw new ExceptionRequestFailed();
		}

		Vector messageFields = new Vector();

		messageFields.add(MessageField.createMessageFieldUTF(USERNAME_MSG_FIELD, username));
		
		messageFields.add(MessageField.createMessageFieldUTF(PASSWORD_MSG_FIELD, password));
		
		messageFields.add(MessageField.createMessageFieldUTF(SESSION_MODE_MSG_FIELD, sessionMode));
		
		// Level i is written to field 128 + i. In single-record mode, only addressLevels[0] is
		// written, whatever the array length.
		for(i = 0; i < addressLevels.length; i++)
		{
			messageFields.add(MessageField.createMessageFieldUTF(ADDRESS_LEVEL_MSG_FIELD_BASE + i, addressLevels[i]));

			if (singleRecord)
			{
				break;
			}
		}
		
		return(new Adsap2AuthorizeRequest(messageFields));
	}
	
	public static Adsap2AuthorizeRequest createAuthorizeRequest(String username, PublicKey publicKey, String sessionMode, String[] addressLevels)
	throws ExceptionRequestFailed
	{
		boolean singleRecord = Adsap2Message.singleRecord;
		
		int i;
		
		if(username == null || publicKey == null || sessionMode == null || addressLevels == null || addressLevels.length <= 0 || addressLevels.length > MAX_NUM_ADDRESS_LEVELS)
		{
			Trace.logError(strings[0], strings[1]);
			throw new ExceptionRequestFailed();
		}
		
		Vector messageFields = new Vector();
		
		messageFields.add(MessageField.createMessageFieldUTF(USERNAME_MSG_FIELD, username));
		
		messageFields.add(MessageField.createMessageFieldPublicKey(PUBLIC_KEY_MSG_FIELD, publicKey));
		
		messageFields.add(MessageField.createMessageFieldUTF(SESSION_MODE_MSG_FIELD, sessionMode));
		
		for(i = 0; i < addressLevels.length; i++)
		{
			messageFields.add(MessageField.createMessageFieldUTF(ADDRESS_LEVEL_MSG_FIELD_BASE + i, addressLevels[i]));

			if (singleRecord)
			{
				break;
			}
		}
		
		return(new Adsap2AuthorizeRequest(messageFields));
	}
	
	public static Adsap2AuthorizeRequest createAuthorizeRequest(String username, PublicKey publicKey, String sessionMode, boolean areAccessRightsRequested, boolean isAuthenticationTokenRequested, String[] addressLevels)
	throws ExceptionRequestFailed
	{
		boolean singleRecord = Adsap2Message.singleRecord;
		
		int i;
		
		if(username == null || publicKey == null || sessionMode == null || addressLevels == null || addressLevels.length <= 0 || addressLevels.length > MAX_NUM_ADDRESS_LEVELS)
		{
			Trace.logError(strings[0], strings[1]);
			throw new ExceptionRequestFailed();
		}

		Vector messageFields = new Vector();

		messageFields.add(MessageField.createMessageFieldUTF(USERNAME_MSG_FIELD, username));
		
		messageFields.add(MessageField.createMessageFieldPublicKey(PUBLIC_KEY_MSG_FIELD, publicKey));
		
		messageFields.add(MessageField.createMessageFieldUTF(SESSION_MODE_MSG_FIELD, sessionMode));
		
		// The flags combine by OR: requesting both gives 0x0001 | 0x0002 = 0x0003, and requesting
		// neither still adds the field with value 0.
		short mask = 0x0000;
		
		if(areAccessRightsRequested == true)
		{
			mask = (short)(mask | ACCESS_RIGHTS_REQUESTED_MASK);
		}
		if(isAuthenticationTokenRequested == true)
		{
			mask = (short)(mask | AUTH_TOK_REQUESTED_MASK);
		}
		
		// The flags use field id 127, just below the first address-level id.
		messageFields.add(MessageField.createMessageFieldShort(FACILITY_FLAGS_MSG_FIELD, mask));
		
		for(i = 0; i < addressLevels.length; i++)
		{
			messageFields.add(MessageField.createMessageFieldUTF(ADDRESS_LEVEL_MSG_FIELD_BASE + i, addressLevels[i]));

			if (singleRecord)
			{
				break;
			}
		}
		
		return(new Adsap2AuthorizeRequest(messageFields));
	}
	
	public static Adsap2AuthorizeRequest createAuthorizeRequest(long authenticationToken, String sessionMode, boolean areAccessRightsRequested, boolean isAuthenticationTokenRequested, String[] addressLevels)
	throws ExceptionRequestFailed
	{
		boolean singleRecord = Adsap2Message.singleRecord;
		
		int i;
		
		// The token is a primitive long and is not range-checked. Only the session mode and
		// address levels are validated.
		if(sessionMode == null || addressLevels == null || addressLevels.length <= 0 || addressLevels.length > MAX_NUM_ADDRESS_LEVELS)
		{
			Trace.logError(strings[0], strings[1]);
			throw new ExceptionRequestFailed();
		}

		Vector messageFields = new Vector();

		// The token field comes first and there is no username, so isValid falls through to the
		// token check.
		messageFields.add(MessageField.createMessageFieldLong(AUTHENTICATION_TOKEN_MSG_FIELD, authenticationToken));
		
		messageFields.add(MessageField.createMessageFieldUTF(SESSION_MODE_MSG_FIELD, sessionMode));
		
		short mask = 0x0000;
		
		if(areAccessRightsRequested == true)
		{
			mask = (short)(mask | ACCESS_RIGHTS_REQUESTED_MASK);
		}
		if(isAuthenticationTokenRequested == true)
		{
			mask = (short)(mask | AUTH_TOK_REQUESTED_MASK);
		}
		
		messageFields.add(MessageField.createMessageFieldShort(FACILITY_FLAGS_MSG_FIELD, mask));
		
		for(i = 0; i < addressLevels.length; i++)
		{
			messageFields.add(MessageField.createMessageFieldUTF(ADDRESS_LEVEL_MSG_FIELD_BASE + i, addressLevels[i]));

			if (singleRecord)
			{
				break;
			}
		}
		
		return(new Adsap2AuthorizeRequest(messageFields));
	}
	
	// First stage of the string table decoding
	private static              char[] toCharArrayXor( String value )
	{
	    char[] buffer = value.toCharArray();
	
	    // Only a one-character input is changed here. Longer inputs pass through to xorDecode
	    // untouched.
	    if( buffer.length == 1 ) buffer[ 0 ] ^= 0x18;
	
	    return buffer;
	}
	
	// Second stage: XOR with a five-byte repeating key
	private static          String   xorDecode   ( char[] buffer )
	{
	    // Each char is XORed with one of five constants, chosen by its index modulo 5. For
	    // example, index 7 uses the case-2 constant.
	    for( int i=0,i_n=buffer.length; i < i_n; i++ )
	        switch( i % 5 )
	        {
	            case 0  : buffer[ i ] ^= 0x0f;   break;
	            case 1  : buffer[ i ] ^= 0x4d;   break;
	            case 2  : buffer[ i ] ^= 0x0e;   break;
	            case 3  : buffer[ i ] ^= 0x74;   break;
	            default : buffer[ i ] ^= 0x18;   break;
	        }
	
	    // Interning makes equal entries share one String instance.
	    return new String( buffer ).intern();
	}
	
	/**
	 * Built once at class initialization and indexed directly by every log call. strings[0] is the
	 * first Trace argument throughout this class.
	 */
	private static          String[] strings = new String[] {
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) ),
	    xorDecode( toCharArrayXor( "" ) )
	};
	
	/**
	 * Field ids divide as follows: 1–6 for the fixed fields, 127 for the facility flags, and 128
	 * upward for address levels.
	 */
	private static final short NUM_MSG_FIELDS = 128;
	
	private static final short SESSION_CERTIFICATE_MSG_FIELD      = 1;
	private static final short USERNAME_MSG_FIELD                 = 2;
	private static final short PASSWORD_MSG_FIELD                 = 3;
	private static final short PUBLIC_KEY_MSG_FIELD               = 4;
	private static final short SESSION_MODE_MSG_FIELD             = 5;
	private static final short AUTHENTICATION_TOKEN_MSG_FIELD     = 6;
	
	/**
	 * This evaluates to 127.
	 */
	private static final short FACILITY_FLAGS_MSG_FIELD           = NUM_MSG_FIELDS - 1;
	
	private static final short ACCESS_RIGHTS_REQUESTED_MASK       = 0x0001;
	private static final short AUTH_TOK_REQUESTED_MASK            = 0x0002;
	
	/**
	 * Address level n uses field id 128 + n, so levels 0–127 occupy ids 128–255.
	 */
	private static final short ADDRESS_LEVEL_MSG_FIELD_BASE       = NUM_MSG_FIELDS;
	/**
	 * This is the exclusive upper bound for level indexes and the maximum length of the factories'
	 * address-level array.
	 */
	private static final short MAX_NUM_ADDRESS_LEVELS             = NUM_MSG_FIELDS;
}
