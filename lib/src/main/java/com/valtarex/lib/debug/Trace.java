package com.valtarex.lib.debug;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Trace
{

  private static PrintWriter consoleWriter = null;
  private static PrintWriter fileWriter = null;
  private static SimpleDateFormat dateFormat = null;
  private static SimpleDateFormat timeFormat = null;
  private static Pattern streamPattern = null;
  private static SimpleDateFormat streamDateFormat;
  private static int bytesPerUnit;
  private static int fileSizeLimit;
  private static int rotationLimit;
  private static int fileIndex;
  private static String baseFileName;
  private static File currentFile;
  public static int reserved;
  public static int controlFlag;
  public static int flowFlag;

  private static String[] messages = new String[]
  { decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")),
      decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")),
      decodeString(toChars("")) };

  public static void startLogging(String s, Properties properties)
  {
    int prevFlag = Assert.flag;
    try
    {
      stopLogging();
      if(properties == null)
      {
        try
        {
          File file = new File(messages[19]);
          try(FileInputStream fileinputstream = new FileInputStream(file))
          {
            properties = new Properties();
            properties.load(fileinputstream);
          }
        }
        catch(Exception e)
        {
          return;
        }
      }
      Boolean boolean1 = new Boolean(properties.getProperty(messages[12], messages[13]).trim());
      destination.enableConsoleOutput(boolean1);
      Boolean boolean2 = new Boolean(properties.getProperty(messages[37], messages[13]).trim());
      Boolean boolean3 = new Boolean(properties.getProperty(messages[35], messages[8]).trim());
      destination.enableFileOutput(boolean2, boolean3);
      Boolean boolean4 = new Boolean(properties.getProperty(messages[58], messages[13]).trim());
      level.enableInfo(boolean4);
      Boolean boolean5 = new Boolean(properties.getProperty(messages[59], messages[13]).trim());
      level.enableFine(boolean5);
      Boolean boolean6 = new Boolean(properties.getProperty(messages[46], messages[13]).trim());
      level.enableError(boolean6);
      Boolean boolean7 = new Boolean(properties.getProperty(messages[61], messages[13]).trim());
      level.enableStackTrace(boolean7);
      String s1 = properties.getProperty(messages[31], "").trim();
      if(s1 == null || s1.length() == 0)
        s1 = "";
      fileSizeLimit = new Integer(s1);
      String s2 = properties.getProperty(messages[40], "").trim();
      if(s2 == null || s2.length() == 0)
        s2 = "";
      rotationLimit = new Integer(s2);
      Assert.setEnabled(new Boolean(properties.getProperty(messages[23], messages[13]).trim())
          .booleanValue());
      String s3 = properties.getProperty(messages[4], messages[24]).trim();
      String s4 = properties.getProperty(messages[60], "").trim();
      try
      {
        format.setContextWidth(Integer.parseInt(s4));
      }
      catch(Exception exception1)
      {
      }
      if(s3.indexOf(messages[53]) != -1)
      {
        format.enableDate(true);
        if(prevFlag != 0)
          format.enableDate(false);
      }
      else
      {
        format.enableDate(false);
      }
      if(s3.indexOf(messages[50]) != -1)
      {
        format.enableTime(true);
        if(prevFlag != 0)
          format.enableTime(false);
      }
      else
      {
        format.enableTime(false);
      }
      if(s3.indexOf(messages[17]) != -1)
      {
        format.enableThread(true);
        if(prevFlag != 0)
          format.enableThread(false);
      }
      else
      {
        format.enableThread(false);
      }
      if(s3.indexOf(messages[49]) != -1)
      {
        format.enableContext(true);
        if(prevFlag != 0)
          format.enableContext(false);
      }
      else
      {
        format.enableContext(false);
      }
      boolean flag = false;
      boolean flag1 = false;
      String s5 = properties.getProperty(messages[7], messages[6]).trim();
      filterMode:
      {
        if(s5.equalsIgnoreCase(messages[20]))
        {
          flag = true;
          flag1 = false;
          if(prevFlag == 0)
            break filterMode;
        }
        if(s5.equalsIgnoreCase(messages[55]))
        {
          flag = true;
          flag1 = true;
        }
      }
      filter.enableFilter(flag, flag1);
      filter.setContextFilter(properties.getProperty(messages[9], "").trim());
      filter.setMessageFilter(properties.getProperty(messages[44], "").trim());
      String s6 = properties.getProperty(messages[32]);
      try
      {
        if(s6 != null)
          streamPattern = Pattern.compile(s6);
      }
      catch(PatternSyntaxException exception)
      {
        writeMessage(messages[21] + exception);
      }
      if(boolean1.booleanValue() && consoleWriter == null)
      {
        OutputStreamWriter outputstreamwriter = new OutputStreamWriter(System.out);
        BufferedWriter bufferedwriter = new BufferedWriter(outputstreamwriter);
        consoleWriter = new PrintWriter(bufferedwriter, true);
      }
      if(boolean2.booleanValue() && fileWriter == null)
        try
        {
          currentFile = new File(s);
          FileOutputStream fileoutputstream = new FileOutputStream(currentFile, boolean3
              .booleanValue());
          BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
          fileIndex = 0;
          fileWriter = new PrintWriter(bufferedoutputstream, true);
        }
        catch(Exception exception2)
        {
          fileWriter = null;
        }
      if(dateFormat == null)
        dateFormat = new SimpleDateFormat(messages[34], Locale.getDefault());
      if(timeFormat == null)
        timeFormat = new SimpleDateFormat(messages[25], Locale.getDefault());
      writeMessage(messages[48]);
      Date date = new Date();
      writeMessage(messages[0] + dateFormat.format(date));
      writeMessage(messages[48]);
      writeMessage(messages[14]);
      writeMessage(messages[1]);
      writeMessage(messages[39] + System.getProperty(messages[57]));
      writeMessage(messages[28] + System.getProperty(messages[5]));
      writeMessage(messages[26] + System.getProperty(messages[2]));
      writeMessage(messages[36] + System.getProperty(messages[43]));
      writeMessage(messages[42] + System.getProperty(messages[33]));
      writeMessage("");
      writeMessage(messages[18]);
      writeMessage(messages[1]);
      writeMessage(messages[45] + boolean1.toString());
      writeMessage(messages[16] + boolean2.toString());
      writeMessage(messages[11] + boolean3.toString());
      writeMessage(messages[3] + boolean4.toString());
      writeMessage(messages[38] + boolean5.toString());
      writeMessage(messages[15] + boolean6.toString());
      writeMessage(messages[41] + boolean7.toString());
      writeMessage(messages[10] + fileSizeLimit);
      writeMessage(messages[56] + rotationLimit);
      writeMessage(messages[51] + filter.isEnabled());
      if(filter.isEnabled())
      {
        String s7 = filter.isFilterExclusive() ? messages[54] : messages[30];
        writeMessage(messages[29] + s7);
        writeMessage(messages[52] + filter.getContextFilter());
        writeMessage(messages[47] + filter.getMessageFilter());
      }
      writeMessage(messages[27] + (streamPattern == null ? "" : streamPattern.pattern()));
      writeMessage(messages[48]);
      writeMessage(messages[22]);
      writeMessage(messages[48]);

    }
    catch(Exception exception3)
    {
    }
  }

  public static void startLogging(Properties properties)
  {
    startLogging(baseFileName + messages[64], properties);
  }

  public static String getFullStreamName(String s, Object obj)
  {
    return describeStream(s, obj) + streamDateFormat.format(new Date());
  }

  private static String describeStream(String s, Object obj)
  {
    if(obj == null)
      return s;
    if(obj instanceof Socket)
    {
      Socket socket = (Socket) obj;
      return s + "" + socket.getLocalAddress().getHostAddress() + ""
          + socket.getLocalPort() + "" + socket.getInetAddress().getHostAddress() + ""
          + socket.getPort();
    }
    else
    {
      return s + "" + obj;
    }
  }

  public static boolean isStreamLogged(String s, Object obj)
  {
    return isTraceEnabled() && !isFiltered(s, "") && streamPattern != null
        && streamPattern.matcher(describeStream(s, obj)).matches();
  }

  public static void stopLogging()
  {
    try
    {
      writeMessage(messages[48]);
      Date date = new Date();
      writeMessage(messages[63] + dateFormat.format(date));
      writeMessage(messages[48]);
      writeMessage("");
      if(fileWriter != null)
      {
        fileWriter.close();
        fileWriter = null;
      }
      if(consoleWriter != null)
        consoleWriter = null;
      destination.enableConsoleOutput(false);
      destination.enableFileOutput(false, false);
    }
    catch(Exception exception)
    {
    }
    destination.enableConsoleOutput(false);
    destination.enableFileOutput(false, false);
  }

  private static void writeEntry(String s, String s1, boolean flag, Throwable throwable)
  {
    try
    {
      if(!destination.isEnabled())
        return;
      if(!level.isInfoEnabled())
        return;
      if(s == null || s1 == null)
        return;
      Date date = new Date();
      StringBuffer stringbuffer = new StringBuffer();
      if(format.isDateEnabled())
      {
        stringbuffer.append(dateFormat.format(date));
        stringbuffer.append(" ");
      }
      if(format.isTimeEnabled())
      {
        stringbuffer.append(timeFormat.format(date));
        stringbuffer.append(" ");
      }
      if(format.isThreadEnabled())
      {
        stringbuffer.append(Thread.currentThread().getName());
        stringbuffer.append(" ");
      }
      if(format.isContextEnabled())
      {
        int i = format.getContextWidth();
        if(i > 5)
        {
          if(s.length() > i)
          {
            s = s.substring(0, i - 2);
            s = s + messages[68];
          }
          if(s.length() < i)
          {
            for(; s.length() < i;)
              s = s + " ";
          }
        }
        stringbuffer.append("");
        stringbuffer.append(s);
        stringbuffer.append(messages[66]);
      }
      String s2 = "";
      if(flag)
      {
        stringbuffer.append(messages[69]);
        stringbuffer.append(escapeText(s1.toUpperCase()));
        stringbuffer.append(messages[67]);
        if(level.isStackTraceEnabled())
        {
          StringWriter stringwriter = new StringWriter();
          PrintWriter printwriter = new PrintWriter(stringwriter);
          if(throwable == null)
            throwable = new Throwable();
          throwable.printStackTrace(printwriter);
          s2 = messages[69] + stringwriter.toString() + messages[67];
        }
      }
      else
      {
        stringbuffer.append(messages[65]);
        stringbuffer.append(escapeText(s1));
      }
      if(consoleWriter != null && destination.isConsoleOutputEnabled())
      {
        consoleWriter.println(stringbuffer.toString());
        if(s2.length() > 0)
          consoleWriter.println(s2);
      }
      if(fileWriter != null && destination.isFileOutputEnabled())
      {
        if(fileSizeLimit != 0)
          synchronized(com.valtarex.lib.debug.Trace.class)
          {
            // switch to the next file in the rotation once the size limit is reached
            if(currentFile.length() >= fileSizeLimit * bytesPerUnit - 100)
            {
              close();
              fileIndex++;
              try
              {
                if(fileIndex == rotationLimit)
                {
                  currentFile = new File(baseFileName + messages[64]);
                  fileIndex = 0;
                }
                else
                {
                  currentFile = new File(baseFileName + fileIndex + messages[64]);
                }
                new RandomAccessFile(currentFile, messages[70]).close();
                FileOutputStream fileoutputstream = new FileOutputStream(currentFile, false);
                BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
                    fileoutputstream, 10);
                fileWriter = new PrintWriter(bufferedoutputstream, true);
              }
              catch(IOException exception)
              {
                exception.printStackTrace();
                fileWriter = null;
                return;
              }
            }
          }
        fileWriter.println(stringbuffer.toString());
        if(s2.length() > 0)
          fileWriter.println(s2);
      }
    }
    catch(Exception exception1)
    {
    }
  }

  public static void close()
  {
    fileWriter.flush();
    fileWriter.close();
  }

  public static void logInfo(String s, String s1)
  {
    if(!destination.isEnabled())
      return;
    if(!level.isInfoEnabled())
      return;
    if(isFiltered(s, s1))
      return;
    else
      writeEntry(s, s1, false, null);
  }

  public static void logFine(String s, String s1)
  {
    if(!destination.isEnabled())
      return;
    if(!level.isFineEnabled())
      return;
    if(isFiltered(s, s1))
      return;
    else
      writeEntry(s, s1, false, null);
  }

  public static void logError(String s, String s1, Throwable throwable)
  {
    if(!destination.isEnabled())
      return;
    if(!level.isErrorEnabled())
      return;
    if(isFiltered(s, s1))
    {
      return;
    }
    else
    {
      writeEntry(s, s1, true, throwable);
      return;
    }
  }

  public static void logError(String s, String s1)
  {
    logError(s, s1, null);
  }

  private static void writeMessage(String s)
  {
    writeEntry("", s, false, null);
  }

  private static boolean isFiltered(String s, String s1)
  {
    if(!filter.isEnabled())
      return false;
    String s2 = filter.getContextFilter().trim().toUpperCase();
    String s3 = filter.getMessageFilter().trim().toUpperCase();
    boolean flag = filter.isFilterExclusive();
    boolean flag1 = false;
    boolean flag2 = false;
    if(s2.length() > 0)
      if(s.trim().toUpperCase().indexOf(s2) != -1)
        flag1 = true;
    if(s3.length() > 0)
      if(s1.trim().toUpperCase().indexOf(s3) != -1)
        flag2 = true;
    if(flag)
    {
      if(s2.length() > 0 && s3.length() > 0)
      {
        if(s.trim().toUpperCase().indexOf(s2) != -1 && s1.trim().toUpperCase().indexOf(s3) != -1)
          return true;
        else
          return false;
      }
      if(s2.length() > 0)
      {
        if(s.trim().toUpperCase().indexOf(s2) != -1)
          return true;
        else
          return false;
      }
      if(s3.length() > 0)
      {
        if(s1.trim().toUpperCase().indexOf(s3) != -1)
          return true;
        else
          return false;
      }
      else
      {
        return false;
      }
    }
    if(s2.length() > 0 && s3.length() > 0)
    {
      if(s.trim().toUpperCase().indexOf(s2) != -1 && s1.trim().toUpperCase().indexOf(s3) != -1)
        return false;
      else
        return true;
    }
    if(s2.length() > 0)
    {
      if(s.trim().toUpperCase().indexOf(s2) != -1)
        return false;
      else
        return true;
    }
    if(s3.length() > 0)
    {
      if(s1.trim().toUpperCase().indexOf(s3) != -1)
        return false;
      else
        return true;
    }
    else
    {
      return false;
    }
  }

  private static String escapeText(String s)
  {
    StringBuffer stringbuffer = new StringBuffer();
    for(int i = 0; i < s.length(); i++)
    {
      int j = s.charAt(i);
      if(j >= 32 && j < 127)
      {
        stringbuffer.append(s.charAt(i));
      }
      else
      {
        String s1 = Integer.toHexString(j);
        if(s1.length() == 1)
          s1 = "" + s1;
        stringbuffer.append(messages[62]);
        stringbuffer.append(s1.toUpperCase());
        stringbuffer.append("");
      }
    }

    return stringbuffer.toString();
  }

  public static boolean isTraceEnabled()
  {
    return destination.isEnabled() && level.isInfoEnabled();
  }

  private static char[] toChars(String s)
  {
    char ac[] = s.toCharArray();
    if(ac.length == 1)
      ac[0] ^= 0x69;
    return ac;
  }

  // XORs each character with a repeating five-character key
  private static String decodeString(char ac[])
  {
    int i = ac.length;
    for(int j = 0; i > j; j++)
      ac[j] ^= "{\r;[iiiiiiii".charAt(j % 5);

    return (new String(ac)).intern();
  }

  private static TraceDestination destination = new TraceDestination();
  private static TraceFormat format = new TraceFormat();
  private static TraceLevel level = new TraceLevel();
  private static TraceFilter filter = new TraceFilter();
  static
  {
    streamDateFormat = new SimpleDateFormat(decodeString(toChars("")));
    bytesPerUnit = 1000000;
    fileSizeLimit = 0;
    rotationLimit = 0;
    fileIndex = 0;
    baseFileName = decodeString(toChars(""));
    currentFile = null;
  }
}
