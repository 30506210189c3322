package com.valtarex.lib.debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Description:
 * This class extracts version information from an entry of a JAR archive.
 */
public class VersionInfo
{
    /** Hashtable that contains the key/value pairs read from the archive entry. */
    private Hashtable properties;

    private static String[] strings = { //  0
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 1
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 2
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 3
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 4
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 5
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 6
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 7
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 8
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 9
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 10
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 11
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 12
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 13
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 14
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 15
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 16
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 17
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 18
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 19
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 20
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 21
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 22
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 23
            unscrambleChars(scrambleChars("")), //$NON-NLS-1$
            // 24
            unscrambleChars(scrambleChars(""))  //$NON-NLS-1$
    };

    //////////////////////////////////////////////////////
    //
    //    P U B L I C   I N T E R F A C E   M E T H O D S
    //
    //////////////////////////////////////////////////////

    /**
     * Creates a VersionInfo object and loads the version information from
     * an entry of the given archive. If anything fails, the error is logged.
     */
    public VersionInfo(String archiveName)
    {
        int flag = Assert.controlFlag;
        properties = new Hashtable();

        try (JarFile jarFile = new JarFile(archiveName))
        {
            JarEntry jarEntry = jarFile.getJarEntry(strings[3]);
            InputStream inputStream = jarFile.getInputStream(jarEntry);
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));

            String lineInput;
            while (true)
            {
                // Read in the entry line by line, each line holding a key
                // and a value separated by a delimiter.
                lineInput = buffReader.readLine();
                if ((lineInput == null) && (flag == 0)) return;

                int index = lineInput.indexOf("");
                if ((index == -1) && (flag == 0)) continue;

                // Extract values, but beware of trailing \r character
                String key = lineInput.substring(0, index).trim();
                String value = lineInput.substring(index + 1).trim();

                properties.put(key, value);
                if (flag != 0) return;
            }
        }
        catch (Exception x)
        {
            Trace.logError(strings[2], x.getMessage());
        }
    }

    /**
     * Attempts to find the specified key in the properties table.
     *
     * @param key
     * The property key, a String.
     *
     * @return
     * The value associated with the given key.
     */
    private String lookup(String key)
    {
        Trace.logInfo(strings[2], strings[7]);
        String result = (String) properties.get(key);

        if (result == null)
        {
            Trace.logError(strings[2], strings[8] + key);
            result = strings[6];
        }

        return result;
    }

    ////////////////////////////////////////////////////
    // The following get methods wrap lookup() with
    // well known key values.
    ////////////////////////////////////////////////////

    /**
     * Returns the vendor name of this archive.
     */
    public String getCompanyName()
    {
        Trace.logInfo(strings[2], strings[20]);
        return lookup(strings[19]);
    }

    /**
     * Returns the name of this archive.
     */
    public String getArchiveName()
    {
        Trace.logInfo(strings[2], strings[4]);
        return lookup(strings[5]);
    }

    /**
     * Returns the package name.
     */
    public String getPackage()
    {
        Trace.logInfo(strings[2], strings[0]);
        return lookup(strings[1]);
    }

    /**
     * Returns the file name.
     */
    public String getFilename()
    {
        Trace.logInfo(strings[2], strings[23]);
        return lookup(strings[24]);
    }

    /**
     * Returns the version.
     */
    public String getVersion()
    {
        Trace.logInfo(strings[2], strings[9]);
        return lookup(strings[10]);
    }

    /**
     * Returns the date when the archive was built.
     */
    public String getDateBuilt()
    {
        Trace.logInfo(strings[2], strings[21]);
        return lookup(strings[22]);
    }

    public static void main(String args[])
    {
        VersionInfo info = new VersionInfo(strings[16]);

        Trace.startLogging(null);
        Trace.logInfo(strings[2], strings[15] + info.getCompanyName());
        Trace.logInfo(strings[2], strings[14] + info.getArchiveName());
        Trace.logInfo(strings[2], strings[18] + info.getPackage());
        Trace.logInfo(strings[2], strings[17] + info.getFilename());
        Trace.logInfo(strings[2], strings[13] + info.getVersion());
        Trace.logInfo(strings[2], strings[13] + info.lookup(strings[11]));
        Trace.logInfo(strings[2], strings[12] + info.getDateBuilt());
        Trace.stopLogging();
    }

    ////////////////////////////////////////////////////////////////////////////
    //                   PRIVATE HELPER FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////

    private static final char[] scrambleChars(String testString)
    {
        char[] xStrings = testString.toCharArray();

        if (xStrings.length == 1)
        {
            xStrings[0] = (char) (xStrings[0] ^ 0x3e);
        }

        return xStrings;
    }

    // Decodes the XOR-encoded string constants.
    private static final String unscrambleChars(char[] xChars)
    {
        int iIndex = 0;
        int loopCount = xChars.length;
        for (; iIndex < loopCount; iIndex++)
        {
            xChars[iIndex] = (char) (xChars[iIndex] ^ checkFixedBits(iIndex));
        }

        return (new String(xChars)).intern();
    }

    // Returns the XOR key for the given character position.
    private static final int checkFixedBits(int iIndex)
    {
        switch (iIndex % 5)
        {
            case 0: return 0x3c;

            case 1: return 0x5a;
            case 2: return 0x20;

            case 3: return 0x5c;
            default: return 0x3e;
        }
    }
}
