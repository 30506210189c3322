/*
 * Holds an int as a BER INTEGER (tag 2) and encodes it in the fewest big-endian two's-complement
 * octets. The size computation drives both the length written by AsnObject and the octets written
 * here.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An ASN.1 INTEGER of at most 32 bits, encoded as minimal two's complement.
 */
public class AsnInteger32 extends AsnObject
{
    private int value;

    public AsnInteger32(int value)
    {
        super(2);
        this.value = value;
    }

    public int getIntegerValue()
    {
        return value;
    }

    @Override
    public String getStringValue()
    {
        return String.valueOf(value);
    }

    @Override
    public int getSizeOfValueField()
    {
        int size = 4;
        // A leading octet is dropped while it and the top bit of the next octet are all copies of
        // the sign bit. So 127 needs one octet, 128 needs two (00 80) and -128 needs one (80).
        while (size > 1 && (value >> (8 * (size - 1) - 1)) == (value >> 31))
        {
            size--;
        }
        return size;
    }

    @Override
    public void encodeValue(DataOutputStream ds) throws IOException
    {
        for (int i = getSizeOfValueField() - 1; i >= 0; i--)
        {
            // writeByte keeps only the low 8 bits, so shifting by 8*i emits the octets from most
            // to least significant.
            ds.writeByte(value >> (8 * i));
        }
    }

    @Override
    public void decodeValue(DataInputStream ds, int length) throws ExceptionSnmpInvalidMessage, IOException
    {
        if (length < 1 || length > 4)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        // The first octet is read signed so its top bit sets the sign of the result, and later
        // octets are read unsigned; lengths over four octets would not fit an int and are refused
        // above.
        int result = ds.readByte();
        for (int i = 1; i < length; i++)
        {
            result = (result << 8) | ds.readUnsignedByte();
        }
        value = result;
    }
}
