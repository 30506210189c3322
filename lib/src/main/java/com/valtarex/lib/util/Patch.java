/*
 * Packs a Swing dialog while it is briefly resizable, then restores its original resizable flag;
 * any exception is logged through Trace instead of thrown.
 */
package com.valtarex.lib.util;

/**
 * Class that fixes some minor things
 */
public class Patch
{
	public void fixNonResizableDlg(javax.swing.JDialog dlg)
	{
		try
		{
			boolean rc = dlg.isResizable();
			dlg.setResizable(true);
			dlg.pack();
			// Restores the caller's flag, so only the size set by pack changes.
			dlg.setResizable(rc);
		}
		catch (Exception e)
		{
			com.valtarex.lib.debug.Trace.logInfo(__strings[1], __strings[0]);
		}
	}

	// encoded string table

	private static String[] __strings = new String[]
	{ decodeString(decodeChars("")), decodeString(decodeChars("")), };

	private static char[] decodeChars(String in)
	{
		char[] work = in.toCharArray();
		if (work.length == 1)
		{
			work[0] = (char) (work[0] ^ 86);
		}
		return work;
	}

	private static String decodeString(char[] s)
	{
		int len, i;
		char c;
		len = s.length;
		// Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
		// interned.
		for (i = 0; i < len; i++)
		{
			c = s[i];
			switch (i % 5)
			{
				case 0:
					c = (char) (c ^ 23);
					break;
				case 1:
					c = (char) (c ^ 4);
					break;
				case 2:
					c = (char) (c ^ 38);
					break;
				case 3:
					c = (char) (c ^ 23);
					break;
				default:
					c = (char) (c ^ 86);
					break;
			}
			s[i] = c;
		}
		return new String(s).intern();
	}

}
