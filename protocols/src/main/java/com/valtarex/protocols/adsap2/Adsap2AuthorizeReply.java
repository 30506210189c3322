/*
 * Builds and checks the reply to an authorize request, passing 132 with its field list to
 * Adsap2StatusReply. Fields are keyed by id: a short status (1), a byte preemption level (2), a
 * role string (3), appliance and target rights strings (4, 5) and a long token (6). Each
 * createAuthorizeReply overload checks the status first and, for status 0, requires a role
 * accepted by isValidApplianceRole before adding fields 2 and 3. isValid applies the same rule to
 * received data, so a status of 0 must come with fields 2 and 3. Log strings are decoded once, and
 * strings[3] is the module tag for every Trace call.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

public class Adsap2AuthorizeReply extends Adsap2StatusReply
{
	/**
	 * Filled once from sourceMagic by xorDecode; index 3 is the log module, 9, 10 and 12 are the
	 * accepted appliance roles, and the rest are log messages.
	 */
	private final static String[] strings;
    private final static char[][] sourceMagic;
    static
    {
		sourceMagic = new char[][]{toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
								   toCharArrayXor(""),
		};
		strings = new String[] { xorDecode(sourceMagic[0]),
				 				 xorDecode(sourceMagic[1]),
				 				 xorDecode(sourceMagic[2]),
				 				 xorDecode(sourceMagic[3]),
				 				 xorDecode(sourceMagic[4]), 								 
								 xorDecode(sourceMagic[5]),
								 xorDecode(sourceMagic[6]),
								 xorDecode(sourceMagic[7]),
								 xorDecode(sourceMagic[8]),
								 xorDecode(sourceMagic[9]),
								 xorDecode(sourceMagic[10]),
								 xorDecode(sourceMagic[11]),
								 xorDecode(sourceMagic[12]),
			};
    }
	
	/**
	 * The field list is not checked here; the createAuthorizeReply factories do the status and
	 * role checks before calling this.
	 */
	protected Adsap2AuthorizeReply(Vector messageFields)
	{
		super(132, messageFields);
	}

	/**
	 * Field 2 is written as a byte by the factories and read back here as an int.
	 */
	public int getPreemptionLevel() throws ExceptionRequestFailed
	{
		return getFieldDataByte(2);
	}

	public String getApplianceRole() throws ExceptionRequestFailed
	{
		return getFieldDataUTF(3);
	}
	
	public String getApplianceRights() throws ExceptionRequestFailed
	{
		return getFieldDataUTF(4);
	}
	
	public String getTargetRights() throws ExceptionRequestFailed
	{
		return getFieldDataUTF(5);
	}
	
	/**
	 * Field 6 is added only by the six-argument factory, with status 0 and a non-null token.
	 */
	public long getAuthenticationToken() throws ExceptionRequestFailed
	{
		return getFieldDataLong(6);
	}

	@Override
	public boolean isValid()
	{
		Trace.logInfo(strings[3], strings[0]);

		// The -1 is always either overwritten by getStatus or left behind when the method returns
		// false.
		int status = -1;

		try
		{
			status = getStatus();
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError(strings[3], strings[2]);
			return false;
		}

		// a successful reply must carry the preemption level and the appliance role
		if (status == 0 && (!isFieldAvailable(2) || !isFieldAvailable(3)))
		{
			Trace.logError(strings[3], strings[1]);
			return false;
		}
		else
		{
			return true;
		}
	}

	public static boolean isValidApplianceRole(String role)
	{
		// Null and unlisted roles both return false with only an info log; the factories log the
		// error themselves.
		if (role == null)
		{
			Trace.logInfo(strings[3], strings[8]);
			return false;
		}
		else {
			// The match uses equals, so it is exact and case-sensitive, and only the three listed
			// strings pass.
			if (!role.equals(strings[10]) && !role.equals(strings[9]) && !role.equals(strings[12]))
			{
				Trace.logInfo(strings[3], strings[7] + role + "");
				return false;
			}
			else{
				Trace.logInfo(strings[3], strings[11] + role + "");
				
				return true;
			}
		}
	}
		
	public static Adsap2AuthorizeReply createAuthorizeReply(int status) throws ExceptionRequestFailed
	{
		// This overload carries no role, so status 0 is refused here and needs one of the longer
		// forms.
		if (status == 256 || status == 259)
		{
			Vector messageFields = new Vector();
			messageFields.add(MessageField.createMessageFieldShort(1, status));
			return new Adsap2AuthorizeReply(messageFields);
		}
		else
		{
			Trace.logError(strings[3], strings[4] + status + "");
			throw new ExceptionRequestFailed();
		}
	}
	
	public static Adsap2AuthorizeReply createAuthorizeReply(int status, int preemption, String applianceRole) throws ExceptionRequestFailed
	{
		if (status == 0 || status == 256 || status == 259)
		{
			// For a non-zero status the role is not checked and may be null, since it is never
			// written.
			if (status == 0 && !isValidApplianceRole(applianceRole))
			{
				Trace.logError(strings[3], strings[5] + applianceRole + "");
				throw new ExceptionRequestFailed();
			}
			
			Vector messageFields = new Vector();
			messageFields.add(MessageField.createMessageFieldShort(1, status));

			// For example, status 259 with any preemption gives only field 1, while status 0 with
			// preemption 5 and a listed role gives fields 1, 2 and 3.
			if (status == 0)
			{
				messageFields.add(MessageField.createMessageFieldByte(2, preemption));
				messageFields.add(MessageField.createMessageFieldUTF(3, applianceRole));
			}
			
			return new Adsap2AuthorizeReply(messageFields);
		}
		else
		{
			Trace.logError(strings[3], strings[6] + status + "");
			throw new ExceptionRequestFailed();
		}
	}
	
	public static Adsap2AuthorizeReply createAuthorizeReply(int status, int preemption, String applianceRole, String applianceRights, String targetRights, Long authToken) throws ExceptionRequestFailed
	{
		if (status == 0 || status == 256 || status == 259)
		{
			if (status == 0 && !isValidApplianceRole(applianceRole))
			{
				Trace.logError(strings[3], strings[5] + applianceRole + "");
				throw new ExceptionRequestFailed();
			}
			
			Vector messageFields = new Vector();
			messageFields.add(MessageField.createMessageFieldShort(1, status));
			
			if (status == 0)
			{
				messageFields.add(MessageField.createMessageFieldByte(2, preemption));
				messageFields.add(MessageField.createMessageFieldUTF(3, applianceRole));
				// Optional fields are added in id order 4, 5, 6, each only when non-null;
				// authToken is a Long, so null means no token.
				if ( applianceRights != null )
					messageFields.add(MessageField.createMessageFieldUTF(4, applianceRights));
				if ( targetRights != null )
					messageFields.add(MessageField.createMessageFieldUTF(5, targetRights));
				if ( authToken != null )
					messageFields.add(MessageField.createMessageFieldLong(6, authToken.longValue()));			
			}
			
			return new Adsap2AuthorizeReply(messageFields);
		}
		else
		{
			Trace.logError(strings[3], strings[6] + status + "");
			throw new ExceptionRequestFailed();
		}
	}
	
	/**
	 * Only a one-character input is changed, by XOR with a fixed key; other lengths are copied as
	 * they are.
	 */
	private static char[] toCharArrayXor(String input)
	{
		char[] chars = input.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 99;
		}
		return chars;
	}
	
	/**
	 * Cycles through five XOR keys by index mod 5; for example, index 12 gives 2 and uses the
	 * third key. The result has the input's length and is interned.
	 */
	private static String xorDecode(char[] toDecode)
	{
		char[] decoded = new char[toDecode.length];
		int count = 0;
		for (int i = 0, n = toDecode.length; i < n; i++)
		{
			switch (i % 5)
			{
				case 0:
					decoded[count++] = (char) (toDecode[i] ^ 31);
					break;
				case 1:
					decoded[count++] = (char) (toDecode[i] ^ 29);
					break;
				case 2:
					decoded[count++] = (char) (toDecode[i] ^ 38);
					break;
				case 3:
					decoded[count++] = (char) (toDecode[i] ^ 28);
					break;
				case 4:
					decoded[count++] = (char) (toDecode[i] ^ 99);
					break;
			}
		}
		return new String(decoded).intern();
	}
}
