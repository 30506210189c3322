/*
 * Base of the SNMP value types. Each subclass supplies its contents size and encoding, and this
 * class writes the one-octet tag and the BER definite length in front. Decoding reads the tag,
 * creates an empty object of the matching type, then lets it read as many contents octets as the
 * length says. getSizeOfValueField must agree with what encodeValue writes, because the length is
 * written from it before the contents.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An ASN.1 object in its BER form: one identifier octet, a definite length
 * and the contents octets.
 */
public abstract class AsnObject
{
    public static boolean toggleFlag;
    public static boolean controlFlag;
    public static boolean stateFlag;
    public static boolean stopRequested;
    public static boolean silentLoading;

    private final int tag;

    protected AsnObject(int tag)
    {
        this.tag = tag;
    }

    public int getTag()
    {
        return tag;
    }

    /**
     * Gets a string representation of this object.
     */
    public abstract String getStringValue();

    public abstract void encodeValue(DataOutputStream ds) throws ExceptionSnmpInvalidMessage, IOException;

    public abstract int getSizeOfValueField();

    public abstract void decodeValue(DataInputStream ds, int length) throws ExceptionSnmpInvalidMessage, IOException;

    public void encodeTag(DataOutputStream ds) throws IOException
    {
        ds.writeByte(tag);
    }

    /**
     * The number of octets of the whole encoding: identifier, length and contents.
     */
    public int getSizeOfEncoding()
    {
        // Example: 200 contents octets take 1 + 2 + 200 = 203 octets in all, since lengths from
        // 128 on need the long form.
        int size = getSizeOfValueField();
        return 1 + sizeOfLength(size) + size;
    }

    /**
     * Writes the identifier, the length and the contents.
     */
    public void encode(DataOutputStream ds) throws ExceptionSnmpInvalidMessage, IOException
    {
        encodeTag(ds);
        encodeLength(ds, getSizeOfValueField());
        encodeValue(ds);
    }

    public static void encodeLength(DataOutputStream ds, int length) throws IOException
    {
        // Short form: lengths 0 to 127 fit one octet with the top bit clear.
        if (length < 128)
        {
            ds.writeByte(length);
            return;
        }
        int octets = sizeOfLength(length) - 1;
        // Long form: the first octet has the top bit set and counts the big-endian length octets
        // after it, so 300 is written 82 01 2C.
        ds.writeByte(0x80 | octets);
        for (int i = octets - 1; i >= 0; i--)
        {
            ds.writeByte(length >>> (8 * i));
        }
    }

    static int sizeOfLength(int length)
    {
        if (length < 128)
        {
            return 1;
        }
        int octets = 1;
        // Counts octets until the bits above them are zero. For 300, shifting by 8 leaves 1 and by
        // 16 leaves 0, so 2 length octets plus the count octet gives 3.
        while ((length >>> (8 * octets)) != 0)
        {
            octets++;
        }
        return 1 + octets;
    }

    public static int decodeTag(DataInputStream ds) throws IOException
    {
        return ds.readUnsignedByte();
    }

    public static int decodeLength(DataInputStream ds) throws IOException, ExceptionSnmpInvalidMessage
    {
        int first = ds.readUnsignedByte();
        if (first < 128)
        {
            return first;
        }
        // A bare 0x80 is refused, and so are more than four length octets, since the result must
        // fit an int.
        int octets = first & 0x7F;
        if (octets == 0 || octets > 4)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        int length = 0;
        for (int i = 0; i < octets; i++)
        {
            length = (length << 8) | ds.readUnsignedByte();
        }
        // Four octets can set the sign bit of the int; such a length is refused rather than
        // returned as a negative number.
        if (length < 0)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        return length;
    }

    /**
     * Reads one whole object: identifier, length and contents.
     */
    static AsnObject decode(DataInputStream ds) throws IOException, ExceptionSnmpInvalidMessage
    {
        // The tag is read first to choose the type, then the length tells decodeValue how many
        // contents octets belong to this object.
        AsnObject object = create(decodeTag(ds));
        object.decodeValue(ds, decodeLength(ds));
        return object;
    }

    /**
     * Creates an empty object for an identifier octet.
     */
    static AsnObject create(int tag) throws ExceptionSnmpInvalidMessage
    {
        // Each known identifier yields an empty object for decodeValue to fill. 0x41 to 0x43 share
        // AsnUnsigned32, and 0x30 and 0xA0 to 0xA3 share SnmpSequence, each keeping its tag. Any
        // other identifier makes the message invalid.
        switch (tag)
        {
            case 2:
                return new AsnInteger32(0);
            case 4:
                return new AsnOctetString((byte[]) null);
            case 5:
                return new AsnNull();
            case 6:
                return new AsnObjectIdentifier(new int[0]);
            case 0x40:
                return new AsnIpAddress(new byte[4]);
            case 0x41:
            case 0x42:
            case 0x43:
                return new AsnUnsigned32(tag, 0);
            case 0x30:
            case 0xA0:
            case 0xA1:
            case 0xA2:
            case 0xA3:
                return new SnmpSequence(tag);
            default:
                throw new ExceptionSnmpInvalidMessage();
        }
    }
}
