package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

public class Assert
{

  public static final String TRACE_CONTEXT;
  protected static boolean m_bIsEnabled;

  public static int flag;
  public static int controlFlag;
  private static String messages[];

  private static void reportFailure(Object obj)
  {
    Trace.logError(TRACE_CONTEXT, String.valueOf(obj), new Throwable());
  }

  public static void assertion(boolean flag)
  {
    if(m_bIsEnabled && !flag)
      reportFailure(null);
  }

  public static void assertion(boolean flag, Object obj)
  {
    if(m_bIsEnabled && !flag)
      reportFailure(obj);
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

  public static void setEnabled(boolean flag)
  {
    m_bIsEnabled = flag;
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
