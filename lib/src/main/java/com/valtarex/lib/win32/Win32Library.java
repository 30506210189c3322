/*
 * Wraps three native Windows queries (special folder paths, the desktop work area and the default
 * browser) behind Java methods that log each step through Trace. The static initializer tries once
 * to load the native library and records success in loaded. Every public wrapper checks that flag
 * first and reports an unloaded library, or any failure inside the native call, as
 * ExceptionRequestFailed. getDesktopWorkArea additionally parses the native text reply into a
 * Rectangle.
 */
package com.valtarex.lib.win32;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Rectangle;

public class Win32Library {
    /**
     * Set only by the static initializer after System.loadLibrary returns normally; read by every
     * wrapper and by isWin32LibLoaded.
     */
    private static boolean loaded = false;
    public static boolean traceToggle = false;
    /**
     * Declared before the static block so it is filled in first, since Java runs static
     * initializers in textual order and the block logs with strings[5].
     */
    private static String[] strings = {charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))};

    public Win32Library() {
    }

    /**
     * These native methods only work once the library has been loaded; callers go through the
     * checked wrappers below.
     */
    public native String GetSpecialFolderPath(int specialFolder);

    public native String GetDesktopWorkArea();

    public native String GetDefaultBrowser();

    /**
     * Turns the native text reply into a Rectangle. The reply is split at a separator into four
     * integers read in the order left, bottom, right, top. Width is right minus left and height is
     * top minus bottom, so a reply of 0, 0, 1920, 1040 yields a rectangle at (0, 0) of 1920 by
     * 1040. A missing separator or a non-numeric part ends in ExceptionRequestFailed.
     */
    public Rectangle getDesktopWorkArea() throws ExceptionRequestFailed {
        boolean TOGGLE = traceToggle;
        if (!loaded) {
            Trace.logError(strings[5], strings[9]);
            throw new ExceptionRequestFailed();
        } else {
            Rectangle workArea = null;

            try {
                Trace.logInfo(strings[5], strings[1]);
                String rect = this.GetDesktopWorkArea();
                Trace.logInfo(strings[5], strings[0] + rect);
                // Each field is cut off the front of rect, and rect keeps the rest after the
                // separator for the next field.
                int i = rect.indexOf("");
                if (i == -1) {
                    throw new ExceptionRequestFailed();
                }

                String val = rect.substring(0, i);
                rect = rect.substring(i + 1);
                Trace.logInfo(strings[5], strings[7] + val);
                int left = Integer.parseInt(val);
                i = rect.indexOf("");
                if (i == -1) {
                    throw new ExceptionRequestFailed();
                }

                val = rect.substring(0, i);
                rect = rect.substring(i + 1);
                Trace.logInfo(strings[5], strings[2] + val);
                int bottom = Integer.parseInt(val);
                i = rect.indexOf("");
                if (i == -1) {
                    throw new ExceptionRequestFailed();
                }

                val = rect.substring(0, i);
                rect = rect.substring(i + 1);
                Trace.logInfo(strings[5], strings[4] + val);
                int right = Integer.parseInt(val);
                // The last field has no separator after it, so the remainder is taken whole.
                val = rect;
                Trace.logInfo(strings[5], strings[3] + val);
                int top = Integer.parseInt(val);
                int width = right - left;
                int height = top - bottom;
                workArea = new Rectangle(left, bottom, width, height);
                Trace.logInfo(strings[5], strings[6] + workArea.toString());
            } catch (Exception e) {
                // Parse errors such as NumberFormatException and failures of the native call are
                // logged with their cause and turned into ExceptionRequestFailed.
                Trace.logError(strings[5], strings[8], e);
                throw new ExceptionRequestFailed();
            }

            if (TOGGLE) {
                ++Trace.reserved;
            }

            return workArea;
        }
    }

    /**
     * Passes specialFolder straight to the native call and, after logging it, returns its result
     * unchanged; an unloaded library or any exception from the call ends in
     * ExceptionRequestFailed.
     */
    public String getSpecialFolderPath(int specialFolder) throws ExceptionRequestFailed {
        if (!loaded) {
            Trace.logError(strings[5], strings[12]);
            throw new ExceptionRequestFailed();
        }
        String result = null;

        try {
            Trace.logInfo(strings[5], strings[11]);
            result = this.GetSpecialFolderPath(specialFolder);
            Trace.logInfo(strings[5], strings[10] + result);
            return result;
        } catch (Exception e) {
            Trace.logError(strings[5], strings[12], e);
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Returns the native default-browser string as it comes, with the same loaded check and error
     * wrapping as the other wrappers.
     */
    public String getDefaultBrowser() throws ExceptionRequestFailed {
        boolean TOGGLE = traceToggle;
        if (!loaded) {
            Trace.logError(strings[5], strings[13]);
            throw new ExceptionRequestFailed();
        } else {
            String result = null;

            try {
                Trace.logInfo(strings[5], strings[14]);
                result = this.GetDefaultBrowser();
                Trace.logInfo(strings[5], strings[16] + result);
            } catch (Exception e) {
                Trace.logError(strings[5], strings[15], e);
                throw new ExceptionRequestFailed();
            }

            if (Trace.reserved != 0) {
                traceToggle = !TOGGLE;
            }

            return result;
        }
    }

    public static boolean isWin32LibLoaded() {
        return loaded;
    }

    /**
     * A one-character input is XORed with 8 here and then with 20 in charsToString; longer inputs
     * pass through unchanged.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }

        return chars;
    }

    // Decodes a string with a repeating five-value XOR key
    private static String charsToString(char[] charArray) {
        char[] chars = charArray;
        int length = charArray.length;

        for (int i = 0; i < length; ++i) {
            int current = chars[i];
            char c;
            switch (i % 5) {
                case 0:
                    c = 20;
                    break;
                case 1:
                    c = 104;
                    break;
                case 2:
                    c = 106;
                    break;
                case 3:
                    c = 21;
                    break;
                default:
                    c = 8;
            }

            int decoded = current ^ c;
            chars[i] = (char) decoded;
        }

        return (new String(chars)).intern();
    }

    static {
        // Loads the native library. loaded becomes true only if loadLibrary returns, and each
        // failure kind is logged without rethrowing, so the class still initializes and the
        // wrappers then fail with ExceptionRequestFailed.
        loaded = false;
        Trace.logInfo(strings[5], charsToString(stringToChars("")));

        try {
            System.loadLibrary(charsToString(stringToChars("")));
            loaded = true;
            Trace.logInfo(strings[5], charsToString(stringToChars("")));
        } catch (LinkageError e) {
            Trace.logError(strings[5], charsToString(stringToChars("")));
        } catch (SecurityException e) {
            Trace.logError(strings[5], charsToString(stringToChars("")));
        } catch (Exception e) {
            Trace.logError(strings[5], charsToString(stringToChars("")), e);
        }

    }
}
