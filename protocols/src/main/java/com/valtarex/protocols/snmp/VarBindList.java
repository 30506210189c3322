/*
 * Keeps varbinds in a Vector in order of addition. Lookup and removal reject an index below zero,
 * or at or past size, with ExceptionInvalidIndex, and removal shifts later entries down by one.
 */
package com.valtarex.protocols.snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of varbinds.
 */
public class VarBindList
{
    private final Vector<VarBind> varBinds = new Vector<VarBind>();

    public VarBindList()
    {
    }

    public int size()
    {
        return varBinds.size();
    }

    public VarBind varbindAt(int index) throws ExceptionInvalidIndex
    {
        // With three entries, indexes 0 to 2 pass and 3 throws.
        if (index < 0 || index >= varBinds.size())
        {
            throw new ExceptionInvalidIndex();
        }
        return varBinds.elementAt(index);
    }

    public void addVarBind(VarBind varBind)
    {
        varBinds.addElement(varBind);
    }

    public void removeVarBindAt(int index) throws ExceptionInvalidIndex
    {
        if (index < 0 || index >= varBinds.size())
        {
            throw new ExceptionInvalidIndex();
        }
        // After removing index 0, the former index 1 becomes index 0.
        varBinds.removeElementAt(index);
    }

    /**
     * The varbinds in the order they were added.
     */
    public Enumeration varbinds()
    {
        return varBinds.elements();
    }
}
