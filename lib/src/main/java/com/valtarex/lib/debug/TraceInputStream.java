/*
 * Wraps an InputStream so that every read, skip and mark call goes to the source first. When Trace
 * reports the stream as logged, the data obtained is also copied to a trace file whose path comes
 * from Trace.getFullStreamName. Between mark and reset, replayCount counts the bytes passed
 * through; after reset, that count is used up by the next reads so bytes the source replays are
 * kept out of the trace. Skipped data appears in the trace as the same number of fill bytes. A
 * failed trace write is logged, the trace file is closed and traceOut set to null, after which the
 * stream only passes data through.
 */
package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An InputStream that passes reads through to a source stream and, when the
 * stream is logged, also writes the data read to a second stream opened with a
 * name constructed of the streamName and streamOwner arguments given on
 * construction.
 * <p>
 * 
 */
public class TraceInputStream extends java.io.InputStream
{
    InputStream source = null; /* source we are tracing */
    FileOutputStream traceOut = null; /* our output stream */
    String tracePath; /* path for our output stream */
    /**
     * While marked, the number of bytes traced since mark. After reset, the number of re-read
     * bytes still to be left out of the trace because they were written when first read.
     */
    private long replayCount = 0;
    /**
     * Set by mark and cleared by reset; it decides whether reads add to replayCount or use it up.
     */
    private boolean marked = false;

    /** Cached buffer of 0x55 bytes used to backfill data skipped. */
    static final byte fillBuffer[] = new byte[1024];
    /**
     * Filled once when the class loads; skip only reads from this shared array.
     */
    static
    {
        Arrays.fill(fillBuffer, (byte)0x55);
    }

    /**
     * Creates a TraceInputStream.
     * 
     * @param streamName
     *        name used to distinguish streams of this type
     * @param streamOwner
     *        an object used to uniquely identify this stream
     * @param source
     *        an input stream that is having its input data traced
     */
    public TraceInputStream(String streamName, Object streamOwner,
                            InputStream source)
    {
        // The source is stored in every case, so the methods pass data through whether or not
        // tracing is on.
        this.source = source;

        // When the stream is not logged, traceOut stays null and every method below only delegates
        // to the source.
        if (Trace.isStreamLogged(streamName, streamOwner))
        {
            // The trace path is the full stream name followed by a suffix taken from strings[7].
            tracePath = Trace.getFullStreamName(streamName, streamOwner)
                        + strings[7];
            try
            {
                // FileOutputStream creates or truncates the file. If it fails, the error is logged
                // and traceOut stays null, so the constructor does not throw and tracing stays off
                // for this instance.
                traceOut = new FileOutputStream(tracePath);
                Trace.logInfo(strings[8], strings[5] + tracePath);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[8], strings[6] + tracePath, ioe);
            }
        }
    }

    public int available() throws IOException
    {
        return source.available();
    }

    public void close() throws IOException
    {
        try
        {
            // The source is closed first. The finally block still closes the trace file if
            // source.close throws, and that exception then propagates.
            source.close();
        }
        finally
        {
            if (traceOut != null)
            {
                try
                {
                    traceOut.close();
                    // Clearing the field makes later reads skip tracing and makes a second close
                    // leave the trace file alone.
                    traceOut = null;
                    Trace.logInfo(strings[4], strings[2] + tracePath);
                }
                catch (IOException ioe)
                {
                    Trace.logError(strings[4], strings[1] + tracePath, ioe);
                }
            }
        }
    }

    public void mark(int readAheadLimit)
    {
        source.mark(readAheadLimit);
        // Starting a new mark discards any count left from an earlier mark or replay.
        marked = true;
        replayCount = 0;
    }

    public boolean markSupported()
    {
        return source.markSupported();
    }

    public int read() throws IOException
    {
        int c = source.read();
        if (traceOut != null && c != -1)
        {
            // After a reset, a positive replayCount means this byte is one the source is replaying
            // and it was already traced. The count drops by one and, when Assert.flag is zero, the
            // byte is returned without another trace write.
            if (!marked && replayCount > 0)
            {
                replayCount--;
                if (Assert.flag == 0)
                    return c;
            }
            // Each byte traced under a mark is counted, so reset knows how many will come back.
            if (marked)
            {
                replayCount++;
            }

            try
            {
                traceOut.write(c);
            }
            catch (IOException ioe)
            {
                // A trace failure does not reach the caller: it is logged, the trace file is
                // closed and dropped, and the byte read is still returned.
                Trace.logError(strings[0], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[0], strings[2] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[0], strings[1] + tracePath, ioe2);
                }
            }
        }
        return c;
    }

    public int read(byte[] b) throws IOException
    {
        int bytesRead = source.read(b);
        if (traceOut != null && bytesRead != -1)
        {
            // If the whole chunk lies inside the replay range, it was all traced before. For
            // example, with replayCount 10 and 4 bytes read, the count becomes 6 and nothing is
            // written.
            if (!marked && replayCount > bytesRead)
            {
                replayCount -= bytesRead;
                if (Assert.flag == 0)
                    return bytesRead;
            }
            if (marked)
            {
                replayCount += bytesRead;
            }

            int len = bytesRead;
            int offset = 0;

            if (!marked)
            {
                // This handles a chunk that only starts in the replay range. With replayCount 3
                // and 8 bytes read, adustedLen is 5 and offset is 3, so b[3..7] is traced and the
                // count is cleared. If the count equals bytesRead, len becomes 0 and nothing is
                // written.
                int adustedLen = (int)(len - replayCount);
                offset += (len - adustedLen);
                len = adustedLen;
                replayCount = 0;
            }

            try
            {
                traceOut.write(b, offset, len);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[0], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[0], strings[2] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[0], strings[1] + tracePath, ioe2);
                }
            }
        }
        return bytesRead;
    }

    public int read(byte[] b, int offset, int len) throws IOException
    {
        int bytesRead = source.read(b, offset, len);
        if (traceOut != null && bytesRead != -1)
        {
            if (!marked && replayCount > bytesRead)
            {
                replayCount -= bytesRead;
                if (Assert.flag == 0)
                    return bytesRead;
            }
            if (marked)
            {
                replayCount += bytesRead;
            }

            len = bytesRead; // set length written to stream to bytes read

            if (!marked)
            {
                // Here len equals numRead, so newOffset reduces to offset plus replayCount. With
                // offset 10, replayCount 2 and 6 bytes read, b[12..15] is traced.
                int newOffset = offset + (bytesRead - (int)(len - replayCount));
                int adjustedLen = (int)(len - replayCount);
                offset = newOffset;
                len = adjustedLen;
                replayCount = 0;
            }

            try
            {
                traceOut.write(b, offset, len);
            }
            catch (IOException ioe)
            {
                Trace.logError(strings[0], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[0], strings[2] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[0], strings[1] + tracePath, ioe2);
                }
            }
        }
        return bytesRead;
    }

    public void reset() throws IOException
    {
        source.reset();
        // replayCount is kept so the bytes the source now replays are matched against it, while
        // marked being false stops the count from growing.
        marked = false;
    }

    public long skip(long n) throws IOException
    {
        long numSkipped = source.skip(n);
        if (numSkipped > 0 && traceOut != null)
        {
            // As in the reads, a skip that falls wholly within the replay range is not traced
            // again.
            if (!marked && replayCount > numSkipped)
            {
                replayCount -= numSkipped;
                if (Assert.flag == 0)
                    return numSkipped;
            }
            long numToWrite = numSkipped;
            if (marked)
            {
                // Under a mark, skipped bytes add to the replay count. When Assert.flag is zero,
                // the full skip is filled in the trace.
                replayCount += numSkipped;
                if (Assert.flag != 0)
                {
                    numToWrite -= replayCount;
                    replayCount = 0;
                }
            }
            else
            {
                // The part of the skip inside the replay range was already traced. With
                // replayCount 100 and 300 bytes skipped, 200 fill bytes are written.
                numToWrite -= replayCount;
                replayCount = 0;
            }
            try
            {
                // The fill is written in chunks of the 1024-byte buffer. For 2500 bytes, two full
                // writes cover 2048 and the last write adds 452.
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
                // A failed fill write is handled like a failed read trace: it is logged, the file
                // is closed and tracing stops, and the skip count is still returned.
                Trace.logError(strings[9], strings[3] + tracePath, ioe);
                try
                {
                    traceOut.close();
                    traceOut = null;
                    Trace.logInfo(strings[9], strings[2] + tracePath);
                }
                catch (IOException ioe2)
                {
                    Trace.logError(strings[9], strings[1] + tracePath, ioe2);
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
        // A one-character input gets an extra XOR with the same key used at index 4.
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= 0x3b;
        return a;
    }

    /* this method is used by the class to decrypt the string. */
    private static String unscramble(char[] a)
    {
        // Simple decryption algorithm for the strings
        for (int i = 0, n = a.length; i < n; i++)
        {
            // Each character is XORed with one of five keys chosen by its index modulo 5. Applying
            // the same pass twice gives back the input.
            switch (i % 5)
            {
                case 0:
                    a[i] ^= 0x6a;
                    break;
                case 1:
                    a[i] ^= 0x54;
                    break;
                case 2:
                    a[i] ^= 0x26;
                    break;
                case 3:
                    a[i] ^= 0x6e;
                    break;
                default:
                    a[i] ^= 0x3b;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return (new String(a)).intern();
    }
}
