package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class IPv6Socket extends Socket
{
    public boolean m_bExit = false;
    IPv6Socket boundSocket = null;  
    InetAddress localAddress = null;
    InetAddress remoteAddress = null;
    InetAddress bindAddress = null;
    int port = 22;
    boolean fallbackMode = false;
    int timeout = 0;
       
    public IPv6Socket() throws IOException
    {
    }    
    
    
    /**
     * Connects to the given address. If the direct connection is not made,
     * a bind address is chosen from the local network interfaces and the
     * connection is made from it.
     */
        public IPv6Socket(InetAddress address, int port, int timeout)
        {
            Trace.logInfo(strings[1], strings[0] + address.getHostAddress() + strings[4] + port);
            this.remoteAddress = address;
            this.port = port;
            this.timeout = timeout;
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            
            //Direct connection:
            if(address.getHostAddress().indexOf("") == -1)
            {
                Trace.logInfo(strings[1], strings[3]);
                try 
                {
                    super.connect(socketAddress, timeout);
                    return;
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                    if(!SSLHelper.forceSingleRun)
                        return;
                }
            }

            //Otherwise find the bind address on the local interfaces
            // and make the connection from it:
            Trace.logInfo(strings[1], strings[2]);
            fallbackMode = true;
            connectViaInterfaces(socketAddress);
        }
        

	private void connectViaInterfaces(SocketAddress socketAddress) 
	{
		boolean singleRun = SSLHelper.forceSingleRun;
		Trace.logInfo(strings[17], strings[10]);
		try {
            for (NetworkInterface netint : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                findBindAddress(netint);//find the correct bind address
                if(m_bExit || singleRun)
                	break;
            }
            
            if(bindAddress != null)
            {
            	try
            	{
            		int port = randomPort(49152, 51152);//randomly select a port (same search space as ephemeral)
            		Trace.logInfo(strings[17], strings[14] + bindAddress.getHostAddress() + strings[16] + port);
            		super.bind(new InetSocketAddress(bindAddress, port));
            		Trace.logInfo(strings[17], strings[13] + bindAddress.getHostAddress());
            		super.connect(new InetSocketAddress(remoteAddress, this.port), timeout);
            		Trace.logInfo(strings[17], strings[18] + remoteAddress.getHostAddress());
            		
            		if(isConnected())
            		{
            			Trace.logInfo(strings[17], strings[15]);
            			m_bExit = true;
            			localAddress = bindAddress;
            		}
            	} 
            	catch(IOException e) 
            	{
					Trace.logError(strings[17], strings[12] + e);
				}
            }
        } catch (IOException e) 
        {
            Trace.logError(strings[17], strings[11] + e);
        }
	}
	
	/**
	 * Returns this socket.
	 */
	public IPv6Socket getIPv6Socket() 
	{
	    return this;
	}


        @Override
        public InetAddress getLocalAddress()
        {
            if(!fallbackMode)
            {
                Trace.logInfo(strings[5], strings[9]);
                return super.getLocalAddress();
            }
            
            if(localAddress == null)
            {
                localAddress =  new InetSocketAddress(strings[7], 0).getAddress();
                Trace.logInfo(strings[5], strings[8]);
            }
            
            Trace.logInfo(strings[5], strings[6] + localAddress.getHostAddress());
            return localAddress;
        }
        
        private void findBindAddress(NetworkInterface inf) throws SocketException
        {
        	boolean singleRun = SSLHelper.forceSingleRun;
        	Trace.logInfo(strings[20], strings[19]);
        	Vector addresses = new Vector();
        	List<InetAddress> list = Collections.list(inf.getInetAddresses());
        	byte[] raw;
        	
        	for(InetAddress address : list)
        	{
        		if(address.isLoopbackAddress() || address.isAnyLocalAddress()
						|| address.isLinkLocalAddress()){
        			if(singleRun) break;
        			continue;
        		}
        			
        		raw = address.getAddress();

        		for(int x = 0;x < 2 ; ++x)//keep Global and Unique Local addresses
        		{
        			if((raw[0]>=32 && raw[0]<=64) || (raw[0]==(byte)0xFC) || (raw[0]==(byte)0xFD))
        				addresses.add(address);
        			if(singleRun)
        				break;//leaves the loop after one pass (if single run)
        		}
				if(singleRun)
					break;
        	}
        	
        	if(addresses.size() > 0)
        		bindAddress = pickClosestAddress(addresses, remoteAddress, inf);
        }

        /**
         * Returns the candidate address whose last two bytes match the
         * last two bytes of the interface's hardware address and whose
         * text form shares the longest prefix with the remote address.
         */
        private InetAddress pickClosestAddress
        (Vector candidates, InetAddress remote, NetworkInterface inf)
        {
        	final boolean singleRun = SSLHelper.forceSingleRun;
        	if(candidates == null || remote == null || inf == null)
        	{
        		Trace.logInfo(strings[21], strings[22]);
        		return new InetSocketAddress(strings[7], 0).getAddress();
        	}
        	
        	String address = remote.getHostAddress();//the remote address as text
        	int match = 0;//number of matched characters
        	int index = 0;//index of the best match
    		InetAddress candidate;//temporary reference to the loop variable
        	byte[] last = getHardwareSuffix(inf);//the last part of the mac address
        	
    		int leng;
        	//Picks the candidate with the longest common starting string
        	for(int x = 0; x < candidates.size(); ++x)
        	{
        		leng = 0;
        		candidate = (InetAddress)candidates.elementAt(x);
        		byte[] candidateBytes = candidate.getAddress();
        		int limit = candidateBytes.length;
        		
        		if(last == null || last.length < 2 || (candidateBytes[limit-2] == last[0] && candidateBytes[limit-1] == last[1]))
        		{
            		String candidateText = candidate.getHostAddress();
            		for(int y = 0; y < candidateText.length() && y < address.length() &&
            				candidateText.charAt(y) == address.charAt(y)
            				; ++y
            		   )
            		{
            			++leng;//remember length of match
            			if(singleRun)
            				break;
            		}

            		if(leng > match)
            		{
            			index = x;//the current best length and index is remembered
            			match = leng;
            		}
        		}
        		
        		if(singleRun)
        			break;
        	}

        	return (InetAddress)candidates.elementAt(index);    	
        }
        
        private byte[] getHardwareSuffix(NetworkInterface inf)
        {
        	byte[] all = null;
        	// Only includes the last two bytes of the hardware address.
        	// If there is no hardware address or it has less than two bytes,
        	// it is returned as it is and the caller skips the suffix test.
        	try {
				all = inf.getHardwareAddress();
			} catch (SocketException e) {
				e.printStackTrace();
				return null;
			}

        	if(all != null && all.length > 1)
        		return new byte[] { all[all.length - 2], all[all.length - 1]};
        		
        	return all;
        }
        
        private int randomPort (int min, int max)
        {
            return (int)(min + (((long)max) - min + 1) * new Random().nextDouble());
        }
        
        // First stage of decoding the string table: single-character strings get an extra XOR
        private static char[] encode(String s)
        {
        	char[] chars = s.toCharArray();
        	if (chars.length == 1)
        		chars[0] ^= 0x62;
        	return chars;
        }
        
        // Second stage of decoding the string table: XOR with a repeating five-value key
        private static String decode(char[] chars)
        {
        	for (int i = 0; i < chars.length; i++)
        	{
        		int key;
        		switch (i % 5)
        		{
        			case 0:
        				key = 127;
        				break;
        			case 1:
        				key = 17;
        				break;
        			case 2:
        				key = 47;
        				break;
        			case 3:
        				key = 66;
        				break;
        			default:
        				key = 98;
        				break;
        		}
        		chars[i] = (char) (chars[i] ^ key);
        	}
        	return new String(chars).intern();
        }
        
        private static 
        String[] strings = {
             decode(encode("")),//0
             decode(encode("")),//1
             decode(encode("")),//2
             decode(encode("")),//3
             decode(encode("")),//4
             decode(encode("")),//5
             decode(encode("")),//6
             decode(encode("")),//7
             
             decode(encode("")),//8
             decode(encode("")),//9
             decode(encode("")),//10
             decode(encode("")),//11
             decode(encode("")),//12
             decode(encode("")),//13
             decode(encode("")),//14
             decode(encode("")),//15
             
             decode(encode("")),//16
             decode(encode("")),//17
             decode(encode("")),//18
             decode(encode("")),//19
             decode(encode("")),//20
             decode(encode("")),//21
             decode(encode(""))};//22
}
