package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Request message to set a set of certificates.
 */
public class Adsap2SetCertificatesRequest extends Adsap2Message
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
	 * Create a new request from a list of fields.
	 * @param aFields List of fields.
	 */
	protected Adsap2SetCertificatesRequest(Vector aFields)
	{
		super(1, aFields);
	}


	/**
	 * DSView system certificate.
	 * @return X.509 certificate.
	 * @throws ExceptionRequestFailed Thrown if field is missing or wrong type.
	 */
	public X509Certificate getDSViewSystemCertificate() throws ExceptionRequestFailed
	{
		return getFieldDataX509Cert(1);
	}


	/**
	 * Device certificate.
	 * @return Certificate.
	 * @throws ExceptionRequestFailed Thrown if field is missing or wrong type.
	 */
	public X509Certificate getApplianceCertificate() throws ExceptionRequestFailed
	{
		return getFieldDataX509Cert(2);
	}


	/**
	 * Device private key.
	 * @return Private key.
	 * @throws ExceptionRequestFailed Thrown upon request failure.
	 */
	public PrivateKey getAppliancePrivateKey() throws ExceptionRequestFailed
	{
		return getFieldDataPrivateKey(3);
	}


	/**
	 * Validate request.
	 * @return Successful validation flag.
	 */
	@Override
	public boolean isValid()
	{
		if (isFieldAvailable(1) && isFieldAvailable(2) && isFieldAvailable(3))
		{
			return true;
		}
		Trace.logError(encodedStrings[0], encodedStrings[2]);
		return false;
	}


	/**
	 * Validate reply.
	 * @param aReply Reply.
	 */
	@Override
	public boolean isReplyValid(Adsap2Message aReply)
	{
		Trace.logInfo(encodedStrings[0], encodedStrings[3]);
		if (aReply == null)
		{
			Trace.logError(encodedStrings[0], encodedStrings[5]);
			return false;
		}
		if (aReply.getCommandId() != 0x81)
		{
			Trace.logError(encodedStrings[0], encodedStrings[4]+ aReply.getCommandId() + "");
			return false;
		}
		return aReply.isValid();
	}


	/**
	 * Create a new message.
	 * @param aDSViewSystemCertificate DSView system certificate.
	 * @param aDeviceCertificate Device certificate.
	 * @param aDevicePrivateKey Device private key.
	 * @return Message object.
	 * @throws ExceptionRequestFailed Thrown if any parameter is null.
	 */
	public static Adsap2SetCertificatesRequest createSetCertificatesRequest(X509Certificate aDSViewSystemCertificate, X509Certificate aDeviceCertificate, PrivateKey aDevicePrivateKey) throws ExceptionRequestFailed
	{
		if (aDSViewSystemCertificate == null || aDeviceCertificate == null || aDevicePrivateKey == null)
		{
			Trace.logError(encodedStrings[0], encodedStrings[1]);
			throw new ExceptionRequestFailed();
		}
		Vector tmpFields = new Vector();
		tmpFields.add(MessageField.createMessageFieldX509Cert(1, aDSViewSystemCertificate));
		tmpFields.add(MessageField.createMessageFieldX509Cert(2, aDeviceCertificate));
		tmpFields.add(MessageField.createMessageFieldPrivateKey(3, aDevicePrivateKey));
		return new Adsap2SetCertificatesRequest(tmpFields);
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
					in[i] ^= 56;
					break;
				case 1:
					in[i] ^= 25;
					break;
				case 2:
					in[i] ^= 99;
					break;
				case 3:
					in[i] ^= 80;
					break;
				default:
					in[i] ^= 26;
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
                        ret_val[0] ^= 26;
                }
                return ret_val;
        }
}
