/*
 * Tests whether an HTTP connection can be opened to a device. httpPing appends the given address
 * to a prefix taken from a static string table, connects, and disconnects at once without reading
 * anything. Success also needs the shared static pingStatus to be 0. Every failure path returns
 * false and, when Trace is enabled, logs the URL.
 */
package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpHelper
{
    /**
     * httpPing reads this after each successful connect, and any nonzero value turns that result
     * into false; being public static, it is shared by every caller.
     */
    public static int pingStatus = 0;

    private static String[] encodedStrings =
    	{
    		// 0
    		xorDecodeString(toXorChars("")),
        	// 1
    		xorDecodeString(toXorChars("")),
    		// 2
    		xorDecodeString(toXorChars("")),
       		// 3
    		xorDecodeString(toXorChars("")),
    		// 4
    		xorDecodeString(toXorChars(""))
    	};

    private HttpHelper()
    {
    }

    /**
     * this function uses java.net.URL to connect to the address
     *
     * @param deviceIPAddress
     *            address appended to the URL prefix
     * @return whether the connection succeeded
     */
    public static boolean httpPing(String deviceIPAddress) 
    {
        boolean result = true;
        HttpURLConnection urlConnection;
        URLConnection connection;
        // The address is not validated, so a malformed result makes new URL throw
        // MalformedURLException, an IOException subclass, which ends in the catch below with
        // false.
        String urlAddress = encodedStrings[2] + deviceIPAddress;

        try {
            URL url = new URL(urlAddress);

            // check if our URL Connection is HttpURLConnection
            connection = url.openConnection();
            if (connection instanceof HttpURLConnection) {
                urlConnection = (HttpURLConnection) connection;

                // just connect, we don't care about anything here
                urlConnection.connect();

                // close it again
                urlConnection.disconnect();

                if (pingStatus != 0) {
                    result = false;

                    if (Trace.isTraceEnabled())
                    {
                        Trace.logError(encodedStrings[3], encodedStrings[1] + urlAddress);
                    }
                }
            } else {
                result = false;

                if (Trace.isTraceEnabled())
                {
                    Trace.logError(encodedStrings[3], encodedStrings[1] + urlAddress);
                }
            }
        } catch (IOException e) {
            // the connection failed, so we end up with result=false
            result = false;

            if (Trace.isTraceEnabled())
            {
                // Connection failures are logged at info level with the exception text appended,
                // unlike the error-level logs above.
                Trace.logInfo(encodedStrings[3], encodedStrings[4] + urlAddress + encodedStrings[0] + e.toString());
            }
        }

        return result;
    }

    private static char[] toXorChars(String str)
    {
    	char[] chars = str.toCharArray();
    	if(chars.length == 1){
    		chars[0] ^= 'q';
    	}
    	return chars;
    }

	/**
	 * XORs each character in place with a key character chosen by its index modulo 5 and returns
	 * the interned string.
	 */
	private static String xorDecodeString(char strChars[]) {
		for (int i = 0, len = strChars.length; i < len; i++) {
			strChars[i] ^= ((i % 5 == 0) ? '+' : ((i % 5 == 1) ? '@' : ((i % 5 == 2) ? '@' : ((i % 5 == 3) ? ',' : 'q'))));
		}
		return new String(strChars).intern();
	}
}
