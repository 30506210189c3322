/*
 * Process-wide logging that writes formatted lines to standard output, a size-limited rotating
 * file, or both. startLogging reads settings from Properties, or from a properties file when none
 * are given, and pushes them into the destination, level, format and filter holders, opens the
 * writers and prints a header; stopLogging prints a footer and closes them. logInfo, logFine and
 * logError check destination, level and filter before writeEntry builds a line from the enabled
 * date, time, thread and context fields and writes it. All state is static, and switching to the
 * next rotation file is serialized on the class lock.
 */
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

  /**
   * Created only when console output is configured, and writeEntry skips the console while it is
   * null; stopLogging drops the reference without closing it, which leaves System.out open.
   */
  private static PrintWriter consoleWriter = null;
  private static PrintWriter fileWriter = null;
  /**
   * Both formats are created on the first startLogging and kept across restarts; stopLogging
   * formats the footer date with dateFormat.
   */
  private static SimpleDateFormat dateFormat = null;
  private static SimpleDateFormat timeFormat = null;
  /**
   * isStreamLogged returns false while this is null; it is replaced only when startLogging gets a
   * pattern that compiles.
   */
  private static Pattern streamPattern = null;
  private static SimpleDateFormat streamDateFormat;
  /**
   * fileSizeLimit counts units of this many bytes, set to 1000000 in the static initializer, so a
   * limit of 5 means about 5 MB.
   */
  private static int bytesPerUnit;
  /**
   * Zero turns the size check, and with it rotation, off.
   */
  private static int fileSizeLimit;
  /**
   * Number of files in rotation: when fileIndex reaches it, writing wraps to the base name.
   * Example with 3: base, base1, base2, base, and so on; with 0 the index never wraps and keeps
   * growing.
   */
  private static int rotationLimit;
  private static int fileIndex;
  private static String baseFileName;
  /**
   * File currently written; its length on disk is checked before each file write while a size
   * limit is set.
   */
  private static File currentFile;
  public static int reserved;
  public static int controlFlag;
  public static int flowFlag;

  /**
   * Text table built at class load and indexed by number everywhere: property keys, defaults,
   * header labels, date patterns and output markers all come from it, so moving an entry changes
   * behavior.
   */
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

  /**
   * Restarts logging: stopLogging first ends any earlier session, then each setting is read with a
   * default from messages and applied to the holders. Boolean settings go through new Boolean, so
   * any text but true (ignoring case) means false. With null properties the file named by
   * messages[19] is loaded, and if that fails the method returns with logging stopped. Exceptions
   * after that point are swallowed, leaving the configuration partly applied.
   */
  public static void startLogging(String fileName, Properties properties)
  {
    // Read once at entry; when non-zero, each output field requested below is switched off again,
    // and the inclusive filter keyword goes on to the exclusive check instead of stopping.
    int prevFlag = Assert.flag;
    try
    {
      stopLogging();
      if(properties == null)
      {
        try
        {
          // try-with-resources closes the stream even when load throws.
          try(FileInputStream fileinputstream = new FileInputStream(new File(messages[19])))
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
      Boolean consoleOutput = new Boolean(properties.getProperty(messages[12], messages[13]).trim());
      // Only the holder flag is set here; writeEntry also needs a non-null consoleWriter, which is
      // created further down.
      destination.enableConsoleOutput(consoleOutput);
      Boolean fileOutput = new Boolean(properties.getProperty(messages[37], messages[13]).trim());
      Boolean appendFile = new Boolean(properties.getProperty(messages[35], messages[8]).trim());
      destination.enableFileOutput(fileOutput, appendFile);
      Boolean infoLevel = new Boolean(properties.getProperty(messages[58], messages[13]).trim());
      level.enableInfo(infoLevel);
      Boolean fineLevel = new Boolean(properties.getProperty(messages[59], messages[13]).trim());
      level.enableFine(fineLevel);
      Boolean errorLevel = new Boolean(properties.getProperty(messages[46], messages[13]).trim());
      level.enableError(errorLevel);
      Boolean stackTrace = new Boolean(properties.getProperty(messages[61], messages[13]).trim());
      level.enableStackTrace(stackTrace);
      String fileSizeText = properties.getProperty(messages[31], "").trim();
      if(fileSizeText == null || fileSizeText.length() == 0)
        fileSizeText = "";
      // The value feeds the rotation check in writeEntry; text that does not parse throws
      // NumberFormatException, the outer catch swallows it, and the remaining setup is skipped.
      fileSizeLimit = new Integer(fileSizeText);
      String rotationText = properties.getProperty(messages[40], "").trim();
      if(rotationText == null || rotationText.length() == 0)
        rotationText = "";
      rotationLimit = new Integer(rotationText);
      // Assertions follow the same properties, so Assert checks are on or off together with this
      // configuration.
      Assert.setEnabled(new Boolean(properties.getProperty(messages[23], messages[13]).trim())
          .booleanValue());
      String outputFields = properties.getProperty(messages[4], messages[24]).trim();
      String contextWidth = properties.getProperty(messages[60], "").trim();
      // A missing or non-numeric width is ignored and the holder keeps its previous width.
      try
      {
        format.setContextWidth(Integer.parseInt(contextWidth));
      }
      catch(Exception exception)
      {
      }
      // Each field is enabled when its keyword occurs anywhere in outputFields, by substring
      // match, so order and separators do not matter.
      if(outputFields.indexOf(messages[53]) != -1)
      {
        format.enableDate(true);
        if(prevFlag != 0)
          format.enableDate(false);
      }
      else
      {
        format.enableDate(false);
      }
      if(outputFields.indexOf(messages[50]) != -1)
      {
        format.enableTime(true);
        if(prevFlag != 0)
          format.enableTime(false);
      }
      else
      {
        format.enableTime(false);
      }
      if(outputFields.indexOf(messages[17]) != -1)
      {
        format.enableThread(true);
        if(prevFlag != 0)
          format.enableThread(false);
      }
      else
      {
        format.enableThread(false);
      }
      if(outputFields.indexOf(messages[49]) != -1)
      {
        format.enableContext(true);
        if(prevFlag != 0)
          format.enableContext(false);
      }
      else
      {
        format.enableContext(false);
      }
      boolean filterEnabled = false;
      boolean filterExclusive = false;
      // One keyword selects an inclusive filter (only matching entries are written), another an
      // exclusive one (matching entries are dropped); any other value turns filtering off.
      String filterSetting = properties.getProperty(messages[7], messages[6]).trim();
      filterMode:
      {
        if(filterSetting.equalsIgnoreCase(messages[20]))
        {
          filterEnabled = true;
          filterExclusive = false;
          if(prevFlag == 0)
            break filterMode;
        }
        if(filterSetting.equalsIgnoreCase(messages[55]))
        {
          filterEnabled = true;
          filterExclusive = true;
        }
      }
      filter.enableFilter(filterEnabled, filterExclusive);
      filter.setContextFilter(properties.getProperty(messages[9], "").trim());
      filter.setMessageFilter(properties.getProperty(messages[44], "").trim());
      // There is no default, so without this property, or when it fails to compile, the previous
      // streamPattern stays in place.
      String streamRegex = properties.getProperty(messages[32]);
      try
      {
        if(streamRegex != null)
          streamPattern = Pattern.compile(streamRegex);
      }
      catch(PatternSyntaxException exception)
      {
        writeMessage(messages[21] + exception);
      }
      // consoleWriter flushes on every println because autoflush is true.
      if(consoleOutput.booleanValue() && consoleWriter == null)
      {
        consoleWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
      }
      // Opens the given file, appending or truncating as configured, and resets the rotation
      // index; if opening fails, file output stays off because writeEntry skips a null fileWriter.
      if(fileOutput.booleanValue() && fileWriter == null)
        try
        {
          currentFile = new File(fileName);
          FileOutputStream fileoutputstream = new FileOutputStream(currentFile, appendFile
              .booleanValue());
          BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
          fileIndex = 0;
          fileWriter = new PrintWriter(bufferedoutputstream, true);
        }
        catch(Exception exception)
        {
          fileWriter = null;
        }
      if(dateFormat == null)
        dateFormat = new SimpleDateFormat(messages[34], Locale.getDefault());
      if(timeFormat == null)
        timeFormat = new SimpleDateFormat(messages[25], Locale.getDefault());
      // The header goes through writeMessage, so it obeys destination and info level but bypasses
      // the filter; it lists Java system properties and every setting just applied.
      writeMessage(messages[48]);
      writeMessage(messages[0] + dateFormat.format(new Date()));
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
      writeMessage(messages[45] + consoleOutput.toString());
      writeMessage(messages[16] + fileOutput.toString());
      writeMessage(messages[11] + appendFile.toString());
      writeMessage(messages[3] + infoLevel.toString());
      writeMessage(messages[38] + fineLevel.toString());
      writeMessage(messages[15] + errorLevel.toString());
      writeMessage(messages[41] + stackTrace.toString());
      writeMessage(messages[10] + fileSizeLimit);
      writeMessage(messages[56] + rotationLimit);
      writeMessage(messages[51] + filter.isEnabled());
      if(filter.isEnabled())
      {
        String filterType = filter.isFilterExclusive() ? messages[54] : messages[30];
        writeMessage(messages[29] + filterType);
        writeMessage(messages[52] + filter.getContextFilter());
        writeMessage(messages[47] + filter.getMessageFilter());
      }
      writeMessage(messages[27] + (streamPattern == null ? "" : streamPattern.pattern()));
      writeMessage(messages[48]);
      writeMessage(messages[22]);
      writeMessage(messages[48]);

    }
    catch(Exception exception)
    {
    }
  }

  /**
   * Uses the base name from the static initializer plus the suffix in messages[64], the same name
   * rotation wraps back to.
   */
  public static void startLogging(Properties properties)
  {
    startLogging(baseFileName + messages[64], properties);
  }

  /**
   * Unlike the text isStreamLogged matches, this name ends with the current time formatted by
   * streamDateFormat.
   */
  public static String getFullStreamName(String streamName, Object streamOwner)
  {
    return describeStream(streamName, streamOwner) + streamDateFormat.format(new Date());
  }

  /**
   * A null owner gives the bare name; a Socket owner adds local address and port, then remote
   * address and port; any other owner adds its toString.
   */
  private static String describeStream(String streamName, Object streamOwner)
  {
    if(streamOwner == null)
      return streamName;
    if(streamOwner instanceof Socket)
    {
      Socket socket = (Socket) streamOwner;
      return streamName + "" + socket.getLocalAddress().getHostAddress() + ""
          + socket.getLocalPort() + "" + socket.getInetAddress().getHostAddress() + ""
          + socket.getPort();
    }
    else
    {
      return streamName + "" + streamOwner;
    }
  }

  /**
   * True only when info tracing is on, the stream name passes the filter with an empty message,
   * and the whole description matches the pattern, since matches rather than find is used.
   */
  public static boolean isStreamLogged(String streamName, Object streamOwner)
  {
    return isTraceEnabled() && !isFiltered(streamName, "") && streamPattern != null
        && streamPattern.matcher(describeStream(streamName, streamOwner)).matches();
  }

  /**
   * Writes the footer, closes the file writer, forgets the console writer and turns both
   * destinations off. Any exception, including the NullPointerException when dateFormat is not yet
   * created, is caught, and the destinations are switched off again after the catch so they end
   * disabled either way.
   */
  public static void stopLogging()
  {
    try
    {
      writeMessage(messages[48]);
      writeMessage(messages[63] + dateFormat.format(new Date()));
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

  /**
   * Builds one line in the order date, time, thread, context, message and writes it to each
   * enabled writer. It repeats the destination and info checks but not the filter, so callers
   * filter first. Error text is upper-cased and wrapped in messages[69] and messages[67]; with
   * stack traces enabled a trace follows on its own line. Exceptions are swallowed so logging does
   * not throw into the caller.
   */
  private static void writeEntry(String context, String message, boolean error, Throwable throwable)
  {
    try
    {
      if(!destination.isEnabled())
        return;
      // This gate applies to every entry, so fine and error entries also need the info level on.
      if(!level.isInfoEnabled())
        return;
      // A null context or message drops the entry without output.
      if(context == null || message == null)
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
        int width = format.getContextWidth();
        // Padding and truncation apply only for widths above 5. Example with width 10: a
        // 14-character context is cut to its first 8 characters plus the marker in messages[68],
        // and a 4-character one gets 6 trailing spaces.
        if(width > 5)
        {
          if(context.length() > width)
          {
            context = context.substring(0, width - 2);
            context = context + messages[68];
          }
          if(context.length() < width)
          {
            for(; context.length() < width;)
              context = context + " ";
          }
        }
        stringbuffer.append("");
        stringbuffer.append(context);
        stringbuffer.append(messages[66]);
      }
      String stackTraceText = "";
      if(error)
      {
        stringbuffer.append(messages[69]);
        stringbuffer.append(escapeText(message.toUpperCase()));
        stringbuffer.append(messages[67]);
        if(level.isStackTraceEnabled())
        {
          StringWriter stringwriter = new StringWriter();
          PrintWriter printwriter = new PrintWriter(stringwriter);
          // Without a caller Throwable the trace shows the path into writeEntry itself.
          if(throwable == null)
            throwable = new Throwable();
          throwable.printStackTrace(printwriter);
          stackTraceText = messages[69] + stringwriter.toString() + messages[67];
        }
      }
      else
      {
        stringbuffer.append(messages[65]);
        stringbuffer.append(escapeText(message));
      }
      if(consoleWriter != null && destination.isConsoleOutputEnabled())
      {
        consoleWriter.println(stringbuffer.toString());
        if(stackTraceText.length() > 0)
          consoleWriter.println(stackTraceText);
      }
      if(fileWriter != null && destination.isFileOutputEnabled())
      {
        // The check runs under the class lock so concurrent writers switch files once. It leaves
        // 100 bytes of headroom: limit 5 rotates once the file reaches 4,999,900 bytes. The
        // product is int arithmetic, so limits above 2147 overflow.
        if(fileSizeLimit != 0)
          synchronized(com.valtarex.lib.debug.Trace.class)
          {
            // switch to the next file in the rotation once the size limit is reached
            if(currentFile.length() >= fileSizeLimit * bytesPerUnit - 100)
            {
              // Flushes and closes the current writer before the next file is chosen.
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
                // The new file is opened and closed once before the writer, which truncates it and
                // buffers 10 bytes; an IOException at either step ends file output.
                new RandomAccessFile(currentFile, messages[70]).close();
                fileWriter = new PrintWriter(new BufferedOutputStream(
                    new FileOutputStream(currentFile, false), 10), true);
              }
              catch(IOException exception)
              {
                // File output stays off until the next startLogging, which recreates the writer
                // because fileWriter is null.
                exception.printStackTrace();
                fileWriter = null;
                return;
              }
            }
          }
        fileWriter.println(stringbuffer.toString());
        if(stackTraceText.length() > 0)
          fileWriter.println(stackTraceText);
      }
    }
    catch(Exception exception)
    {
    }
  }

  /**
   * Flushes and closes the file writer but keeps the reference; rotation calls it before
   * reopening. It throws NullPointerException when no file writer exists.
   */
  public static void close()
  {
    fileWriter.flush();
    fileWriter.close();
  }

  /**
   * Checks destination, info level and filter in that order, so filtered entries never reach
   * writeEntry.
   */
  public static void logInfo(String context, String message)
  {
    if(!destination.isEnabled())
      return;
    if(!level.isInfoEnabled())
      return;
    if(isFiltered(context, message))
      return;
    else
      writeEntry(context, message, false, null);
  }

  /**
   * Gates on the fine level, but writeEntry also requires info, so fine entries appear only when
   * both are on.
   */
  public static void logFine(String context, String message)
  {
    if(!destination.isEnabled())
      return;
    if(!level.isFineEnabled())
      return;
    if(isFiltered(context, message))
      return;
    else
      writeEntry(context, message, false, null);
  }

  /**
   * Needs the error level here and the info level inside writeEntry; throwable may be null.
   */
  public static void logError(String context, String message, Throwable throwable)
  {
    if(!destination.isEnabled())
      return;
    if(!level.isErrorEnabled())
      return;
    if(isFiltered(context, message))
    {
      return;
    }
    else
    {
      writeEntry(context, message, true, throwable);
      return;
    }
  }

  public static void logError(String context, String message)
  {
    logError(context, message, null);
  }

  private static void writeMessage(String message)
  {
    writeEntry("", message, false, null);
  }

  /**
   * Returns true when the entry must be dropped. Each filter is a case-insensitive substring test
   * on trimmed text; an empty filter is ignored, and when both are set both must match. Exclusive
   * mode drops matches, inclusive mode drops everything else, and with both filters empty nothing
   * is dropped. Context and message must be non-null while filtering is on, because they are
   * trimmed before writeEntry checks for null.
   */
  private static boolean isFiltered(String context, String message)
  {
    if(!filter.isEnabled())
      return false;
    String contextFilter = filter.getContextFilter().trim().toUpperCase();
    String messageFilter = filter.getMessageFilter().trim().toUpperCase();
    boolean exclusive = filter.isFilterExclusive();
    boolean contextMatches = false;
    boolean messageMatches = false;
    if(contextFilter.length() > 0)
      if(context.trim().toUpperCase().indexOf(contextFilter) != -1)
        contextMatches = true;
    if(messageFilter.length() > 0)
      if(message.trim().toUpperCase().indexOf(messageFilter) != -1)
        messageMatches = true;
    if(exclusive)
    {
      if(contextFilter.length() > 0 && messageFilter.length() > 0)
      {
        if(context.trim().toUpperCase().indexOf(contextFilter) != -1 && message.trim().toUpperCase().indexOf(messageFilter) != -1)
          return true;
        else
          return false;
      }
      if(contextFilter.length() > 0)
      {
        if(context.trim().toUpperCase().indexOf(contextFilter) != -1)
          return true;
        else
          return false;
      }
      if(messageFilter.length() > 0)
      {
        if(message.trim().toUpperCase().indexOf(messageFilter) != -1)
          return true;
        else
          return false;
      }
      else
      {
        return false;
      }
    }
    if(contextFilter.length() > 0 && messageFilter.length() > 0)
    {
      if(context.trim().toUpperCase().indexOf(contextFilter) != -1 && message.trim().toUpperCase().indexOf(messageFilter) != -1)
        return false;
      else
        return true;
    }
    if(contextFilter.length() > 0)
    {
      if(context.trim().toUpperCase().indexOf(contextFilter) != -1)
        return false;
      else
        return true;
    }
    if(messageFilter.length() > 0)
    {
      if(message.trim().toUpperCase().indexOf(messageFilter) != -1)
        return false;
      else
        return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Keeps printable ASCII (32 to 126) and replaces every other character with the prefix in
   * messages[62] and its upper-case hex code: a tab (9) becomes the prefix plus 9, and é (0xE9)
   * the prefix plus E9.
   */
  private static String escapeText(String text)
  {
    StringBuffer stringbuffer = new StringBuffer();
    for(int i = 0; i < text.length(); i++)
    {
      int ch = text.charAt(i);
      if(ch >= 32 && ch < 127)
      {
        stringbuffer.append(text.charAt(i));
      }
      else
      {
        String hex = Integer.toHexString(ch);
        if(hex.length() == 1)
          hex = "" + hex;
        stringbuffer.append(messages[62]);
        stringbuffer.append(hex.toUpperCase());
        stringbuffer.append("");
      }
    }

    return stringbuffer.toString();
  }

  /**
   * The same gate writeEntry applies first; the fine or error level alone does not make this true.
   */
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

    // Interning makes equal table entries share one instance.
    return (new String(ac)).intern();
  }

  /**
   * These holders carry the live configuration that startLogging sets and the log methods read.
   */
  private static TraceDestination destination = new TraceDestination();
  private static TraceFormat format = new TraceFormat();
  private static TraceLevel level = new TraceLevel();
  private static TraceFilter filter = new TraceFilter();
  /**
   * Runs after the holders are created: sets the rotation defaults (no size limit, no rotation,
   * index 0) and the base name used by startLogging(Properties) and rotation.
   */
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
