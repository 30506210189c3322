/*
 * Holds an ordered list of child ASN.1 objects under one tag and encodes or decodes them as a
 * constructed value. The value field's size is the sum of the children's full encodings, and
 * encoding writes each child in order. Decoding first reads exactly the declared length, then
 * decodes children from that buffer until it is empty, replacing the previous contents.
 */
package com.valtarex.protocols.snmp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An ASN.1 SEQUENCE (0x30) or an SNMP PDU (0xA0-0xA3): an ordered list of objects.
 */
public class SnmpSequence extends AsnObject
{
    private final Vector<AsnObject> objects = new Vector<AsnObject>();

    public SnmpSequence()
    {
        // 0x30 is the ASN.1 SEQUENCE tag.
        this(0x30);
    }

    public SnmpSequence(int tag)
    {
        super(tag);
    }

    public void add(AsnObject object)
    {
        objects.addElement(object);
    }

    public int size()
    {
        return objects.size();
    }

    /**
     * The object at an index; a tag of 0 matches any object.
     */
    public AsnObject asnobjectAt(int index, int tag) throws ExceptionSnmpInvalidMessage
    {
        // An index out of range throws NoSuchElementException, while a wrong tag is reported as an
        // invalid message.
        if (index < 0 || index >= objects.size())
        {
            throw new NoSuchElementException();
        }
        AsnObject object = objects.elementAt(index);
        if (tag != 0 && object.getTag() != tag)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
        return object;
    }

    @Override
    public String getStringValue()
    {
        StringBuilder text = new StringBuilder("{");
        for (AsnObject object : objects)
        {
            // The builder holds only "{" before the first element, so no separator goes before it;
            // children "1" and "2" give "{1, 2}".
            text.append(text.length() == 1 ? "" : ", ").append(object.getStringValue());
        }
        return text.append('}').toString();
    }

    @Override
    public int getSizeOfValueField()
    {
        int size = 0;
        for (AsnObject object : objects)
        {
            size += object.getSizeOfEncoding();
        }
        return size;
    }

    @Override
    public void encodeValue(DataOutputStream ds) throws ExceptionSnmpInvalidMessage, IOException
    {
        for (AsnObject object : objects)
        {
            object.encode(ds);
        }
    }

    @Override
    public void decodeValue(DataInputStream ds, int length) throws ExceptionSnmpInvalidMessage, IOException
    {
        byte[] contents = new byte[length];
        ByteArrayInputStream bytes = new ByteArrayInputStream(contents);
        DataInputStream input = new DataInputStream(bytes);
        objects.clear();
        try
        {
            // Reading the whole value field first keeps child decoding inside this sequence's
            // bytes; a stream or child that ends early raises EOFException, which becomes an
            // invalid message.
            ds.readFully(contents);
            while (bytes.available() > 0)
            {
                objects.addElement(decode(input));
            }
        }
        catch (EOFException e)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }
}
