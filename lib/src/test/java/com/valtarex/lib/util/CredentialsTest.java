/*
 * Checks that a clone of Credentials keeps the user name, password and attributes after the
 * original is cleared, and that clearing empties the user name and drops the attributes.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CredentialsTest
{
    @Test
    public void cloneCopiesEverythingAndClearEmpties()
    {
        Credentials credentials = new Credentials( "user", "secret" );
        credentials.setAttribute( "key", "value" );
        Credentials copy = (Credentials) credentials.clone();
        credentials.clearCredentials();
        assertEquals( "user", copy.getUsername() );
        assertEquals( "secret", copy.getPassword() );
        // The none default would show up here if the attribute had not been carried into the copy.
        assertEquals( "value", copy.getAttributeAsString( "key", "none" ) );
        assertEquals( "", credentials.getUsername() );
        assertNull( credentials.getAttribute( "key" ) );
    }
}
