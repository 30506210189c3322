package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

/**
 * A certificate embedded with session level variables.
 * The login session related fields are read from separate
 * certificate extensions.
 */
public class Adsap2SessionCertificate implements InterfaceAdsap2
{
	private String username = null;
	private String password = null;
	private String preemption = null;
	private String mode = null;
	private String expiration = null;
	private String role = null;
	private String[] addressLevels = null;

	/**
	 * Encoded string table.
	 */
	private static String[] encodedStrings = {
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars("")),
		decodeString(xorChars(""))
	};


	/**
	 * Create empty object for field assignment.
	 */
	public Adsap2SessionCertificate()
	{
	}


	/**
	 * Create an object and populate fields from an X.509 certificate.
	 * @param aCert The source certificate.
	 */
	public Adsap2SessionCertificate(X509Certificate aCert)
	{
		setUsername(PKIHelper.getCertificateSubjectCommonName(aCert));

		try
		{
			setPassword(        PKIHelper.getCertificateExtensionUTFValue(aCert, encodedStrings[10]));
			setPreemption(      PKIHelper.getCertificateExtensionUTFValue(aCert, encodedStrings[11]));
			setMode(            PKIHelper.getCertificateExtensionUTFValue(aCert, encodedStrings[9]));
			setExpiration(      PKIHelper.getCertificateExtensionUTFValue(aCert, encodedStrings[8]));
			setRole(            PKIHelper.getCertificateExtensionUTFValue(aCert, encodedStrings[12]));
			{
				ArrayList	tmpAddrLevels = new ArrayList();

				// Address levels are stored in consecutive extensions numbered from 128.
				for (int tmpIdx = 0; tmpIdx < 128; ++tmpIdx)
				{
					String tmpAddrLevel = (PKIHelper.getCertificateExtensionUTFValue(aCert, encodedStrings[7] + (128 + tmpIdx)));
					if (tmpAddrLevel == null && !Adsap2Message.singleRecord)
					{
						break;
					}
					tmpAddrLevels.add(tmpAddrLevel);
					if (Adsap2Message.singleRecord)
					{
						break;
					}
				}
				if (tmpAddrLevels.size() > 0)
				{
					setAddressLevels((String[]) tmpAddrLevels.toArray(new String[tmpAddrLevels.size()]));
				}
			}
		}
		catch (IOException anExp)
		{
			Trace.logError(encodedStrings[14], encodedStrings[13]);
		}
	}


	/**
	 * Create an object and populate all the requested fields with data.
	 * @param aUsername User name.
	 * @param aPassword Password.
	 * @param aPreemption Preemption.
	 * @param aMode Mode.
	 * @param anExpiration Expiration.
	 * @param aRole Role.
	 * @param anAddrLevels Address levels.
	 */
	public Adsap2SessionCertificate(String aUsername, String aPassword, String aPreemption, String aMode, String anExpiration, String aRole, String[] anAddrLevels)
	{
		setUsername(aUsername);
		setPassword(aPassword);
		setPreemption(aPreemption);
		setMode(aMode);
		setExpiration(anExpiration);
		setRole(aRole);
		setAddressLevels(anAddrLevels);
	}


	/**
	 * Get user name.
	 * @return user name.
	 */
	public String getUsername()
	{
		return username;
	}


	/**
	 * Assign user name.
	 * @param aUsername User name.
	 */
	public void setUsername(String aUsername)
	{
		username = aUsername;
	}


	/**
	 * Get password.
	 * @return password.
	 */
	public String getPassword()
	{
		return password;
	}


	/**
	 * Assign password.
	 * @param aPassword Password.
	 */
	public void setPassword(String aPassword)
	{
		password = aPassword;
	}


	/**
	 * Get preemption.
	 * @return preemption.
	 */
	public String getPreemption()
	{
		return preemption;
	}


	/**
	 * Assign Preemption.
	 * @param aPreemption Preemption.
	 */
	public void setPreemption(String aPreemption)
	{
		preemption = aPreemption;
	}


	/**
	 * Get mode.
	 * @return mode.
	 */
	public String getMode()
	{
		return mode;
	}

	/**
	 * Whether current mode is considered a shared mode.
	 */
	public boolean isShareMode()
	{
		if (mode == null)
		{
			return false;
		}
		else
		if (mode.equalsIgnoreCase(encodedStrings[5]) || mode.equalsIgnoreCase(encodedStrings[3]) ||  mode.equalsIgnoreCase(encodedStrings[2]) || mode.equalsIgnoreCase(encodedStrings[4]))
		{
			return true;
		}
		return false;
	}

	/**
	 * Whether current mode is considered a preemption mode.
	 */
	public boolean isPreemptMode()
	{
		if (mode == null)
		{
			return false;
		}
		else
		if (mode.equalsIgnoreCase(encodedStrings[1]) || mode.equalsIgnoreCase(encodedStrings[0]))
		{
			return true;
		}
		return false;
	}


	/**
	 * Whether current mode is considered a normal mode.
	 */
	public boolean isNormalMode()
	{
		if (mode == null)
		{
			return false;
		}
		else
		if (mode.equalsIgnoreCase(encodedStrings[6]))
		{
			return true;
		}
		return false;
	}

	/**
	 * Whether current mode is considered a scan mode.
	 */
	public boolean isScanMode()
	{
		if (mode == null)
		{
			return false;
		}
		else
		if (mode.equalsIgnoreCase(encodedStrings[17]))
		{
			return true;
		}
		return false;
	}


	/**
	 * Whether current mode is considered a stealth mode.
	 */
	public boolean isStealthMode()
	{
		if (mode == null)
		{
			return false;
		}
		else
		if (mode.equalsIgnoreCase(encodedStrings[15]))
		{
			return true;
		}
		return false;
	}


	/**
	 * Whether current mode is considered an exclusive mode.
	 */
	public boolean isExclusiveMode()
	{
		if (mode == null)
		{
			return false;
		}
		else
		if (mode.equalsIgnoreCase(encodedStrings[16]))
		{
			return true;
		}
		return false;
	}


	/**
	 * Assign mode.
	 * @param aMode Mode.
	 */
	public void setMode(String aMode)
	{
		mode = aMode;
	}


	/**
	 * Get expiration.
	 * @return expiration.
	 */
	public String getExpiration()
	{
		return expiration;
	}


	/**
	 * Assign expiration.
	 * @param anExpiration Expiration.
	 */
	public void setExpiration(String anExpiration)
	{
		expiration = anExpiration;
	}


	/**
	 * Get role.
	 * @return role.
	 */
	public String getRole()
	{
		return role;
	}


	/**
	 * Assign role.
	 * @param aRole Role.
	 */
	public void setRole(String aRole)
	{
		role = aRole;
	}


	/**
	 * Get address levels.
	 * @return address levels.
	 */
	public String[] getAddressLevels()
	{
		return addressLevels;
	}


	/**
	 * Assign address levels.
	 * @param anAddrLevels Address levels.
	 */
	public void setAddressLevels(String[] anAddrLevels)
	{
		addressLevels = anAddrLevels;
	}

	/**
	 * Decodes a char array by XORing each character with a rotating five-value key.
	 * @param in encoded characters, modified in place.
	 * @return the interned decoded string.
	 */
	private static String decodeString(char in[])
	{
		for (int i = 0, size = in.length; i < size; i++)
		{
			switch (i % 5)
			{
				case 0:
					in[i] ^= 74;
					break;
				case 1:
					in[i] ^= 65;
					break;
				case 2:
					in[i] ^= 37;
					break;
				case 3:
					in[i] ^= 116;
					break;
				default:
					in[i] ^= 50;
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
	private static char[] xorChars (String input)
        {
                char ret_val[] = input.toCharArray();
                if (ret_val.length == 1){
                        ret_val[0] ^= 50;
                }
                return ret_val;
        }

}
