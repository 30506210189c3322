package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * This class handles a client connection to the IPv6 proxy server 
 */
public class IPv6ProxyClient extends Thread
{
  Socket localSocket     = null;
  Socket remoteSocket    = null;

  DataInputStream  remoteInput   = null;
  DataOutputStream remoteOutput  = null;


  int     port     = 4122; 
  boolean stopped  = false;
  String  host     = ""; //$NON-NLS-1$

   private static final String[] messages=new String[] {
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
      decodeString(toScrambledChars("")),
   };

   /**
    * The construction a client with some parameters
    * @param host server connection address
    * @param localSocket the socket
    * @param port the server port
    */
   public IPv6ProxyClient(String host, Socket localSocket, int port)
   {
     Trace.logInfo(messages[5], messages[6]
             + host + messages[3] + localSocket + messages[4]
             + port);

      this.host        = host;
      this.localSocket = localSocket;
      this.port        = port;
   }

   
   /**
    * Close the local socket and the remote socket.
    */
   private void closeSockets()
   {
      try
      {
         localSocket.close();
         // the remote socket is not there if the connection was never made
         if (remoteSocket != null)
         {
            remoteSocket.close();
         }
      }
      catch(IOException ioe)
      {
         ioe.printStackTrace();
      }
   }
   
   /**
    * To stop the client
    */
   public void stopClient()
   {
      closeSockets();
      stopped = true;
   }

   /**
    * It is the client runs, it creates a remote socket, and creates threads for
    * input read and output write
    */
   public void run()
   {
      try
      {
         Trace.logInfo(messages[1], messages[2]
                 + host + messages[0] + port);
         
         remoteSocket      = new Socket(host, port);
         remoteInput       = new DataInputStream(remoteSocket.getInputStream());
         remoteOutput      = new DataOutputStream(remoteSocket.getOutputStream());
          
         new IPv6ProxyInputPump(this).start();
         new IPv6ProxyOutputPump(this).start();

      }
      catch(UnknownHostException uhe)
      {
         System.err.println(uhe);
         closeSockets();
      }
      catch(IOException ioe)
      {
         System.err.println(ioe);
         closeSockets();
      }
   }
   
   /**
    * Close the sockets
    * @param ipv6ProxyClient the IPv6 proxy client instance
    */
   static void closeSocketsOf(IPv6ProxyClient ipv6ProxyClient)
   {
      ipv6ProxyClient.closeSockets();
   }

    /**
     * pads/scrambles the string based on the first character
     */
    private static char[] toScrambledChars(String str) {
      final char[] result = str.toCharArray();
      if (result.length == 1) {
         result[0] ^= 0x7e;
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
               mask = 0x7e; break;
            case 3:
               mask = 0x6d; break;
            case 2:
               mask = 0x19; break;
            case 1:
               mask = 0x18; break;
            case 0:
               mask = 0x30; break;
            default:
               mask = 0;
         }
         word[i] = (char)(c ^ mask);
      }
      return new String(word).intern();
    }
}
