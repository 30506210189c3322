package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * A client key manager that returns the certificate and private key given it at 
 * construction time.
 */
class ClientKeyManager implements X509KeyManager
{
	private X509Certificate[] certificateChain;

	private PrivateKey m_privateKey;
	
	private static String defaultAlias = xorDecode(toXorChars(""));

	/**
	 * @param privateKey is the private key corresponding to certificate.
	 * @param certificateChain is the client certificate chain.
	 */
	ClientKeyManager(PrivateKey privateKey, X509Certificate[] certificateChain)
	{
		this.certificateChain = certificateChain;
		this.m_privateKey = privateKey;
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias)
	{
		if( this.certificateChain == null )
			return new X509Certificate[0];
		
		return this.certificateChain;
	}


	/* (non-Javadoc)
	 * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
	 */
	@Override
	public PrivateKey getPrivateKey(String alias)
	{
		return m_privateKey;
	}


	/* (non-Javadoc)
	 * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[], java.net.Socket)
	 */
	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket)
	{		
		return defaultAlias;
	}


	/* (non-Javadoc)
	 * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String, java.security.Principal[], java.net.Socket)
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket)
	{		
		return defaultAlias;
	}


	/* (non-Javadoc)
	 * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String, java.security.Principal[])
	 */
	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers)
	{		
		return new String[]{defaultAlias};
	}


	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		return new String[]{defaultAlias};
	}
	
	// decode strings
	private static char[] toXorChars(String from) {
		char[] chars = from.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= ((int)'F');
		}
		return chars;
	}
	private static String xorDecode(char[] from) {
		int i;
		for(i=0;i<from.length;i++) {
			char c = from[i];
			switch(i%5) {
			case 0: c ^= ((int)'k'); break;
			case 1: c ^= ((int)'7'); break;
			case 2: c ^= ((int)'a'); break;
			case 3: c ^= ((int)'z'); break;
			default: c ^= ((int)'F'); break;
			}
			from[i] = c;
		}
		return new String(from).intern();
	}

}
