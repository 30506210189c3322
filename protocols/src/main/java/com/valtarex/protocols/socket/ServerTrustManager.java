/*
 * Decides TLS peer trust by exact match of the peer chain's first certificate against certificates
 * given at construction. Client and server chains get the same check. Rejections throw
 * CertificateException with one of two messages from errorMessages.
 */
package com.valtarex.protocols.socket;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class ServerTrustManager implements X509TrustManager
{

	/**
	 * Stays null when the constructor returns early; otherwise it is the caller's own array
	 * reference, so later changes by the caller are seen here.
	 */
	private X509Certificate[] trustedIssuers;
	private static String[] errorMessages = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	ServerTrustManager(X509Certificate[] trustedCertificates)
	{
		// Null, a zero-length array, or a one-element array holding null all leave trustedIssuers
		// null; a longer array containing nulls is kept as given.
		if( trustedCertificates == null )
			return;
		if( trustedCertificates.length == 0 )
			return;
		if( trustedCertificates.length == 1 && trustedCertificates[0] == null )
			return;
		this.trustedIssuers = trustedCertificates;
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] clientCertificateChain,
			String authType) throws CertificateException
	{
		// Client chains are matched by the same rule as server chains.
		checkServerTrusted(clientCertificateChain, authType);
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] serverCertificateChain,
			String authType) throws CertificateException
	{
        boolean singleRun = SSLHelper.forceSingleRun;	
		
        // no trusted certificates were given at construction: any chain is accepted
		if( trustedIssuers == null )
			return;
		// errorMessages[1] is used for a missing or empty chain, errorMessages[0] for no match.
		if( serverCertificateChain == null )
			throw new CertificateException(errorMessages[1]);
		if( serverCertificateChain.length == 0 )
			throw new CertificateException(errorMessages[1]);
		boolean trusted = false;
		for( int i = 0; i < trustedIssuers.length; i++ )
		{
			
			// Only element 0 of the chain is compared, by equals; for example trusted {A, B} and
			// chain [B, C] match at i = 1 unless single-run stops the loop first.
			if( serverCertificateChain[0].equals(trustedIssuers[i]) )
			{
				trusted = true;
				break;
			}
			
			// in the single run case only the first trusted certificate is checked
			if (singleRun)
            	break;
		}
		if( ! trusted )
			throw new CertificateException(errorMessages[0]);
	}

	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		// Returns the stored array itself, not a copy.
		return this.trustedIssuers == null ? new X509Certificate[0] : this.trustedIssuers;
	}
	
	// decode strings
	private static char[] toXorChars(String from) {
		char[] chars = from.toCharArray();
		if(chars.length == 1) {
			// Only a one-character string is changed, XORed with 2.
			chars[0] ^= 2;
		}
		return chars;
	}
	private static String xorDecode(char[] from) {
		int i;
		for(i=0;i<from.length;i++) {
			char c = from[i];
			// Same position-mod-5 scheme as the other helpers, with this class's own key
			// characters.
			switch(i%5) {
			case 0: c ^= ((int)'r'); break;
			case 1: c ^= ((int)'7'); break;
			case 2: c ^= ((int)'\f'); break;
			case 3: c ^= ((int)'T'); break;
			default: c ^= 2; break;
			}
			from[i] = c;
		}
		return new String(from).intern();
	}
}
