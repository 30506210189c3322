/*
 * Round-trips ASN.1 objects through encode and AsnObject.decode, comparing bytes as hex text. It
 * covers minimal two's-complement integers, unsigned values, object identifier packing, multi-byte
 * lengths, and malformed input that must raise ExceptionSnmpInvalidMessage.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class AsnObjectTest
{
    static byte[] hex(String text)
    {
        // Two hex digits make one byte, so "2b06" gives 0x2b, 0x06; a trailing odd digit is
        // ignored.
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    static byte[] encode(AsnObject object) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        object.encode(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    static AsnObject decode(byte[] data) throws Exception
    {
        return AsnObject.decode(new DataInputStream(new ByteArrayInputStream(data)));
    }

    @Test
    public void integersAreMinimalTwosComplement() throws Exception
    {
        int[] values = { 0, 127, 128, -1, -128, -129, 65536, Integer.MIN_VALUE };
        // 128 needs a leading 00 because 80 alone would decode as -128, and -129 becomes ff7f, two
        // bytes with the sign bit set.
        String[] encodings = { "020100", "02017f", "02020080", "0201ff", "020180", "0202ff7f", "0203010000",
                "020480000000" };
        for (int i = 0; i < values.length; i++)
        {
            assertEquals(encodings[i], encodings[i], toHex(encode(new AsnInteger32(values[i]))));
            assertEquals(values[i], ((AsnInteger32) decode(hex(encodings[i]))).getIntegerValue());
        }
    }

    @Test
    public void unsignedWithTopBitSetGetsLeadingZero() throws Exception
    {
        // -1 is taken as its low 32 bits, ffffffff; with the top bit set, a 00 byte is prepended,
        // so the length is 5.
        assertEquals("410500ffffffff", toHex(encode(new AsnUnsigned32(0x41, -1))));
        assertEquals("43050080000000", toHex(encode(new AsnUnsigned32(0x43, 0x80000000L))));
        assertEquals("420100", toHex(encode(new AsnUnsigned32(0x42, 0))));
        AsnUnsigned32 decoded = (AsnUnsigned32) decode(hex("410500ffffffff"));
        assertEquals(0x41, decoded.getTag());
        assertEquals(0xFFFFFFFFL, decoded.getUnsignedValue());
    }

    @Test
    public void oidPacksFirstArcsAndSplitsLargeArcs() throws Exception
    {
        // The first arcs 1 and 3 pack into 40*1 + 3 = 43 = 0x2b. 200 = 1*128 + 72 becomes 81 48,
        // and arc -1, read as 4294967295, splits into five 7-bit groups, 8f ff ff ff 7f.
        int[] arcs = { 1, 3, 6, 1, 4, 1, 200, -1 };
        byte[] encoding = hex("060c2b0601040181488fffffff7f");
        assertArrayEquals(encoding, encode(new AsnObjectIdentifier(arcs)));
        AsnObjectIdentifier decoded = (AsnObjectIdentifier) decode(encoding);
        assertArrayEquals(arcs, decoded.getOidValue());
        assertEquals("1.3.6.1.4.1.200.4294967295", decoded.getStringValue());
        // 0x81 0x34 is 1*128 + 52 = 180, and values of 80 and up have first arc 2 and second arc
        // 180 - 80 = 100; 0x27 = 39 gives 0 and 39.
        assertArrayEquals(new int[] { 2, 100 }, ((AsnObjectIdentifier) decode(hex("06028134"))).getOidValue());
        assertArrayEquals(new int[] { 0, 39 }, ((AsnObjectIdentifier) decode(hex("060127"))).getOidValue());
    }

    @Test
    public void longLengthsAndBrokenMessages() throws Exception
    {
        byte[] big = encode(new AsnOctetString(new byte[300]));
        // 300 needs two length bytes, 0x82 then 0x012c, so the encoding is 1 + 3 + 300 = 304
        // bytes; 200 = 0xc8 needs one, after 0x81.
        assertEquals("0482012c", toHex(Arrays.copyOf(big, 4)));
        assertEquals(304, big.length);
        assertEquals(300, ((AsnOctetString) decode(big)).getOctetStringValue().length);
        assertEquals("0481c8", toHex(Arrays.copyOf(encode(new AsnOctetString(new byte[200])), 3)));

        byte[] get = hex("302602010004067075626c6963a019020100020100020100300e300c06082b060102010101000500");
        assertEquals(3, ((SnmpSequence) decode(get)).size());
        // The first vector is the valid message missing its last byte.
        String[] broken = { toHex(Arrays.copyOf(get, get.length - 1)), "0480", "048500000000010000", "0501ff",
                "020500ffffffff", "3003ff0100" };
        for (String message : broken)
        {
            try
            {
                decode(hex(message));
                // Naming the vector shows which input was accepted.
                fail(message);
            }
            catch (ExceptionSnmpInvalidMessage expected)
            {
                // rejected
            }
        }
    }

    static String toHex(byte[] data)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : data)
        {
            text.append(String.format("%02x", b & 0xFF));
        }
        return text.toString();
    }
}
