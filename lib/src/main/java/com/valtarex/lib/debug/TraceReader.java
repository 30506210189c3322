/*
 * Wraps a Reader so that every read, skip and mark call goes to the source first. When Trace
 * reports the stream as logged, the characters obtained are also written through a FileWriter to a
 * trace file named from Trace.getFullStreamName. marked and replayCount work together across mark,
 * reads and reset: characters read under a mark are counted, and after reset that many replayed
 * characters are kept out of the trace. A skip is recorded as the same number of 'U' fill
 * characters. A failed trace write is logged, the trace file is closed and traceOut set to null,
 * after which the reader only passes characters through.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * A Reader that passes reads through to a source reader and, when the stream
 * is logged, also passes the data read to a second stream opened with a name
 * constructed of the streamName and streamOwner arguments given on construction.
 * <p>
 * 
 */
public class TraceReader extends Reader
{
    Reader source = null; /* source we are tracing */
    FileWriter traceOut = null; /* our output stream */
    String tracePath; /* path for our output stream */
    /**
     * Under a mark, the number of characters traced since mark. After reset, the number of
     * replayed characters still to be left out of the trace.
     */
    private long replayCount = 0;
    private boolean marked = false;

    /** Cached buffer of Us used to backfill data skipped. */
    static final char fillBuffer[] = new char[1024];
    /**
     * Built once when the class loads; skip only reads from this array.
     */
    static
    {
        Arrays.fill(fillBuffer, 'U');
    }

    public TraceReader(String streamName, Object streamOwner, Reader source)
    {
        // The source is kept in every case, so reads work whether or not tracing is on.
        this.source = source;

        // When the stream is not logged, traceOut stays null and each method just delegates.
        if (Trace.isStreamLogged(streamName, streamOwner))
        {
            tracePath = Trace.getFullStreamName(streamName, streamOwner)
                        + strings[7];
            try
            {
                // FileWriter creates or truncates the file and encodes with the platform default
                // charset. If it fails, the error is logged and tracing stays off, without
                // throwing.
                traceOut = new FileWriter(tracePath);
                Trace.logInfo(strings[6], strings[5] + tracePath);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[6], strings[4] + tracePath, ioe);
            }
        }
    }

    public void close() throws IOException
    {
        try
        {
            // The source is closed first. The finally block still closes the trace file if that
            // throws, and the source's exception then propagates.
            source.close();
        }
        finally
        {
            if (traceOut != null)
            {
                try
                {
                    traceOut.close();
                    // Clearing the field stops further tracing and keeps a repeated close from
                    // touching the trace file.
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

    public boolean ready() throws IOException
    {
        return source.ready();
    }

    public void mark(int readAheadLimit) throws IOException
    {
        source.mark(readAheadLimit);
        marked = true;
        // A new mark restarts the count, discarding what an earlier mark or replay left.
        replayCount = 0;
    }

    public boolean markSupported()
    {
        return source.markSupported();
    }

    public int read() throws java.io.IOException
    {
        int c = source.read();
        if (traceOut != null && c != -1)
        {
            // A positive replayCount after reset means this character is being replayed and was
            // already traced. The count drops by one and, when Assert.flag is zero, the character
            // is returned untraced.
            if (!marked && replayCount > 0)
            {
                replayCount--;
                if (Assert.flag == 0)
                    return c;
            }
            if (marked)
            {
                // Counting each traced character lets the next reset know how many will be
                // replayed.
                replayCount++;
            }

            try
            {
                traceOut.write(c);
            }
            catch (IOException ioe)
            {
                // A trace failure is logged and tracing ends, but the caller still gets the
                // character that was read.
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
        return c;
    }

    public int read(char[] c) throws java.io.IOException
    {
        int numRead = source.read(c);
        if (traceOut != null && numRead != -1)
        {

            // A chunk wholly inside the replay range is skipped in the trace. With replayCount 7
            // and 5 characters read, the count becomes 2.
            if (!marked && replayCount > numRead)
            {
                replayCount -= numRead;
                if (Assert.flag == 0)
                    return numRead;
            }
            if (marked)
            {
                replayCount += numRead;
            }

            int len = numRead;
            int offset = 0;

            if (!marked)
            {
                // This handles a chunk that only starts in the replay range. With replayCount 2
                // and 6 characters read, c[2..5] is traced and the count is cleared.
                int adustedLen = (int)(len - replayCount);
                offset += (len - adustedLen);
                len = adustedLen;
                replayCount = 0;
            }

            try
            {
                traceOut.write(c, offset, len);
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
        return numRead;
    }

    public int read(char[] c, int offset, int len) throws java.io.IOException
    {
        int numRead = source.read(c, offset, len);
        if (traceOut != null && numRead != -1)
        {
            if (!marked && replayCount > numRead)
            {
                replayCount -= numRead;
                if (Assert.flag == 0)
                    return numRead;
            }
            if (marked)
            {
                replayCount += numRead;
            }

            len = numRead; // set length written to stream to bytes read

            if (!marked)
            {
                // With len equal to numRead, newOffset is offset plus replayCount. With offset 4,
                // replayCount 1 and 3 characters read, c[5..6] is traced.
                int newOffset = offset + (numRead - (int)(len - replayCount));
                int adjustedLen = (int)(len - replayCount);
                offset = newOffset;
                len = adjustedLen;
                replayCount = 0;
            }

            try
            {
                traceOut.write(c, offset, len);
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
        return numRead;
    }

    public void reset() throws IOException
    {
        source.reset();
        // replayCount is left in place so the replayed characters that follow are checked against
        // it.
        marked = false;
    }

    public long skip(long n) throws java.io.IOException
    {
        long numSkipped = source.skip(n);
        if (numSkipped > 0 && traceOut != null)
        {
            // A skip that falls wholly within the replay range adds nothing to the trace.
            if (!marked && replayCount > numSkipped)
            {
                replayCount -= numSkipped;
                if (Assert.flag == 0)
                    return numSkipped;
            }
            long numToWrite = numSkipped;
            if (marked)
            {
                // Under a mark the skip adds to the count. When Assert.flag is zero, the whole
                // skip is still filled in the trace.
                replayCount += numSkipped;
                if (Assert.flag != 0)
                {
                    numToWrite -= replayCount;
                    replayCount = 0;
                }
            }
            else
            {
                // Only the part of the skip beyond the replay range is filled. With replayCount 50
                // and 80 skipped, 30 fill characters are written.
                numToWrite -= replayCount;
                replayCount = 0;
            }
            try
            {
                // The fill goes out in chunks of the 1024-character buffer. For 1500 characters,
                // one full write is followed by 476.
                while (numToWrite > fillBuffer.length)
                {
                    traceOut.write(fillBuffer);
                    numToWrite -= fillBuffer.length;
                    if (Assert.flag != 0)
                        break;
                }
                traceOut.write(fillBuffer, 0, (int)numToWrite);
            }
            catch (IOException ioe)
            {
                // A failed fill write is logged and ends tracing, and the skip count is still
                // returned.
                Trace.logError(strings[9], strings[1] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[9], strings[3] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[9], strings[0] + tracePath, ioe2);
                }
            }
        }
        return numSkipped;
    }

    /* Encoded message strings, decoded when the class is loaded */
    private static String[] strings = {
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")), /* 1 */
        unscramble(scrambleChars("")), /* 2 */
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")), /* 5 */
        unscramble(scrambleChars("")), /* 6 */
        unscramble(scrambleChars("")),
        unscramble(scrambleChars("")),
        unscramble(scrambleChars(""))};

    /* First decoding step: turns the string into characters, flipping the
     * character of a one-character string.
     */
    private static char[] scrambleChars(String s)
    {
        char[] a = s.toCharArray();
        // A one-character input gets an extra XOR with the index-4 key.
        if (a.length == 1)
            a[0] ^= 0x13;
        return a;
    }

    /* this method is used by the class to decrypt the string. */
    private static String unscramble(char[] a)
    {
        // Simple decryption algorithm for the strings
        for (int i = 0, n = a.length; i < n; i++)
        {
            // Each character is XORed with a key chosen by its index modulo 5. Running the pass
            // twice restores the input.
            switch (i % 5)
            {
                case 0:
                    a[i] ^= 0x5e;
                    break;
                case 1:
                    a[i] ^= 0x62;
                    break;
                case 2:
                    a[i] ^= 0x7b;
                    break;
                case 3:
                    a[i] ^= 0x76;
                    break;
                default:
                    a[i] ^= 0x13;
            }
        }
        // Equal results share one interned instance.
        return (new String(a)).intern();
    }
}
