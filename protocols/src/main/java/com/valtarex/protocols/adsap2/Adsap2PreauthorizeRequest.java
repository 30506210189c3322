/*
 * Request with command id 3 that carries a session certificate in field 1.
 * createPreauthorizeRequest builds it from a non-null certificate, and isValid requires field 1 to
 * be present. isReplyValid accepts only a non-null reply with command id 131 that passes its own
 * isValid.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.util.Vector;

public class Adsap2PreauthorizeRequest extends Adsap2Message {
	private static String[] strings = {
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")) };

	protected Adsap2PreauthorizeRequest(Vector messagefields) {
		super(3, messagefields);
	}

	/**
	 * @return the certificate
	 */
	public X509Certificate getSessionCertificate()
			throws ExceptionRequestFailed {
		// Fails with ExceptionRequestFailed when field 1 is missing or does not yield a
		// certificate.
		return getFieldDataX509Cert(1);
	}

	@Override
	public boolean isValid() {
		// session cert must be available
		if (!this.isFieldAvailable(1)) {
			Trace.logError(strings[0], strings[1]);
			return false;
		}
		return true;
	}

	/**
	 * @see com.valtarex.protocols.adsap2.Adsap2Message #isReplyValid(com.valtarex.protocols.adsap2.Adsap2Message)
	 */
	@Override
	public boolean isReplyValid(Adsap2Message reply) {
		Trace.logInfo(strings[0], strings[4]);

		if (reply == null) {
			Trace.logError(strings[0], strings[5]);
			return false;
		}

		// 131 is the id createMessage maps to Adsap2PreauthorizeReply, so a parsed reply with this
		// id goes on to that class's status and field checks.
		if (reply.getCommandId() != 131) {
			Trace.logError(strings[0], strings[3]
					+ reply.getCommandId() + "");
			return false;
		}

		// check the response
		return reply.isValid();
	}

	/**
	 * create a preauthorize request message
	 * 
	 */
	public static Adsap2PreauthorizeRequest createPreauthorizeRequest(
			X509Certificate cert) throws ExceptionRequestFailed {
		// check the cert
		if (cert == null) {
			Trace.logError(strings[0], strings[2]); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Vector fields = new Vector();
		fields.add(MessageField.createMessageFieldX509Cert(
				1, cert));
		return (new Adsap2PreauthorizeRequest(fields));
	}

	/**
	 * Pre-step for xorDecode: a one-character input is XORed with 122, and xorDecode then cycles
	 * its key as 44, 121, 10, 22, 122 by position modulo 5.
	 */
	private static char[] toCharArrayXor(String str) {
		char[] u = str.toCharArray();

		if (u.length == 1) {
			u[0] = (char) (u[0] ^ 122);
		}

		return u;
	}

	private static String xorDecode(char[] u) {
		for (int i = 0, k = (u.length); i < k; i++) {
			int n;
			switch ((i % 5)) {
			case 0: {
				n = 44;
				break;
			}
			case 1: {
				n = 121;
				break;
			}
			case 2: {
				n = 10;
				break;
			}
			case 3: {
				n = 22;
				break;
			}
			default: {
				n = 122;
				break;
			}
			}
			u[i] = (char) (u[i] ^ n);
		}

		return new String(u).intern();
	}
}
