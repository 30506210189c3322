package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

/**
 * A class that represents a single ADSAP2 connection.
 * <p>
 * The Adsap2Session class represents a single client connection to a device managed with the ADSAP2 protocol.
 */
public class Adsap2Session
{
    /**
     * An SSL socket created by the caller and used on the connection to the server.
     */
    private SSLSocket socket = null;

    /**
     * The output stream used to send data across the network to the server.
     */
    private OutputStream outputStream = null;

    /**
     * The input stream used to receive data from the network.
     */
    private DataInputStream inputStream = null;

    /**
     * A flag indicating if an Adsap2Message exchanged is currently in progress.
     * <p>
     * This flag prevents problems caused by interleaved Adsap2Message reads and writes (and more importantly, Adsap2Message reply code).
     */
    private boolean requestInProgress = false;

    /**
     * Constructs an instance of this class with the specified SSL socket.
     * 
     * @param pSocket
     */
    public Adsap2Session(SSLSocket pSocket)
    {
        socket = pSocket;
    }

    /**
     * Checks if the Adsap2 session is operational.
     * <p>
     * A simple read operation in processRequest will block until data arrives from the client.  An output stream to the connected client must
     * exist for a response to the client to occur.
     * 
     * @return A flag indicating if this session is fully connected to the device.
     */
    public synchronized boolean isSessionStarted()
    {
        if ((outputStream != null) && (inputStream != null))
        {
            return true;
        }

        return false;
    }

    /**
     * Initializes the input and output streams in the Adsap2Session.
     * <p>If The reader and writer are valid for this session, they will not be created again.
     * 
     * @throws ExceptionRequestFailed If this session has already been started.
     * @throws IOException If the SSL socket used for communications with the Adsap2 agent throws one.
     */
    public synchronized void startSession() throws ExceptionRequestFailed, IOException
    {
        if (isSessionStarted())
        {
            Trace.logError(encodedStrings[0], encodedStrings[11]);
            throw new ExceptionRequestFailed();
        }

        outputStream = socket.getOutputStream();
        inputStream = new DataInputStream(socket.getInputStream());
    }

    /**
     * Returns a flag indicating if a request/reply exchange is currently in progress with this session's device.
     * 
     * @return A flag indicating if a request/reply exchange is currently in progress with this session's device.
     */
    public synchronized boolean isRequestInProgress()
    {
        return requestInProgress;
    }

    /**
     * Checks and attempts to set a flag indicating if a processRequest is in progress.
     *
     * @param value Desired value of the requestInProgress flag.
     * @return If it was successfully set to value or not.
     */
    private synchronized boolean setRequestLock(boolean value)
    {
        if(value)
        {
            if(isRequestInProgress())
            {
                Trace.logError(encodedStrings[0], encodedStrings[10]);
                return false;
            }
            
            requestInProgress = true;
            return true;
        }

        requestInProgress = false;
        return true;
    }

    /**
     * Sends an Adsap2Message to the device associated with this session.
     * 
     * @param request
     * @throws ExceptionRequestFailed
     */
    private void sendMessage(Adsap2Message request) throws ExceptionRequestFailed, IOException
    {
        if (request == null)
        {
            Trace.logError(encodedStrings[0], encodedStrings[12]);
            throw new ExceptionRequestFailed();
        }

        byte bytes[] = request.toByteArray();

        if (bytes == null)
        {
            Trace.logError(encodedStrings[0], encodedStrings[13]);
            throw new ExceptionRequestFailed();
        }

        outputStream.write(bytes);
        outputStream.flush();
    }

    /**
     * Receives an Adsap2Message from the device associated with this session.
     * 
     * @throws ExceptionRequestFailed
     * @return Adsap2Message containing the device's reply.
     */
    private Adsap2Message receiveMessage() throws ExceptionRequestFailed, IOException
    {
        return Adsap2Message.readMessage(inputStream);
    }

    /**
     * Performs a request/reply exchange with the device associated with this session.
     * 
     * @param request The request message.
     * @return An Adsap2Message containing this session's device response to the request.
     * @throws ExceptionRequestFailed If a request is already in progress, anything goes wrong sending or receiving the request/reply
     *         Adsap2Messages, or the reply is not valid for the request.
     */
    public Adsap2Message performRequest(Adsap2Message request) throws ExceptionRequestFailed, IOException
    {
        // Verify the caller has passed in a valid request.
        if (request == null)
        {
            Trace.logError(encodedStrings[0], encodedStrings[9]);
            throw new ExceptionRequestFailed();
        }

        // Verify no other operation is in progress.
        if (setRequestLock(true) == false)
        {
            Trace.logError(encodedStrings[0], encodedStrings[3]);
            throw new ExceptionRequestFailed();
        }
        else
        {
            try
            {
                // Verify the request is valid.
                if (request.isValid() == false)
                {
                    Trace.logError(encodedStrings[0], encodedStrings[6]);
                    throw new ExceptionRequestFailed();
                }

                // Send the request.
                sendMessage(request);

                // Get the response and make sure it is valid.
                Adsap2Message response = receiveMessage();

                if (request.isReplyValid(response) == false)
                {
                    Trace.logError(encodedStrings[0], encodedStrings[7] + request.getCommandId() + encodedStrings[8] + encodedStrings[5]
                            + response.getCommandId() + "");
                    throw new ExceptionRequestFailed();
                }

                return response;
            }
            finally
            {
                setRequestLock(false);
            }
        }
    }

    /**
     * Processes a single request from the remote ADSAP2 agent on the 
     * device this session is connected to.
     * <p>
     * This method may throw exceptions to indicate protocol errors on this 
     * session or processing errors in the associated request handler.
     * This method should be called in a loop until an IO
     * exception is thrown to this session to indicate a connection error
     * has occurred.
     * 
     * @param handler The request handler for the ADSAP2 server.
     * @throws ExceptionRequestFailed Thrown if there was a session state error or a request handler failure.
     * @throws ExceptionNotSupported Thrown if the request handler could not support a request received on this session.
     * @throws IOException Thrown if an error occurs on the SSL socket used for communications with the Adsap2 agent.
     */
    public void processRequest(InterfaceAdsap2RequestHandler handler) throws ExceptionRequestFailed, ExceptionNotSupported, IOException
    {
        if (handler == null)
        {
            Trace.logError(encodedStrings[0], encodedStrings[1]);
            throw new ExceptionRequestFailed();
        }

        if(setRequestLock(true) == false)
        {
            Trace.logError(encodedStrings[0], encodedStrings[3]);
            throw new ExceptionRequestFailed();    
        }
        else
        {
            try
            {
                // Receive the client's request.
                Adsap2Message request = receiveMessage();

                //trace we received a request from a client
                String hostName = socket.getInetAddress().getHostAddress();
                Trace.logInfo(encodedStrings[0], encodedStrings[4]);

                // Forward the request to the handler and acquire the response to send to the client.
                Adsap2Message response = handler.handleRequest(hostName, request);

                //Trace that we are sending the client a response
                Trace.logInfo(encodedStrings[0], encodedStrings[2]);
                
                sendMessage(response);
            }
            finally
            {
                setRequestLock(false);
            }
        }
    }

    // Converts a string to characters, altering the first one of a single-character string.
    private static char[] encode(String x)
    {
        char[] y = x.toCharArray();
        if (y.length == 1)
            y[0] ^= 18;
        return y;
    }

    // Decodes characters by XOR with a repeating five-value key.
    private static String decode(char[]x)
    {
        int l = x.length;
        char[] y=x;
        for (int i=0;i<l;i++)
            y[i]^= i%5==0?81:
                 (i%5==1?67:
                  (i%5==2?83:
                   (i%5==3?115:18)));
        return new String(y).intern();
    }

    private static String[]encodedStrings={decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode("")),
        decode(encode(""))};

}
