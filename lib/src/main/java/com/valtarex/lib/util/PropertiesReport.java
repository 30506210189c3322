package com.valtarex.lib.util;

/**
 * Compares the .properties files of two directory trees
 * 
 */
public class PropertiesReport
{
	/** Fully-resolved path to directory of exemplars to check under */
	private static String rootPath = "";
	/** String before production path to exemplars */
	private static String leftPrefix = decodeString(decodeChars(""));
	/** String before production path to candidates */
	private static String rightPrefix = decodeString(decodeChars(""));
	/** Array containing all exemplar .properties filenames */
	private String[] resFileNames;
	/** Resource bundle, not loaded here */
	static java.util.ResourceBundle bundle = null;
	/** System property value printed around the report output */
	static final String propertyValue = System.getProperty(decodeString(decodeChars("")));

	/**
	 * Constructor for known root path
	 * 
	 * @param s
	 *                fully-resolved directory name
	 */
	public PropertiesReport(String s)
	{
		if (!s.endsWith(""))
		{
			rootPath = s + "";
		}
		else
		{
			rootPath = s;
		}
	}

	/**
	 * Mutator to identify which .properties files to search for.
	 * 
	 * @param files
	 *                an array of item keys for properties filenames
	 */
	public void setResFileNames(Object[] files)
	{
		resFileNames = new String[files.length];
		System.arraycopy(files, 0, resFileNames, 0, resFileNames.length);
	}

	/**
	 * Gets the list of .properties names
	 * 
	 * @return array of target properties file names
	 */
	public String[] getResFileNames()
	{
		return resFileNames;
	}

	/**
	 * Runs a PropertiesCompare on one pair of files
	 * 
	 * @param pool
	 *                pathname of referential properties file
	 * @param production
	 *                pathname of properties file to verify
	 */
	private void comparePair(String pool, String production)
	{
		PropertiesCompare pc = null;
		pc = new PropertiesCompare(pool, production, true, true, true, true);
		pc.performCompare();
		System.out.println(propertyValue + propertyValue);
	}

	/**
	 * Generic recursive scan across the directory structure for .properties files
	 * 
	 * @param rootPath
	 *                path of the directory tree being scanned
	 * @param anchorDir
	 *                sub-directory relative to the scanned tree
	 */
	private void scanDirectory(String rootPath, String anchorDir)
	{
		boolean done = false;
		String dirName = rootPath + anchorDir;
		// check path and die if it is bad
		java.io.File dir = new java.io.File(dirName);

		java.io.File[] fileList = dir.listFiles();

		if (!dir.isDirectory())
		{
			System.out.println(__strings[8] + dirName + __strings[6]);
			System.out.println(__strings[4]);
			System.exit(-1);
		}
		java.io.File f;
		int listLength = fileList != null ? fileList.length : 0;
		if (fileList != null)
		{
			for (int i = 0; i < listLength; i++)
			{
				done = false;
				f = fileList[i];
				if (f.isFile())
				{
					String comparePool = String.valueOf(PropertiesReport.rootPath + leftPrefix + anchorDir) + "" + f.getName();
					String productionVariant = String.valueOf(PropertiesReport.rootPath + rightPrefix + anchorDir) + "" + f.getName();
					// if the variant does not exist, do not attempt
					// comparison
					if (new java.io.File(productionVariant).exists())
					{
						comparePair(comparePool, productionVariant);
						done = true;
					}
					if (!done)
					{
						System.out.println(__strings[5] + f.getName() + __strings[7]);
						done = true;
					}
				}
				if (!done)
				{
					if (f.isDirectory())
					{
						scanDirectory(rootPath, anchorDir + "" + f.getName());
						done = true;
					}
				}
			}
		}
	}

	/**
	 * Main method
	 * 
	 * @param args
	 *                <ul>
	 *                <li>
	 *                String arg 0: root directory path
	 *                </ul>
	 */
	public static void main(String[] args)
	{
		if (args == null || args.length != 1)
		{
			System.out.println(propertyValue + __strings[3] + propertyValue);
			return;
		}
		System.out.println(__strings[2]);
		System.out.println(__strings[0]);
		System.out.println(__strings[1] + new java.util.Date().toString());
		System.out.println(__strings[2] + propertyValue);
		new PropertiesReport(args[0]).scanDirectory(rootPath + leftPrefix, "");
	}

	// encoded string table

	private static String[] __strings = new String[]
	{ decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), };

	private static char[] decodeChars(String in)
	{
		char[] work = in.toCharArray();
		if (work.length == 1)
		{
			work[0] = (char) (work[0] ^ 19);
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
					c = (char) (c ^ 58);
					break;
				case 1:
					c = (char) (c ^ 30);
					break;
				case 2:
					c = (char) (c ^ 38);
					break;
				case 3:
					c = (char) (c ^ 74);
					break;
				default:
					c = (char) (c ^ 19);
					break;
			}
			s[i] = c;
		}
		return new String(s).intern();
	}
}
