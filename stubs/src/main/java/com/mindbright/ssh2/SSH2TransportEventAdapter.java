/*
 * Stand-in (stubs module) for the outside SSH library's transport event handler,
 * which no registry serves. Subclasses decide whether the server's host key is
 * accepted; this base accepts none.
 */
package com.mindbright.ssh2;

public class SSH2TransportEventAdapter {
    public SSH2TransportEventAdapter() {
    }

    public boolean kexAuthenticateHost(SSH2Transport transport,
            SSH2Signature signature) {
        return false;
    }
}
