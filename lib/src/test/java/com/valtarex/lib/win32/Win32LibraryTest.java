/*
 * Checks, only on systems other than Windows, that the native library is not loaded and that each
 * of three Win32Library calls then throws ExceptionRequestFailed.
 */
package com.valtarex.lib.win32;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.junit.Assume;
import org.junit.Test;

public class Win32LibraryTest {
    @Test
    public void everyCallFailsAsRequestFailedWithoutTheNativeLibrary() {
        // Skipped on Windows, where the native library may be present.
        Assume.assumeFalse(System.getProperty("os.name").startsWith("Windows"));
        assertFalse(Win32Library.isWin32LibLoaded());
        Win32Library lib = new Win32Library();
        for (int call = 0; call < 3; call++) {
            try {
                if (call == 0) {
                    lib.getDesktopWorkArea();
                } else if (call == 1) {
                    lib.getSpecialFolderPath(5);
                } else {
                    lib.getDefaultBrowser();
                }
                // Reached only if the call returned; the index in the message tells which call
                // did.
                fail("call " + call);
            } catch (ExceptionRequestFailed expected) {
            }
        }
    }
}
