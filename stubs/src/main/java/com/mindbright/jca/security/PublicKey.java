/*
 * Stand-in (stubs module) for the outside SSH library's public key type, which no
 * registry serves: a marker for the host keys that the transport hands on.
 */
package com.mindbright.jca.security;

public interface PublicKey {
}
