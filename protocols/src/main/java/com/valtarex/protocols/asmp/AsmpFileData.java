package com.valtarex.protocols.asmp;

/**
 * One block of a file transfer: the block number and its data, sent with
 * <code>ThreadAsmpSession.write</code> or filled in by <code>ThreadAsmpSession.read</code>.
 */
public class AsmpFileData
{
    private int blockNumber;
    private byte[] data;

    public AsmpFileData(int blockNumber, byte[] data)
    {
        this.blockNumber = blockNumber;
        this.data = data;
    }

    public int getBlockNumber()
    {
        return blockNumber;
    }

    public void setBlockNumber(int blockNumber)
    {
        this.blockNumber = blockNumber;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }
}
