/*
 * Holds an unsigned 32-bit number under a tag the caller chooses. It encodes the number as minimal
 * big-endian bytes whose top bit stays clear, which takes up to five bytes.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An unsigned 32-bit value: Counter32 (0x41), Gauge32 (0x42) or TimeTicks (0x43).
 */
public class AsnUnsigned32 extends AsnObject
{
    private long value;

    public AsnUnsigned32(int tag, long value)
    {
        super(tag);
        // Keeps only the low 32 bits, so -1 is stored as 4294967295.
        this.value = value & 0xFFFFFFFFL;
    }

    public long getUnsignedValue()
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
        int size = 5;
        // Drops a leading byte only while the top bit of the byte after it is also zero. So 127
        // takes 1 byte, 128 takes 2 (0x00 0x80), and 0xFFFFFFFF takes 5.
        while (size > 1 && (value >> (8 * (size - 1) - 1)) == 0)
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
            // writeByte keeps the low 8 bits, so each step emits one byte, most significant first.
            ds.writeByte((int) (value >> (8 * i)));
        }
    }

    @Override
    public void decodeValue(DataInputStream ds, int length) throws ExceptionSnmpInvalidMessage, IOException
    {
        if (length < 1 || length > 5)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        long result = 0;
        for (int i = 0; i < length; i++)
        {
            result = (result << 8) | ds.readUnsignedByte();
        }
        // Five bytes can hold 40 bits, so any value above 32 bits is rejected.
        if (result > 0xFFFFFFFFL)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        value = result;
    }
}
