/*
 * Reply to the preauthorize request, command id 131, whose field 1 holds a status that decides
 * which other fields must be present. Each of the four createPreauthorizeReply overloads accepts
 * only certain statuses and builds the matching field set. isValid applies the same pairing to a
 * parsed reply, and the getters read the username, preemption and session-state fields by id. Log
 * texts come from a per-class table built at class load by its XOR helpers.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

public class Adsap2PreauthorizeReply extends Adsap2StatusReply {
	private static String[] strings = {
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")) };

	protected Adsap2PreauthorizeReply(Vector messagefields) {
		// Fixes the id at 131, the value createMessage maps to this class and that
		// Adsap2PreauthorizeRequest.isReplyValid requires.
		super(131, messagefields);
	}

	/*
	 * get username
	 */
	public String getUsername() throws ExceptionRequestFailed {
		return getFieldDataUTF(2);
	}

	/*
	 * get preemption level
	 */
	public int getPreemptionLevel() throws ExceptionRequestFailed {
		return getFieldDataByte(3);
	}

	/*
	 * get session state
	 */
	public int getSessionState() throws ExceptionRequestFailed {
		return getFieldDataByte(4);
	}

	@Override
	public boolean isValid() {
		Trace.logInfo(strings[1], strings[7]); //$NON-NLS-1$

		int status = 0;
		try {
			// getStatus is inherited from Adsap2StatusReply; any failure there makes the reply
			// invalid.
			status = getStatus();
		} catch (ExceptionRequestFailed e) {
			Trace.logError(strings[1], strings[9]); //$NON-NLS-1$
			return false;
		}

		// Status 0 or 256 allows only one field, the status itself, as built by the one-argument
		// factory.
		if (((status == 0) || (status == 256))
				&& (this.getNumberOfFields() > 1)) {
			Trace.logError(strings[1], strings[10]); //$NON-NLS-1$
			return false;
		}

		// Status 257 needs fields 3 and 4, as the three-argument factory writes them; 258 below
		// needs field 3 and 261 needs the username in field 2. Statuses not listed here pass with
		// any set of fields.
		if ((status == 257)
				&& ((!this.isFieldAvailable(3)) || (!this
						.isFieldAvailable(4)))) {
			Trace.logError(strings[1], strings[6]); //$NON-NLS-1$
			return false;
		}

		if (status == 258
				&& (!this.isFieldAvailable(3))) {
			Trace.logError(strings[1], strings[8]); //$NON-NLS-1$
			return false;
		}

		if (status == 261
				&& (!this.isFieldAvailable(2))) {
			Trace.logError(strings[1], strings[5]); //$NON-NLS-1$
			return false;
		}

		// valid message
		return true;
	}

	/**
	 * check the flags for a reply is valid
	 */
	private static boolean isValidFlags(int flags) {
		// Accepts only values whose bits above the lowest two are clear, that is 0 to 3. For
		// example, 2 passes while 4 fails because 4 & ~3 = 4, and every negative value fails
		// because its high bits are set.
		if ((flags & (~3)) == 0) {
			Trace.logInfo(strings[1], strings[0] + flags + ""); //$NON-NLS-1$
			return true;
		}
		Trace.logInfo(strings[1], strings[2] + flags + ""); //$NON-NLS-1$
		return false;
	}

	/**
	 * @return the reply object
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status)
			throws ExceptionRequestFailed {
		// check status code
		if ((status != 0) && (status != 256)) {
			Trace.logError(strings[1], strings[3] + status + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Vector fields = new Vector();
		// Every factory puts the status in field 1 as a short, where getStatus and isValid read it
		// back.
		fields.add(MessageField.createMessageFieldShort(1, status));
		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * @return the reply object
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status,
			String username) throws ExceptionRequestFailed {
		// check status code
		if (status != 261) {
			Trace.logError(strings[1], strings[3] + status + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Vector fields = new Vector();
		fields.add(MessageField.createMessageFieldShort(1, status));
		fields
				.add(MessageField.createMessageFieldUTF(2,
						username));
		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * @return the reply object
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status,
			int preemption, int flags) throws ExceptionRequestFailed {
		// check status code
		if (status != 257) {
			Trace.logError(strings[1], strings[3] + status + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		// check flags
		if (!isValidFlags(flags)) {
			Trace.logError(strings[1], strings[4] + flags + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Vector fields = new Vector();
		fields.add(MessageField.createMessageFieldShort(1, status));
		fields.add(MessageField.createMessageFieldByte(3,
				preemption));
		fields.add(MessageField.createMessageFieldByte(4,
				flags));
		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * @return the reply object
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status,
			int preemption) throws ExceptionRequestFailed {
		// check status code
		if (status != 258) {
			Trace.logError(strings[1], strings[3] + status + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Vector fields = new Vector();
		fields.add(MessageField.createMessageFieldShort(1, status));
		fields.add(MessageField.createMessageFieldByte(3,
				preemption));
		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * Pre-step for xorDecode: a one-character input is XORed with 90, and xorDecode then cycles
	 * its key as 10, 4, 103, 4, 90 by position modulo 5.
	 */
	private static char[] toCharArrayXor(String str) {
		char[] u = str.toCharArray();

		if (u.length == 1) {
			u[0] = (char) (u[0] ^ 90);
		}

		return u;
	}

	private static String xorDecode(char[] u) {
		for (int i = 0, k = (u.length); i < k; i++) {
			int n;
			switch ((i % 5)) {
			case 0: {
				n = 10;
				break;
			}
			case 1: {
				n = 4;
				break;
			}
			case 2: {
				n = 103;
				break;
			}
			case 3: {
				n = 4;
				break;
			}
			default: {
				n = 90;
				break;
			}
			}
			u[i] = (char) (u[i] ^ n);
		}

		return new String(u).intern();
	}
}
