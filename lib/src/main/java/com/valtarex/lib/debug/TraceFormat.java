/*
 * Holds the trace layout settings: a context width that starts at 0, and date, time, thread and
 * context switches that all start off. Setters store their values unchecked and getters return
 * them.
 */
package com.valtarex.lib.debug;

class TraceFormat
{

  private int contextWidth = 0;
  private boolean date = false;
  private boolean time = false;
  private boolean thread = false;
  private boolean context = false;

  /**
   * Any int is kept as given, including zero or a negative width.
   */
  void setContextWidth(int width)
  {
    contextWidth = width;
  }

  int getContextWidth()
  {
    return contextWidth;
  }

  void enableDate(boolean enable)
  {
    date = enable;
  }

  void enableTime(boolean enable)
  {
    time = enable;
  }

  void enableThread(boolean enable)
  {
    thread = enable;
  }

  void enableContext(boolean enable)
  {
    context = enable;
  }

  boolean isDateEnabled()
  {
    return date;
  }

  boolean isTimeEnabled()
  {
    return time;
  }

  boolean isThreadEnabled()
  {
    return thread;
  }

  boolean isContextEnabled()
  {
    return context;
  }
}
