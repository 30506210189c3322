/*
 * Builds, serializes and parses framed binary messages made of a command id and a list of fields,
 * each an id byte, a two-byte length and raw data. toByteArray writes the frame using the length
 * from getRecordLength. readMessage checks the same frame, splits the record into MessageField
 * objects and lets createMessage choose the subclass by command id. Typed getters look fields up
 * by id and turn a missing or unconvertible field into ExceptionRequestFailed. The static
 * singleRecord flag limits writing, length counting and parsing to the first field for every
 * instance at once.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class Adsap2Message implements InterfaceAdsap2 {
	/**
	 * Written as a single byte by toByteArray and read back unsigned, so only values 0 to 255
	 * survive a round trip.
	 */
	private int commandId = 0;
	/**
	 * Kept in wire order and never null after construction; the caller's Vector is stored as
	 * given, so later changes to it alter what is counted and written.
	 */
	private Vector messageFields = null;
	// when set, only the first field is written or read
	public static boolean singleRecord = false;

	/**
	 * Log texts addressed by index at each Trace call and decoded once when the class loads, so
	 * entries must keep their positions; entry 6 also serves as the frame tag written by
	 * toByteArray and checked by readMessage.
	 */
	private static String[] strings = {
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")), xorDecode(toCharArrayXor("")),
			xorDecode(toCharArrayXor("")) };

	protected Adsap2Message(int commandId, Vector messagefields) {
		this.commandId = commandId;
		this.messageFields = messagefields;
		// Replacing null with an empty list lets the length, lookup and write loops enumerate
		// without null checks.
		if (this.messageFields == null) {
			this.messageFields = new Vector();
		}
	}

	/**
	 * get the command ID
	 */
	public int getCommandId() {
		return this.commandId;
	}

	/**
	 * Counts the record part of the frame: each field adds one id byte, two length bytes and its
	 * data, and a non-empty record adds one byte for the 255 end-of-fields marker. Example: fields
	 * with 2 and 5 data bytes give (3+2)+(3+5)+1 = 14, while no fields give 0 and no marker. This
	 * must match toByteArray field for field, because readMessage reads exactly this many bytes
	 * before expecting the closing 13.
	 */
	public int getRecordLength() {
		int recLength = 0;

		Enumeration e = this.messageFields.elements();
		while (e.hasMoreElements()) {
			MessageField f = (MessageField) e.nextElement();

			recLength += (1 + (2 + f.getFieldData().length));

			if (Adsap2Message.singleRecord) {
				break;
			}
		}

		if (recLength != 0) {
			recLength += 1;
		}
		return recLength;
	}

	/**
	 * checks if a field is included in this record
	 */
	public boolean isFieldAvailable(int fieldId) {
		boolean found = false;
		Enumeration fields = this.messageFields.elements();
		while (fields.hasMoreElements()) {
			MessageField field = (MessageField) fields.nextElement();
			if (field.getFieldId() == fieldId) {
				found = true;
				break;
			}
		}
		return found;
	}

	public int getNumberOfFields() {
		return this.messageFields.size();
	}

	/**
	 * find a field in the message
	 */
	private MessageField findField(int fieldId) {
		// With duplicate ids the first in list order wins, so every typed getter reads the
		// earliest occurrence; null means no such field.
		Enumeration fields = this.messageFields.elements();

		while (fields.hasMoreElements()) {
			MessageField field = (MessageField) fields.nextElement();
			if (field.getFieldId() == fieldId) {
				return field;
			}
		}
		return null;
	}

	/**
	 * get field data
	 */
	public int getFieldDataShort(int field) throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		// When MessageField returns null for this type, the getter fails with a type-specific log
		// message instead of returning a default; the other typed getters follow the same pattern.
		Short v = x.getShort();
		if (v == null) {
			Trace.logError(strings[1], strings[8]);
			throw (new ExceptionRequestFailed());
		}
		return v.intValue();
	}

	/**
	 * get field data
	 */
	public long getFieldDataLong(int field) throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Long v = x.getLong();
		if (v == null) {
			Trace.logError(strings[1], strings[4]);
			throw (new ExceptionRequestFailed());
		}
		return v.longValue();
	}

	/**
	 * get field data
	 */
	public int getFieldDataByte(int field) throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}

		Byte v = x.getByte();
		if (v == null) {
			Trace.logError(strings[1], strings[34]);
			throw (new ExceptionRequestFailed());
		}
		return v.intValue();
	}

	/*
	 * get field data
	 */
	public String getFieldDataUTF(int field) throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}
		String v = x.getUTF();
		if (v == null) {
			Trace.logError(strings[1], strings[10]);
			throw (new ExceptionRequestFailed());
		}
		return v;
	}

	/**
	 * get field data
	 */
	public X509Certificate getFieldDataX509Cert(int field)
			throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}
		X509Certificate v = x.getX509Cert();
		if (v == null) {
			Trace.logError(strings[1], strings[7]);
			throw (new ExceptionRequestFailed());
		}
		return v;
	}

	/**
	 * get field data
	 */
	public PublicKey getFieldDataPublicKey(int field)
			throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}
		PublicKey v = x.getRSAPublicKey();
		if (v == null) {
			Trace.logError(strings[1], strings[9]);
			throw (new ExceptionRequestFailed());
		}
		return v;
	}

	/**
	 * get field data
	 */
	public PrivateKey getFieldDataPrivateKey(int field)
			throws ExceptionRequestFailed {
		MessageField x = findField(field);
		if (x == null) {
			Trace.logError(strings[1], strings[3] + field + ""); //$NON-NLS-1$
			throw (new ExceptionRequestFailed());
		}
		PrivateKey v = x.getPrivateKey();
		if (v == null) {
			Trace.logError(strings[1], strings[11]);
			throw (new ExceptionRequestFailed());
		}
		return v;
	}

	/**
	 * Base behaviour rejects every reply; Adsap2PreauthorizeRequest overrides it to check the
	 * reply's command id and the reply's own isValid.
	 */
	public boolean isReplyValid(Adsap2Message reply) {
		Trace.logInfo(strings[1], strings[33]);
		return false;
	}

	/**
	 * Base behaviour accepts the message as it stands; subclasses override it with field checks.
	 */
	public boolean isValid() {
		Trace.logInfo(strings[1], strings[0]);
		return true;
	}

	/**
	 * Write a message to a byte array.
	 * 
	 * @return the message
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(b);
		try {
			os.writeByte(1);
			// writeBytes keeps only the low byte of each character, and readMessage reads back
			// exactly six bytes and compares them ignoring case, so the tag must be six
			// single-byte characters for a round trip.
			os.writeBytes(strings[6]);
			os.writeByte(getCommandId());
			// The int length comes from a separate pass over the fields, so it must stay in step
			// with the loop below; readMessage refuses values above 8192.
			os.writeInt(getRecordLength());

			Enumeration e = this.messageFields.elements();
			while (e.hasMoreElements()) {
				MessageField f = (MessageField) e.nextElement();
				// Only the low eight bits of the id and the low sixteen bits of the length are
				// written, matching the unsigned reads in readMessage.
				os.writeByte(f.getFieldId());
				os.writeShort(f.getFieldData().length);
				os.write(f.getFieldData());
				if (Adsap2Message.singleRecord) {
					break;
				}
			}
			// The 255 marker is written only when fields exist, matching the extra byte counted by
			// getRecordLength, and it still follows the first field when singleRecord cuts the
			// loop short.
			if (this.messageFields.size() > 0) {
				os.writeByte(255);
			}
			os.writeByte(13);
		} catch (IOException e) {
			// A write failure returns null rather than throwing, so callers must check the result.
			Trace.logError(strings[1], strings[5], e);
			return null;
		}
		return b.toByteArray();
	}

	/**
	 * get the correct message object by the commandId.
	 * 
	 * @param commandId
	 *            the commandId
	 * @param fields
	 *            the message fields
	 */
	private static Adsap2Message createMessage(int commandId, Vector fields)
			throws ExceptionNotSupported {
		// Ids 1 to 4 map to request types, 131 and 132 to specific replies, and 129 and 130 share
		// Adsap2StatusReply, which also receives the id. Any other id is logged and raised as
		// ExceptionNotSupported, which readMessage turns into ExceptionRequestFailed.
		switch (commandId) {
		case 1: {
			return (new Adsap2SetCertificatesRequest(fields));
		}
		case 2: {
			return (new Adsap2ClearCertificatesRequest(fields));
		}
		case 3: {
			return (new Adsap2PreauthorizeRequest(fields));
		}
		case 4: {
			return (new Adsap2AuthorizeRequest(fields));
		}
		case 131: {
			return (new Adsap2PreauthorizeReply(fields));
		}
		case 132: {
			return (new Adsap2AuthorizeReply(fields));
		}
		case 129:
		case 130: {
			return (new Adsap2StatusReply(commandId, fields));
		}
		default: {
			Trace.logError(strings[1], strings[2] + commandId
					+ ""); //$NON-NLS-1$
			throw (new ExceptionNotSupported());
		}
		}
	}

	/**
	 * read a message from the stream
	 * 
	 * @param s
	 *            the input stream
	 * @return the message
	 */
	public static Adsap2Message readMessage(java.io.DataInputStream s)
			throws ExceptionRequestFailed, IOException {
		// Reads one frame in the order toByteArray writes it and throws ExceptionRequestFailed on
		// any framing mismatch; a stream that ends early surfaces as an IOException from the
		// DataInputStream reads.
		int recLength = 0;

		Vector fields = new Vector();
		byte tempbuffer[] = null;

		Trace.logInfo(strings[1], strings[17]);

		try {
			Trace.logInfo(strings[1], strings[19]);

			byte startNumber = s.readByte();
			if (startNumber != 1) {
				Trace.logError(strings[1], strings[23] + startNumber + ""); //$NON-NLS-1$
				throw (new ExceptionRequestFailed());
			}
			Trace.logInfo(strings[1], strings[30]);
			// The six raw bytes are decoded with the platform default charset before the
			// case-insensitive comparison with the tag.
			byte temp[] = new byte[6];
			s.readFully(temp, 0, 6);
			String strCharset = new String(temp);
			Trace.logInfo(strings[1], strings[31] + strCharset);
			if (!strCharset.equalsIgnoreCase(strings[6])) {
				Trace.logError(strings[1], strings[32]);
				throw (new ExceptionRequestFailed());
			}
			Trace.logInfo(strings[1], strings[18]);
			// read command id
			int commandid = s.readUnsignedByte();
			Trace.logInfo(strings[1], strings[13] + commandid);

			Trace.logInfo(strings[1], strings[25]);
			recLength = s.readInt();

			Trace.logInfo(strings[1], strings[24] + recLength);
			// Negative or oversized lengths are refused before the buffer is allocated, capping it
			// at 8192 bytes.
			if (recLength < 0 || recLength > 8192) {
				Trace.logError(strings[1], strings[20]);
				throw (new ExceptionRequestFailed());
			}
			Trace.logInfo(strings[1], strings[22]);
			tempbuffer = new byte[recLength];
			s.readFully(tempbuffer, 0, recLength);
			Trace.logInfo(strings[1], strings[21]);

			Trace.logInfo(strings[1], strings[29]);
			// The closing byte is checked before any field is parsed, so a bad closing byte yields
			// no message even when the fields are well formed.
			byte endNumber = s.readByte();
			if (endNumber != 13) {
				Trace.logError(strings[1], strings[14] + endNumber);
				throw (new ExceptionRequestFailed());
			}

			Trace.logInfo(strings[1], strings[27]);
			if (recLength > 0) {
				Trace.logInfo(strings[1], strings[15]);
				DataInputStream parser = new DataInputStream(
						new ByteArrayInputStream(tempbuffer));
				// The loop stops while one byte remains, which leaves the trailing 255 marker
				// unparsed. Example: a 14-byte record holding fields of 2 and 5 data bytes leaves
				// 9 bytes and then 1, so the loop ends after the second field. A field length
				// larger than the remaining bytes makes readFully throw EOFException.
				while (parser.available() > 1) {
					int id = parser.readUnsignedByte();
					int length = parser.readUnsignedShort();
					Trace.logInfo(strings[1], strings[26]
							+ id + strings[28] + length);
					byte data[] = new byte[length];
					parser.readFully(data, 0, length);
					fields.add(new MessageField(id, data));
					if (Adsap2Message.singleRecord) {
						AsnObject.toggleFlag = !AsnObject.toggleFlag;
						break;
					}
				}
				if (Adsap2Message.singleRecord) {
					Trace.logInfo(strings[1], strings[16]);
				}
			} else {
				Trace.logInfo(strings[1], strings[16]);
			}
			// The subclass is chosen only after the whole frame has been consumed, so the stream
			// sits after the closing byte even when the id is unknown.
			return createMessage(commandid, fields);

		} catch (ExceptionNotSupported e) {
			Trace.logError(strings[1], strings[12], e);
			throw (new ExceptionRequestFailed());
		}
	}

	/**
	 * Pre-step for xorDecode: a one-character input is XORed with 3 and longer input passes
	 * through unchanged.
	 */
	private static char[] toCharArrayXor(String str) {
		char[] u = str.toCharArray();

		if (u.length == 1) {
			u[0] = (char) (u[0] ^ 3);
		}

		return u;
	}

	private static String xorDecode(char[] u) {
		for (int i = 0, k = (u.length); i < k; i++) {
			int n;
			// The key repeats every five positions as 97, 123, 91, 16, 3; for example, the
			// character at index 7 uses 7 % 5 = 2, which is key 91.
			switch ((i % 5)) {
			case 0: {
				n = 97;
				break;
			}
			case 1: {
				n = 123;
				break;
			}
			case 2: {
				n = 91;
				break;
			}
			case 3: {
				n = 16;
				break;
			}
			default: {
				n = 3;
				break;
			}
			}
			u[i] = (char) (u[i] ^ n);
		}

		return new String(u).intern();
	}
}
