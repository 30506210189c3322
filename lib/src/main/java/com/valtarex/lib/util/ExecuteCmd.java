package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.IOException;

/**
 * Verify that the file exists and is readable, then run it and wait for it
 * to complete. Returns the exit value of command on return.
 */
public class ExecuteCmd
{
  public static final String CNAME;

  static ResourceManager resourceManager;

  private static String osName;

  private static String[] stringTable;

  static
  {
    String[] table = new String[29];
    CNAME = xorCharsToString(stringToXorChars(""));
    table[0] = xorCharsToString(stringToXorChars(""));
    table[1] = xorCharsToString(stringToXorChars(""));
    table[2] = xorCharsToString(stringToXorChars(""));
    table[3] = xorCharsToString(stringToXorChars(""));
    table[4] = xorCharsToString(stringToXorChars(""));
    table[5] = xorCharsToString(stringToXorChars(""));
    table[6] = xorCharsToString(stringToXorChars(""));
    table[7] = xorCharsToString(stringToXorChars(""));
    table[8] = xorCharsToString(stringToXorChars(""));
    table[9] = xorCharsToString(stringToXorChars(""));
    table[10] = xorCharsToString(stringToXorChars(""));
    table[11] = xorCharsToString(stringToXorChars(""));
    table[12] = xorCharsToString(stringToXorChars(""));
    table[13] = xorCharsToString(stringToXorChars(""));
    table[14] = xorCharsToString(stringToXorChars(""));
    table[15] = xorCharsToString(stringToXorChars(""));
    table[16] = xorCharsToString(stringToXorChars(""));
    table[17] = xorCharsToString(stringToXorChars(""));
    table[18] = xorCharsToString(stringToXorChars(""));
    table[19] = xorCharsToString(stringToXorChars(""));
    table[20] = xorCharsToString(stringToXorChars(""));
    table[21] = xorCharsToString(stringToXorChars(""));
    table[22] = xorCharsToString(stringToXorChars(""));
    table[23] = xorCharsToString(stringToXorChars(""));
    table[24] = xorCharsToString(stringToXorChars(""));
    table[25] = xorCharsToString(stringToXorChars(""));
    table[26] = xorCharsToString(stringToXorChars(""));
    table[27] = xorCharsToString(stringToXorChars(""));
    table[28] = xorCharsToString(stringToXorChars(""));
    stringTable = table;
    resourceManager = ResourceManager.getManager(xorCharsToString(stringToXorChars("")));
    osName = System.getProperty(xorCharsToString(stringToXorChars("")));
  }

  /**
   * Execute a file located at filePath with the given command line arguments.
   * If the path is absolute and the file can't be found, isn't a regular file
   * or isn't readable an exception will be thrown.  If the process can't be
   * started for any reason an exception will be thrown.  Returns the exit
   * value for the executed process.
   *
   * @param filePath
   * @param commandArgs
   * @param useShell
   * @param pipeOutput
   * @return
   * @throws ExceptionRequestFailed
   * @throws ExceptionFileNotFound
   * @throws ExceptionNotAFile
   * @throws ExceptionFileNotReadable
   */
  public static int execute(String filePath, String commandArgs, boolean useShell, boolean pipeOutput)
      throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    if (filePath == null || filePath.length() <= 0)
    {
      throw new ExceptionFileNotFound(stringTable[16], new File(""));
    }

    if (commandArgs == null)
    {
      commandArgs = "";
    }

    Trace.logInfo(CNAME, stringTable[20] + filePath + stringTable[10] + commandArgs + "");
    verify(filePath);

    ProcessOutputPump pump = null;
    try
    {
      Process exec;

      if (useShell)
      {
        Trace.logInfo(CNAME, stringTable[14] + osName);
        if (osName.startsWith(stringTable[11]))
        {
          exec = execCmdShell(filePath, commandArgs);
        }
        else if (osName.startsWith(stringTable[18]))
        {
          exec = execPlatformTemplate(filePath, commandArgs);
        }
        else
        {
          exec = execDefaultTemplate(filePath, commandArgs);
        }
      }
      else
      {
        String cmd = buildCommandLine(filePath, commandArgs, false);
        Trace.logInfo(CNAME, stringTable[13] + cmd + "");
        java.util.StringTokenizer args = new java.util.StringTokenizer(commandArgs);
        String[] cmdArray = new String[args.countTokens() + 1];
        cmdArray[0] = filePath;
        for (int i = 1; i < cmdArray.length; i++)
        {
          cmdArray[i] = args.nextToken();
        }
        exec = Runtime.getRuntime().exec(cmdArray);
      }
      try
      {
        pump = new ProcessOutputPump(exec, pipeOutput);
        pump.start();
        Trace.logInfo(CNAME, stringTable[19]);
      }
      catch (ExceptionConstructorFailed cfe)
      {
        Trace.logError(CNAME, stringTable[15]);
      }

      int result = exec.waitFor();
      Trace.logInfo(CNAME, stringTable[12] + filePath + stringTable[17] + result);
      return result;
    }
    catch (Exception e)
    {
      Trace.logError(CNAME, stringTable[9], e);
      throw new ExceptionRequestFailed(e);
    }
    finally
    {
      if (pump != null)
      {
        pump.stopThread();
      }
      pump = null;
    }
  }

  private static Process execCmdShell(String filePath, String commandArgs) throws IOException
  {
    String cmd = buildCommandLine(filePath, commandArgs, true);
    Trace.logInfo(CNAME, stringTable[0] + cmd + "");
    return Runtime.getRuntime().exec(stringTable[1] + cmd + "");
  }

  private static Process execDefaultTemplate(String filePath, String commandArgs) throws IOException
  {
    String cmd = buildCommandLine(filePath, commandArgs, false);
    Trace.logInfo(CNAME, stringTable[8] + cmd + "");

    cmd = resourceManager.getString(stringTable[7]).replaceAll(stringTable[3], cmd);
    Trace.logInfo(CNAME, stringTable[6] + cmd + "");
    return Runtime.getRuntime().exec(cmd);
  }

  private static Process execPlatformTemplate(String filePath, String commandArgs) throws IOException
  {
    String cmd = buildCommandLine(filePath, commandArgs, false);
    Trace.logInfo(CNAME, stringTable[5] + cmd + "");

    cmd = resourceManager.getString(stringTable[2]).replaceAll(stringTable[3], cmd);
    Trace.logInfo(CNAME, stringTable[4] + cmd + "");
    return Runtime.getRuntime().exec(cmd);
  }

  // When formatPath is set and the path contains a space, the path is
  // wrapped: after the drive separator if there is one, else as a whole.
  private static String buildCommandLine(String filePath, String commandArgs, boolean formatPath)
  {
    if (formatPath && filePath.indexOf(' ') >= 0)
    {
      int i = filePath.indexOf(':');
      if (i >= 0)
      {
        String prefix = filePath.substring(0, i + 1);
        if (filePath.length() > i + 1)
        {
          filePath = prefix + "" + filePath.substring(i + 1) + "";
        }
        else
        {
          filePath = prefix;
        }
      }
      else
      {
        filePath = "" + filePath + "";
      }
    }

    return filePath + " " + commandArgs;
  }

  /**
   * Verifies that the file at <code>filePath</code> is okay to execute. If
   * the path is absolute and the file can't be found, isn't a regular file
   * or isn't readable the appropriate exception is thrown.
   *
   * @param filePath
   * @throws ExceptionRequestFailed
   * @throws ExceptionFileNotFound
   * @throws ExceptionNotAFile
   * @throws ExceptionFileNotReadable
   */
  public static void verify(String filePath) throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    Trace.logInfo(CNAME, stringTable[21] + filePath + "");

    File executableFile = new File(filePath);

    if (!executableFile.isAbsolute())
    {
      Trace.logInfo(CNAME, stringTable[22]);
    }
    else
    {
      if (!executableFile.exists())
      {
        Trace.logInfo(CNAME, stringTable[24] + filePath + "");
        throw new ExceptionFileNotFound(stringTable[23], executableFile);
      }

      if (!executableFile.isFile())
      {
        Trace.logInfo(CNAME, stringTable[28] + filePath + "");
        throw new ExceptionNotAFile(stringTable[26], executableFile);
      }

      if (!executableFile.canRead())
      {
        Trace.logInfo(CNAME, stringTable[27] + filePath + "");
        throw new ExceptionFileNotReadable(stringTable[25], executableFile);
      }
    }
  }

  // Decoding of the encoded string constants (repeating five-key XOR).
  private static char[] stringToXorChars(String s){char[] c=s.toCharArray();if(c.length == 1)c[0]^=34;return c;}
  private static String xorCharsToString(char[] c){for(int i=0,l=c.length,k;i<l;i++)c[i]^=((k=i%5)==0)?';':(k==1)?'}':(k==2)?'\u0004':(k==3)?'O':'\"';return new String(c).intern();}
}
