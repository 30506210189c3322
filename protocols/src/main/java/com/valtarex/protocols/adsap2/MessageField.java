/*
 * Holds one message field as an integer id plus raw bytes. Static factories encode a value into
 * bytes: big-endian through DataOutputStream for numbers, a named charset for text, and getEncoded
 * for certificates and keys. Invalid input to a factory is logged and ExceptionRequestFailed is
 * thrown. Each instance getter reverses one encoding and returns null after logging when the bytes
 * cannot be decoded. The byte array is stored and returned as the same reference.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.RSAEncodedPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class MessageField {
    private int fieldId; //id used to identify data field

    private byte[] fieldData; //raw data

    public int getFieldId() {
        return fieldId;
    }

    /**
     * Returns the stored array itself, so changes made through it alter this field.
     */
    public byte[] getFieldData() {
        return fieldData;
    }

    /**
     * Reads the first two bytes as a big-endian signed short, e.g. {0x01, 0x02} gives 258. Extra
     * bytes are ignored; fewer than two cause an EOFException, and the length is logged and null
     * returned.
     */
    public Short getShort() {
        DataInputStream dis;
        Short serverShort = null;

        dis = new DataInputStream(new ByteArrayInputStream(fieldData));

        try {
            serverShort = new Short(dis.readShort());
        } catch (IOException e) {
            Trace.logInfo(strings[1], strings[7]
                    + fieldData.length + ""); //$NON-NLS-1$
        }

        return serverShort;
    }

    /**
     * Needs at least eight bytes, read big-endian; a shorter array logs its length and yields
     * null.
     */
    public Long getLong() {
        DataInputStream dis;
        Long serverLong = null;

        dis = new DataInputStream(new ByteArrayInputStream(fieldData));

        try {
            serverLong = new Long(dis.readLong());
        } catch (IOException e) {
            Trace.logInfo(strings[1], //$NON-NLS-1$
                    strings[13]
                            + fieldData.length + ""); //$NON-NLS-1$
        }

        return serverLong;
    }

    /**
     * Returns the first byte as signed, so 0xFF gives -1; an empty array logs and yields null.
     */
    public Byte getByte() {
        Byte serverByte = null;

        if (fieldData.length < 1) {
            Trace.logInfo(strings[1], //$NON-NLS-1$
                    strings[17]
                            + fieldData.length + ""); //$NON-NLS-1$
        } else {
            serverByte = new Byte(fieldData[0]);
        }
        return serverByte;
    }

    /**
     * Decodes the whole array with the charset named in the string table; only an unsupported
     * charset name yields null.
     */
    public String getUTF() {
        String utfString = null;
        try {
            utfString = new String(fieldData, strings[9]); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            Trace.logInfo(strings[1], //$NON-NLS-1$
                    strings[16]);
        }
        return utfString;
    }

    /**
     * Parses the bytes with a CertificateFactory whose type comes from the same table entry that
     * isPublicKeyFormat accepts as a key format. Unparseable bytes are logged and yield null.
     */
    public X509Certificate getX509Cert() {

        X509Certificate x509cert = null;
        try {
            CertificateFactory certFac = CertificateFactory
                    .getInstance(strings[4]); //$NON-NLS-1$
            x509cert = (X509Certificate) certFac
                    .generateCertificate(new ByteArrayInputStream(fieldData));
        } catch (CertificateException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[5], //$NON-NLS-1$
                    e);
        }

        return x509cert;
    }

    /**
     * Parses the bytes as an X.509 SubjectPublicKeyInfo. The KeyFactory algorithm comes from the
     * same table entry used by the other two key getters. Either failure logs the same message and
     * yields null.
     */
    public PublicKey getX509PublicKey() {
        X509EncodedKeySpec spec;
        KeyFactory factory;
        PublicKey key = null;
        try {
            spec = new X509EncodedKeySpec(fieldData);
            factory = KeyFactory.getInstance(strings[3]); //$NON-NLS-1$
            key = factory.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[2], //$NON-NLS-1$
                    e);
        } catch (InvalidKeySpecException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[2], //$NON-NLS-1$
                    e);
        }

        return key;
    }

    /**
     * Converts the bytes through RSAEncodedPublicKeySpec and gives the key spec it returns to the
     * same KeyFactory as getX509PublicKey.
     */
    public PublicKey getRSAPublicKey() {

        RSAEncodedPublicKeySpec rsaSpec;
        KeyFactory factory;

        PublicKey key = null;
        try {
            rsaSpec = new RSAEncodedPublicKeySpec(fieldData);
            factory = KeyFactory.getInstance(strings[3]); //$NON-NLS-1$
            key = factory.generatePublic(rsaSpec.getKeySpec());
        } catch (NoSuchAlgorithmException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[2], //$NON-NLS-1$
                    e);
        } catch (InvalidKeySpecException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[2], //$NON-NLS-1$
                    e);
        }
        return key;
    }

    /**
     * Parses the bytes as a PKCS#8 private key; failures log and yield null.
     */
    public PrivateKey getPrivateKey() {
        PKCS8EncodedKeySpec spec;
        KeyFactory factory;
        PrivateKey key = null;
        try {
            spec = new PKCS8EncodedKeySpec(fieldData);
            factory = KeyFactory.getInstance(strings[3]); //$NON-NLS-1$
            key = factory.generatePrivate(spec);
        } catch (NoSuchAlgorithmException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[10], //$NON-NLS-1$
                    e);
        } catch (InvalidKeySpecException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[10], //$NON-NLS-1$
                    e);
        }
        return key;
    }

    /**
     * A null string is rejected with ExceptionRequestFailed, and so is an unsupported charset
     * name. The charset is the same one getUTF decodes with, so text round-trips.
     */
    public static MessageField createMessageFieldUTF(final int type,
            final String fieldData) throws ExceptionRequestFailed {
        MessageField message = null;
        byte[] bytesFromString = null;

        if (fieldData == null) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[8] //$NON-NLS-1$
                            + type + ""); //$NON-NLS-1$
            throw new ExceptionRequestFailed();
        }
        try {
            bytesFromString = fieldData.getBytes(strings[9]); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[0] //$NON-NLS-1$
                            + type + "", //$NON-NLS-1$
                    e);
            throw new ExceptionRequestFailed();
        }

        message = new MessageField(type, bytesFromString);

        return message;
    }

    /**
     * writeShort keeps only the low 16 bits, big-endian, e.g. 65537 becomes {0x00, 0x01}. getShort
     * then reads it back as 1.
     */
    public static MessageField createMessageFieldShort(final int type,
            final int fieldData) throws ExceptionRequestFailed {
        MessageField message = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeShort(fieldData);
        } catch (IOException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[0] //$NON-NLS-1$
                            + type + "", //$NON-NLS-1$
                    e);
            throw new ExceptionRequestFailed();
        }

        message = new MessageField(type, bos.toByteArray());
        return message;
    }

    /**
     * Always produces eight big-endian bytes.
     */
    public static MessageField createMessageFieldLong(final int type,
            final long fieldData) throws ExceptionRequestFailed {

        MessageField message = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeLong(fieldData);
        } catch (IOException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[0] //$NON-NLS-1$
                            + type + "", //$NON-NLS-1$
                    e);
            throw new ExceptionRequestFailed();
        }
        message = new MessageField(type, bos.toByteArray());

        return message;
    }

    /**
     * writeByte keeps only the low 8 bits, e.g. 300 becomes the single byte 0x2C (44).
     */
    public static MessageField createMessageFieldByte(final int type,
            final int fieldData) throws ExceptionRequestFailed {
        MessageField message = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeByte(fieldData);
        } catch (IOException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[0] //$NON-NLS-1$
                            + type + "", //$NON-NLS-1$
                    e);
            throw new ExceptionRequestFailed();
        }
        message = new MessageField(type, bos.toByteArray());

        return message;
    }

    /**
     * Stores the certificate's DER encoding, which getX509Cert can parse back; an encoding failure
     * is logged and rethrown as ExceptionRequestFailed.
     */
    public static MessageField createMessageFieldX509Cert(final int type,
            final X509Certificate fieldData) throws ExceptionRequestFailed {
        MessageField message = null;

        try {
            message = new MessageField(type, fieldData.getEncoded());
        } catch (CertificateEncodingException e) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[0] //$NON-NLS-1$
                            + type + "", //$NON-NLS-1$
                    e);
            throw new ExceptionRequestFailed();
        }

        return message;
    }

    /**
     * The key's reported format must match one of two accepted names, or the call throws before
     * any bytes are stored.
     */
    public static MessageField createMessageFieldPrivateKey(final int type,
            final PrivateKey fieldData) throws ExceptionRequestFailed {

        MessageField message = null;
        if (isPrivateKeyFormat(fieldData.getFormat()) == false) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[6]); //$NON-NLS-1$
            throw new ExceptionRequestFailed();
        }
        message = new MessageField(type, fieldData.getEncoded());
        return message;
    }

    /**
     * Same format check as for private keys, against the two accepted public key format names.
     */
    public static MessageField createMessageFieldPublicKey(final int type,
            final PublicKey fieldData) throws ExceptionRequestFailed {
        MessageField message;

        if (isPublicKeyFormat(fieldData.getFormat()) == false) {
            Trace.logError(strings[1], //$NON-NLS-1$
                    strings[11]); //$NON-NLS-1$
            throw new ExceptionRequestFailed();
        }
        message = new MessageField(type, fieldData.getEncoded());
        return message;
    }

    /**
     * Case-insensitive match; a null format (a key that reports no format) is rejected.
     */
    private static boolean isPublicKeyFormat(final String keyFormat) {
        boolean matchesKnownFormat = false;

        if (keyFormat != null) {
            if (keyFormat.equalsIgnoreCase(strings[4]) //$NON-NLS-1$
                    || keyFormat.equalsIgnoreCase(strings[12])) { //$NON-NLS-1$
                matchesKnownFormat = true;
            }
        }
        return matchesKnownFormat;
    }

    private static boolean isPrivateKeyFormat(final String keyFormat) {
        boolean matchesKnownFormat = false;

        if (keyFormat != null) {
            if (keyFormat.equalsIgnoreCase(strings[14]) //$NON-NLS-1$
                    || keyFormat.equalsIgnoreCase(strings[15])) { //$NON-NLS-1$
                matchesKnownFormat = true;
            }
        }
        return matchesKnownFormat;
    }

    /**
     * Stores the array without copying it.
     */
    public MessageField(final int type, final byte[] fieldData) {
        super();
        this.fieldId = type;
        this.fieldData = fieldData;
    }

    /**
     * Charset, algorithm and format names and log messages, filled once when the class loads.
     */
    private static String[] strings;
    static {
        strings = new String[18];

        strings[17] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[16] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[15] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[14] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[13] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[12] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[11] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[10] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[9] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[8] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[7] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[6] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[5] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[4] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[3] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[2] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[1] = xorDecode(toXorChars("")); //$NON-NLS-1$

        strings[0] = xorDecode(toXorChars("")); //$NON-NLS-1$

    }//end static constructor()'

    /**
     * A one-character input is XORed with 0x3c and then with 54 at position 0, a net key of 10.
     */
    private static char[] toXorChars(String encoded) {

        char[] eChars = encoded.toCharArray();
        if (eChars.length == 1) {
            eChars[0] ^= 0x3c;
        }

        return eChars;
    }
    /**
     * XORs each character in place with a key cycling every five positions through 54, 59, 106, 23
     * and 60, then interns the result.
     */
    private static String xorDecode(char[] eChars) {
        for (int i = 0; i < eChars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 60;
                    break;
            }
            eChars[i] = (char) (eChars[i] ^ key);
        }
        return new String(eChars).intern();

    }
}//end class
