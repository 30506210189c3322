package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A OutputStream that writes data written to it out to an underlying
 * OutputStream and optionally also to a second stream opened with a name
 * constructed of the streamName and streamOwner arguments given on
 * construction.
 * <p>
 * 
 */
public class TraceOutputStream extends OutputStream
{
    OutputStream target = null; /* stream over which to write */
    FileOutputStream traceOut = null; /* trace file stream */
    String tracePath; /* path for our output stream */

    /**
     * Creates a TraceOutputStream.
     * 
     * @param streamName
     *        name used to distinguish streams of this type
     * @param streamOwner
     *        an object used to uniquely identify this stream
     * @param target
     *        output stream to pass writes to
     */
    public TraceOutputStream(String streamName, Object streamOwner,
                             OutputStream target)
    {
        this.target = target;

        if (Trace.isStreamLogged(streamName, streamOwner))
        {
            tracePath = Trace.getFullStreamName(streamName, streamOwner)
                        + strings[7];
            try
            {
                traceOut = new FileOutputStream(tracePath);
                Trace.logInfo(strings[6], strings[8] + tracePath);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[6], strings[5] + tracePath, ioe);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException
    {
        target.flush();
    }

    public void close() throws IOException
    {
        try
        {
            target.close();
        }
        finally
        {
            if (traceOut != null)
            {
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[4], strings[0] + tracePath);
                }
                catch (IOException ioe)
                {
                    Trace.logError(strings[4], strings[1] + tracePath, ioe);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException
    {
        target.write(b); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(b);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[0] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[1] + tracePath, ioe2);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException
    {
        target.write(b); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(b);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[0] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[1] + tracePath, ioe2);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        target.write(b, off, len); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(b, off, len);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[0] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[1] + tracePath, ioe2);
                }
            }
        }
    }

    /* Encoded message strings, decoded when the class is loaded */
    private static String[] strings = {
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")), /* 1 */
        unscramble(scrambleChars("")), /* 2 */
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars(""))};

    /* First decoding step: turns the string into characters, flipping the
     * character of a one-character string.
     */
    private static char[] scrambleChars(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= 0x18;
        return a;
    }

    /* this method is used by the class to decrypt the string. */
    private static String unscramble(char[] a)
    {
        // Simple decryption algorithm for the strings
        for (int i = 0, n = a.length; i < n; i++)
        {
            switch (i % 5)
            {
                case 0:
                    a[i] ^= 0x1f;
                    break;
                case 1:
                    a[i] ^= 0x14;
                    break;
                case 2:
                    a[i] ^= 0x02;
                    break;
                case 3:
                    a[i] ^= 0x21;
                    break;
                default:
                    a[i] ^= 0x18;
            }
        }
        return (new String(a)).intern();
    }
}
