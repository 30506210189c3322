package com.valtarex.protocols.app;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies the data coming from the remote host to the local socket of an IPv6ProxyClient.
 */
class IPv6ProxyInputPump extends Thread
{
   private final IPv6ProxyClient client;

   IPv6ProxyInputPump(IPv6ProxyClient client)
   {
      this.client = client;
   }

   public void run()
   {
      byte[] buffer = new byte[4096];
      try
      {
         OutputStream out = client.localSocket.getOutputStream();
         int n;
         while (!client.stopped && (n = client.remoteInput.read(buffer)) != -1)
         {
            out.write(buffer, 0, n);
            out.flush();
         }
      }
      catch(IOException ioe)
      {
      }
      IPv6ProxyClient.closeSocketsOf(client);
   }
}
