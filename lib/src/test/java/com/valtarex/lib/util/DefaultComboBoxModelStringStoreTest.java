/*
 * Checks that the store, capped here at two entries, keeps each string only once, and that what
 * write saves reads back in the same order.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class DefaultComboBoxModelStringStoreTest
{
    @Test
    public void keepsDistinctStringsUpToTheLimitAndPersistsThem() throws Exception
    {
        File file = File.createTempFile( "store", ".txt" );
        DefaultComboBoxModelStringStore store = new DefaultComboBoxModelStringStore( file.getPath(), false, 2 );
        store.addElement( "a" );
        store.addElement( " b " );
        store.addElement( "a" );
        store.addElement( "c" );
        // Moves c to the front, and the reread list is expected to hold only c followed by a.
        store.insertElementAt( "c", 0 );
        store.write();
        DefaultComboBoxModelStringStore read = new DefaultComboBoxModelStringStore( file.getPath(), true );
        assertEquals( 2, read.getSize() );
        assertEquals( "c", read.getElementAt( 0 ) );
        assertEquals( "a", read.getElementAt( 1 ) );
        file.delete();
    }
}
