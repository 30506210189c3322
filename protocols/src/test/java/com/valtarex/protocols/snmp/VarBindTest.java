/*
 * Checks that a VarBind refuses to read an OID as an integer, and that VarBindList.varbindAt
 * throws for an index below 0 or at the list's size.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.fail;

import org.junit.Test;

public class VarBindTest
{
    @Test
    public void wrongSyntaxAndIndexOutOfRangeAreRefused() throws Exception
    {
        VarBind vb = new VarBind();
        vb.setOidValue(new int[] { 1, 3, 6 });
        try
        {
            vb.getIntegerValue();
            fail();
        }
        catch (ExceptionVarBindIncompatibleSyntax expected)
        {
            // an OID is no integer
        }

        VarBindList vbl = new VarBindList();
        vbl.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] { 1, 3 }), new AsnInteger32(1)));
        // With one element in the list, -1 and 1 are the two nearest indices outside the valid
        // range.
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
