package com.valtarex.protocols.app;

import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the data coming from the local socket of an IPv6ProxyClient to the remote host.
 */
class IPv6ProxyOutputPump extends Thread
{
   private final IPv6ProxyClient client;

   IPv6ProxyOutputPump(IPv6ProxyClient client)
   {
      this.client = client;
   }

   public void run()
   {
      byte[] buffer = new byte[4096];
      try
      {
         InputStream in = client.localSocket.getInputStream();
         int n;
         while (!client.stopped && (n = in.read(buffer)) != -1)
         {
            client.remoteOutput.write(buffer, 0, n);
            client.remoteOutput.flush();
         }
      }
      catch(IOException ioe)
      {
      }
      IPv6ProxyClient.closeSocketsOf(client);
   }
}
