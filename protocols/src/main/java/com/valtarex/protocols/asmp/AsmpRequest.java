package com.valtarex.protocols.asmp;

/**
 * One ASMP frame: a request while it waits for its reply, and the reply payload
 * once the reply has been matched to it. The session waits on it as a monitor.
 */
class AsmpRequest
{
    private byte[] data;
    private int commandID;
    private int sequence;
    private int state = 0;

    AsmpRequest(byte[] data, int commandID, int sequence)
    {
        this.data = data;
        this.commandID = commandID;
        this.sequence = sequence;
    }

    int getSequence()
    {
        return sequence;
    }

    int getCommandID()
    {
        return commandID;
    }

    /**
     * @return the request payload, or the reply payload once the reply has been set
     */
    byte[] getData()
    {
        return data;
    }

    /**
     * Takes over the payload of the matching reply and marks the request answered (state 2).
     */
    void setResponse(AsmpRequest reply)
    {
        data = reply.getData();
        state = 2;
    }

    int getState()
    {
        return state;
    }
}
