package com.valtarex.lib.exceptions;

/**
 *
 * This exception is to be thrown when a function or
 * method fails to carry out a request.
 *
 */
public class ExceptionRequestFailed extends Exception
{
    ////////////////////////////////////////////////////////////////////
    //                 public class data
    ////////////////////////////////////////////////////////////////////

    public static int count;
    ////////////////////////////////////////////////////////////////////
    //       PUBLIC INTERFACE
    ////////////////////////////////////////////////////////////////////

    public ExceptionRequestFailed(String msg)
    {
        super(msg);
    }

    public ExceptionRequestFailed()
    {
        super("");
    }

    public ExceptionRequestFailed(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public ExceptionRequestFailed(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }

} // class: ExceptionRequestFailed
