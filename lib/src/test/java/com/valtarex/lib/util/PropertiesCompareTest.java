/*
 * Runs PropertiesCompare.main on two small property files and checks the printed report. It covers
 * the lines naming differing keys and values, how the argument flags suppress one-sided keys, and
 * the count that ends the output.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PropertiesCompareTest
{
    /**
     * Captures main's output by swapping System.out, and the finally block restores it even if
     * main throws. The captured text is then split on any kind of line break.
     */
    private static List<String> run( String... args ) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut( new PrintStream( buffer, true ) );
        try
        {
            PropertiesCompare.main( args );
        }
        finally
        {
            System.setOut( out );
        }
        return Arrays.asList( buffer.toString().split( "\\R" ) );
    }

    private static String[] files() throws Exception
    {
        File dir = Files.createTempDirectory( "pc" ).toFile();
        File base = new File( dir, "base.properties" );
        File targ = new File( dir, "targ.properties" );
        // The two files share a, differ at b, and each holds one key the other lacks (c and d),
        // which makes three differences.
        Files.write( base.toPath(), "a=1\nb=2\nc=3\n".getBytes() );
        Files.write( targ.toPath(), "a=1\nb=20\nd=4\n".getBytes() );
        return new String[] { base.getPath(), targ.getPath() };
    }

    @Test
    public void reportsEachDifferenceAndTheirCount() throws Exception
    {
        String[] f = files();
        List<String> lines = run( f[0], f[1] );
        // b is reported with both of its values, 2 and 20, and each one-sided key appears as its
        // key and value joined together.
        assertTrue( lines.containsAll( Arrays.asList( "b", "2", "20", "c3", "d4" ) ) );
        assertEquals( "3", lines.get( lines.size() - 1 ) );
    }

    @Test
    public void flagsScreenTheirOwnSide() throws Exception
    {
        String[] f = files();
        // rightOnly off: the key only in the target goes unreported, still counted
        List<String> lines = run( f[0], f[1], "true", "false", "true", "true" );
        assertTrue( lines.contains( "c3" ) );
        assertFalse( lines.contains( "d4" ) );
        assertEquals( "3", lines.get( lines.size() - 1 ) );
        // leftOnly off: the key only in the exemplar goes unreported
        lines = run( f[0], f[1], "true", "true", "false", "true" );
        assertFalse( lines.contains( "c3" ) );
        assertTrue( lines.contains( "d4" ) );
    }

    @Test
    public void missingFileStopsAfterTheSizes() throws Exception
    {
        String[] f = files();
        List<String> lines = run( f[0], f[1] + ".none" );
        // With the target file missing, the output ends with a line holding one space and then a
        // line holding 3, with no difference lines before them.
        assertEquals( Arrays.asList( " ", "3" ), lines.subList( lines.size() - 2, lines.size() ) );
    }
}
