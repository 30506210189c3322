package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This object holds a collection of utility methods 
 * used to convert MIB object names to OID's and vice versa.
 */
public class Mib {
	public static final String 
		ENTERPRISE_PREFIX = decode(toChars("")),
		MANAGEMENT_PREFIX = decode(toChars(""));
	
	private static String [] strings = {
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars("")),
 		decode(toChars(""))
	};

	/**
	 * Converts the supplied <code>String</code> MIB object name 
	 * to an AsnObjectIdentifier.
	 * 
	 * @param          szName - <code>String</code> MIB object name.
	 * @return         AsnObjectIdentifier version of the supplied
	 *		   <code>String</code> MIB object name.
	 * @throws         ExceptionUnknownMibName - Raised when unknown MIB string
	 *		   object name is supplied.
	 */
	public static AsnObjectIdentifier NameToOid( String szName ) throws ExceptionUnknownMibName
	{
    		// a name starting with a digit is taken as a numeric OID and gets no prefix
    		if( !Character.isDigit( szName.charAt( 0 ) ) )
    		{
         		// append ENTERPRISE_PREFIX, MANAGEMENT_PREFIX if needed.
         		if ( szName.startsWith( strings[16] ) )
         			szName = MANAGEMENT_PREFIX + szName;
         		else if ( !szName.startsWith( strings[15] ) )
         			szName = ENTERPRISE_PREFIX + szName;
    		}
	 
         	// create a top down array of MIB object names
         	String sIdNames[] = szName.split( strings[14] );
 
         	int nOid[] = new int[ sIdNames.length ];
 
         	// now resolve ID names into ID numbers
         	MibNode mib = MibNode.getRoot();
         	for( int n=0; n < sIdNames.length; ++n ) {
         		MibNode child = mib.getChild( sIdNames[ n ] );
         		if ( child != null ) {
         			nOid[ n ] = child.getId();
         		}
         		else {
         			// don't happen to know the name of this MIB object
         			// try going down the line with nums admittedly
         			for ( ; n < sIdNames.length; ++n ) {
         				try {
 	        	 			nOid[ n ] = Integer.parseInt( sIdNames[ n ] );
 					}
 					catch ( NumberFormatException ex ) {
 	  	         		// give up
 	  	         		throw new ExceptionUnknownMibName( szName );
 					}
         			}
         			return new AsnObjectIdentifier( nOid );
         		}
         		mib = child;
         		if ( AbstractMibAccess.stopRequested ) break;
         	}
         
         	return new AsnObjectIdentifier( nOid );
	}
		
	/**
	 * Convert the specified <code>AsnObjectIdentifier</code> MIB object 
	 * name to a human legible <code>String</code> format.
	 * 
	 * @param      oid - <code>AsnObjectIdentifier</code> MIB object to convert.   
	 * @return     <code>String</code> version of the supplied
	 *	       <code>AsnObjectIdentifier</code> MIB object name.
	 */
	public static String OidToName( AsnObjectIdentifier oid )
	{
		int nOid[] = oid.getOidValue();
		MibNode mib = MibNode.getRoot();
		int n;

		for( n=0; n < nOid.length; ++n ) {
			MibNode child = mib.getChild( nOid[ n ] );
			if ( child == null ) {
				// this could be a fragmented MIB that
				// we don't support -- try to resolve as
				// much as we can, and tag the rest as numerics
				String szNum = "";
				for ( int i =n; i < nOid.length; ++i ) {
					szNum += "" + nOid[ i ];
					if ( AbstractMibAccess.stopRequested ) break;
				}
				return mib.getFullName() + szNum;
			}
			mib = child;
			if ( AbstractMibAccess.stopRequested ) break;
		}
				
		return mib.getFullName();
	}
	
	static public String OidToRelativeName( AsnObjectIdentifier oid ) {
		String name = OidToName( oid );
		if ( name.startsWith( MANAGEMENT_PREFIX ) )
			return name.substring( MANAGEMENT_PREFIX.length() );
		else if ( name.startsWith( ENTERPRISE_PREFIX ) )
			return name.substring( ENTERPRISE_PREFIX.length() );
		return name;
	}

	/**
	 * Compare one OID with another.
	 * Returns -1 if the OID's values completely match or both are null.
	 * Returns 0 if only one of them is null.
	 * Otherwise returns the leftmost position (starting from 0) where the OID's
	 * differ, or the length of the shorter one if it is a prefix of the other.
	 * @param oid0 first id
	 * @param oid1 second id
	 */
	public static int OidCompare( AsnObjectIdentifier oid0, AsnObjectIdentifier oid1 ) {
		int oidval0[] = null; 
		int oidval1[] = null;

		if (oid0 != null)
		    oidval0 = oid0.getOidValue(); 
		if (oid1 != null)
		    oidval1 = oid1.getOidValue();

		if( ( oidval0 != null) && ( oidval1 != null)){
		   int len = oidval0.length < oidval1.length ? oidval0.length : oidval1.length;
		   for( int i = 0; i < len; ++i ) {
		      if( oidval0[ i ] != oidval1[ i ] )
		         return i;
		      if( AbstractMibAccess.stopRequested ) break;
		   }

		   if( oidval0.length == oidval1.length )
		     return -1;
		   else
		      //If lengths don't match, the index that terminates the loop
		      // (i.e. the shorter one's last + 1) is then returned. 
		      return len;
		}	
		else if ( oidval0 == oidval1 )
		    return -1;
		else return 0;
	}


        /** Left-pads the string to targetLength; a string that is already long enough is returned unchanged. **/
	public static String padString(String thisString, int targetLength) {
		if (thisString.length() >= targetLength) {
			return thisString;
		}
		while (thisString.length() < targetLength) {
			thisString = strings[0] + thisString ;
			if ( AbstractMibAccess.stopRequested ) break;
		}
		return thisString.substring( thisString.length() - targetLength );
	}
	
	/**
	 * Loads the named class so that its MIB objects get registered.
	 * 
	 * @param      className - String name of class whose MIB object is to be 
	 * 	       added to the MibNode register.
	 * @throws         ClassNotFoundException - Raised if the class cannot be found.
	 * @throws         ClassCastException
	 */
	public static void register( String className) throws ClassNotFoundException, ClassCastException
	{
	     Trace.logInfo(strings[8], strings[7] + className);
	     Class.forName( className );
	}
    
    /**
     * Returns all the loaded MIB objects.
     * 
     * @return  Map of all MIB objects in the loaded MIB tree.  
     */
	public static Map getAllMibs() {
	    HashMap result = new HashMap();
	    collectMibs(result, MibNode.getRoot());
	    return result;
	}
    
    private static void collectMibs(HashMap map, MibNode parent) {
        map.putAll(parent.getMibs());
        Iterator i = parent.getChildren().iterator();
        while (i.hasNext()) {
            collectMibs(map, (MibNode)i.next());
            if ( AbstractMibAccess.stopRequested ) break;
        }
    }
    
	/**
	 * Logs a dump of loaded MIB objects. 
	 */
	public static void dumpLoadedMibs(boolean full) {
	    MibNode root = MibNode.getRoot();
        HashMap map = new HashMap();
        Trace.logInfo(strings[4], strings[10] + root.getSize());
        countMibNames(map, root);
        Iterator i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            Trace.logInfo(strings[4], strings[9] + entry.getKey() + strings[3] + strings[13] + entry.getValue());
            if ( AbstractMibAccess.stopRequested ) break;
        }
	    //
	    // This is a full dump of the MIB tree
	    //
	    if (full) {
			Trace.logInfo(strings[4], strings[11]);
			dumpNode(MibNode.getRoot());
			Trace.logInfo(strings[4], strings[12]);
	    }
	}
	
	private static void dumpNode(MibNode parent) {
	    if (parent.getId() != Integer.MIN_VALUE) {  // ignore the root node
	        Trace.logInfo(strings[4], strings[5] + parent.getMibs() + " "
				+ strings[6] + parent.getFullName() + strings[3] 
				+ strings[2] + parent.getOid().getStringValue() + strings[3] 
				+ strings[1] + parent.getParent().getOid().getStringValue() + strings[3] );
		}
		Iterator i = parent.getChildren().iterator();
		while (i.hasNext()) {
			dumpNode(  (MibNode)i.next() );
			if ( AbstractMibAccess.stopRequested ) break;
		}
	}
	
	private static void countMibNames(Map countTable, MibNode parent) {
        Iterator mi = parent.getMibs().entrySet().iterator();
        while (mi.hasNext()) {
            Map.Entry entry = (Map.Entry)mi.next();
            String mibName = (String)entry.getKey();
            String descr = (String)entry.getValue();
            if (descr.length() > 0) {
            	mibName += "" + descr + "";
            }
            Integer count = (Integer)countTable.get(  mibName  );
            if (count == null) count = new Integer(1);
            else count = new Integer(count.intValue() + 1);
            countTable.put(mibName, count);
            if ( AbstractMibAccess.stopRequested ) break;
        }
	    Iterator i = parent.getChildren().iterator();
		while (i.hasNext()) {
			countMibNames(countTable, (MibNode)i.next()  );
			if ( AbstractMibAccess.stopRequested ) break;
		}
	}
    private static char[] toChars(String originalString)
    {
        char[] chars = originalString.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 127;
        }
        return chars;
    }

    private static String decode(char[] stringChar)
    {
        int j = stringChar.length;
        char[] curr = stringChar;
        for(int i = 0;i < j;++i)
        {
            char[] scramble = curr;
            curr[i] = (char)(scramble[i] ^ ((i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? (char)(int)(127 )
                : (char)(int)(116 ) :  (char)(int)(85 )
                :  (char)(int)(108 )
                :  (char)(int)(56 )  ));
        }
        return new String(curr).intern();
    }

}
