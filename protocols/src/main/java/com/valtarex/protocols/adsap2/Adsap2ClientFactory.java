/*
 * Supplies and retires ADSAP2 client sessions for a keyed object pool whose keys are Adsap2Key
 * connection records. createSession builds a client from a key's address, private key and
 * certificate chains, opens its session, and records the client-to-key pairing in
 * Adsap2ConnectionPool's keys-by-client map. destroyObject removes that pairing and stops the
 * session. validateObject rejects clients whose session has ended or that appear in the pool's
 * removed-keys map. Within this class, both shared maps are touched only while holding the
 * keys-by-client map's lock, and observers receive any client found with an inactive session.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * The class is a factory of ADSAP2 clients, that handles connection
 * creation/release
 *
 */
class Adsap2ClientFactory extends Observable implements KeyedPoolableObjectFactory 
{
    private static final String[] messages=new String[] {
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
     * Private constructor only package visibility
     */
    private Adsap2ClientFactory()
    {
    }
    
    /*
     *   (non-Javadoc)
     * @see org.apache.commons.pool.KeyedPoolableObjectFactory#makeObject(java.lang.Object)
     */
    public Object makeObject(Object key)
    {
        // The pool's freshly made entry is the key object itself, not a client; destroyObject and
        // validateObject recognise such an Adsap2Key entry and handle it apart from real clients.
        return key;
        
    }

    /*
     *   (non-Javadoc)
     * @see org.apache.commons.pool.KeyedPoolableObjectFactory#destroyObject(java.lang.Object, java.lang.Object)
     */
    public void destroyObject(Object key, Object obj){
        // An entry that is still an Adsap2Key, or is null, needs no teardown, so only other
        // objects are cast to Adsap2Client and shut down.
        if (!(obj instanceof Adsap2Key) && obj != null) {

            Adsap2Client client = (Adsap2Client) obj;

            Adsap2Key connectionInfo = (Adsap2Key) key;

            Trace.logInfo(messages[1], messages[5]
                    + connectionInfo.getAddress() + "");
            // Both pool maps are guarded by this one lock, so the client leaves both maps in a
            // single step for any thread that also takes it.
            synchronized (Adsap2ConnectionPool.getKeysByClient()) {

                Adsap2ConnectionPool.getKeysByClient().remove(client);
                Adsap2ConnectionPool.getRemovedKeys().remove(client);
            }

            if (client != null) {
                // Failures while stopping the session are logged and swallowed, so the pool's
                // destroy call never sees them.
                try {
                    client.stopSession();
                } 
                catch (ExceptionRequestFailed ex) {
                    Trace.logError(messages[1], messages[4], ex);
                }
                catch (IOException ex) {
                    Trace.logError(messages[1], messages[4], ex);
                }
            }
        }
    }

    /*
     *   (non-Javadoc)
     * @see org.apache.commons.pool.KeyedPoolableObjectFactory#validateObject(java.lang.Object, java.lang.Object)
     */
    public boolean validateObject(Object key, Object obj){
        if (!(obj instanceof Adsap2Key) && obj != null) {
            Adsap2Client client = (Adsap2Client) obj;

            Adsap2Key connectionInfo = (Adsap2Key) key;
            if (client != null && connectionInfo != null) {
                // An ended session fails validation before the removed-keys check, and observers
                // receive the client before false is returned.
                if(!client.isSessionActive()){
                    Trace.logInfo(messages[1], messages[3]
                            + connectionInfo.getAddress() + "");
                    notifyObservers(client);
                    return false;
                }
                synchronized (Adsap2ConnectionPool.getKeysByClient()) {

                    // A client listed in the removed-keys map is refused even with a live session,
                    // so the pool drops it at its next validation.
                    if (Adsap2ConnectionPool.getRemovedKeys().get(client) != null) {
                        Trace.logInfo(messages[1], messages[2]
                                + connectionInfo.getAddress() + "");
                        return false;
                    }
                    else {
                        return true;
                    }
                }

            }
            else {
                // Reached when the key is null; the entry is then reported invalid.
                Trace.logInfo(messages[1], messages[0]);
                return false;
            }
        }
        else {
            // An Adsap2Key placeholder entry is valid whenever it is non-null.
            if (obj != null) {
                return true;
            }
            else {
                return false;
            }

        }
    }

    /*
     *   (non-Javadoc)
     * @see org.apache.commons.pool.KeyedPoolableObjectFactory#activateObject(java.lang.Object, java.lang.Object)
     */
    public void activateObject(Object key, Object obj){

    }

    /*
     *   (non-Javadoc)
     * @see org.apache.commons.pool.KeyedPoolableObjectFactory#passivateObject(java.lang.Object, java.lang.Object)
     */
    public void passivateObject(Object key, Object obj) 
    {
    }

    /**
     * To create an ADSAP2 client
     * 
     * @param connectionInfo Connection information, the IP address, TLS keys,
     *        and certificates are required to create session
     * @return Adsap2Client the ADSAP2 client instance
     * @throws UnknownHostException if the IP address is not valid
     * @throws IOException if the connection info is not provided or the socket cannot be opened
     * @throws ExceptionRequestFailed if the session request fails
     */
    public Adsap2Client createSession(Adsap2Key connectionInfo)
            throws UnknownHostException, IOException, ExceptionRequestFailed {
        Adsap2Client adsap2Client = null;
        // A null key is reported as an IOException before any lookup or logging.
        if (connectionInfo == null) {
            throw new IOException(messages[8]);
        }

        Trace.logInfo(messages[1], messages[7]
                + connectionInfo.getAddress() + "");
        // Resolving the address may involve a name lookup and throws UnknownHostException when it
        // cannot be resolved.
        InetAddress address = InetAddress.getByName(connectionInfo.getAddress());
        adsap2Client = new Adsap2Client(address, connectionInfo
                .getPrivateKey(), connectionInfo.getClientCertificateChain(),
                connectionInfo.getTrustedCertificateChain());
        // The session is opened before the client is recorded, so a failure here throws and leaves
        // no entry in the keys-by-client map.
        adsap2Client.establishSession();
        Trace.logInfo(messages[1], messages[6]);
        synchronized (Adsap2ConnectionPool.getKeysByClient()) {
            Adsap2ConnectionPool.getKeysByClient().put(adsap2Client,
                    connectionInfo);
        }
        return adsap2Client;
    }

    /*
     * (non-Javadoc) @see java.util.Observable#notifyObservers(java.lang.Object)
     */
    public void notifyObservers(Object arg) {
        // Observable delivers nothing unless setChanged was called first, so marking the change
        // here lets every call reach the registered observers.
        setChanged();
        super.notifyObservers(arg);
    }
    
    /** Package-visible constructor for other classes of the package
     * @param tag - not used
     */
    Adsap2ClientFactory(Adsap2ConstructorAccess tag)
    {
        // Code outside the class needs an Adsap2ConstructorAccess value to construct a factory;
        // the value itself is ignored.
        this();
    }

    /**
     * Pad/scramble */
    private static char[] toScrambledChars(String str) {
        final char[] result = str.toCharArray();
        // Only a one-character array is altered, its single char XORed with 0x53; empty or longer
        // input passes through unchanged.
        if (result.length == 1) {
            result[0] ^= 0x53;
        }
        return result;
    }

    /**
     * Clean/unscramble */
    private static String decodeString(char[] word) {
        final int len = word.length;
        // Each char is XORed in place with a mask chosen by its index modulo 5, so the masks
        // repeat every five chars; the passed array is overwritten and the resulting string is
        // interned.
        for (int i = 0; i < len; i++) {
            final char c = word[i];
            final int mod = i % 5;
            final int mask;
            switch (mod) {
                case 4:
                    mask = 0x53; break;
                case 3:
                    mask = 0x77; break;
                case 2:
                    mask = 0x5d; break;
                case 1:
                    mask = 0x14; break;
                case 0:
                    mask = 0x55; break;
                default:
                    mask = 0;
            }
            word[i] = (char)(c ^ mask);
        }
        return new String(word).intern();
    }
}
