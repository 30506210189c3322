package com.valtarex.lib.debug;

import static org.junit.Assert.assertFalse;

import java.util.Properties;

import org.junit.Test;

public class TraceTest
{
    @Test
    public void tracingStartsLogsAndStops()
    {
        Trace.startLogging(new Properties());
        Trace.logInfo("ctx", "info");
        Trace.logFine("ctx", "fine");
        Trace.logError("ctx", "error", new Exception("x"));
        Trace.stopLogging();
        assertFalse(Trace.isTraceEnabled());
    }

    @Test
    public void assertionsReportOnlyWhenEnabled()
    {
        Assert.setEnabled(true);
        try
        {
            Assert.assertion(false, "x");
            Assert.isEventDispatchThread();
            Assert.isNotEventDispatchThread();
        }
        finally
        {
            Assert.setEnabled(false);
        }
    }
}
