/*
 * Parses a flash-image byte stream into header fields and checks the signature embedded in it. The
 * constructor reads the whole stream into memory and pulls fixed-offset text fields and a creation
 * timestamp. It then walks a table of type/size records whose position and length come from two
 * big-endian integers at the end of the header. OEM and family records supply two required codes,
 * and a type-4 record carries a public key and a signature. The signature's slot is zeroed in the
 * buffer before the whole buffer is verified through java.security, then a one-byte type field
 * decides the file kind, and the getters return what was parsed.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlashFileHeader
{
   //  FlashFile Offsets
   private final int versionOffset = 120;
   private final int versionLength = 32;
   private final int dateOffset = 6;
   private final int dateLength = 10;
   private final int timeOffset = 16;
   private final int timeLength = 10;
   private final int typeOffset = 56;
   private final int typeLength = 1;
   /**
    * The offset field takes bytes 152..155 and the size field 156..159, so the fixed header ends
    * at byte 160, the value of headerLimit.
    */
   private final int dataOffsetField = 152;
   private final int dataOffsetFieldLength = 4;
   private final int dataSizeField = 156;
   private final int dataSizeFieldLength = 4;
   /**
    * Caps only the length passed to readField, not the offset.
    */
   private final int headerLimit = 160;
   private final int countryOffset = 59;
   private final int countryLength = 2;
   private final int languageOffset = 61;
   private final int languageLength = 3;
   private final int reservedOne = 1;
   private final int reservedTwo = 2;
   private final int reservedThree = 3;
   private final int reservedFour = 4;
   /**
    * Both tables have one entry and are indexed by signatureIndex; only index 0 reaches the
    * lookup, because any other index returns from the constructor first.
    */
   private static final String[]signatureAlgorithms =
   {
     decodeString(xorChars(""))
   };
   private static final String[]keyAlgorithms =
   {
     decodeString(xorChars(""))
   };

   //  Header Record Types
   private final int baseOffset = 0;
   private final String product = "";
   private final String model = "";
   private final String build = "";
   private final String revision = "";
   private final String edition = "";
   private final String variant = "";
   /**
    * Records of these two types always have a 2-byte payload, whatever their size bytes hold.
    */
   private final int oemCodeRecordType = 1;
   private final int familyCodeRecordType = 2;

   private String version;
   private String country;
   private String language;
   private Date createDateTime;

   /**
    * -1 means "no record seen". The constructor rejects the file if either code is still -1 after
    * the record loop, and signatureIndex stays -1 when no type-4 record appears.
    */
   private int productFamilyCode = -1;
   private int productOEMCode = -1;
   private int signatureIndex = -1;

   private String signatureAlgorithm;
   private String keyAlgorithm;
   byte[]signature;
   private byte[]publicKey;
   private String signatureText;

   /**
    * Holds the entire stream and is changed in place when the signature slot is zeroed, so after
    * construction it no longer equals the input.
    */
   private byte[]fileData;
   /**
    * Becomes true only when Signature.verify returns true; every error path leaves it false.
    */
   private boolean digitalSignatureOK = false;
   private String digitalSignatureMsg = "";
   /**
    * Set to 2 or 1 only when the constructor runs to its end; it stays 0 when the constructor
    * returns early from the signature branch.
    */
   private int flashFileType;
   private int dataOffset;
   private int dataSize;

   public FlashFileHeader(InputStream inputStream) throws IOException
   {
      Trace.logInfo(decodedStrings[3], decodedStrings[36]);
      // readAllBytes blocks until end of stream, so the stream must be finite.
      fileData = inputStream.readAllBytes();
      int fileLength = fileData.length;
      Trace.logInfo(decodedStrings[3], decodedStrings[14]  + fileLength);
      byte[]numBuffer = null;
      // The version is read from bytes 120..151; trim also strips NUL padding, since it removes
      // every char up to U+0020.
      version = toTrimmedString(readField(versionOffset, versionLength, fileData));
      Trace.logInfo(decodedStrings[3], decodedStrings[10] + version);
      country = toTrimmedString(readField(countryOffset, countryLength, fileData));
      Trace.logInfo(decodedStrings[3], decodedStrings[34] + country);
      language = toTrimmedString(readField(languageOffset, languageLength, fileData));
      Trace.logInfo(decodedStrings[3], decodedStrings[33] + language);
      // The date comes from bytes 6..15 and the time from bytes 16..25; readString stops at the
      // first NUL in each.
      String dateString = readString(fileData, dateOffset, dateLength);
      String timeString = readString(fileData, timeOffset, timeLength);
      String dateTime = dateString.trim() + " " + timeString.trim();
      SimpleDateFormat dateFormat = new SimpleDateFormat(decodedStrings[42]);
      ParsePosition pp = new ParsePosition(0);
      // The ParsePosition form of parse returns null instead of throwing when the text does not
      // match, so createDateTime can be null.
      createDateTime = dateFormat.parse(dateTime, pp);
      //
      //  Start of header record processing
      //
      Trace.logInfo(decodedStrings[3], decodedStrings[15]);
      numBuffer = readField(dataOffsetField, dataOffsetFieldLength, fileData);
      dataOffset = toInt(numBuffer);
      Trace.logInfo(decodedStrings[3], decodedStrings[17] + dataOffset);
      numBuffer = readField(dataSizeField, dataSizeFieldLength, fileData);
      dataSize = toInt(numBuffer);
      Trace.logInfo(decodedStrings[3], decodedStrings[16] + dataSize);
      // The end check is written as a subtraction so dataOffset + dataSize cannot overflow.
      // Example: with fileLength 1000, dataOffset 900 and dataSize 200, 200 > 100 and the file is
      // rejected. An offset past the end makes the right side negative and is rejected as well.
      if ((dataOffset < 0) || (dataSize < 0) || (dataSize > fileLength - dataOffset))
         throw new StreamCorruptedException();
      // Copying the record region lets the loop index records from 0, and sigStart later adds
      // dataOffset back to map positions into fileData.
      byte[]recordData = new byte[dataSize];
      System.arraycopy(fileData, dataOffset, recordData, 0, dataSize);
      //
      //   pos tracks the beginning of a record within the recordData buffer
      //
      //   bytesRead is the total number of bytes that have been read
      //
      int pos = 0;
      int bytesRead = 0;
      // A record is entered only while more than its 4 header bytes remain. Example: with dataSize
      // 6, pos 0 enters (4 < 6); after a 2-byte OEM record pos becomes 6 and 10 < 6 ends the loop.
      while ((bytesRead + 4) < dataSize)
      {
         Trace.logInfo(decodedStrings[3], decodedStrings[8]  + bytesRead);
         //  Read Type
         int recordType = ((recordData[pos] & 0xff) << 8);
         recordType += (recordData[pos + 1] & 0xff);
         Trace.logInfo(decodedStrings[3], decodedStrings[22] + recordType);
         //  Read Size
         int recordSize = 2; //  reserved size for type 1 and type 2 records
         if ((recordType != oemCodeRecordType) && (recordType != familyCodeRecordType))
         {
            recordSize = ((recordData[pos + 2] & 0xff) << 8);
            recordSize += (recordData[pos + 3] & 0xff);
         }
         Trace.logInfo(decodedStrings[3], decodedStrings[31] + recordSize);
         if (recordType == oemCodeRecordType)
         {
            // The code is a big-endian unsigned 16-bit value (0..65535), so once read it can never
            // equal the -1 sentinel.
            productOEMCode = ((recordData[pos + 4] & 0xff) << 8);
            productOEMCode += (recordData[pos + 5] & 0xff);
            Trace.logInfo(decodedStrings[3], decodedStrings[9] + productOEMCode);
         }
         if (recordType == familyCodeRecordType)
         {
            productFamilyCode = ((recordData[pos + 4] & 0xff) << 8);
            productFamilyCode += (recordData[pos + 5] & 0xff);
            Trace.logInfo(decodedStrings[3], decodedStrings[49] + productFamilyCode);
            Trace.logInfo(decodedStrings[3], decodedStrings[20]);
         }
         // Payload layout: a 2-byte index, then 162 bytes of X.509-encoded public key, then 128
         // signature bytes, 292 bytes in all.
         if (recordType == 4)
         {
            signatureIndex = ((recordData[pos + 4] & 0xff) << 8);
            signatureIndex += (recordData[pos + 5] & 0xff);
            Trace.logInfo(decodedStrings[3], decodedStrings[48] + signatureIndex);
            if ((signatureIndex == 0))
            {
               publicKey = readBytes(pos + 4 + 2, 162, recordData);
               Trace.logInfo(decodedStrings[3], decodedStrings[35] + publicKey);
               signatureText = toTrimmedString(readBytes(pos + 4 + 2 + 162, 128, recordData));
               // readBytes returns a new array, so this copy keeps the signature after its bytes
               // in fileData are zeroed below.
               signature = readBytes(pos + 4 + 2 + 162, 128, recordData);
               Trace.logInfo(decodedStrings[3], decodedStrings[44] + signatureText);
               Trace.logInfo(decodedStrings[3], decodedStrings[19]  + dataOffset + decodedStrings[40] + pos + decodedStrings[41]);
               // recordData begins at dataOffset in fileData, so adding it converts the
               // record-relative position. Example: dataOffset 160 and pos 12 give sigStart 160 +
               // 12 + 168 = 340 and sigEnd 468.
               int sigStart = dataOffset + (pos + 4 + 2 + 162);
               Trace.logInfo(decodedStrings[3], decodedStrings[23] + sigStart);
               int sigEnd = sigStart + 128;
               Trace.logInfo(decodedStrings[3], decodedStrings[23] + sigEnd);
               signatureText = toTrimmedString(readBytes(sigStart, 128, fileData));
               Trace.logInfo(decodedStrings[3], decodedStrings[13] + signatureText);
               // Verification below runs over the buffer with these 128 bytes cleared, so the
               // signature must have been made over the file with its own slot set to zero.
               for (int i = sigStart; i < sigEnd; i++)
                  fileData[i] = 0;
               signatureText = toTrimmedString(readBytes(sigStart, 128, fileData));
               Trace.logInfo(decodedStrings[3], decodedStrings[30] + signatureText);
               signatureAlgorithm = signatureAlgorithms[signatureIndex];
               keyAlgorithm = keyAlgorithms[signatureIndex];
               try
               {
                  X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(
                        publicKey);
                  // The key bytes go through an X509EncodedKeySpec and a KeyFactory; both
                  // algorithm names come from the tables at index 0.
                  KeyFactory rsaKeyFactory = KeyFactory.getInstance(keyAlgorithm);
                  PublicKey RSApubKey = rsaKeyFactory.generatePublic(x509KeySpec);
                  Signature RSAsigning = Signature.getInstance(signatureAlgorithm);
                  RSAsigning.initVerify(RSApubKey);
                  // The whole file is fed to the verifier, header and record region included, not
                  // just the data region.
                  RSAsigning.update(fileData);
                  digitalSignatureOK = RSAsigning.verify(signature);
                  Trace.logInfo(decodedStrings[3], signatureAlgorithm + decodedStrings[27]
                        + (digitalSignatureOK ? decodedStrings[28] : decodedStrings[38]));
                  // Any verify result reaches this line, and there is no return, so the loop moves
                  // on to the next record.
                  digitalSignatureMsg = decodedStrings[50];
               }
               catch (InvalidKeySpecException Xipk)
               {
                  // Each catch returns from the constructor at once. The OEM/family check and the
                  // type classification are skipped, flashFileType stays 0, and a code whose
                  // record comes later stays -1.
                  digitalSignatureOK = false;
                  Trace.logInfo(decodedStrings[3], signatureAlgorithm + decodedStrings[21] + decodedStrings[29]);
                  digitalSignatureMsg = decodedStrings[37];
                  return;
               }
               catch (NoSuchAlgorithmException Xnsa)
               {
                  digitalSignatureOK = false;
                  Trace.logInfo(decodedStrings[3], signatureAlgorithm + decodedStrings[21] + decodedStrings[26]);
                  digitalSignatureMsg = decodedStrings[46];
                  return;
               }
               catch (SignatureException Xse)
               {
                  digitalSignatureOK = false;
                  Trace.logInfo(decodedStrings[3], signatureAlgorithm + decodedStrings[21] + decodedStrings[51]);
                  digitalSignatureMsg = decodedStrings[24];
                  return;
               }
               catch (InvalidKeyException Xike)
               {
                  digitalSignatureOK = false;
                  Trace.logInfo(decodedStrings[3], signatureAlgorithm + decodedStrings[21] + decodedStrings[45]);
                  digitalSignatureMsg = decodedStrings[37];
                  return;
               }
            }
            else
            {
               // A non-zero index also returns early, with the same skipped checks as the catch
               // blocks.
               Trace.logInfo(decodedStrings[3], decodedStrings[39] + signatureIndex);
               digitalSignatureMsg = (decodedStrings[32] + signatureIndex);
               digitalSignatureOK = false;
               return;
            }
         }
         // Every record spans its 4 header bytes plus recordSize. Example: an OEM record at pos 0
         // moves pos to 6.
         pos += recordSize + 4; //  +4 for recordType and recordSize fields
         bytesRead = pos;
         Trace.logInfo(decodedStrings[3], decodedStrings[47] + pos + decodedStrings[12] + bytesRead);
      }
      // Both codes are required. A file without either record throws here, unless the signature
      // branch already returned.
      if ((productOEMCode == -1) || (productFamilyCode == -1))
      {
         Trace.logInfo(decodedStrings[3], decodedStrings[43] + productOEMCode + decodedStrings[25] + productFamilyCode);
         throw new StreamCorruptedException();
      }
      // The type is a single byte at offset 56. Matching the first group of three constants gives
      // type 2, the second group gives 1, and any other value rejects the file.
      String type = toTrimmedString(readField(typeOffset, typeLength, fileData));
      // typestring check //
      if (type.equalsIgnoreCase(product) ||
            type.equalsIgnoreCase(model) ||
            type.equalsIgnoreCase(build))
         flashFileType = 2;
      else if (type.equalsIgnoreCase(revision) ||
            type.equalsIgnoreCase(edition) ||
            type.equalsIgnoreCase(variant))
         flashFileType = 1;
      else
      {
         Trace.logInfo(decodedStrings[3], decodedStrings[11]);
         throw new StreamCorruptedException();
      }
      Trace.logInfo(decodedStrings[3], decodedStrings[18]  + flashFileType);
      return;
   }

   /**************************
    Public Method: getVersion
    **************************/
   public String getVersion() throws IOException
   {
      return version;
   }

   /*************************
    Public Method: getCountry
    *************************/

   public String getCountry() throws IOException
   {
      return country;
   }

   /***************************
    Public Method: getLanguage
    ***************************/

   public String getLanguage() throws IOException
   {
      return language;
   }

   /*********************************
    Public Method: getCreateDateTime
    *********************************/

   public Date getCreateDateTime() throws IOException
   {
      // May be null when the date and time text did not match the pattern.
      return createDateTime;
   }

   /*************************************
    Public Method: getProductFamilyCode
    *************************************/

   public int getProductFamilyCode() throws IOException
   {
      return productFamilyCode;
   }

   /***********************************
    Public Method: getProductOEMCode
    ***********************************/

   public int getProductOEMCode() throws IOException
   {
      // Can return -1 when the constructor returned from the signature branch before reaching an
      // OEM record.
      return productOEMCode;
   }

   /********************************
    Public Method: getFlashFileType
    ********************************/

   public int getFlashFileType() throws IOException
   {
      return flashFileType;
   }

   /*****************************************
    Public Method: isDigitalSignatureOK
    *****************************************/

   public boolean isDigitalSignatureOK() throws IOException
   {
      return digitalSignatureOK;
   }

   /*********************************************
    Public Method: getDigitalSignatureMsg
    *********************************************/

   public String getDigitalSignatureMsg() throws IOException
   {
      return digitalSignatureMsg;
   }

   /**************************
    Helper to read strings
    **************************/

   private String readString(byte[]buff, int offset, int len)
   throws IOException
   {
      // l counts the bytes before the first NUL, up to len. Example: bytes 'A', 'B', 0 with len 10
      // give l = 2.
      int l;
      for (l = 0;
            (l < len) && (buff[offset + l] != 0);
            l++)
         ;
      Trace.logInfo(decodedStrings[3], decodedStrings[5]  + new String(buff, offset, l ));
      // The charset name comes from the string table; an unsupported name throws
      // UnsupportedEncodingException, which is an IOException.
      return new String(buff, offset, l, decodedStrings[4]);
   }

   /*****************************
    Read header fields
    *****************************/

   private byte[]readField(int offset, int len, byte[]hdr)
   throws IOException
   {
      Trace.logInfo(decodedStrings[6], decodedStrings[1]  + len + decodedStrings[2] + offset);
      // Only the length is checked here; an offset beyond the buffer makes System.arraycopy throw
      // IndexOutOfBoundsException.
      if (len > headerLimit)
      {
         Trace.logInfo(decodedStrings[6], decodedStrings[7]);
         throw new StreamCorruptedException();
      }
      byte[]rb;
      rb = new byte[len];
      System.arraycopy(hdr, offset, rb, 0, len);
      return rb;
   }


   /*****************************
   Read  fields
    *****************************/
   private byte[]readBytes(int offset, int len, byte[]hdr)
   throws IOException
   {
      // Has no length cap, because the key (162 bytes) and signature (128 bytes) reads are larger
      // than the limit applied in readField.
      Trace.logInfo(decodedStrings[0], decodedStrings[1]  + len + decodedStrings[2] + offset);
      byte[]rb;
      rb = new byte[len];
      System.arraycopy(hdr, offset, rb, 0, len);
      return rb;
   }

   /**************************
    Convert bytes to strings
    **************************/

   private String toTrimmedString(byte[]b)
   throws IOException
   {
      // Trimming removes leading and trailing spaces, control characters and NUL padding.
      return new String(b, decodedStrings[4]).trim();
   }

   /****************
    Convert to int
    ****************/

   private int toInt(byte[]b)
   throws IOException
   {
      // Combines four bytes big-endian. Example: 00 00 01 00 gives 256. A top byte of 0x80 or more
      // gives a negative int, which the range check in the constructor rejects.
      return (((b[0] & 0xff) << 24) + ((b[1] & 0xff) << 16) +
            ((b[2] & 0xff) << 8) + (b[3] & 0xff));
   }

   private static char[]xorChars(String s)
   {
      char[]a = s.toCharArray();
      // Changes the char only when the string has exactly one character; longer input passes
      // through unchanged.
      if (a.length == 1) a[0] ^= 46;
      return a;
   }

   private static String decodeString(char[]a)
   {
      int l;
      // as is the same array as a, so each char is replaced in place and the caller's array is
      // modified.
      char[]as = a;
      for (l = 0; l < as.length; l++)
      {
         // The XOR key cycles through five values by position modulo 5, so positions 0, 5, 10 and
         // so on share one key.
         switch (l % 5)
         {
            case 0:
               a[l] = (char) (as[l] ^ 91);
               break;

            case 1:
               a[l] = (char) (as[l] ^ 39);
               break;

            case 2:
               a[l] = (char) (as[l] ^ 98);
               break;

            case 3:
               a[l] = (char) (as[l] ^ 44);
               break;

            default:
               a[l] = (char) (as[l] ^ 46);
               break;
         }
      }
      // Interning lets equal decoded strings share one instance.
      return (new String(a)).intern();
   }

   /**
    * The constructor and helpers use this table for log tags, log messages, the date pattern
    * (index 42) and the charset name (index 4). It is filled during class initialization, before
    * any instance code can read it.
    */
   private static String[]decodedStrings =
   {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };
}
