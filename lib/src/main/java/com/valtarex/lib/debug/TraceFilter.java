/*
 * Holds the trace filter settings: an on switch, an exclusive switch, and context and message
 * filter strings that start empty. The class stores these values and does nothing else with them.
 */
package com.valtarex.lib.debug;

class TraceFilter
{

  private boolean enabled = false;
  private boolean exclusive = false;
  private String contextFilter = "";
  private String messageFilter = "";

  /**
   * Sets both switches in one call, and the exclusive flag is stored even when the filter is
   * turned off.
   */
  void enableFilter(boolean enabled, boolean exclusive)
  {
    this.enabled = enabled;
    this.exclusive = exclusive;
  }

  void setContextFilter(String filter)
  {
    contextFilter = filter;
  }

  void setMessageFilter(String filter)
  {
    messageFilter = filter;
  }

  boolean isEnabled()
  {
    return enabled;
  }

  boolean isFilterExclusive()
  {
    return exclusive;
  }

  String getContextFilter()
  {
    return contextFilter;
  }

  String getMessageFilter()
  {
    return messageFilter;
  }
}
