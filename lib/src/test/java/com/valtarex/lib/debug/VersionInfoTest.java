/*
 * Checks that a VersionInfo built from a path to an archive that does not exist returns the same
 * non-null fallback string from every getter.
 */
package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;

public class VersionInfoTest
{
    @Test
    public void missingArchiveGivesFallbackForEveryValue()
    {
        // The test relies on no file with this name being present in the temporary directory.
        File missing = new File(System.getProperty("java.io.tmpdir"), "missing-version-info.jar");
        VersionInfo info = new VersionInfo(missing.getPath());
        String fallback = info.getCompanyName();
        assertNotNull(fallback);
        for (String value : new String[] { info.getArchiveName(), info.getPackage(), info.getFilename(),
            info.getVersion(), info.getDateBuilt() })
        {
            assertEquals(fallback, value);
        }
    }
}
