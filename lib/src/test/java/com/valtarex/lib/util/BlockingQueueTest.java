/*
 * Checks that BlockingQueue hands out items first in, first out, and that an add from another
 * thread wakes a taker blocked in a timed remove. It also checks that a remove on an empty queue
 * times out with ExceptionNoValue and that a zero timeout is refused.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import org.junit.Test;

public class BlockingQueueTest
{
    @Test
    public void removesInArrivalOrderAndWakesAWaitingTaker() throws Exception
    {
        final BlockingQueue queue = new BlockingQueue();
        queue.add( "a" );
        queue.add( "b" );
        assertEquals( "a", queue.remove( 100 ) );
        assertEquals( "b", queue.remove() );
        // Adds c after 50 ms, while the remove below is already waiting for up to five seconds.
        new Thread( () -> { try { Thread.sleep( 50 ); } catch( InterruptedException e ) { } queue.add( "c" ); } ).start();
        assertEquals( "c", queue.remove( 5000 ) );
        assertTrue( queue.isEmpty() );
    }

    @Test
    public void emptyQueueTimesOutAndZeroTimeoutIsRefused() throws Exception
    {
        BlockingQueue queue = new BlockingQueue();
        long start = System.currentTimeMillis();
        try
        {
            queue.remove( 200 );
            fail();
        }
        catch( ExceptionNoValue e )
        {
            // Shows the call actually waited rather than failing at once; the bound is 50 ms below
            // the 200 ms timeout.
            assertTrue( System.currentTimeMillis() - start >= 150 );
        }
        try
        {
            queue.remove( 0 );
            fail();
        }
        catch( ExceptionInvalidArgument e )
        {
            // expected
        }
    }
}
