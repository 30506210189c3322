/*
 * Checks that the trace stream, reader and writer wrappers pass bytes and characters to the
 * wrapped stream unchanged. It covers single, array and offset writes, plus mark, reset, skip and
 * offset reads.
 */
package com.valtarex.lib.debug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class TraceStreamsTest
{
    @Test
    public void byteStreamsPassDataThroughUnchanged() throws Exception
    {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        TraceOutputStream out = new TraceOutputStream("out", null, sink);
        out.write('h');
        out.write("el".getBytes());
        // Offset 1 with length 2 writes only lo, which completes hello.
        out.write("xlox".getBytes(), 1, 2);
        out.close();
        assertEquals("hello", sink.toString());

        TraceInputStream in = new TraceInputStream("in", null, new ByteArrayInputStream(sink.toByteArray()));
        assertEquals('h', in.read());
        in.mark(10);
        byte[] b = new byte[2];
        assertEquals(2, in.read(b));
        // Reset returns to the mark after h, so skip drops e and the offset read fills b[1] to
        // b[3] with llo, leaving b[0] as zero.
        in.reset();
        assertEquals(1, in.skip(1));
        assertEquals(3, in.read(b = new byte[4], 1, 3));
        assertArrayEquals(new byte[] { 0, 'l', 'l', 'o' }, b);
        // All five bytes have been consumed, so the stream reports its end.
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void characterStreamsPassDataThroughUnchanged() throws Exception
    {
        StringWriter sink = new StringWriter();
        TraceWriter out = new TraceWriter("out", null, sink);
        out.write('h');
        out.write("el".toCharArray());
        out.write("xlox", 1, 2);
        out.write("!");
        out.close();
        assertEquals("hello!", sink.toString());

        TraceReader in = new TraceReader("in", null, new BufferedReader(new StringReader("hello!")));
        assertEquals('h', in.read());
        in.mark(10);
        char[] c = new char[2];
        assertEquals(2, in.read(c));
        in.reset();
        assertEquals(1, in.skip(1));
        // Uses the same mark, reset and skip steps as the byte test, and the trailing ! stays
        // unread.
        assertEquals(3, in.read(c = new char[4], 1, 3));
        assertEquals("llo", new String(c, 1, 3));
        in.close();
    }
}
