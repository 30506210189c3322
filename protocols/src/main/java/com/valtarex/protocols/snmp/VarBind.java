/*
 * Pairs an object identifier with an ASN.1 value. Each typed setter replaces the value with a new
 * ASN.1 object. Each typed getter checks the value's runtime class through valueOf before casting,
 * so asking for the wrong type raises ExceptionVarBindIncompatibleSyntax carrying the current tag
 * instead of a ClassCastException.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;

/**
 * A variable binding: an object identifier, its value and an optional name.
 */
public class VarBind
{
    /**
     * Null until set; getOidName then throws ExceptionNoValue.
     */
    private AsnObjectIdentifier oid;
    private AsnObject value;
    /**
     * Set only by setName or copyFrom; the constructors leave it null.
     */
    private String name;

    public VarBind()
    {
        this(null, new AsnNull());
    }

    public VarBind(AsnObjectIdentifier oid, AsnObject value)
    {
        this.oid = oid;
        this.value = value;
    }

    public AsnObjectIdentifier getOidName() throws ExceptionNoValue
    {
        if (oid == null)
        {
            throw new ExceptionNoValue();
        }
        return oid;
    }

    public AsnObject getAsnObject()
    {
        return value;
    }

    /**
     * Sets the name and the object identifier it resolves to.
     */
    public void setName(String name) throws ExceptionUnknownMibName, ExceptionInvalidArgument
    {
        if (name == null || name.length() == 0)
        {
            throw new ExceptionInvalidArgument();
        }
        // The lookup runs before either field changes, so an unknown name leaves both oid and name
        // as they were.
        oid = Mib.NameToOid(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getStringValue()
    {
        return value.getStringValue();
    }

    public int getSyntax()
    {
        return value.getTag();
    }

    public void copyFrom(VarBind other)
    {
        // References are copied, so both varbinds then share the same oid and value objects.
        oid = other.oid;
        name = other.name;
        value = other.value;
    }

    public void setIntegerValue(int v)
    {
        value = new AsnInteger32(v);
    }

    public int getIntegerValue() throws ExceptionVarBindIncompatibleSyntax
    {
        return ((AsnInteger32) valueOf(AsnInteger32.class)).getIntegerValue();
    }

    /**
     * The tag chooses which unsigned type is encoded, such as 0x41 or 0x43 in the tests.
     */
    public void setUnsignedValue(long v, int tag)
    {
        value = new AsnUnsigned32(tag, v);
    }

    public long getUnsignedValue() throws ExceptionVarBindIncompatibleSyntax
    {
        return ((AsnUnsigned32) valueOf(AsnUnsigned32.class)).getUnsignedValue();
    }

    public void setIpAddressValue(IpAddress address)
    {
        value = new AsnIpAddress(address.getBytes());
    }

    public IpAddress getIpAddressValue() throws ExceptionVarBindIncompatibleSyntax, ExceptionInvalidArgument
    {
        // The stored bytes go into a new IpAddress, whose constructor may reject them with
        // ExceptionInvalidArgument.
        return new IpAddress(((AsnIpAddress) valueOf(AsnIpAddress.class)).getIpAddressValue());
    }

    public void setOctetStringValue(byte[] v)
    {
        value = new AsnOctetString(v);
    }

    public byte[] getOctetStringValue() throws ExceptionVarBindIncompatibleSyntax
    {
        return ((AsnOctetString) valueOf(AsnOctetString.class)).getOctetStringValue();
    }

    public void setOidValue(int[] v)
    {
        value = new AsnObjectIdentifier(v);
    }

    public int[] getOidValue() throws ExceptionVarBindIncompatibleSyntax
    {
        return ((AsnObjectIdentifier) valueOf(AsnObjectIdentifier.class)).getOidValue();
    }

    public void setNullValue()
    {
        value = new AsnNull();
    }

    /**
     * isInstance also accepts subclasses of the type; if the value is an AsnNull, getIntegerValue
     * fails here with the null's tag.
     */
    private AsnObject valueOf(Class type) throws ExceptionVarBindIncompatibleSyntax
    {
        if (!type.isInstance(value))
        {
            throw new ExceptionVarBindIncompatibleSyntax(getSyntax());
        }
        return value;
    }
}
