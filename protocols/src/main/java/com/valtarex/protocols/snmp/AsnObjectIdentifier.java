/*
 * Holds an OID as int arcs read as unsigned and converts it to and from the BER value field of tag
 * 6. Both getSizeOfValueField and encodeValue walk subidentifiers(), which merges the first two
 * arcs, so the size reported matches the bytes written. decodeValue undoes that merge and replaces
 * the arcs.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An ASN.1 OBJECT IDENTIFIER; its arcs are unsigned 32-bit values.
 */
public class AsnObjectIdentifier extends AsnObject
{
    private int[] value;

    public AsnObjectIdentifier(int[] value)
    {
        super(6);
        // Copied here and in getOidValue so that no caller shares the array held by this object.
        this.value = value.clone();
    }

    public int[] getOidValue()
    {
        return value.clone();
    }

    /**
     * The arcs in decimal joined by '.', with no leading dot.
     */
    @Override
    public String getStringValue()
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < value.length; i++)
        {
            // The mask prints each arc unsigned, so an arc stored as -1 shows as 4294967295.
            text.append(i == 0 ? "" : ".").append(value[i] & 0xFFFFFFFFL);
        }
        return text.toString();
    }

    /**
     * BER merges the first two arcs into 40*first+second, so 1.3.6 gives subidentifiers 43 and 6.
     * A single arc yields 40*arc, and an empty OID yields none, which makes the value field empty.
     */
    private long[] subidentifiers()
    {
        if (value.length < 2)
        {
            return value.length == 0 ? new long[0] : new long[] { 40L * (value[0] & 0xFFFFFFFFL) };
        }
        long[] ids = new long[value.length - 1];
        ids[0] = 40L * (value[0] & 0xFFFFFFFFL) + (value[1] & 0xFFFFFFFFL);
        for (int i = 2; i < value.length; i++)
        {
            ids[i - 1] = value[i] & 0xFFFFFFFFL;
        }
        return ids;
    }

    /**
     * Counts 7-bit groups with a minimum of one, so zero still takes a byte; 840 shifts to 6 and
     * then to 0, giving 2.
     */
    private static int sizeOf(long id)
    {
        int size = 1;
        while ((id >>= 7) != 0)
        {
            size++;
        }
        return size;
    }

    @Override
    public int getSizeOfValueField()
    {
        int size = 0;
        for (long id : subidentifiers())
        {
            size += sizeOf(id);
        }
        return size;
    }

    @Override
    public void encodeValue(DataOutputStream ds) throws IOException
    {
        for (long id : subidentifiers())
        {
            for (int i = sizeOf(id) - 1; i >= 0; i--)
            {
                // Groups go out most significant first, and every byte but the last has its high
                // bit set, so 840 becomes 0x86 0x48.
                ds.writeByte((int) ((id >> (7 * i)) & 0x7F) | (i > 0 ? 0x80 : 0));
            }
        }
    }

    @Override
    public void decodeValue(DataInputStream ds, int length) throws ExceptionSnmpInvalidMessage, IOException
    {
        // Each octet ends at most one subidentifier, and only the first subidentifier yields two
        // arcs, so length+1 slots are enough.
        int[] arcs = new int[length + 1];
        int count = 0;
        long id = 0;
        for (int i = 0; i < length; i++)
        {
            int octet = ds.readUnsignedByte();
            id = (id << 7) | (octet & 0x7F);
            // The limit leaves room for a first subidentifier that carries 80 plus a full 32-bit
            // second arc.
            if (id > 0xFFFFFFFFL + 80)
            {
                throw new ExceptionSnmpInvalidMessage();
            }
            if ((octet & 0x80) != 0)
            {
                // A continuation bit on the final octet means the last subidentifier is cut off.
                if (i == length - 1)
                {
                    throw new ExceptionSnmpInvalidMessage();
                }
                continue;
            }
            if (count == 0)
            {
                // Splits the first subidentifier, so 43 gives arcs 1 and 3 and 85 gives arcs 2 and
                // 5.
                int first = id < 40 ? 0 : (id < 80 ? 1 : 2);
                arcs[count++] = first;
                id -= 40L * first;
            }
            arcs[count++] = (int) id;
            id = 0;
        }
        // Trims the array to the arcs actually decoded; a zero length gives an empty OID.
        value = java.util.Arrays.copyOf(arcs, count);
    }
}
