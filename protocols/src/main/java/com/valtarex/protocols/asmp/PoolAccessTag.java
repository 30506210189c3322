package com.valtarex.protocols.asmp;

/**
 * Parameter type that limits the construction of <code>KeyAsmpSessionFactory</code> to this package.
 */
final class PoolAccessTag
{
    private PoolAccessTag()
    {
    }
}
