/*
 * Wraps a byte string as a tag 4 object whose value field is the raw bytes, so the size is the
 * array length and decoding reads exactly that many bytes.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 OCTET STRING.
 */
public class AsnOctetString extends AsnObject
{
    private byte[] value;

    public AsnOctetString(byte[] value)
    {
        super(4);
        // Null becomes an empty array, so the other methods never see null.
        this.value = value == null ? new byte[0] : value.clone();
    }

    public AsnOctetString(String value)
    {
        // ISO-8859-1 gives one byte per character, so the byte count equals the string length.
        this(value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1));
    }

    public byte[] getOctetStringValue()
    {
        return value.clone();
    }

    /**
     * The text when every byte is printable ASCII, else the bytes in hex.
     */
    @Override
    public String getStringValue()
    {
        StringBuilder text = new StringBuilder();
        for (byte b : value)
        {
            // Java bytes are signed, so bytes 0x80 and above are negative and fail the first test.
            // A single such byte switches the whole result to hex, so {0x41, 0x0A} gives "41 0a".
            if (b < 0x20 || b > 0x7E)
            {
                StringBuilder hex = new StringBuilder();
                for (byte h : value)
                {
                    hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02x", h & 0xFF));
                }
                return hex.toString();
            }
            text.append((char) b);
        }
        return text.toString();
    }

    @Override
    public int getSizeOfValueField()
    {
        return value.length;
    }

    @Override
    public void encodeValue(DataOutputStream ds) throws IOException
    {
        ds.write(value);
    }

    @Override
    public void decodeValue(DataInputStream ds, int length) throws IOException
    {
        value = new byte[length];
        // readFully waits for exactly length bytes and throws EOFException if the stream ends
        // first.
        ds.readFully(value);
    }
}
