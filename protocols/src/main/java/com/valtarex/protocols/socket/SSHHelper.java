/*
 * Fetches an SSH server's RSA host key and returns it inside an X.509 certificate.
 * getSshServerPubKeyCertificate opens a socket, builds an SSH2 transport from the preferences made
 * by sshProperties and the shared random source prepared by seedRandom, boots it and waits for key
 * exchange. It then reads the host key from the event handler, converts it to a JCA key and has
 * PKIHelper generate a certificate for it. The random seed and secure random are static, created
 * on the first call and reused by every later call. Any failure is logged and gives a null result.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.mindbright.jca.security.SecureRandom;
import com.mindbright.jca.security.interfaces.RSAPublicKey;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.RandomSeed;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

public class SSHHelper {
	
	/**
	 * Created on first use by getRandomSeed and reused after that; being public, other code can
	 * also read or replace it.
	 */
	public static RandomSeed m_randomSeed = null;

	/**
	 * Created by the first seedRandom call from 20 blocking seed bytes; later calls only mix in
	 * more seed.
	 */
	public static SecureRandomAndPad m_secureRandom = null;
	
	/**
	 * Each entry is produced by xorDecode at class load and used only by index, for log text,
	 * property keys and values, the key algorithm name and the seed arguments, so reordering or
	 * removing entries changes the meaning of every index used below.
	 */
	private static String[] lookupStrings = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	/**
	 * retrieve the server's rsa certificate.  
	 * 
	 * @param serverName is the name to associate with the returned certificate
	 * @param hostName is the host of the ssh server
	 * @param port is the port number at which to connect
	 * @return the server certificate or null on error.
	 */
	public static X509Certificate getSshServerPubKeyCertificate( 
															String serverName,
															String hostName, 
															int    port  )
	{
		SSH2Transport sshTrans = null;
		Socket sock = null;
		// Set only when the whole inner try completes, so every failure path leaves the null
		// result.
		X509Certificate serverCert = null;
	
		// Read once at the start, so the socket-closing decision in finally uses the same value as
		// the rest of the call.
		boolean singleRun = SSLHelper.forceSingleRun;
		try
		{
			SSH2Preferences prefs = new SSH2Preferences(sshProperties(hostName));
		    // Must run before the transport is built, because m_secureRandom is still null before
		    // the first seeding.
		    seedRandom();
		    Trace.logFine(lookupStrings[0], lookupStrings[11] + serverName +
			    lookupStrings[3] + hostName + ""+port);

			sock = new Socket(hostName, port);
			sshTrans = new SSH2Transport(sock, prefs, m_secureRandom);
			Trace.logFine(lookupStrings[0], lookupStrings[9]+serverName);
			
			HelperSSH2TransportEventAdapter eventHandler = new HelperSSH2TransportEventAdapter();
			// The server key is read back from this handler after key exchange, so it is attached
			// before boot.
			sshTrans.setEventHandler(eventHandler);
			
			try
			{
				Trace.logFine(lookupStrings[0], lookupStrings[14]);

				sshTrans.boot();
					
				Trace.logFine(lookupStrings[0], lookupStrings[10]);
				// Blocks until key exchange is done; the handler's key is read only after this
				// returns.
				sshTrans.waitForKEXComplete();
				
				// The cast requires an RSA host key; any other type throws ClassCastException,
				// which the inner catch logs, leaving a null result.
				RSAPublicKey rsaServerKey = (RSAPublicKey)eventHandler.getPublicKey();
				// Rebuilt from modulus and exponent so the standard KeyFactory can turn the
				// library's RSAPublicKey into a java.security PublicKey.
				RSAPublicKeySpec spec = new RSAPublicKeySpec(rsaServerKey.getModulus(), rsaServerKey.getPublicExponent());
				KeyFactory keyFactory = KeyFactory.getInstance(lookupStrings[4]);
				PublicKey publicKey = keyFactory.generatePublic(spec);
				
				// Only the private half of this pair is used; the new pair joins it with the
				// server's public key.
				KeyPair privatePublicKeyPair = PKIHelper.getKeyPair();
				KeyPair clientKeyPair = new KeyPair(
										publicKey, 
										privatePublicKeyPair.getPrivate());

				serverCert = PKIHelper.generateCertificate(
										lookupStrings[12] + serverName, 
										clientKeyPair);
				
				Trace.logFine(lookupStrings[0], lookupStrings[6]);
					
			}
			catch( Exception e )
			{
				// Boot, key exchange and conversion failures are logged, not rethrown, so the
				// caller just receives null.
				Trace.logError(lookupStrings[1], 
						lookupStrings[5] + serverName + 
						lookupStrings[13] + e.getMessage(), e);
			}
		}
		catch (IOException e)
		{
			// IOExceptions from the outer block, such as a failed connect, end here and also give
			// null.
			Trace.logError(lookupStrings[0], lookupStrings[8] + e.getMessage(), e);
		}
		finally
		{
			if( sshTrans != null )
			{
				// Runs whenever a transport was built, even if boot or key exchange failed.
				sshTrans.normalDisconnect(lookupStrings[2]);
			}
			// close the socket directly only when there is no transport, or in the single run case
			if( sock != null && ( sshTrans == null || singleRun ) )
			{
				try
				{
					// A close failure is only logged, so it cannot replace the returned value.
					sock.close();
				}
				catch( IOException e )
				{
					Trace.logError(lookupStrings[0], lookupStrings[7] + e.getMessage(), e);
				}
			}
		}
		
		return serverCert;
	}
	
	/**
	 * Builds the preference set for SSH2Preferences; nearly all keys and values come from
	 * lookupStrings, the only caller-dependent value being the host name.
	 */
	private static Properties sshProperties(String hostName)
	{
		Properties props = new Properties();
		props.put(lookupStrings[69], lookupStrings[24]);
		props.put(lookupStrings[47], lookupStrings[49]);
		props.put(lookupStrings[28], lookupStrings[21]);
		props.put(lookupStrings[50], lookupStrings[21]);
		props.put(lookupStrings[53], lookupStrings[58]);
		props.put(lookupStrings[60], lookupStrings[58]);
		props.put(lookupStrings[20], lookupStrings[48]);
		props.put(lookupStrings[18], lookupStrings[48]);
		props.put(lookupStrings[31], "");
		props.put(lookupStrings[25], "");
		// Version text built by SSH2.getPackageVersion with major 1 and minor 0.
		props.put(lookupStrings[43], SSH2.getPackageVersion(lookupStrings[52], 1, 0, lookupStrings[61]));
		props.put(lookupStrings[51], lookupStrings[36]);
		props.put(lookupStrings[27], hostName);
		props.put(lookupStrings[42], lookupStrings[42]);
		props.put(lookupStrings[62], lookupStrings[67]);
		props.put(lookupStrings[35], lookupStrings[48]);
		props.put(lookupStrings[40], lookupStrings[40]);

		props.put(lookupStrings[30], lookupStrings[30]);
		props.put(lookupStrings[17], lookupStrings[17]);
		props.put(lookupStrings[38], lookupStrings[38]);
		props.put(lookupStrings[68], lookupStrings[68]);

		props.put(lookupStrings[22], "");
		props.put(lookupStrings[23], lookupStrings[23]);
		props.put(lookupStrings[34], lookupStrings[44]);
		props.put(lookupStrings[64], lookupStrings[41]);
		props.put(lookupStrings[46], "");
		props.put(lookupStrings[45], "");
		props.put(lookupStrings[19], "");
		props.put(lookupStrings[65], lookupStrings[39]);
		props.put(lookupStrings[66], lookupStrings[39]);
		props.put(lookupStrings[32], lookupStrings[39]);
		props.put(lookupStrings[56], lookupStrings[39]);
		props.put(lookupStrings[57], lookupStrings[26]); 
		props.put(lookupStrings[33], lookupStrings[39]);
		props.put(lookupStrings[55], ""); 
		props.put(lookupStrings[70], ""); 
		props.put(lookupStrings[37], lookupStrings[39]);
		props.put(lookupStrings[63], lookupStrings[54]);
		props.put(lookupStrings[59], lookupStrings[26]); 

		// This one property is added only when tracing is on, so traced and untraced runs use
		// different preferences.
		if( Trace.isTraceEnabled())
			props.put(lookupStrings[29], ""); 

		return props;
	}
	
	/**
	 * Seeds the shared generator: the first call blocks for 20 bytes; each later call mixes in
	 * min(availableBits/8, 20) bytes, for example 100 available bits give 12 bytes and 400 give
	 * 20. Every call also refreshes the pad seed.
	 */
	private static void seedRandom()
	{
		RandomSeed randomSeed = getRandomSeed();

		// first time through we need to seed the random number generator 
		// using blocking i/o
		if( m_secureRandom == null )
		{
			byte[] seed = randomSeed.getBytesBlocking(20, false);
			m_secureRandom = new SecureRandomAndPad(new SecureRandom(seed));
			
			
			// In single-run mode the first call mixes in that extra seed at once, as later calls
			// do.
			if( SSLHelper.forceSingleRun )
			{
				int seedByteLen = randomSeed.getAvailableBits()/8;
				if( seedByteLen < 20 )
				{
					m_secureRandom.setSeed(randomSeed.getBytesBlocking(seedByteLen));
				}
				else
				{
					m_secureRandom.setSeed(randomSeed.getBytesBlocking(20));					
				}
			}
		}
		else
		{
			int seedByteLen = randomSeed.getAvailableBits()/8;
			
			if( seedByteLen < 20 )
			{
				m_secureRandom.setSeed(randomSeed.getBytesBlocking(seedByteLen));
			}
			else
			{
				m_secureRandom.setSeed(randomSeed.getBytesBlocking(20));					
			}
		}
		// Taken with getBytes rather than getBytesBlocking, on every call including the first.
		m_secureRandom.setPadSeed(randomSeed.getBytes(20));
	}

	private static RandomSeed getRandomSeed()
	{
		// Created once and kept, so all calls draw from the same seed source.
		if( m_randomSeed == null )
		{
			m_randomSeed = new RandomSeed(lookupStrings[16], lookupStrings[15]);
		}
		return m_randomSeed;
	}
	
	// decode strings
	private static char[] toXorChars(String from) {
		char[] chars = from.toCharArray();
		// Only a string of exactly one character is changed, XORed with 'f'; any other length is
		// returned as is.
		if(chars.length == 1) {
			chars[0] ^= ((int)'f');
		}
		return chars;
	}
	private static String xorDecode(char[] from) {
		int i;
		for(i=0;i<from.length;i++) {
			char c = from[i];
			// The key character depends on position mod 5, for example position 7 gives 7 % 5 = 2
			// and uses 'p'; the array is overwritten in place.
			switch(i%5) {
			case 0: c ^= ((int)'S'); break;
			case 1: c ^= ((int)'*'); break;
			case 2: c ^= ((int)'p'); break;
			case 3: c ^= ((int)'d'); break;
			default: c ^= ((int)'f'); break;
			}
			from[i] = c;
		}
		// Interned so equal decoded strings share one instance.
		return new String(from).intern();
	}
}
