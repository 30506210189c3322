package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyPacket{
	public static final int ERROR_NONE = 0;
	public static final int ERROR_BAD_HEADER = 1;
	public static final int ERROR_BODY_TOO_LONG = 2;
	public static final int ERROR_FIELD_TOO_LONG = 3;
	public static final int ERROR_FIELD_NOT_TERMINATED = 4;
	public static final int ERROR_BAD_TRAILER = 5;
	public static final int ERROR_EOS = 6;
	
	private int errorCode = ERROR_NONE;
	private int cmd;
	private HashMap fields = new HashMap();
	private Map fieldView = fields;
	private int parseState = 2;
	private byte[] buffer;
	private int bufferOffset = 0;
	
	/**
	 * Construct an empty packet for reading from a socket channel 
	 */
	public ProxyPacket() {
		parseState = 0;
		buffer = new byte[AppConstants.HEADER_LEN]; // size of the header
		bufferOffset = 0;
		this.fieldView = Collections.unmodifiableMap(fields);
	}
	
	/**
	 * Construct an packet for writing to an output stream.
	 * @param cmd the command to issue.
	 */
	public ProxyPacket(int cmd) {
		this.cmd = cmd;
	}
	
	/**
	 * Returns <code>true</code> if the packet has an valid header and body, 
	 * <code>false</code> otherwise.
	 * @return boolean
	 */
	public boolean isValid() {
		return (errorCode == ERROR_NONE);
	}
	
	/**
	 * Returns one of the above error code values or zero if no error
	 * occurred.
	 * @return int
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Return the command code associated with the packet.
	 * 
	 * @return int
	 */
	public int getCmd() {
		if(!isComplete()) {
			throw new UnsupportedOperationException(strings[13]);
		}
		return cmd;
	}
	
	public void addField(int id, byte[] value) {
		fieldView.put(new Integer(id), value);
	}
	
	public void removeField(int id) {
		fieldView.remove(new Integer(id));
	}
	
	public boolean containsField(int id) {
		if(!isComplete()) {
			throw new UnsupportedOperationException(strings[12]);
		}
		return fieldView.containsKey(new Integer(id));
	}
	
	public byte[] getField(int id){
		if(!isComplete()) {
			throw new UnsupportedOperationException(strings[12]);
		}
		return (byte[]) fieldView.get(new Integer(id));
	}
	
	/**
	 * Returns an iterator with the fields set for the packet.
	 * @return Iterator of Integers.
	 */
	public Iterator getFieldIds() {
		if(!isComplete()) {
			throw new UnsupportedOperationException(strings[12]);
		}
		return fieldView.keySet().iterator();
	}
	
	/**
	 * Returns a string representation of the packet
	 * @return String packet as a string.
	 */
	public String toString() {
		String fieldString = ""; //$NON-NLS-1$
		Iterator i =fields.keySet().iterator();
		while(i.hasNext()) {
			Integer fieldId = (Integer) i.next();
			byte[] data = (byte[]) fields.get(fieldId);
			String dataString = ""; //$NON-NLS-1$
			for (int index = 0; index < data.length; index++) {
				String individualByte = Integer.toHexString(data[index] & 0xFF);
				if (individualByte.length() == 1) {
					dataString += "0" + individualByte; //$NON-NLS-1$
				} else {
					dataString += individualByte;
				}
			}

			fieldString += fieldId + strings[6] + dataString + strings[7]; //$NON-NLS-1$
		}
		if ( fieldString.length() > 0 ) {
			//knock off the trailing separator
			fieldString = fieldString.substring(0, fieldString.length() - 2);
		}
		return strings[10] + cmd + strings[8] + errorCode + strings[5] + fieldString + strings[9]; //$NON-NLS-1$
	}
	
	/**
	 * Returns <code>true</code> if both the header and body have been 
	 * read, <code>false</code> otherwise.
	 * @return boolean
	 */
	public boolean isComplete() {
		return (parseState == 2);
	}
	
	/* Reads the packet from the specified socket channel.
	 * @param socketChannel the socket channel to read the packet from.
	 * @exception IOException if an I/O error occurs.
	 */
	public void read(SocketChannel socketChannel) throws IOException {
		if(isComplete()) {
			Trace.logError(strings[1], strings[2]);
			throw new UnsupportedOperationException(strings[0]);
		}
		
		while((parseState != 2)) {
			ByteBuffer buf = ByteBuffer.allocate(buffer.length - bufferOffset);
			switch(parseState) {
				case 0:
					int read = socketChannel.read(buf);
					if(read > 0) {
						buf.flip();
						int dataLength = buf.remaining();
						buf.get(buffer, bufferOffset, dataLength);
						bufferOffset += dataLength;
						
						if(bufferOffset == buffer.length) {
							parseHeader();
						}
					} else if(read == -1) {
						Trace.logError(strings[1], strings[3]);
						errorCode = ERROR_EOS;
						parseState = 2;
						return;
					} else { 
						return;
					}
					break;
				case 1:
					read = socketChannel.read(buf);
					if(read > 0) {
						buf.flip();
						int dataLength = buf.remaining();
						buf.get(buffer, bufferOffset, dataLength);
						
						bufferOffset += dataLength;
						
						if(bufferOffset == buffer.length) {
							parseBody();
						}
					} else if(read == -1) {
						Trace.logError(strings[1], strings[3]);
						errorCode = ERROR_EOS;
						parseState = 2;
					} else { // read == 0 meaning no data available right now
						return;
					}
					break;
			}
		}
	}
	
	/**
	 * Parse the header.  If a parse error occurs set the parseState,
	 * errorCode and return from this method.
	 */
	private void parseHeader() {
		if(buffer[AppConstants.SOH_OFFSET] != AppConstants.SOH) {
			errorCode = ERROR_BAD_HEADER;
			parseState = 2;
			return;
		}
		byte[] header = strings[4].getBytes(); //$NON-NLS-1$

		for(int index=1; index <= header.length; index++) {
			if(header[index-1] != buffer[index]) {
				errorCode = ERROR_BAD_HEADER;
				parseState = 2;
				return;
			}
		}
	
		cmd = buffer[AppConstants.CMD_OFFSET] & 0xFF;
		int len = 0;
		for(int index = 0; index <AppConstants.RECORD_LENGTH_FIELD_LENGTH; index++) {
			len = (len << 8 | (buffer[AppConstants.RECORD_LEN_OFFSET+index] & 0xFF));
		}
		
		if(len < 0 || len > 65535) {
			errorCode = ERROR_BODY_TOO_LONG;
			parseState = 2;
			return;
		}
		 // Add one for the trailer
		buffer = new byte[len+1];
		bufferOffset = 0;
		parseState = 1;
	}
	
	private void parseBody() {
		int index=0, endOfData = buffer.length-1;
		
		if(buffer[endOfData] != AppConstants.TRAILER) {
			errorCode = ERROR_BAD_TRAILER;
			parseState = 2;
			return;
		}
		
		while(index < endOfData) {
			int id = buffer[index++] & 0xFF;
			// If there's no more room after reading
			// the id and length, then we read an invalid
			// packet.
			if((index + 2) > endOfData) {
				errorCode = ERROR_FIELD_TOO_LONG;
				parseState = 2;
				return;
			}
			int len = (buffer[index++] & 0xFF) << 8;
			len |= (buffer[index++]&0xFF);
			if((index+len + 1) > endOfData) { // + 1 field terminator
				errorCode = ERROR_FIELD_TOO_LONG;
				parseState = 2;
				return;
			}
			byte[] data = new byte[len];
			System.arraycopy(buffer, index, data, 0, len);
			index += len;
			fields.put(new Integer(id), data);
			if(buffer[index++] != (byte)AppConstants.FIELD_TERM){
				errorCode = ERROR_FIELD_NOT_TERMINATED;
				parseState = 2;
				return;
			}
		}
		parseState = 2;
		buffer = null;
	}
	
	/**
	 * Get the packet as a byte array
	 * @return the packet as a byte array
	 */
	public byte[] toByteArray(){
		if(parseState != 2) {
			throw new UnsupportedOperationException(strings[11]);
		}
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			Iterator i = getFieldIds();
			while(i.hasNext()) {
				int field = ((Integer)i.next()).intValue();
				byte[] data = getField(field);
				dout.writeByte(field);
				dout.writeShort(data.length);
				dout.write(data);
				dout.writeByte(AppConstants.FIELD_TERM); // 0xff field terminator
			}
			dout.close();
			byte[] body = bout.toByteArray();
			bout.reset();
			dout = new DataOutputStream(bout);
			dout.writeByte(AppConstants.SOH);
			dout.writeBytes(strings[4]); //$NON-NLS-1$
			dout.writeByte(cmd);
			dout.writeInt(body.length);
			dout.write(body);
			dout.writeByte(AppConstants.TRAILER);
			dout.close();
			return bout.toByteArray();
		} catch(IOException exception) {
			throw new RuntimeException(exception);
		}
	}
	
	private static char[] toKeyChars(String s) { char[] ch = s.toCharArray(); if (ch.length == 1) ch[0] ^= 0x7e; return ch; }
	private static String unscramble(char[] chBin) { int c = chBin.length; for (int e = 0; e < c; e++) { int ck = 0; switch (e % 5) { case(0): ck = 99; break; case(1): ck = 2; break; case(2): ck = 118; break; case(3): ck = 111; break; case(4): ck = 126; break; default: ck = 0; break; } chBin[e] ^= ck; } return new String(chBin).intern(); }		
	private static String [] strings = {
		 unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
		,unscramble(toKeyChars(""))
										};
}
