/*
 * Holds the console and file output switches for tracing, and both start off.
 */
package com.valtarex.lib.debug;

class TraceDestination
{

  private boolean console = false;
  private boolean file = false;

  void enableConsoleOutput(boolean enable)
  {
    console = enable;
  }

  void enableFileOutput(boolean enable, boolean append)
  {
    file = enable;
  }

  /**
   * A destination counts as enabled when either switch is on, so with both off nothing is enabled.
   */
  boolean isEnabled()
  {
    return console || file;
  }

  boolean isConsoleOutputEnabled()
  {
    return console;
  }

  boolean isFileOutputEnabled()
  {
    return file;
  }
}
