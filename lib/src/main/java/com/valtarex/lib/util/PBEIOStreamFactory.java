package com.valtarex.lib.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 *         Utility for creating Password-Based Encryption Input
 *         and OutputStream(s)
 */
public class PBEIOStreamFactory
{
	public static final String TRACE_CONTEXT = decodeString(decodeChars(""));

	public static final int SALT_LENGTH = 8;

	/**
	 * Creates an Input Stream where data read is decrypted using the
	 * password-based cipher
	 * 
	 * @param passPhrase
	 *                the key as a character array
	 * @param in
	 *                the encrypted data
	 * @return an input stream containing the decrypted data
	 * @throws java.io.IOException
	 * @throws Exception
	 */
	public static java.io.InputStream getInputStream(char[] passPhrase, java.io.InputStream in) throws java.io.IOException, Exception
	{
		try
		{
			byte[][] salt = new byte[1][SALT_LENGTH];

			// ensure salt was read completely or throw an exception
			if (in.read(salt[0]) != SALT_LENGTH)
			{
				java.io.IOException ex = new java.io.IOException();
				com.valtarex.lib.debug.Trace.logError(TRACE_CONTEXT, __strings[2], ex);
				throw ex;
			}

			// return input stream that can decrypt the data
			Cipher cipher = createCipher(passPhrase, salt, false);
			return new javax.crypto.CipherInputStream(in, cipher);
		}
		catch (java.io.IOException ex)
		{
			com.valtarex.lib.debug.Trace.logError(TRACE_CONTEXT, __strings[4], ex);

			throw ex;
		}
		catch (Throwable throwable)
		{
			com.valtarex.lib.debug.Trace.logError(TRACE_CONTEXT, __strings[3], throwable);

			throw new Exception();
		}
	}

	/**
	 * Creates an Output Stream where data written is encrypted using the
	 * password-based cipher
	 * 
	 * @param passPhrase
	 *                the key as a character array
	 * @param out
	 *                a stream to where the encrypted data will be writen
	 * @return an output stream containing the encrypted data
	 * @throws Exception
	 */
	public static java.io.OutputStream getOutputStream(char[] passPhrase, java.io.OutputStream out) throws Exception
	{
		try
		{
			byte[][] salt = new byte[1][0];

			// create PBE encryption cipher and write out the random salt
			Cipher cipher = createCipher(passPhrase, salt, true);
			out.write(salt[0]);

			// return output stream that can encrypt according to cipher
			return new javax.crypto.CipherOutputStream(out, cipher);
		}
		catch (Throwable throwable)
		{
			com.valtarex.lib.debug.Trace.logError(TRACE_CONTEXT, __strings[0], throwable);

			throw new Exception();
		}
	}

	/**
	 * Generates a Cipher object ready for encryption or decryption instance.
	 * 
	 * @param passPhrase
	 *                the key as a character array
	 * @param salt
	 *                a pointer to a byte array to receive the salt
	 * @param encryptionMode
	 *                true for encryption, false for decryption
	 */
	static Cipher createCipher(char[] passPhrase, byte[][] salt, boolean encryptionMode) throws Exception
	{
		// check for null or zero length salt array
		if (encryptionMode && (salt == null || salt.length == 0))
		{
			throw new Exception();
		}

		// generate random salt if in encryption mode
		if (encryptionMode)
		{
			byte[] b = new byte[SALT_LENGTH];

			new java.security.SecureRandom().nextBytes(b);

			salt[0] = b;
		}

		int iterations = 1000;

		// create PBE key from the provided passPhrase
		PBEKeySpec pbeKeySpec = new PBEKeySpec(passPhrase);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(__strings[1]);
		SecretKey pbeKey = keyFactory.generateSecret(pbeKeySpec);

		// setup the cipher
		Cipher cipher = Cipher.getInstance(__strings[1]);
		cipher.init(encryptionMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, pbeKey, new javax.crypto.spec.PBEParameterSpec(salt[0], iterations));

		return cipher;
	}

	private static String[] __strings = new String[]
	{ decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	private static char[] decodeChars(String in)
	{
		char[] work = in.toCharArray();
		if (work.length == 1)
		{
			work[0] = (char) (work[0] ^ 75);
		}
		return work;
	}

	private static String decodeString(char[] s)
	{
		int len, i;
		char c;
		len = s.length;
		for (i = 0; i < len; i++)
		{
			c = s[i];
			switch (i % 5)
			{
				case 0:
					c = (char) (c ^ 115);
					break;
				case 1:
					c = (char) (c ^ 73);
					break;
				case 2:
					c = (char) (c ^ 68);
					break;
				case 3:
					c = (char) (c ^ 45);
					break;
				default:
					c = (char) (c ^ 75);
					break;
			}
			s[i] = c;
		}
		return new String(s).intern();
	}

}
