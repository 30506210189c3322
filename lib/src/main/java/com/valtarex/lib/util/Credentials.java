/*
 * Holds a username and password in a UsernamePassword object, together with a table of other named
 * attributes. setAttribute and getAttribute send the USERNAME and PASSWORD keys to the
 * UsernamePassword object and every other key to the Hashtable. This lets both kinds be read and
 * written through one key-based interface. clone builds a new instance with copied username,
 * password and String attribute values.
 */
package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class Credentials {

	public static final String USERNAME = decode(encode("")); //$NON-NLS-1$
	public static final String PASSWORD = decode(encode("")); //$NON-NLS-1$
	public static final String SSH2_PRIVATE_KEY = decode(encode("")); //$NON-NLS-1$
	public static final String SSH2_PASS_PHRASE = decode(encode("")); //$NON-NLS-1$

	/**
	 * Hashtable rejects null keys and values, so calling setAttribute with a null value for an
	 * ordinary key throws.
	 */
	private Hashtable			attributes = new Hashtable();
	private UsernamePassword	usernamePassword = new UsernamePassword();
	
	public Credentials()
	{
	}
	
	public Credentials(String username, String password)
	{
		usernamePassword.setUsernamePassword(username, password);
	}

	public Object clone()
	{
		// The username and password are copied with new String, as are String attribute values
		// below, so the clone does not share those instances; non-String values are shared by
		// reference.
		Credentials c = new Credentials(new String(getUsername()), new String(getPassword()));
		Enumeration enm = attributes.keys();
		while(enm.hasMoreElements())
		{
			Object key = enm.nextElement();
			Object value = attributes.get(key);

			if (value != null && value instanceof String)
			{
				c.setAttribute((String)key, new String((String)value));
			}
			else
			{
				c.setAttribute((String)key, value);
			}
		}
		
		return c;
	}

	public void setAttribute(String key, Object attr)
	{
		// For the two routed keys, attr is converted with toString, so any object is accepted but
		// stored as text; a null attr throws here.
		if(key.equals(USERNAME))
		{
			usernamePassword.setUsername(attr.toString());
		}
		else if(key.equals(PASSWORD))
		{
			usernamePassword.setPassword(attr.toString());
		}
		else
		{
		attributes.put(key, attr);
	}
	}
	
	public Object getAttribute(String key)
	{
		if(key.equals(USERNAME))
		{
			return getUsername();
		}
		else if(key.equals(PASSWORD))
		{
			return getPassword();
		}
		else
		{
		return attributes.get(key);
	}
	}
	
	public String getAttributeAsString(String key)
	{
		Object attr = getAttribute(key);
		return (attr == null) ? null : attr.toString();
	}
	
	public String getAttributeAsString(String key, String defValue)
	{
		String returnValue = getAttributeAsString(key);
		
		// The default replaces only null, so an empty string value is returned as it is.
		return (returnValue == null) ? defValue : returnValue;
	}
	
	public void setCredentials(UsernamePassword up)
	{
		// Stores the given object itself, not a copy, so later changes made through either
		// reference are seen by both.
		usernamePassword = up;
	}

	public UsernamePassword getUsernamePassword()
	{
		return usernamePassword;
	}

	public String getUsername()
	{
		return usernamePassword.getUsername();
	}

	public String getPassword()
	{
		return usernamePassword.getPassword();
	}

	public void setUsernamePassword(String username, String password)
	{
		usernamePassword.setUsernamePassword(username, password);
	}
	
	public void clearCredentials()
	{
		// The username and password become empty strings rather than null, while every other
		// attribute is removed.
		usernamePassword.setUsernamePassword("", "");
		attributes.clear();
	}

    private static char[] encode(String a) {char[] b = a.toCharArray();if(b.length == 1)b[0] = (char)(b[0] ^ '\n');return b;}
    private static String decode(char[] c) {for(int i=0,l=c.length;i<l;i++){c[i] = (char)(c[i] ^ ((i%5==0) ? 104 : (i%5==1) ? 44 : (i%5==2) ? 50 : (i%5==3) ? 84 : '\n'));}return (new String(c)).intern();}
}
