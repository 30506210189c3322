/*
 * Stand-in (stubs module) for the outside SSH library's host key signature, which
 * no registry serves: carries the server's host key from the key exchange.
 */
package com.mindbright.ssh2;

import com.mindbright.jca.security.PublicKey;

public class SSH2Signature {
    private final PublicKey publicKey;

    public SSH2Signature(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
