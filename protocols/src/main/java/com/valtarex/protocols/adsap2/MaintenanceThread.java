/*
 * Runs as a ThreadContinuous created with a fixed interval; each performTask call asks the server
 * to check its idle connections. suspendThread and resumeThread flip a volatile flag from any
 * thread, which only skips the checks. The thread itself keeps running, so resuming restarts the
 * checks without recreating it.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class MaintenanceThread extends ThreadContinuous {
    final Adsap2Server server;

    /**
     * Volatile so a change made by another thread is seen by the next performTask call without
     * locking.
     */
    private volatile boolean suspended = false;

    MaintenanceThread(final Adsap2Server server, final long interval) {
        super(interval);
        this.server = server;
    }

    /**
     * While suspended, a pass does nothing; checks resume on the first pass after resumeThread.
     */
    protected void performTask() {
        //this should define the code to be run in the thread.

        if (!suspended) {
            Adsap2Server.checkIdleConnections(this.server);
        }

    }

    /**
     * Takes effect from the next pass; a check already in progress still finishes.
     */
    public void suspendThread() {
        Trace.logInfo(strings[1], strings[2]);
        suspended = true;

    }

    public void resumeThread() {
        Trace.logInfo(strings[1], strings[0]);
        suspended = false;
    }

    /**
     * Log messages, filled once when the class loads.
     */
    private static String[] strings;
    static {
        strings = new String[3];

        strings[2] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[1] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[0] = xorDecode(toXorChars("")); //$NON-NLS-1$

    }//end static constructor()'

    /**
     * A one-character input is XORed with 0x72 and then with 79 at position 0, a net key of 61.
     */
    private static char[] toXorChars(String encoded) {

        char[] eChars = encoded.toCharArray();
        if (eChars.length == 1) {
            eChars[0] ^= 0x72;
        }

        return eChars;
    }
    /**
     * XORs each character in place with a key cycling every five positions through 79, 47, 104, 76
     * and 114, then interns the result.
     */
    private static String xorDecode(char[] eChars) {
        for (int i = 0; i < eChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 114;
                    break;
            }
            eChars[i] = (char) (eChars[i] ^ key);
        }
        return new String(eChars).intern();

    }

}//end class
