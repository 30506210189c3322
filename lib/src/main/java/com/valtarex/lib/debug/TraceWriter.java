/*
 * Wraps a Writer so that each write goes to the target first and then, when Trace reports the
 * stream as logged, the same characters go to a trace file. The trace file's path is built from
 * Trace.getFullStreamName and a suffix taken from strings. An exception from the target propagates
 * before anything is traced. A trace error is logged, the trace file is closed and traceOut set to
 * null, after which writes reach only the target. close shuts the target and then the trace file.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * A Writer that writes data written to it out to an underlying Writer and
 * optionally also to a second stream opened with a name constructed of the
 * streamName and streamOwner arguments given on construction.
 * <p>
 * 
 */
public class TraceWriter extends Writer
{
    Writer target = null;
    /**
     * Null when the stream is not logged, when opening failed, or after a trace write or close
     * failed; each write checks it before tracing.
     */
    FileWriter traceOut = null;
    String tracePath;

    public TraceWriter(String streamName, Object streamOwner, Writer target)
    {
        // The target is stored in every case, so writing works with or without tracing.
        this.target = target;

        if (Trace.isStreamLogged(streamName, streamOwner))
        {
            tracePath = Trace.getFullStreamName(streamName, streamOwner)
                        + strings[7];
            try
            {
                // FileWriter creates or truncates the file using the platform default charset. On
                // failure the error is logged and the constructor completes with tracing off.
                traceOut = new FileWriter(tracePath);
                Trace.logInfo(strings[4], strings[6] + tracePath);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[4], strings[5] + tracePath, ioe);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.io.Writer#flush()
     */
    public void flush() throws IOException
    {
        // Only the target is flushed; the trace writer is not flushed here.
        target.flush();
    }

    public void close() throws IOException
    {
        try
        {
            // The target is closed first. The finally block still closes the trace file if that
            // throws, and the target's exception then propagates.
            target.close();
        }
        finally
        {
            if (traceOut != null)
            {
                try
                {
                    traceOut.close();
                    // Clearing the field makes a repeated close skip the trace file.
                    traceOut = null;
                    Trace.logInfo(strings[8], strings[3] + tracePath);
                }
                catch (IOException ioe)
                {
                    Trace.logError(strings[8], strings[0] + tracePath, ioe);
                }
            }
        }
    }

    public void write(int c) throws IOException
    {
        // Because the target is written first, a target failure throws before the trace write, so
        // the trace holds only characters the target accepted.
        target.write(c); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(c);
            }
            catch (IOException ioe)
            {
                // A trace failure is logged and tracing stops; the caller sees no exception,
                // because the target write already succeeded.
                Trace.logError(strings[2], strings[1] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[3] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[0] + tracePath, ioe2);
                }
            }
        }
    }

    /**
     * The whole array goes to both writers. A target exception leaves the trace unchanged.
     */
    public void write(char[] chars) throws IOException
    {
        target.write(chars); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(chars);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[1] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[3] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[0] + tracePath, ioe2);
                }
            }
        }
    }

    public void write(char[] chars, int offset, int len) throws IOException
    {
        // The same offset and len select the range for both writers. For example, offset 2 and len
        // 3 copy chars[2..4] to each.
        target.write(chars, offset, len); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(chars, offset, len);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[1] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[3] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[0] + tracePath, ioe2);
                }
            }
        }
    }

    /**
     * The full string is written to the target and then to the trace.
     */
    public void write(String s) throws IOException
    {
        target.write(s); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(s);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[1] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[3] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[0] + tracePath, ioe2);
                }
            }
        }
    }

    /**
     * offset and len index into s for both writers. For example, ("abcdef", 2, 3) writes "cde" to
     * each.
     */
    public void write(String s, int offset, int len) throws IOException
    {
        target.write(s, offset, len); // write to the target first
        if (traceOut != null)
        {
            try
            {
                traceOut.write(s, offset, len);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[2], strings[1] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[2], strings[3] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[2], strings[0] + tracePath, ioe2);
                }
            }
        }
    }

    /* Encoded message strings, decoded when the class is loaded */
    private static String[] strings = {
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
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
        // A one-character input gets an extra XOR with the same key used at index 4.
        if (a.length == 1)
            a[0] ^= 0x04;
        return a;
    }

    /* this method is used by the class to decrypt the string. */
    private static String unscramble(char[] a)
    {
        // Simple decryption algorithm for the strings
        for (int i = 0, n = a.length; i < n; i++)
        {
            // Each character is XORed with one of five keys picked by its index modulo 5. Applying
            // the pass twice gives back the input.
            switch (i % 5)
            {
                case 0:
                    a[i] ^= 0x14;
                    break;
                case 1:
                    a[i] ^= 0x0d;
                    break;
                case 2:
                    a[i] ^= 0x0a;
                    break;
                case 3:
                    a[i] ^= 0x56;
                    break;
                default:
                    a[i] ^= 0x04;
            }
        }
        // Interning makes equal decoded strings share a single instance.
        return (new String(a)).intern();
    }
}
