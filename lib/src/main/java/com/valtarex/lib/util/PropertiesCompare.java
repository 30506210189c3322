package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Comparator for java.util.Properties
 * 
 * 
 */
public class PropertiesCompare
{
	// users can switch these settings to screen out reports of various types.

	/** <code>true</code>: display property values; <code>false</code>: don't */
	private boolean showValues = true;
	/**
	 * <code>true</code>: report ones not found in exemplar but found in
	 * target; <code>false</code>: don't
	 */
	private boolean reportRightOnly = true;
	/**
	 * <code>true</code>: report ones not found in target but found in
	 * exemplar; <code>false</code>: don't
	 */
	private boolean reportLeftOnly = true;
	/**
	 * Report changed: <code>true</code>: report ones found in both files
	 * with different values; <code>false</code>: don't
	 */
	private boolean reportChanged = true;
	/** Keeps count of discrepancies */
	private int differenceCount = 0;
	private String sourcePath;
	private String targetPath;

	/** Constructor with no arguments uses hardcoded defaults! */
	public PropertiesCompare()
	{
		this(__strings[9], __strings[10], true, true, true, true);
	}

	/**
	 * Constructor with all arguments provided.
	 * 
	 * @param base
	 *                the pathname of the exemplar properties file
	 * @param targ
	 *                the pathname of the target properties file
	 * @param showValues
	 *                <code>true</code>: display property values;
	 *                <code>false</code>: don't
	 * @param reportRightOnly
	 *                <code>true</code>: report ones not found in exemplar
	 *                but found in target;<code>false</code>: don't
	 * @param reportLeftOnly
	 *                <code>true</code>: report ones not found in target but
	 *                found in exemplar; <code>false</code>: don't
	 * @param reportChanged
	 *                <code>true</code>: report ones found in both files with
	 *                different values; <code>false</code>: don't
	 */
	public PropertiesCompare(String base, String targ, boolean showValues, boolean reportRightOnly, boolean reportLeftOnly, boolean reportChanged)
	{
		this.sourcePath = base;
		this.targetPath = targ;
		this.showValues = showValues;
		this.reportRightOnly = reportRightOnly;
		this.reportLeftOnly = reportLeftOnly;
		this.reportChanged = reportChanged;
	}

	/** Does the work. */
	public void performCompare()
	{
		Properties base = null;
		Properties targ = null;
		java.io.File f;
		java.io.FileInputStream fis;

		printSettings();

		try
		{
			// load exemplar file

			f = new java.io.File(sourcePath);
			fis = new java.io.FileInputStream(f);
			base = new Properties();
			try
			{
				base.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch (Exception e)
		{
			com.valtarex.lib.debug.Trace.logError(__strings[15], __strings[14] + sourcePath);
			base = null;
		}

		try
		{
			// load target file
			f = new java.io.File(targetPath);
			fis = new java.io.FileInputStream(f);
			targ = new Properties();
			try
			{
				targ.load(fis);
			}
			finally
			{
				fis.close();
			}
		}
		catch (Exception e)
		{
			com.valtarex.lib.debug.Trace.logError(__strings[15], __strings[13] + targetPath);
			targ = null;
		}

		if (!checkLoaded(base, targ))
		{
			return;
		}

		compareLeftKeys(base, targ); // left (exemplar) report
		compareRightKeys(base, targ); // right (target) report

		// summarize
		if (differenceCount > 0)
		{
			System.out.println(__strings[16] + differenceCount);
		}
		else
		{
			System.out.println(__strings[12]);
		}
	}

	/**
	 * record the comparison parameters for reconsideration
	 */
	private void printSettings()
	{
		System.out.println(__strings[7]);
		System.out.println(__strings[6]);
		System.out.println(__strings[5] + sourcePath);
		System.out.println(__strings[2] + targetPath);
		System.out.println(__strings[1] + String.valueOf(showValues));
		System.out.println(__strings[0] + String.valueOf(reportRightOnly));
		System.out.println(__strings[3] + String.valueOf(reportLeftOnly));
		System.out.println(__strings[4] + String.valueOf(reportChanged));
		System.out.println(__strings[7]);
	}

	/**
	 * A sanity check in case a bad pathname was provided,
	 * java.util.Properties.load() fails with null, and we don't make assumptions
	 * here
	 * 
	 * @param base
	 *                pointer to a java.util.Properties
	 * @param targ
	 *                another pointer to a java.util.Properties
	 * @return <code>true</code> if all well; <code>false</code> if one or
	 *         both objects are null
	 */
	private boolean checkLoaded(Properties base, Properties targ)
	{
		boolean terminate = false;
		System.out.println(" ");
		if (base != null)
		{
			System.out.println(__strings[27] + base.size());
		}
		if (targ != null)
		{
			System.out.println(__strings[26] + targ.size());
		}
		if (base != null && targ == null)
		{
			System.out.println(__strings[24]);
			terminate = true;
		}
		if (base == null && targ != null)
		{
			System.out.println(__strings[25]);
			terminate = true;
		}
		if (base == null && targ == null)
		{
			System.out.println(__strings[23]);
			terminate = true;
		}
		if (terminate)
		{
			return false;
		}
		return true;
	}

	/** Report keys in exemplar that have no value in target */
	private void compareLeftKeys(Properties base, Properties targ)
	{
		boolean terminate = false;

		Enumeration baseKeys = base.keys();
		String k = null;
		String ev = null;
		String tv = null;
		while (baseKeys.hasMoreElements())
		{
			k = (String) baseKeys.nextElement();

			// get the exemplar value and check for it being null
			// if it is null then we cannot do the following
			ev = (String) base.get(k);
			if (ev == null)
			{
				System.out.println(k + __strings[11]);
				terminate = true;
				break;
			}
			tv = (String) targ.get(k);

			reportDifference(k, ev, tv);
			if (terminate)
				break;
		}
	}

	/** Report keys in target that have no value in exemplar */
	private void compareRightKeys(Properties base, Properties targ)
	{
		boolean terminate = false;

		Enumeration targetKeys = targ.keys();
		String k = null;
		String ev = null;
		String tv = null;
		while (targetKeys.hasMoreElements())
		{
			k = (String) targetKeys.nextElement();

			// get the target value and check for it being null
			// if it is null then we cannot do the following
			tv = (String) targ.get(k);
			if (tv == null)
			{
				System.out.println(k + __strings[8]);
				terminate = true;
				break;
			}
			ev = (String) base.get(k);
			if (ev != null)
			{
				continue;
			}
			// report the key that is missing in the exemplar
			reportDifference(k, ev, tv);
			if (terminate)
			{
				break;
			}
		}
	}

	private void reportDifference(String thisKey, String baseValue, String targetValue)
	{
		boolean terminate = false;
		// this does a replace on the return characters to make the
		// output look nicer
		if (baseValue != null)
		{
			baseValue = baseValue.replaceAll("\n", __strings[20]);
		}
		if (targetValue != null)
		{
			targetValue = targetValue.replaceAll("\n", __strings[20]);
		}

		// exemplar has no value: count it and report if reportRightOnly is set

		if (baseValue == null)
		{
			differenceCount++;
			if (!reportRightOnly)
			{
				return;
			}
			if (showValues)
			{
				System.out.println(__strings[19] + thisKey + "" + targetValue);
				terminate = true;
			}
			else
			{
				System.out.println(__strings[19] + thisKey);
				terminate = true;
			}
			if (terminate)
			{
				return;
			}
		}

		if (targetValue == null)
		{
			differenceCount++;
			if (!reportLeftOnly)
			{
				return;
			}
			if (showValues)
			{
				System.out.println(__strings[22] + thisKey + "" + baseValue);
				terminate = true;
			}
			else
			{
				System.out.println(__strings[22] + thisKey);
				terminate = true;
			}
			if (terminate)
			{
				return;
			}
		}
		if (!baseValue.equals(targetValue))
		{
			differenceCount++;
			if (!reportChanged)
			{
				return;
			}

			if (showValues)
			{
				System.out.println(__strings[18] + thisKey);
				System.out.println(__strings[17] + baseValue + "");
				System.out.println(__strings[21] + targetValue + "");
				terminate = true;
			}
			else
			{
				System.out.println(__strings[18] + thisKey);
			}
			if (terminate)
			{
				return;
			}
		}
	}

	/**
	 * The main method allows this to run from the command line with arguments
	 * 
	 * @param args
	 *                <ul>
	 *                <li>
	 *                String p = full pathname of the exemplar properties file
	 *                 </li>
	 *                <li>
	 *                String p = full pathname of the target properties file
	 *                 </li>
	 *                <li>
	 *                boolean showValues = <code>true</code>: display property
	 *                values; <code>false</code>: don't
	 *                <li>
	 *                boolean reportRightOnly = <code>true</code>: report ones
	 *                not found in exemplar but found in target; <code>false</code>:
	 *                don't
	 *                </li>
	 *                <li>
	 *                boolean reportLeftOnly = <code>true</code>: report ones
	 *                not found in target but found in exemplar; <code>false</code>:
	 *                don't
	 *                </li>
	 *                <li>
	 *                boolean reportChanged = <code>true</code>: report ones
	 *                found in both files with different values;
	 *                <code>false</code>: don't
	 *                </li>
	 *                </ul>
	 */
	public static void main(String[] args)
	{
		Object pc = null;
		if (args != null && args.length == 6)
		{
			pc = new PropertiesCompare(args[0], args[1], Boolean.valueOf(args[2]).booleanValue(), Boolean.valueOf(args[3]).booleanValue(), Boolean.valueOf(args[4]).booleanValue(), Boolean.valueOf(args[5]).booleanValue());
		}
		else if (args != null && args.length == 3)
		{
			pc = new PropertiesCompare(args[0], args[1], Boolean.valueOf(args[2]).booleanValue(), true, true, true);
		}
		else if (args != null && args.length == 2)
		{
			pc = new PropertiesCompare(args[0], args[1], true, true, true, true);
		}
		else if (args != null && args.length > 0)
		{
			return;
		}
		else
		{
			pc = new PropertiesCompare();
		}
		((PropertiesCompare) pc).performCompare();
	}

	// encoded string table

	private static String[] __strings = new String[]
	{ decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), };

	private static char[] decodeChars(String in)
	{
		char[] work = in.toCharArray();
		if (work.length == 1)
		{
			work[0] = (char) (work[0] ^ 110);
		}
		return work;
	}

	private static String decodeString(char[] s)
	{
		int len, i;
		char c;
		len = s.length;
		for (i = 0; i < len; i++)
		{
			c = s[i];
			switch (i % 5)
			{
				case 0:
					c = (char) (c ^ 52);
					break;
				case 1:
					c = (char) (c ^ 70);
					break;
				case 2:
					c = (char) (c ^ 113);
					break;
				case 3:
					c = (char) (c ^ 119);
					break;
				default:
					c = (char) (c ^ 110);
					break;
			}
			s[i] = c;
		}
		return new String(s).intern();
	}
}
