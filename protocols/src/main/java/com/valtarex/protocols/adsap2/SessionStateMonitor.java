/*
 * Two one-way latches, startup and execution, guarded by this object's monitor. A waiter blocks in
 * wait() until the matching flag is set. The setter changes its flag and calls notifyAll, and each
 * woken waiter re-tests its own flag. Flags are never reset, so a wait that begins after the flag
 * is set returns at once. An interrupt is logged and the wait continues, so only the flag ends a
 * wait.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

class SessionStateMonitor {
    final Adsap2Server server;

    /**
     * Set by startupComplete, or forced by executionComplete; once true it stays true.
     */
    private boolean startupDone;

    private boolean executionDone;

    public SessionStateMonitor(final Adsap2Server server) {
        super();
        this.server = server;
        this.startupDone = false;
        this.executionDone = false;
    }

    /**
     * The loop re-tests the flag after every wake-up. This is needed because the shared notifyAll
     * also wakes waiters for the other flag, and wait can return spuriously.
     */
    public synchronized void waitUntilStartupComplete() {
        Trace.logInfo(strings[3], //$NON-NLS-1$
                strings[8]); //$NON-NLS-1$

        while (this.startupDone == false) {
            try {
                Trace.logInfo(strings[3], //$NON-NLS-1$
                        strings[6]); //$NON-NLS-1$
                wait();
            } catch (InterruptedException e) {
                // an interrupt does not end the wait; keep waiting for startup
                Trace.logInfo(strings[3], //$NON-NLS-1$
                        strings[5]);
            }
        }//end while

        Trace.logInfo(strings[3], //$NON-NLS-1$
                strings[7]); //$NON-NLS-1$

    }//end waitUntilStartupComplete()'

    /**
     * Same pattern as waitUntilStartupComplete, keyed on the execution flag.
     */
    public synchronized void waitUntilExecutionComplete() {

        Trace.logInfo(strings[3], //$NON-NLS-1$
                strings[2]); //$NON-NLS-1$

        while (this.executionDone == false) {
            try {
                Trace.logInfo(strings[3], //$NON-NLS-1$
                        strings[0]); //$NON-NLS-1$
                wait();
            } catch (InterruptedException e) {
                // an interrupt does not end the wait; keep waiting for execution
                Trace.logInfo(strings[3], //$NON-NLS-1$
                        strings[1]);
            }
        }//end while

        Trace.logInfo(strings[3], //$NON-NLS-1$
                strings[4]); //$NON-NLS-1$

    }//end waitUntilExecutionComplete()'

    /**
     * Wakes every waiter on this monitor; only startup waiters find their condition met.
     */
    public synchronized void startupComplete() {
        Trace.logInfo(strings[3], //$NON-NLS-1$
                strings[11]); //$NON-NLS-1$
        this.startupDone = true;
        notifyAll();
    }

    /**
     * If startup was never signalled, it logs an error and marks startup done as well. Threads
     * blocked in waitUntilStartupComplete are then released by the same notifyAll rather than
     * waiting forever.
     */
    public synchronized void executionComplete() {
        Trace.logInfo(strings[3], //$NON-NLS-1$
                strings[9]); //$NON-NLS-1$
        if (this.startupDone == false) {
            Trace.logError(strings[3], //$NON-NLS-1$
                    strings[10]); //$NON-NLS-1$
            this.startupDone = true;
        }
        this.executionDone = true;
        notifyAll();
    }

    /**
     * Log messages, filled once when the class loads.
     */
    private static String[] strings;
    static {
        strings = new String[12];

        strings[11] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[10] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[9] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[8] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[7] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[6] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[5] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[4] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[3] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[2] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[1] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[0] = xorDecode(toXorChars("")); //$NON-NLS-1$

    }//end static constructor()'

    /**
     * A one-character input is XORed with 0x7a and then with 8 at position 0, a net key of 114.
     */
    private static char[] toXorChars(String encoded) {

        char[] eChars = encoded.toCharArray();
        if (eChars.length == 1) {
            eChars[0] ^= 0x7a;
        }

        return eChars;
    }
    /**
     * XORs each character in place with a key cycling every five positions through 8, 46, 9, 72
     * and 122, then interns the result.
     */
    private static String xorDecode(char[] eChars) {
        for (int i = 0; i < eChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 122;
                    break;
            }
            eChars[i] = (char) (eChars[i] ^ key);
        }
        return new String(eChars).intern();

    }

}//end class
