/*
 * Checks that ProcessOutputPump drains a finished process's output, stops on request and runs
 * cleanup exactly once.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ProcessOutputPumpTest
{
    @Test
    public void drainsTheProcessOutputThenStopsAndCleansUpOnce() throws Exception
    {
        // Requires an echo program on the path.
        Process process = new ProcessBuilder( "echo", "pumped" ).start();
        final AtomicInteger cleanups = new AtomicInteger();
        ProcessOutputPump pump = new ProcessOutputPump( process, false )
        {
            @Override
            protected void cleanup()
            {
                cleanups.incrementAndGet();
                super.cleanup();
            }
        };
        pump.start();
        assertEquals( 0, process.waitFor() );
        // Waits up to five seconds for the pump to empty the output, so a slow drain does not fail
        // the test at once.
        long end = System.currentTimeMillis() + 5000;
        while( process.getInputStream().available() > 0 && System.currentTimeMillis() < end )
        {
            Thread.sleep( 10 );
        }
        assertEquals( 0, process.getInputStream().available() );
        pump.stopThreadAndWait( 5000 );
        assertFalse( pump.isAlive() );
        // The counter shows that cleanup ran exactly once across start and stop.
        assertEquals( 1, cleanups.get() );
    }
}
