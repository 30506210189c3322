/*
 * Checks ObjectManager look-ups by identifier and type, including a null identifier, and that
 * unregistering an object removes every entry for it.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectManagerTest
{
    @Test
    public void findsByIdAndTypeAndUnregistersEveryEntryOfAnObject()
    {
        ObjectManager manager = new ObjectManager();
        Object a = new Object();
        Object b = new Object();
        manager.registerObject( "x", 1, 0, a );
        manager.registerObject( "x", 1, 0, a );
        manager.registerObject( "x", 2, 0, b );
        manager.registerObject( null, 1, 0, b );
        // The two identical registrations of a are both kept as separate entries.
        assertEquals( 2, manager.findObjectsByIdAndType( "x", 1 ).length );
        assertSame( b, manager.findObjectsByIdAndType( null, 1 )[0].getObject() );
        manager.unRegisterObject( a );
        assertEquals( 0, manager.findObjectsByIdAndType( "x", 1 ).length );
        // Only b's two entries remain, one of type 2 and one of type 1.
        assertEquals( 2, manager.getRegisteredObjects().length );
    }
}
