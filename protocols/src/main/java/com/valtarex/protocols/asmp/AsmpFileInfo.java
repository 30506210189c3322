package com.valtarex.protocols.asmp;

/**
 * Name, size and type of a file sent with <code>ThreadAsmpSession.openWrite</code> or
 * asked for with <code>ThreadAsmpSession.openRead</code>, which fills in its size.
 */
public class AsmpFileInfo
{
    private String filename;
    private long fileSize;
    private int fileType;

    public AsmpFileInfo(String filename, long fileSize, int fileType)
    {
        this.filename = filename;
        this.fileSize = fileSize;
        this.fileType = fileType;
    }

    public String getFilename()
    {
        return filename;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    public int getFileType()
    {
        return fileType;
    }
}
