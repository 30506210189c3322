package com.valtarex.protocols.asxr;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.rpc.Stub;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.BasicClientConfig;

/**
 * A helper class to get an ASMP service from an ASMP XML-RPC transport.
 */
public class AsxrHelper implements AsxrConstants {
	// factory for credentials
	private static AsxrCredentialFactory credentialFactory;

	// when set, the hashing and line reading loops stop after one pass
	public static boolean controlFlag;

	private static String[] strings = {
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")),
			decodeChars(toMaskedChars("")) };

	/**
	 * Constructor hidden. This is a helper class.
	 */
	private AsxrHelper() {
	}

	/**
	 * Gets a remote service as a stub. This is really only useful if you have a WSDL client stub.
	 * 
	 * @param key An object that will be passed the set credentials callback.
	 * @param name The name of the service.
	 * @param clss The service class to instantiate.
	 * @return The service stub as an instance of clss.
	 * @throws RemoteException If there is a problem creating the service stub.
	 */
	public static Stub locateService(Object key, String name, Class clss)
			throws RemoteException {
		boolean flag = controlFlag;
		AsxrCredentials credentials;
		Stub stub = null;

		try {
			credentials = credentialFactory.getCredentials(key);

			URL url = new URL(strings[7], credentials.getHost(), 3502,
					strings[4] + name);

			BasicClientConfig config = new BasicClientConfig();
			SimpleTargetedChain sendHandler = new SimpleTargetedChain(
					new CredentialsHandler(credentials));
			config.deployTransport(strings[5], sendHandler);

			Service service = new Service(config);

			Constructor constructor = clss.getConstructor(new Class[] {
					URL.class, javax.xml.rpc.Service.class });

			stub = (Stub) constructor.newInstance(new Object[] { url, service });
		} catch (MalformedURLException e) {
			Trace.logError(strings[15], strings[13], e);

			throw new IllegalArgumentException(strings[10]);
		} catch (NoSuchMethodException e) {
			Trace.logError(strings[15], strings[17], e);

			throw new IllegalArgumentException(strings[12]);
		} catch (InstantiationException e) {
			Trace.logError(strings[15], strings[16], e);

			throw new IllegalArgumentException(strings[11]);
		} catch (IllegalAccessException e) {
			Trace.logError(strings[15], strings[9], e);

			throw new IllegalArgumentException(strings[14]);
		} catch (InvocationTargetException e) {
			Trace.logError(strings[15], strings[8], e);

			throw new RemoteException(strings[6], e.getTargetException());
		}

		if (AsnObject.controlFlag) {
			controlFlag = !flag;
		}

		return stub;
	}

	public static synchronized AsxrCredentialFactory getCredentialFactory() {
		return credentialFactory;
	}

	public static synchronized void setCredentialFactory(AsxrCredentialFactory credentialFactory) {
		AsxrHelper.credentialFactory = credentialFactory;
	}

	/**
	 * Get the ID of a target system. Returns null if the target does not
	 * report both values of its ID.
	 * 
	 * @param key
	 *            An object that will be passed the set credentials callback.
	 * @return The target's ID.
	 * @throws IOException
	 *             If there is a problem getting the service.
	 */
	public static AsxrId getId(Object key) throws IOException {
		boolean flag = controlFlag;
		String serial = null;
		String model = null;
		boolean certSelfSigned = false;
		AsxrCredentials credentials = null;

		AsxrCredentialFactory currentFactory = getCredentialFactory();

		if (currentFactory != null) {
			credentials = currentFactory.getCredentials(key);
		}
		
		if (credentials == null) {
			credentials = currentFactory
					.getDefaultCredentials(key.toString());
		}

		String host = credentials.getHost();

		SSLSocketFactory factory = SSLHelper.getSSLSocketFactory(credentials
				.getClientKey(), credentials.getClientCertificateChain());

		Socket socket = null;

		try {
			try {
				InetAddress address = InetAddress.getByAddress(host, IpAddress
						.getBytes(host));
				socket = factory.createSocket(address, 3502);
			} catch (ExceptionInvalidArgument e) {
				// If host is not an IP address then createSocket(InetAddress, int) won't work
				socket = factory.createSocket(host, 3502);
			}

			socket.setSoTimeout(ID_TIMEOUT);

			SSLSession sslSession = ((SSLSocket) socket).getSession();

			Certificate[] serverCertificates = sslSession.getPeerCertificates();

			certSelfSigned = !Arrays.asList(credentials.getTrustedCertificates())
					.contains(serverCertificates[0]);

			// see what the server has to say about itself

			socket.getOutputStream().write(strings[3].getBytes(strings[2]));

			InputStream input = socket.getInputStream();
			InputStreamReader reader = new InputStreamReader(input, strings[2]);
			BufferedReader buffered = new BufferedReader(reader);

			String line;
			line = buffered.readLine();

			while ((line != null) && (line.length() > 0)) {
				String[] values = line.split("", 2);

				if (values.length == 2) {
					String name = values[0].trim();

					if (name.equalsIgnoreCase(strings[0])) {
						model = values[1].trim();
					} else if (name.equalsIgnoreCase(strings[1])) {
						serial = values[1].trim();
					}
				}
				line = buffered.readLine();

				if (flag) {
					break;
				}
			}
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}

		if ((model != null) && (serial != null)) {
			return new AsxrId(model, serial, certSelfSigned);
		}

		return null;
	}

	private static char[] toMaskedChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x16;
		}
		return chars;
	}

	private static String decodeChars(char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			chars[i] ^= "\u0017{}I\u0016".charAt(i % "\u0017{}I\u0016".length());
		}
		return new String(chars).intern();
	}
}
