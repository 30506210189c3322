package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class is a proxy server that handles a client connection request. It listens on the
 * first free port starting from a specified one and forwards to a specified address.
 * It runs as a separate thread started by the constructor.
 * 
 */
public class IPv6ProxyServer implements Runnable 
{

   String           host             = ""; //$NON-NLS-1$
   int              port             = 0;
   int              boundPort        = 0;
   int              timeout          = 0;
   boolean          ready            = false;
   
   ServerSocket     serverSocket     = null;
   IPv6ProxyClient  client           = null;
   
   private Thread   thread           = null;
   
   private static final String[] messages = new String[] {
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
   };

   /**
    * The construction of the proxy server instance
    * @param host server host connection address
    * @param port server port
    * @param timeout timeout for the server socket
    */
   public IPv6ProxyServer(String host, int port, int timeout)
   {
      Trace.logInfo(messages[9], messages[12]
              + host + messages[8] + port + messages[10] + timeout);

      this.host    = host;
      this.port    = port;
      this.timeout = timeout;

      thread = new Thread(this, messages[11] + port);
      thread.start(); 
   }
   
   /**
    * It is the server runs, it creates a server socket and wait for
    * client requests
    */
   public void run()
   {
      try
      {
         boundPort    = findFreePort(port);
         
         Trace.logInfo(messages[5], messages[4]
                 + boundPort);
         
         serverSocket = new ServerSocket(boundPort);
         serverSocket.setSoTimeout(timeout);
         
         Socket socket = null;

         synchronized(this)
         {
            ready = true;
            notifyAll();
         }
         
         try
         {
            socket = serverSocket.accept();
            Trace.logInfo(messages[5], messages[2]+
                    socket.getInetAddress().getHostAddress() + messages[6] + port);
            client = new IPv6ProxyClient(host, socket, port);
            client.start(); 
         }
         catch(IOException ioe)
         {
            Trace.logError(messages[5], messages[7], ioe); 
            boundPort = -1;
            
            if(socket != null) socket.close();
         }
      }
      catch(IOException ioe)
      {
         Trace.logError(messages[5], messages[3], ioe); 
         boundPort = -1;
         ioe.printStackTrace();
         synchronized(this)
         {
            ready = true;
            notifyAll();
         }
      }
   }
   
   /**
    * It returns value of 'true' if the thread is not null that means server is running;
    * otherwise it returns 'false'
    * 
    * @return boolean - returns true or false value
    */
   public boolean isRunning()
   {
      return thread != null;
   }

   /**
    * It returns the port number which the server socket bound
    * @return int
    */
   public int getPort()
   {
      synchronized(this)
      {
         try
         {
            while (!ready) wait();
         }
         catch(InterruptedException ie)
         {
            ie.printStackTrace();
         }
      }
      
      Trace.logInfo(messages[14], messages[13]
              + boundPort);
      
      return boundPort;
   }

   /**
    * It stops the server
    */
   public void stop()
   {
      try
      {
         if(serverSocket != null) serverSocket.close();
      }
      catch(IOException ioe)
      {
         Trace.logError(messages[0], messages[1],ioe);
         ioe.printStackTrace();
      }
      
      if(client != null) client.stopClient();
      
      Thread tmpThread = this.thread;
      this.thread = null;
      
      if(tmpThread != null)
         tmpThread.interrupt(); 
   }

   /**
    * It returns the available port
    * @param port server port
    * @return an integer
    */
   private int findFreePort(int port)
   {
      do 
      {
         try 
         {
            new ServerSocket(port).close();
            return (port);
         } 
         catch (IOException ex) 
         {
            port ++;
         }
      } 
      while (true);
   }

    /**
     * pads/scrambles the string based on the first character
     */
    private static char[] toScrambledChars(String str) {
      final char[] result = str.toCharArray();
      if (result.length == 1) {
         result[0] ^= 0x3b;
      }
      return result;
    }

    /**
     * cleans/unscrambles the word
     */
    private static String decodeString(char[] word) {
      final int len = word.length;
      for (int i = 0; i < len; i++) {
         final char c = word[i];
         final int mod = i % 5;
         final int mask;
         switch (mod) {
            case 4:
               mask = 0x3b; break;
            case 3:
               mask = 0x16; break;
            case 2:
               mask = 0x75; break;
            case 1:
               mask = 0x3e; break;
            case 0:
               mask = 0x24; break;
            default:
               mask = 0;
         }
         word[i] = (char)(c ^ mask);
      }
      return new String(word).intern();
    }
}
