package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * Status reply message.
 */
public class Adsap2StatusReply extends Adsap2Message
{
	/**
	 * Encoded string table.
	 */
	private static String[] encodedStrings = {
		toCharArrayXorDecode(toCharArrayXor("")),
		toCharArrayXorDecode(toCharArrayXor("")),
		toCharArrayXorDecode(toCharArrayXor("")),
		toCharArrayXorDecode(toCharArrayXor("")),
		toCharArrayXorDecode(toCharArrayXor("")),
		toCharArrayXorDecode(toCharArrayXor(""))
	};

	/**
	 * Create a new reply from a list of fields.
	 * @param aCommandId Command ID for the reply.
	 * @param aFields List of fields.
	 */
	protected Adsap2StatusReply(int aCommandId, Vector aFields)
	{
		super(aCommandId, aFields);
	}


	/**
	 * Get status code.
	 * @return Status code.
	 * @throws ExceptionRequestFailed Thrown if field is missing or wrong type.
	 */
	public int getStatus() throws ExceptionRequestFailed
	{
		switch (getCommandId())
		{
		case 0x81:
		case 0x82:
		case 0x83:
		case 0x84:
			return getFieldDataShort(1);
		default:
			break;
		}
		Trace.logError(encodedStrings[1], encodedStrings[5] + getCommandId() + "");
		throw new ExceptionRequestFailed();
	}


	/**
	 * Validate reply.
	 * @param aReply Reply.
	 */
	@Override
	public boolean isReplyValid(Adsap2Message aReply)
	{
		if (aReply == null)
		{
			Trace.logError(encodedStrings[1], encodedStrings[0]);
			return false;
		}
		else 
		{
			Trace.logError(encodedStrings[1], encodedStrings[2] + aReply.getCommandId() + "");
			return false;
		}
	}


	/**
	 * Create a new "set certificates" reply message.
	 * @param aStatus Status code.
	 * @return Message object.
	 * @throws ExceptionRequestFailed Thrown if the status code is not accepted.
	 */
	 public static Adsap2StatusReply createSetCertificatesReply(int aStatus) throws ExceptionRequestFailed
	 {
		 if (aStatus != 0x0000 && aStatus != 0x0100 && aStatus != 0x0104)
		 {
			 Trace.logError(encodedStrings[1], encodedStrings[4] + aStatus + "");
			 throw new ExceptionRequestFailed();
		 }
		 Vector tmpFields = new Vector();
		 tmpFields.add(MessageField.createMessageFieldShort(1, aStatus));
		 return new Adsap2StatusReply(0x81, tmpFields);
	 }


	/**
	 * Create a new "clear certificates" reply message.
	 * @param aStatus Status code.
	 * @return Message object.
	 * @throws ExceptionRequestFailed Thrown if the status code is not accepted.
	 */
	 public static Adsap2StatusReply createClearCertificatesReply(int aStatus) throws ExceptionRequestFailed
	 {
		 if (aStatus != 0x0000 && aStatus != 0x0100 && aStatus != 0x0104)
		 {
			 Trace.logError(encodedStrings[1], encodedStrings[3] + aStatus + "");
			 throw new ExceptionRequestFailed();
		 }
		 Vector tmpFields = new Vector();
		 tmpFields.add(MessageField.createMessageFieldShort(1, aStatus));
		return new Adsap2StatusReply(0x82, tmpFields);
	 }
	
	/**
	 * Decodes a char array by XORing each character with a rotating five-value key.
	 * @param in encoded characters, modified in place.
	 * @return the interned decoded string.
	 */
	private static String toCharArrayXorDecode(char in[])
	{
		for (int i = 0, size = in.length; i < size; i++)
		{
			switch (i % 5)
			{
				case 0:
					in[i] ^= 4;
					break;
				case 1:
					in[i] ^= 107;
					break;
				case 2:
					in[i] ^= 59;
					break;
				case 3:
					in[i] ^= 101;
					break;
				default:
					in[i] ^= 64;
					break;
			}
		}
		
		return new String(in).intern();
	}
	
	/**
	 * Converts a string to a char array; a single-character input has that character XORed with a fixed mask.
	 * @param input the input string.
	 * @return the character array.
	 */
	private static char[] toCharArrayXor (String input)
        {
                char ret_val[] = input.toCharArray();
                if (ret_val.length == 1){
                        ret_val[0] ^= 64;
                }
                return ret_val;
        }
}
