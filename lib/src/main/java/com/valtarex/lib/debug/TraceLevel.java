/*
 * Holds which kinds of trace output are on: info, fine, error and stack traces. Each has its own
 * setter and getter, all start off, and setting one switch leaves the others unchanged.
 */
package com.valtarex.lib.debug;

class TraceLevel
{

  private boolean info = false;
  private boolean fine = false;
  private boolean error = false;
  private boolean stackTrace = false;

  void enableInfo(boolean enable)
  {
    info = enable;
  }

  void enableFine(boolean enable)
  {
    fine = enable;
  }

  void enableError(boolean enable)
  {
    error = enable;
  }

  void enableStackTrace(boolean enable)
  {
    stackTrace = enable;
  }

  boolean isInfoEnabled()
  {
    return info;
  }

  boolean isFineEnabled()
  {
    return fine;
  }

  boolean isErrorEnabled()
  {
    return error;
  }

  boolean isStackTraceEnabled()
  {
    return stackTrace;
  }
}
