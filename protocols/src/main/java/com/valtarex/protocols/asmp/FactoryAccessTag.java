package com.valtarex.protocols.asmp;

/**
 * Parameter type that limits the construction of <code>HostAsmpSessionFactory</code> to this package.
 */
final class FactoryAccessTag
{
    private FactoryAccessTag()
    {
    }
}
