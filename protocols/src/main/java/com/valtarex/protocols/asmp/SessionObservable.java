package com.valtarex.protocols.asmp;

import java.util.Observable;

/**
 * The observable of a <code>ThreadAsmpSession</code>: hands its events (server
 * broadcasts, lost connection) to the session's observers.
 */
class SessionObservable extends Observable
{
    SessionObservable(ThreadAsmpSession session)
    {
    }

    @Override
    public void notifyObservers(Object hint)
    {
        this.setChanged();
        super.notifyObservers(hint);
    }
}
