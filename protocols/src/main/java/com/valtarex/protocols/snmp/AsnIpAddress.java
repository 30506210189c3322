/*
 * Holds the address octets of an SNMP IpAddress value, copying them in and out, and writes or
 * reads them as raw contents.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An SNMP IpAddress (0x40): the raw address octets.
 */
public class AsnIpAddress extends AsnObject
{
    private byte[] value;

    public AsnIpAddress(byte[] value)
    {
        super(0x40);
        // Cloned so later changes to the caller's array do not alter the stored address.
        this.value = value.clone();
    }

    public byte[] getIpAddressValue()
    {
        return value.clone();
    }

    @Override
    public String getStringValue()
    {
        StringBuilder text = new StringBuilder();
        for (byte b : value)
        {
            // Octets are masked to unsigned, so 0xC0 prints as 192, not -64, and no dot goes
            // before the first octet.
            text.append(text.length() == 0 ? "" : ".").append(b & 0xFF);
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
        // Takes whatever length the encoding states, so the octet count is not checked against
        // four.
        value = new byte[length];
        ds.readFully(value);
    }
}
