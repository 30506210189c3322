/*
 * Loads one MIB file through MibbleLoader, then writes the loaded MIBs returned by Mib.getAllMibs
 * to XML files through MibXmlExporter, optionally generating a Java source wrapper that refers to
 * each exported file. main turns the arguments into file and resource reference paths, a wrapper
 * class name, a description-export switch and a single MIB location, then loads, dumps, exports
 * and prints how long the load and export phases took. All console text and generated source text
 * comes from the messages table, which is filled when the class is initialized using prepareChars
 * and decodeString. The public static toggleMode flag changes how argument matching and the loops
 * proceed.
 */
package com.valtarex.protocols.snmp.tools;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibXmlExporter;
import com.valtarex.protocols.snmp.MibbleLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Tool for compiling MIB files to MibXml format.
 */
public class AsnToMibXml
{
    /**
     * Being private, this constructor stops instances from being made outside the class, so the
     * tool is used only through its static main.
     */
    private AsnToMibXml()
    {
        super();
    }

    /**
     * Prints the usage lines from messages, with the class's fully qualified name inserted, and
     * then ends the JVM with the given status. Callers pass 0 for a help request and 1 for an
     * argument error. Because System.exit does not return normally, the code after each call in
     * main does not run.
     */
    private static void printUsageAndExit(int code)
    {
        System.out.println();
        System.out.println(messages[3]);
        System.out.println(messages[5]);
        System.out.println(messages[4] + AsnToMibXml.class.getName() + " " + messages[6]);
        System.out.println("");
        System.out.println(messages[2]);
        System.out.println(messages[0]);
        System.out.println(messages[7]);
        System.out.println(messages[1]);
        System.exit(code);
    }

    public static void main(String[] args) throws Exception
    {
        // toggleMode is read once into a local variable, so the whole run uses one value even if
        // the static field changes.
        boolean toggleMode = AsnToMibXml.toggleMode;
        Trace.startLogging(null);

        String mibPath = null;
        String mibClassName = null;

        // These are pending-value flags. An option argument sets one of them, so that the next
        // argument is read as that option's value, and the branch that reads the value clears it
        // again.
        boolean isPathType = false;
        boolean isResourcePathType = false;
        boolean isClassType = false;
        boolean isExportDescriptions = false;

        for(int i = 0; i < args.length; i++)
        {
            String argument = args[i];


            // When toggleMode is set, this option also flips AsnObject.silentLoading. Otherwise
            // the continue moves on to the next argument, so the option itself is never taken as
            // the MIB location.
            if(argument.equals(messages[25]))
            {
                isExportDescriptions = true;
                System.out.println(messages[15]);
                if (!toggleMode) { continue; }
                AsnObject.silentLoading = !AsnObject.silentLoading;
            }

            if(argument.equals(messages[17]))
            {
                isClassType = true;
                if (!toggleMode) { continue; }
            }

            if(argument.equals(messages[8]))
            {
                isPathType = true;
                if (!toggleMode) { continue; }
            }

            if(argument.equals(messages[22]))
            {
                isResourcePathType = true;
                if (!toggleMode) { continue; }
            }

            // Both help options print the usage and exit with status 0.
            if(argument.equals(messages[10]))
            {
                printUsageAndExit(0);
                if (!toggleMode) { continue; }
            }

            if(argument.equals(messages[28]))
            {
                printUsageAndExit(0);
                if (!toggleMode) { continue; }
            }

            // An argument that matches this prefix is reported and ends the run with status 1.
            if(argument.startsWith(""))
            {
                System.out.println(messages[20]);
                printUsageAndExit(1);
                if (!toggleMode) { continue; }
            }

            // Consumes the argument that follows the path option. It is split on the platform path
            // separator, and each non-empty entry is registered as a file reference path. Empty
            // entries, such as the one between two adjacent separators, are skipped.
            if(isPathType)
            {
                isPathType = false;

                String[] paths = argument.split(File.pathSeparator);
                for(int j = 0; j < paths.length; j++)
                {
                    if(paths[j].length() > 0)
                    {
                        MibbleLoader.addReferencePath(new File(paths[j]));

                        System.out.println(messages[9] + paths[j]);
                    }
                    // With toggleMode set, only the first split entry is examined.
                    if (toggleMode) { break; }
                }
                if (!toggleMode) { continue; }
            }

            // Works like the file path branch, but each entry is passed to the loader as a
            // resource path string rather than as a File.
            if(isResourcePathType)
            {
                isResourcePathType = false;

                String[] paths = argument.split(File.pathSeparator);
                for(int j = 0; j < paths.length; j++)
                {
                    if(paths[j].length() > 0)
                    {
                        MibbleLoader.addResourceReferencePath(paths[j]);

                        System.out.println(messages[18] + paths[j]);
                    }
                    if (toggleMode) { break; }
                }
                if (!toggleMode) { continue; }
            }

            // Takes the argument that follows the class option as the wrapper class name. Giving a
            // second class name prints an error and exits with status 1.
            if(isClassType)
            {
                isClassType = false;

                if(mibClassName != null)
                {
                    System.out.println(messages[23]);
                    printUsageAndExit(1);
                }

                mibClassName = argument;
                if (!toggleMode) { continue; }
            }

            // for now, default is mib location
            if(mibPath != null)
            {
                // Only one MIB location is accepted, so a second plain argument ends the run with
                // status 1.
                System.out.println(messages[11]);
                printUsageAndExit(1);
            }
            // Any argument not taken by the branches above becomes the MIB location. With
            // toggleMode set, the loop stops at this point.
            mibPath = argument;
            if (toggleMode) { break; }
        }

        // Without a MIB location, the run exits with status 1 before anything is loaded.
        if(mibPath == null)
        {
            System.out.println(messages[29]);
            printUsageAndExit(1);
        }

        // Wall-clock milliseconds are taken before and after loadMib, and the difference is
        // printed. For example, readings of 1000 and 1250 print 250.
        long timeBeforeLoad = System.currentTimeMillis();
        long timeAfterLoad;

        System.out.println(messages[19] + mibPath);

        MibbleLoader.loadMib(new File(mibPath), true);

        timeAfterLoad = System.currentTimeMillis();
        System.out.println(messages[24] + (timeAfterLoad - timeBeforeLoad) + messages[16]);

        Mib.dumpLoadedMibs(true);

        Map mibs = Mib.getAllMibs();
        Trace.logInfo(messages[21], messages[27] + mibs);

        MibXmlExporter exporter = new MibXmlExporter();
        // The description setting has to be applied before any export call so that it affects
        // every file written below.
        exporter.setExportDescriptions(isExportDescriptions);

        long timeBeforeExport = System.currentTimeMillis();
        long timeAfterExport;

        for(Iterator mibIterator = mibs.keySet().iterator(); (mibIterator.hasNext()); )
        {
            String mibName = (String)mibIterator.next();

            System.out.println(messages[12] + mibName + messages[26]);
            // The output file is the MIB name plus the suffix messages[26], written in the current
            // working directory. The same name is later handed to the wrapper, so the generated
            // class refers to the file just written.
            FileOutputStream out = new FileOutputStream(mibName + messages[26]);

            // The finally block closes the stream even if export throws. That exception then
            // propagates out of main and ends the run.
            try
            {
                exporter.export(mibName, out);
            }
            finally
            {
                out.close();
            }

            // The wrapper path depends only on mibClassName, so when several MIBs are exported,
            // each one rewrites the same source file and the last MIB written is the one it names.
            if(mibClassName != null)
            {
                System.out.println(messages[13] + mibClassName);
                writeJavaWrapper(mibClassName, mibName + messages[26]);
            }
            // With toggleMode set, only the first MIB in the map's iteration order is exported.
            if (toggleMode) { break; }
        }

        // The export time covers both the XML export and the writing of the wrappers.
        timeAfterExport = System.currentTimeMillis();

        System.out.println(messages[14] + (timeAfterExport - timeBeforeExport) + messages[16]);
    }

    /**
     * Derives the source path from a dotted class name, so "a.b.Mib" becomes a/b/Mib plus the
     * suffix messages[38], with package "a.b" and simple name "Mib". A name without a dot gets no
     * package line and is used as the class name unchanged.
     */
    private static void writeJavaWrapper(String mibClassName, String mibFileName) throws IOException
    {
        String path = mibClassName.replace('.', File.separatorChar) + messages[38];

        String packageName = null;
        int index = mibClassName.lastIndexOf('.');
        if(index != -1)
        {
            packageName = mibClassName.substring(0, index);
            mibClassName = mibClassName.substring(index + 1);
        }

        File file = new File("" + File.separator + path);
        // Creates any missing package directories before the stream is opened. The result of
        // mkdirs is not checked, so a directory that cannot be created shows up as an exception
        // from FileOutputStream.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);

        PrintWriter writer = new PrintWriter(out);

        // Writes fixed lines taken from messages, with the file name, package, simple class name
        // and MIB file name spliced in at set positions.
        writer.println(messages[62]);
        writer.println(messages[61] + file.getName());
        writer.println(messages[61]);
        writer.println(messages[49]);
        writer.println(messages[61]);
        writer.println(messages[66]);
        writer.println(messages[58]);
        // The package line is written only when the class name contained a dot.
        if(packageName != null)
            writer.println(messages[45] + packageName + "");
        writer.println("");
        writer.println(messages[68]);
        writer.println("");
        writer.println(messages[67]);
        writer.println(messages[31]);
        writer.println("");

        writer.println(messages[62]);
        writer.println(messages[36]);
        writer.println(messages[51] + mibFileName + messages[35]);
        writer.println(messages[42]);
        writer.println(messages[52]);
        writer.println(messages[61]);
        writer.println(messages[41]);
        writer.println(messages[59]);
        writer.println("");
        writer.println(messages[56] + mibClassName);
        writer.println("");

        writer.println("");
        writer.println(messages[40]);
        writer.println(messages[54]);
        writer.println(messages[53]);
        writer.println(messages[57]);
        writer.println(messages[33]);
        writer.println(messages[48]);
        writer.println(messages[70]);
        // The simple class name and MIB file name are embedded several times in the lines that
        // follow, so renaming either changes every one of these lines.
        writer.println(messages[32] + mibClassName + messages[50] + mibFileName + messages[69]);
        writer.println(messages[55] + mibClassName + messages[64] + mibFileName + messages[60]);
        writer.println(messages[44]);

        writer.println(messages[32] + mibClassName + messages[46] + mibFileName + messages[69]);
        writer.println(messages[39]);
        writer.println(messages[34]);
        writer.println(messages[70]);
        writer.println(messages[65] + mibClassName + messages[30] + mibFileName + messages[37]);
        writer.println(messages[39]);

        writer.println(messages[47]);
        writer.println(messages[70]);
        writer.println(messages[65] + mibClassName + messages[30] + mibFileName + messages[63]);
        writer.println(messages[39]);
        writer.println(messages[43]);

        writer.println("");

        // The flush is needed because only the underlying stream is closed, and closing it does
        // not empty the PrintWriter's buffer.
        writer.flush();
        out.close();
    }


    /**
     * Filled during class initialization, before main runs. Each entry passes through prepareChars
     * and then decodeString. Every caller indexes this array by position, so the order of the
     * entries matters.
     */
    private static String[] messages = { decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
        decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    /**
     * Returns a new char array copied from the string. A one-character input first has its
     * character XORed with 68, and decodeString then XORs index 0 with 123, so the net key is 68 ^
     * 123 = 63. Longer inputs pass through unchanged.
     */
    private static char[] prepareChars(String str)
    {
        char[] data = str.toCharArray();
        if(data.length == 1)
        {
            data[0] ^= 68;
        }
        return data;
    }


    // XOR each character with a key cycling over five values
    private static String decodeString(char[] data)
    {
        // Modifies the array in place. This is safe for callers because toCharArray gave
        // prepareChars its own copy.
        for(int index = 0; (data.length) > index; index++)
        {
            char ch = data[index];

            int key;
            // The key is picked from the index modulo 5. For example, index 7 gives 7 % 5 = 2, so
            // the key is 35. Because XOR undoes itself, applying the same keys again restores the
            // input.
            switch (index % 5)
            {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 68;
                    break;
            }
            data[index] = (char) (ch ^ key);
        }

        // intern returns the pooled instance, so equal decoded entries share one String object.
        return new String(data).intern();
    }


    /**
     * Defaults to false unless other code sets it before main runs. When it is true, matched
     * options fall through to the later checks, the path loops stop after their first entry, and
     * argument parsing and export each stop after their first item.
     */
    public static boolean toggleMode;
}
