package com.valtarex.protocols.snmp;

/**
 * Proof of package access, handed to the package-level constructor of ResponseMatcher.
 */
final class AccessTag
{
    AccessTag()
    {
    }
}
