/*
 * Runtime assertion helpers that report a failed condition, or a call made on the wrong side of
 * the Swing event dispatch thread, through Trace.logError. Every check does nothing until
 * setEnabled(true) is called, and Trace.startLogging calls it from its own properties. The trace
 * context and both thread messages are built once in the static initializer, which leaves checks
 * disabled.
 */
package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

public class Assert
{

  public static final String TRACE_CONTEXT;
  protected static boolean m_bIsEnabled;

  public static int flag;
  public static int controlFlag;
  private static String messages[];

  /**
   * A fresh Throwable is passed so that, with stack traces enabled, the trace shows where the
   * check failed; a null message is logged as the text null through String.valueOf.
   */
  private static void reportFailure(Object message)
  {
    Trace.logError(TRACE_CONTEXT, String.valueOf(message), new Throwable());
  }

  public static void assertion(boolean condition)
  {
    if(m_bIsEnabled && !condition)
      reportFailure(null);
  }

  public static void assertion(boolean condition, Object message)
  {
    if(m_bIsEnabled && !condition)
      reportFailure(message);
  }

  public static void isNotEventDispatchThread()
  {
    if(m_bIsEnabled && SwingUtilities.isEventDispatchThread())
      reportFailure(messages[1]);
  }

  public static void isEventDispatchThread()
  {
    if(m_bIsEnabled && !SwingUtilities.isEventDispatchThread())
      reportFailure(messages[0]);
  }

  public static void setEnabled(boolean enabled)
  {
    m_bIsEnabled = enabled;
  }

  private static char[] toChars(String s)
  {
    char ac[] = s.toCharArray();
    if(ac.length == 1)
    {
      ac[0] ^= 0x49;
    }
    return ac;
  }

  // XORs each character with a repeating five-character key
  private static String decodeString(char ac[])
  {
    int i = ac.length;
    for(int j = 0; i > j; j++)
      ac[j] ^= "\025\062\n\156IIIIIIII".charAt(j % 5);

    return (new String(ac)).intern();
  }

  static
  {
    String[] strings = new String[2];
    TRACE_CONTEXT = decodeString(toChars(""));
    strings[0] = decodeString(toChars(""));
    strings[1] = decodeString(toChars(""));
    messages = strings;
    m_bIsEnabled = false;
  }
}
