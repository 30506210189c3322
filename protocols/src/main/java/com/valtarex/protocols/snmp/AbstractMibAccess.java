package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for resolving names, getting and setting values.
 * 
 */
public abstract class AbstractMibAccess
{
    public static boolean stopRequested;
    private static String[] encodedStrings =
    {
    		// 0
			xorDecodeString(toXorChars("")),
			// 1
			xorDecodeString(toXorChars("")),
			// 2
			xorDecodeString(toXorChars("")),
    		// 3
			xorDecodeString(toXorChars("")),
			// 4
			xorDecodeString(toXorChars(""))
    };
    
    // ======================================================================================
    // The following methods must be implemented by the classes derived from
    // AbstractMibAccess to implement the behaviours of get, set and getNext.
    // ======================================================================================
    /**
     * get - it is an abstract method to be implemented by derived classes.
     * 
     * @param varbindlist
     *            - variable bind list
     * @return SnmpResponse
     */
    protected abstract SnmpResponse get(VarBindList varbindlist);

    /**
     * getNext - it is an abstract method to be implemented by derived classes.
     * 
     * @param varbindlist
     *            - variable bind list
     * @return SnmpResponse
     */
    protected abstract SnmpResponse getNext(VarBindList varbindlist);

    /**
     * set - it is an abstract method to be implemented by derived classes.
     * 
     * @param varbindlist
     *            - variable bind list
     * @return SnmpResponse
     */
    protected abstract SnmpResponse set(VarBindList varbindlist);

    /**
     * Sets one variable's value in an agent device accessed by the SNMP agent.
     * 
     * @param name
     *            - symbolic name of the variable.
     * @param value
     *            - value to set.
     * @exception com.valtarex.protocols.snmp.SnmpOperationException
     */
    public void set(String name, Object value) throws com.valtarex.protocols.snmp.SnmpOperationException
    {
        Map nameValuePairs = new HashMap();
        nameValuePairs.put(name, value);
        set(nameValuePairs);
    }

    /**
     * Sets one or more values in an agent device accessed by the SNMP agent.
     * 
     * @param nameValuePairs
     *            - Map of symbolic variable names and values to
     *            set.
     * @exception com.valtarex.protocols.snmp.SnmpOperationException
     */
    public void set(Map nameValuePairs) throws com.valtarex.protocols.snmp.SnmpOperationException
    {
        boolean abort = stopRequested;
        VarBindList varBindList = new VarBindList();

        try
        {
            addVarBinds(null, MibNode.getRoot(), nameValuePairs, varBindList);
        }
        catch (ExceptionUnknownMibName e)
        {
            throw new SnmpOperationException(encodedStrings[0], e);
        }

        LinkedList setQueue = new LinkedList();
        setQueue.add(varBindList);

        while (setQueue.size() > 0)
        {
            varBindList = (VarBindList)setQueue.removeFirst();
            SnmpResponse response = set(varBindList);

            if (response.hasError())
            {
                // error status 1: the request is split in two halves
                if ((response.getErrorStatus() == SnmpErrorStatus.TOOBIG) && (varBindList.size() > 1))
                {
                    try
                    {
                        VarBindList secondHalf = new VarBindList();
                        int halfSize = varBindList.size() / 2;
                        for (int i = halfSize; i < varBindList.size();)
                        {
                            secondHalf.addVarBind(varBindList.varbindAt(i));
                            varBindList.removeVarBindAt(i);
                            if (abort) break;
                        }
                        setQueue.addFirst(secondHalf);
                        setQueue.addFirst(varBindList);
                    }
                    catch (ExceptionInvalidIndex e)
                    {
                        throw new SnmpOperationException(encodedStrings[0], response, e);
                    }
                }
                else
                    throw new SnmpOperationException(encodedStrings[0], response);
            }
            if (abort) break;
        }
    }

    private void addVarBinds(AsnObjectIdentifier entPrefix, MibNode baseNode, Map nameValuePairs,
            VarBindList varBindList) throws ExceptionUnknownMibName
    {
        boolean abort = stopRequested;
        MibNodeRef ref;
        boolean isRef = (baseNode != null);
        Iterator entries = nameValuePairs.entrySet().iterator();
        int[] basePrefix = (entPrefix == null) ? (new int[] {}) : entPrefix.getOidValue();

        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry)entries.next();
            String name = (String)entry.getKey();
            ref = isRef ? new MibNodeRef(baseNode, name) : new MibNodeRef(entPrefix, name);

            do
            {
                Object value = entry.getValue();
                if (value instanceof Map)
                {
                    addVarBinds(MibNodeRef.getOid(ref), MibNodeRef.getNode(ref), (Map)value, varBindList);
                    break;
                }
                AsnObject asnValue = AsnMibConversionHelper.convertFromJavaToAsn(value, MibNodeRef
                        .getNode(ref));
                VarBind varBind = new VarBind(MibNodeRef.getOid(ref), asnValue);
                varBindList.addVarBind(varBind);
            }
            while (false);
            if (abort) break;
        }
    }

    /**
     * Gets the value of one variable in an Agent device accessed by the SNMP
     * agent.
     * 
     * @param varName
     *            The Name of the variable
     * @return Object The value of the variable. The value can be null if
     *         the key was not found. Note, that each time, when this method is
     *         called, there's a call to the Agent device through the SNMP
     *         agent.
     * @exception com.valtarex.protocols.snmp.SnmpOperationException
     */
    public Object get(String varName) throws com.valtarex.protocols.snmp.SnmpOperationException
    {
        Set varNames = new HashSet();
        varNames.add(varName);
        Map values = get(varNames);
        return values.get(varName);
    }

    /**
     * Gets the values of different variables in an Agent device accessed by the
     * SNMP agent.
     * 
     * @param varNames
     *            The set of names of the variables
     * @return MibMap Map containing as keys the names of the variables and
     *         the values of the variables as values in the map. The value
     *         can be null if the key was not found. Note that each time, when
     *         this method is called, there's a call to the Agent device
     *         through the SNMP agent.
     * @exception com.valtarex.protocols.snmp.SnmpOperationException
     */
    public MibMap get(Set varNames) throws com.valtarex.protocols.snmp.SnmpOperationException
    {
        boolean abort = stopRequested;
        MibNode root = MibNode.getRoot();

        List normalNames = new ArrayList();
        List tableRefs = new ArrayList();
        try
        {
            for (Iterator it = varNames.iterator(); it.hasNext();)
            {
                String varName = (String)it.next();
                MibNodeRef ref = new MibNodeRef(root, varName);
                if (MibNodeRef.isTable(ref))
                {
                    tableRefs.add(ref);
                    continue;
                }
                normalNames.add(ref);
                if (abort) break;
            }
        }
        catch (ExceptionUnknownMibName e)
        {
            throw new SnmpOperationException(encodedStrings[2], e);
        }

        MibMap values = new MibMap();
        fetchValues(values, normalNames, 0, normalNames.size());
        Collections.sort(tableRefs);

        VarBindList varBindList = buildVarBindList(tableRefs, 0, tableRefs.size());
        try
        {
            Enumeration varBinds = varBindList.varbinds();
            while (varBinds.hasMoreElements())
            {
                VarBind vb = (VarBind)varBinds.nextElement();
                vb.setName(vb.getOidName().getStringValue() + encodedStrings[3]);
                if (abort) break;
            }
        }
        catch (ExceptionUnknownMibName e)
        {
            throw new SnmpOperationException(encodedStrings[1], e);
        }
        catch (ExceptionInvalidArgument e)
        {
            throw new SnmpOperationException(encodedStrings[1], e);
        }
        catch (ExceptionNoValue e)
        {
            throw new SnmpOperationException(encodedStrings[1], e);
        }

        fetchNextValues(values, varBindList, tableRefs, tableRefs.size());
        if (AsnObject.stopRequested) stopRequested = !abort;
        return values;
    }

    private VarBindList buildVarBindList(List varrefs, int offset, int length)
    {
        boolean abort = stopRequested;
        VarBindList varBindList = new VarBindList();
        AsnNull asnNull = new AsnNull();
        for (int i = 0; i < length; i++)
        {
            MibNodeRef varname = (MibNodeRef)varrefs.get(offset + i);
            varBindList.addVarBind(new VarBind(MibNodeRef.getOid(varname), asnNull));
            if (abort) break;
        }

        return varBindList;
    }

    private void fetchValues(Map targetMap, List varnames, int offset, int length)
            throws SnmpOperationException
    {
        boolean abort = stopRequested;
        if (length == 0) return;

        VarBindList varBindList = buildVarBindList(varnames, offset, length);
        SnmpResponse response = get(varBindList);
        if (response.hasError())
        {
            // error status 1: the request is split in two halves
            if (response.getErrorStatus() == SnmpErrorStatus.TOOBIG)
            {
                if (varBindList.size() > 1)
                {
                    int halfSize = length / 2;
                    fetchValues(targetMap, varnames, offset, halfSize);
                    fetchValues(targetMap, varnames, offset + halfSize, length - halfSize);
                    return;
                }
            }
            throw new SnmpOperationException(encodedStrings[2], response);
        }
        else
        {
            Enumeration e = response.getVarBindList().varbinds();
            while (e.hasMoreElements())
            {
                VarBind varBind = (VarBind)e.nextElement();
                MibNodeRef ref = (MibNodeRef)varnames.get(offset++);
                Object value = AsnMibConversionHelper.convertFromAsnToJava(varBind.getAsnObject(),
                        MibNodeRef.getNode(ref));
                targetMap.put(MibNodeRef.getName(ref), value);
                if (abort) break;
            }
        }
    }

    private void fetchNextValues(Map targetMap, VarBindList varBindList, List tableRefs, int varCount)
            throws SnmpOperationException
    {
        boolean abort = stopRequested;
        SnmpResponse response = null;

        try
        {
            while (varCount > 0)
            {
                response = getNext(varBindList);
                if (response.hasError())
                {
                    // error status 1: the request is split in two halves
                    if ((response.getErrorStatus() == SnmpErrorStatus.TOOBIG)
                            && (varBindList.size() > 1))
                    {
                        int halfSize = varCount / 2;
                        VarBindList firstList = new VarBindList();
                        VarBindList secondList = new VarBindList();
                        for (int i = 0; i < varCount; i++)
                        {
                            (i < halfSize ? firstList : secondList).addVarBind(varBindList.varbindAt(i));
                        }
                        fetchNextValues(targetMap, firstList, new ArrayList(tableRefs.subList(0, halfSize)), halfSize);
                        fetchNextValues(targetMap, secondList, new ArrayList(tableRefs.subList(halfSize, varCount)),
                                varCount - halfSize);
                        return;
                    }
                    else if (response.getErrorStatus() == SnmpErrorStatus.NOSUCHNAME)
                    {
                        // drop the failing variables and ask again
                        int varIndex = response.getErrorIndex() - 1;
                        for (int i = varIndex; i < varCount;)
                        {
                            tableRefs.remove(i);
                            varBindList.removeVarBindAt(i);
                            varCount--;
                            if (abort) break;
                        }
                        continue;
                    }
                    throw new SnmpOperationException(encodedStrings[1], response);
                }

                varCount = collectValues(targetMap, response.getVarBindList(), tableRefs, varCount);

                varBindList = new VarBindList();
                VarBindList rvbl = response.getVarBindList();
                for (int index = 0; index < varCount; index++)
                {
                    varBindList.addVarBind(new VarBind(rvbl.varbindAt(index).getOidName(),
                            new AsnNull()));
                    if (abort) break;
                }
                if (abort) break;
            }
        }
        catch (ExceptionInvalidIndex e)
        {
            throw new SnmpOperationException(encodedStrings[1], response, e);
        }
        catch (ExceptionNoValue e)
        {
            throw new com.valtarex.protocols.snmp.SnmpOperationException(encodedStrings[1], response, e);
        }
    }

    private int collectValues(Map targetMap, VarBindList responseVbl, List tableRefs, int varCount)
            throws ExceptionInvalidIndex, ExceptionNoValue
    {

        boolean abort = stopRequested;
        if (varCount == 0) return 0;

        LinkedList varBindsToRemove = new LinkedList(); // needs to be ordered
        int varIndex = 0;
        for (Enumeration e = responseVbl.varbinds(); e.hasMoreElements() && (varIndex < varCount);)
        {
            VarBind varBind = (VarBind)e.nextElement();

            MibNodeRef ref = (MibNodeRef)tableRefs.get(varIndex++);
            String key = MibNodeRef.getKey(ref, varBind.getOidName());
            do
            {
                if (key == null)
                {
                    varBindsToRemove.addFirst(new Integer(varIndex - 1));
                    break;
                }
                
                String name = MibNodeRef.getName(ref).replaceAll(encodedStrings[4], "");
                
                if (key.charAt(0) != '[')
                    name += '.';

                Object value = AsnMibConversionHelper.convertFromAsnToJava(varBind.getAsnObject(),
                        findChildNode(MibNodeRef.getNode(ref), key));
                targetMap.put(name + key, value);
            }
            while (false);
            if (abort) break;
        }

        while (varBindsToRemove.size() > 0)
        {
            Integer varindex = (Integer)varBindsToRemove.removeFirst();
            responseVbl.removeVarBindAt(varindex);
            tableRefs.remove(varindex.intValue());
            varCount--;
            if (abort) break;
        }

        return varCount;
    }

    private MibNode findChildNode(MibNode parent, String key)
    {
        int keyIndex = key.indexOf('[');
        if (keyIndex != -1) key = key.substring(0, keyIndex);
        return ((key == null) || (key.length() == 0)) ? parent : parent.findChild(key);
    }   
    
    private static char[] toXorChars(String str)
    {
    	char[] chars = str.toCharArray();
    	if(chars.length == 1){
    		chars[0] ^= 'K';
    	}
    	return chars;
    }

	private static String xorDecodeString(char strChars[]) {
		for (int i = 0, len = strChars.length; i < len; i++) {
			strChars[i] ^= ((i % 5 == 0) ? '#' : ((i % 5 == 1) ? '\u001e' : ((i % 5 == 2) ? '\u0002' : ((i % 5 == 3) ? 'X' : 'K'))));
		}
		return new String(strChars).intern();
	}
	
}
