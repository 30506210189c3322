package com.valtarex.lib.util;

/**
 * What an observable hands its observers with a notification: the kind of
 * event and the data that goes with it.
 */
public class ObserverHint
{
    private final int type;

    private final Object data;

    public ObserverHint( int type, Object data )
    {
        this.type = type;
        this.data = data;
    }

    public int getType()
    {
        return type;
    }

    public Object getData()
    {
        return data;
    }
}
