/*
 * Builds the in-memory MIB tree from XML by acting as a SAX handler that turns parse events into
 * MibNode settings. An object element sets a base OID and the object and module names. Each nested
 * node element adds one arc to that OID, pushes the matching MibNode onto a stack and copies its
 * name, type, access, units and status from attributes. Constraint, description, reference and
 * enum elements then apply to the node on top of the stack, and the node's end event pops it and
 * removes the arc. Node elements therefore need an enclosing object element first, since the OID
 * they extend starts out null.
 */
package com.valtarex.protocols.snmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MibXmlLoader extends DefaultHandler {
   /**
    * Set by each object element and passed to every node beneath it through setModuleInfo, so
    * nodes take the names of the nearest object element seen before them.
    */
   private String objectName = null;
   private String moduleName = null;
   /**
    * OID of the node now being parsed, which tracks XML depth: a base of {1,3,6} becomes {1,3,6,1}
    * when a node with arc 1 starts, and goes back to {1,3,6} when that node ends.
    */
   private AsnObjectIdentifier currentOid = null;
   /**
    * Raw list of MibNode used as a stack whose last entry is the innermost open node element; when
    * it is empty, the child-element handlers fail on get(-1) with IndexOutOfBoundsException.
    */
   private ArrayList nodeStack = new ArrayList();
   /**
    * Null except inside a description element; characters() only appends while it is non-null, so
    * text elsewhere in the document is dropped.
    */
   private String textBuffer = null;
   /**
    * Element names, attribute names and attribute values, decoded once when the class loads and
    * looked up by index everywhere below, so reordering entries changes which tags and values the
    * handler recognises.
    */
   private static String[] encodedStrings = {
      /*0*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*1*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*2*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*3*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*4*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*5*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*6*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*7*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*8*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*9*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*10*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*11*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*12*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*13*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*14*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*15*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*16*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*17*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*18*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*19*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*20*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*21*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*22*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*23*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*24*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*25*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*26*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*27*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*28*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*29*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*30*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*31*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*32*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*33*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*34*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*35*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*36*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*37*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars("")),
      /*38*/ MibXmlLoader.decodeString(MibXmlLoader.prepareChars(""))
      };

   /**
    * A directory is scanned, and each entry whose name ends with encodedStrings[0] is parsed
    * through the stream overload; any other path is parsed directly. The stop flag is read once on
    * entry, and the scan loop breaks when it is set.
    */
   public static void loadMib(File file) throws IOException {
      boolean stopRequested = AbstractMibAccess.stopRequested;

      if (file.isDirectory()) {
         File[] files = file.listFiles();

         for (int i=0; i<files.length; i++) {
            if (files[i].getName().endsWith(encodedStrings[0])) {
               // The FileInputStream is closed by the stream overload's finally block, even when
               // parsing fails.
               loadMib(new FileInputStream(files[i]));
            }

            if (stopRequested) break;
         }

         if (!stopRequested) return;
      }

      loadMib(new FileInputStream(file));
   }

   /**
    * Parses one stream with a new handler, so OID, stack and names never carry over from one file
    * to the next. Parser-setup and SAX errors are printed and rethrown as IOException carrying the
    * cause's toString text. Runtime errors such as NumberFormatException from a bad number pass
    * through unchanged, but the finally block still closes the stream.
    */
   public static void loadMib(InputStream is) throws IOException {
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // MIB files need no external entities; refuse them
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser parser = factory.newSAXParser();
         parser.parse(is, new MibXmlLoader());
      } catch (ParserConfigurationException e) {
         e.printStackTrace();
         throw new IOException(e.toString());
      } catch (SAXException e) {
         e.printStackTrace();
         throw new IOException(e.toString());
      } finally {
         is.close();
      }
   }

   /**
    * Private, so handlers exist only inside loadMib(InputStream).
    */
   private MibXmlLoader() {
      super();
   }

   @Override
   public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
      boolean stopRequested = AbstractMibAccess.stopRequested;

      // Object element: the OID attribute is split on the separator at encodedStrings[30]
      // (String.split reads it as a regular expression) and each part is parsed, so parts
      // "1","3","6" give {1,3,6}. A missing OID attribute yields null from getValue(-1) and the
      // split then throws.
      if (qName.equals(encodedStrings[25])) {

         this.objectName = atts.getValue(atts.getIndex(encodedStrings[11]));
         String oid = atts.getValue(atts.getIndex(encodedStrings[21]));
         this.moduleName = atts.getValue(atts.getIndex(encodedStrings[38]));
         String[] oidElements = oid.split(encodedStrings[30]);
         int[] intOid = new int[oidElements.length];

         for (int i=0; i<oidElements.length; i++) {
            intOid[i] = Integer.parseInt(oidElements[i]);
            if (stopRequested) break;
         }

         this.currentOid = new AsnObjectIdentifier(intOid);
         if (!stopRequested) return;
      }

      if (qName.equals(encodedStrings[20])) {

         int oidElement = Integer.parseInt(atts.getValue(atts.getIndex(encodedStrings[26])));
         // Copies the current arcs into an array one longer and appends the new arc; this reads
         // currentOid, so a node element outside any object element throws NullPointerException
         // here.
         int[] oldOidValue = this.currentOid.getOidValue();
         int[] newOidValue = new int[oldOidValue.length + 1];
         System.arraycopy(oldOidValue, 0, newOidValue, 0, oldOidValue.length);
         newOidValue[newOidValue.length - 1] = oidElement;
         this.currentOid = new AsnObjectIdentifier(newOidValue);

         // The node for the extended OID comes from MibNode.getNode, is pushed, and is then read
         // back from the top of the stack for the attribute updates below.
         this.nodeStack.add(MibNode.getNode(this.currentOid));

         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);
         node.setModuleInfo(this.objectName, this.moduleName);

         String value = atts.getValue(atts.getIndex(encodedStrings[11]));
         if (value != null) node.setName(value);

         // Maps the type attribute to a numeric type code, with the first match winning; a value
         // matching none of the ten entries gets 255, while a missing attribute leaves the node's
         // type as it was.
         value = atts.getValue(atts.getIndex(encodedStrings[8]));
         typeBlock:
         if (value != null) {
            if (value.equals(encodedStrings[20])) {
               node.setType(0);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[29])) {
               node.setType(1);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[31])) {
               node.setType(2);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[12])) {
               node.setType(3);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[3])) {
               node.setType(8);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[16])) {
               node.setType(9);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[6])) {
               node.setType(6);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[15])) {
               node.setType(7);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[7])) {
               node.setType(4);
               if (!stopRequested) break typeBlock;
            }

            if (value.equals(encodedStrings[2])) {
               node.setType(5);
               if (stopRequested) {
                  node.setType(255);
               }
            } else {
               node.setType(255);
            }
         }

         // One access value sets readable, one sets writable and a third sets both; any other
         // value, or no attribute, leaves both flags untouched, since nothing here clears them.
         value = atts.getValue(atts.getIndex(encodedStrings[13]));
         accessBlock:
         if (value != null) {
            if (value.equals(encodedStrings[17])) {
               node.setReadable(true);
               if (!stopRequested) break accessBlock;
            }

            if (value.equals(encodedStrings[37])) {
               node.setWritable(true);
               if (!stopRequested) break accessBlock;
            }

            if (value.equals(encodedStrings[33])) {
               node.setReadable(true);
               node.setWritable(true);
            }
         }

         value = atts.getValue(atts.getIndex(encodedStrings[36]));
         if (value != null) node.setUnits(value);

         // Maps the status attribute to a status code between 1 and 5; an unrecognised or missing
         // value leaves the current status.
         value = atts.getValue(atts.getIndex(encodedStrings[10]));
         statusBlock:
         if (value != null) {
            if (value.equals(encodedStrings[35])) {
               node.setStatus(2);
               if (!stopRequested) break statusBlock;
            }

            if (value.equals(encodedStrings[22])) {
               node.setStatus(1);
               if (!stopRequested) break statusBlock;
            }

            if (value.equals(encodedStrings[9])) {
               node.setStatus(5);
               if (!stopRequested) break statusBlock;
            }

            if (value.equals(encodedStrings[34])) {
               node.setStatus(4);
               if (!stopRequested) break statusBlock;
            }

            if (value.equals(encodedStrings[28])) {
               node.setStatus(3);
            }
         }

         if (!stopRequested) return;
      }

      // Description start: an empty buffer, not null, turns on text collection in characters().
      if (qName.equals(encodedStrings[19])) {
         this.textBuffer = "";
         if (!stopRequested) return;
      }

      // Single allowed value for the top node; a missing value attribute is stored as
      // Integer.MIN_VALUE.
      if (qName.equals(encodedStrings[27])) {

         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);

         String stringVal = atts.getValue(atts.getIndex(encodedStrings[5]));
         int value = Integer.MIN_VALUE;
         if (stringVal != null) value = Integer.parseInt(stringVal);

         node.addConstraint(new IntMibConstraint(value));
         if (!stopRequested) return;
      }

      // Numeric range; a missing bound becomes the int extreme, so only a lower bound of 0 gives
      // [0, Integer.MAX_VALUE].
      if (qName.equals(encodedStrings[23])) {

         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);

         String stringVal = atts.getValue(atts.getIndex(encodedStrings[24]));
         int min = Integer.MIN_VALUE;
         if (stringVal != null) min = Integer.parseInt(stringVal);

         stringVal = atts.getValue(atts.getIndex(encodedStrings[4]));
         int max = Integer.MAX_VALUE;
         if (stringVal != null) max = Integer.parseInt(stringVal);

         node.addConstraint(new IntRangeMibConstraint(min, max));
         if (!stopRequested) return;
      }

      // Size limits use the same min/max defaults. Nodes whose type code is 6 or 7 get a
      // string-length constraint and all others a byte-array-length one, so this depends on the
      // type attribute already applied at the parent node's start event.
      if (qName.equals(encodedStrings[18])) {
         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);

         String stringVal = atts.getValue(atts.getIndex(encodedStrings[24]));
         int min = Integer.MIN_VALUE;
         if (stringVal != null) min = Integer.parseInt(stringVal);

         stringVal = atts.getValue(atts.getIndex(encodedStrings[4]));
         int max = Integer.MAX_VALUE;
         if (stringVal != null) max = Integer.parseInt(stringVal);

         if ((node.getType() == 6) || (node.getType() == 7)) {
            node.addConstraint(new StringLengthMibConstraint(min, max));
            if (!stopRequested) return;
         }
         node.addConstraint(new ByteArrayLengthMibConstraint(min, max));
         if (!stopRequested) return;
      }

      // Links the top node to the node for an OID given as separated numbers, parsed the same way
      // as the object element's OID.
      if (qName.equals(encodedStrings[14])) {
         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);

         String stringVal = atts.getValue(atts.getIndex(encodedStrings[32]));
         String[] oidElements = stringVal.split(encodedStrings[30]);
         int[] intOid = new int[oidElements.length];

         for (int i=0; i<oidElements.length; i++) {
            intOid[i] = Integer.parseInt(oidElements[i]);
            if (stopRequested) break;
         }

         node.setReferencedNode(MibNode.getNode(new AsnObjectIdentifier(intOid)));
         if (!stopRequested) return;
      }

      // Adds a named enum entry; name and value are passed as the raw attribute strings, and
      // either is null when its attribute is absent.
      if (qName.equals(encodedStrings[1])) {

         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);
         node.addEnumValue(atts.getValue(atts.getIndex(encodedStrings[11])),
            atts.getValue(atts.getIndex(encodedStrings[5])));
      }
   }

   @Override
   public void endElement(String namespaceURI, String localName, String qName) {
      // End of a node element: pops its node and drops the last arc, so {1,3,6,1} goes back to
      // {1,3,6} for the next sibling.
      if (qName.equals(encodedStrings[20])) {
         this.nodeStack.remove(this.nodeStack.size() - 1);

         int[] oldOidValue = this.currentOid.getOidValue();
         int[] newOidValue = new int[oldOidValue.length - 1];
         System.arraycopy(oldOidValue, 0, newOidValue, 0, newOidValue.length);
         this.currentOid = new AsnObjectIdentifier(newOidValue);
         if (!AbstractMibAccess.stopRequested) return;
      }

      // Stores the collected text on the top node, then resets the buffer to null so later text is
      // ignored until the next description starts.
      if (qName.equals(encodedStrings[19])) {
         MibNode node = (MibNode) this.nodeStack.get(this.nodeStack.size() - 1);
         node.setDescription(this.textBuffer);
         this.textBuffer = null;
      }
   }

   @Override
   public void characters(char[] ch, int start, int length) {
      // SAX may deliver one text run over several calls, so each chunk is appended rather than
      // replacing what came before.
      if (this.textBuffer != null) this.textBuffer += new String(ch, start, length);
   }

   /**
    * Only a one-character string is changed, by XOR of its single char with 0x60; the array comes
    * from toCharArray, so decodeString can change it in place.
    */
   private static char[] prepareChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (((int) chars[0]) ^ 0x60);
      }
      return chars;
   }

   // XORs every character with a repeating five-value key
   private static String decodeString(char[] chars) {
      // The key for each character is chosen by its position modulo 5, so characters 0 and 5 use
      // the same key.
      for (int i=0; i<chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 0x63;
               break;
            case 1:
               key = 0x68;
               break;
            case 2:
               key = 0x32;
               break;
            case 3:
               key = 0x5C;
               break;
            default:
               key = 0x60;
               break;
         }
         chars[i] = (char) (((int) chars[i]) ^ key);
      }
      // Interning makes equal decoded strings share one instance; the handlers still compare them
      // with equals.
      return new String(chars).intern();
   }
}
