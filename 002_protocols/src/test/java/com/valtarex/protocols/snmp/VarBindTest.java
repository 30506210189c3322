package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;

import org.junit.Test;

public class VarBindTest
{
    @Test
    public void typedValuesRoundTripAndIndexesAreChecked() throws Exception
    {
        VarBind vb = new VarBind();
        assertEquals(5, vb.getSyntax());
        vb.setIntegerValue(-7);
        assertEquals(2, vb.getSyntax());
        assertEquals(-7, vb.getIntegerValue());
        vb.setUnsignedValue(-1, 66);
        assertEquals(66, vb.getSyntax());
        assertEquals(0xFFFFFFFFL, vb.getUnsignedValue());
        vb.setIpAddressValue(new IpAddress(new byte[] { 10, 1, 2, (byte) 200 }));
        assertEquals(64, vb.getSyntax());
        assertArrayEquals(new byte[] { 10, 1, 2, (byte) 200 }, vb.getIpAddressValue().getBytes());
        vb.setOctetStringValue(new byte[] { 'a', 'b' });
        assertEquals(4, vb.getSyntax());
        assertArrayEquals(new byte[] { 'a', 'b' }, vb.getOctetStringValue());
        assertEquals("ab", vb.getStringValue());
        vb.setOidValue(new int[] { 1, 3, 6 });
        assertEquals(6, vb.getSyntax());
        assertArrayEquals(new int[] { 1, 3, 6 }, vb.getOidValue());
        try
        {
            vb.getIntegerValue();
            fail();
        }
        catch (ExceptionVarBindIncompatibleSyntax expected)
        {
            // an OID is no integer
        }
        try
        {
            vb.getOidName();
            fail();
        }
        catch (ExceptionNoValue expected)
        {
            // no name set
        }

        VarBindList vbl = new VarBindList();
        vbl.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] { 1, 3 }), new AsnInteger32(1)));
        VarBind copy = new VarBind();
        copy.copyFrom(vbl.varbindAt(0));
        assertEquals("1.3", copy.getOidName().getStringValue());
        assertEquals(1, copy.getIntegerValue());
        for (int index : new int[] { -1, 1 })
        {
            try
            {
                vbl.varbindAt(index);
                fail();
            }
            catch (ExceptionInvalidIndex expected)
            {
                // outside 0..size-1
            }
        }
    }
}
