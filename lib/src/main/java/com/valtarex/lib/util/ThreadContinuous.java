package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * A worker thread that calls {@link #performTask()} again and again, pausing
 * the sleep time between two calls, until it is stopped. {@link #cleanup()} is
 * called once when the loop has ended.
 */
public abstract class ThreadContinuous
    extends Thread
{
    public static boolean flowFlag;

    public static boolean stopLoops;

    private volatile long sleepTime;

    private volatile boolean stopRequested = false;

    protected ThreadContinuous( long sleepTime )
    {
        this.sleepTime = sleepTime;
    }

    /**
     * One step of the thread's work.
     */
    protected abstract void performTask();

    /**
     * Called once execution has been finished.
     */
    protected void cleanup()
    {
    }

    public void setSleepTime( long sleepTime )
    {
        this.sleepTime = sleepTime;
    }

    public void stopThread()
    {
        stopRequested = true;
        if( Thread.currentThread() != this )
        {
            interrupt();
        }
    }

    public void stopThreadAndWait( long millis )
        throws ExceptionInvalidArgument
    {
        stopThread();
        if( millis <= 0 )
        {
            throw new ExceptionInvalidArgument();
        }
        if( Thread.currentThread() != this )
        {
            try
            {
                join( millis );
            }
            catch( InterruptedException e )
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run()
    {
        while( !stopRequested )
        {
            performTask();
            if( stopRequested )
            {
                break;
            }
            if( sleepTime > 0 )
            {
                try
                {
                    Thread.sleep( sleepTime );
                }
                catch( InterruptedException e )
                {
                    // the stop flag is checked again
                }
            }
        }
        Thread.interrupted();
        cleanup();
    }
}
