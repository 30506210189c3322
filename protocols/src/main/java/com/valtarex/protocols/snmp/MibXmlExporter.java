/*
 * Writes the MIB tree of MibNode objects to an output stream as indented text lines, either whole
 * or narrowed to the nodes that list a given MIB key. export picks a start node with
 * findNodeWithMib, which merges several hits through commonAncestor, and prints a header line. It
 * then hands off to writeChildren, which alternates with writeNode down the tree, with
 * hasMatchingMib choosing which children are written. writeNode maps numeric type and status codes
 * and the access flags to entries of a shared string table, and escapeXml rewrites free text
 * through one reused buffer. Most methods read AbstractMibAccess.stopRequested once at entry and
 * leave their loops early when it is set.
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds two pieces of per-instance state: the description switch and a scratch buffer used by
 * escapeXml. The public export with a key is synchronized on the instance, so the buffer is reused
 * by one export at a time.
 */
public class MibXmlExporter
{
    /**
     * Starts true; when false, writeNode leaves out every description block and the rest of each
     * node's output is unchanged.
     */
    private boolean exportDescriptions = true;
    /**
     * Scratch space that escapeXml clears and refills on each call; the result is returned through
     * toString, so it is not altered by the next call.
     */
    private final StringBuffer buffer = new StringBuffer();
    /**
     * Table of 51 output fragments, built once at class load by passing each literal through
     * toXorChars and then decodeChars; the rest of the class refers to entries only by index, from
     * 0 to 50.
     */
    private static String strings[] = {
        decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), 
        decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), 
        decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), 
        decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), 
        decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), 
        decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))
    };
    
    public void setExportDescriptions(boolean exportDescriptions) {
        this.exportDescriptions = exportDescriptions;
    }
    
    public boolean getExportDescriptions() {
        return this.exportDescriptions;
    }
    
    /**
     * Copies s character by character and replaces each of the five characters double quote,
     * ampersand, apostrophe, less-than and greater-than with a table entry. For example "a<b"
     * becomes 'a', strings[48], 'b'. s must be non-null, because s.length() is called on it.
     */
    private String escapeXml(final String s) {
        // The flag is read once, so a stop request made during the call does not affect it.
        final boolean stop = AbstractMibAccess.stopRequested;
        // The buffer is shared by all calls, so the text from the previous call must be dropped
        // first.
        this.buffer.setLength(0);
        int i = 0;
        while (i < s.length()) {
            final char c = s.charAt(i);
            next: {
                plainChar: {
                    greaterThan: {
                        lessThan: {
                            quote: {
                                // Each case leaves a labeled block, and the append that follows
                                // that block belongs to that character: apostrophe goes to
                                // strings[50], quote to strings[47], '<' to strings[48], '>' to
                                // strings[46], and any other character is copied as is.
                                switch (c) {
                                    case '\"': {
                                        break quote;
                                    }
                                    case '&': {
                                        this.buffer.append(MibXmlExporter.strings[49]);
                                        if (stop) {
                                            break;
                                        }
                                        break next;
                                    }
                                    case '\'': {
                                        break;
                                    }
                                    case '<': {
                                        break lessThan;
                                    }
                                    case '>': {
                                        break greaterThan;
                                    }
                                    default: {
                                        break plainChar;
                                    }
                                }
                                // Reached only by the apostrophe case, which leaves the switch
                                // itself rather than a label.
                                this.buffer.append(MibXmlExporter.strings[50]);
                                if (!stop) {
                                    break next;
                                }
                            }
                            // Reached from the double-quote case.
                            this.buffer.append(MibXmlExporter.strings[47]);
                            if (!stop) {
                                break next;
                            }
                        }
                        // Reached from the '<' case.
                        this.buffer.append(MibXmlExporter.strings[48]);
                        if (!stop) {
                            break next;
                        }
                    }
                    // Reached from the '>' case.
                    this.buffer.append(MibXmlExporter.strings[46]);
                    if (!stop) {
                        break next;
                    }
                }
                // Reached from the default case; the character itself is copied.
                this.buffer.append(c);
            }
            i++;
            // If the flag was set at entry, the loop ends after the first character.
            if (stop) {
                break;
            }
        }
        return this.buffer.toString();
    }
    
    /**
     * Passing a null key writes the whole tree unfiltered, and the header uses strings[6] where a
     * key would otherwise appear.
     */
    public void export(final OutputStream outputStream) throws IOException {
        this.export(null, outputStream);
    }
    
    /**
     * Finds the start node, writes a header, writes the children of the start node recursively,
     * then writes a closing line and flushes.
     */
    public synchronized void export(final String mibId, final OutputStream outputStream) throws IOException {
        MibNode mibNode = MibNode.getRoot();
        if (mibId != null) {
            // Gives the node that lists the key, or the common ancestor of several such nodes, or
            // null when no node lists it.
            mibNode = this.findNodeWithMib(mibNode, mibId);
        }
        // When no node lists the key, nothing is written at all, not even the header.
        if (mibNode == null) {
            return;
        }
        // Looked up before the step to the parent, so the value comes from the matched node's own
        // map; it goes into the header without escaping.
        final String id = (String) mibNode.getMibs().get(mibId);
        // The root is recognized by its id of Integer.MIN_VALUE. A non-root match is replaced by
        // its parent, because writeChildren writes only the children of the node it is given. That
        // way the matched node itself is written, and hasMatchingMib filters out any siblings that
        // lack the key.
        if (mibNode.getId() != Integer.MIN_VALUE) {
            mibNode = mibNode.getParent();
        }
        // The OID stays empty when output starts at the root.
        String oid = "";
        if (mibNode.getId() != Integer.MIN_VALUE) {
            oid = mibNode.getOid().getStringValue();
        }
        // The PrintStream is flushed but never closed, so the caller's stream stays open and
        // remains the caller's to close.
        final PrintStream printStream = new PrintStream(outputStream);
        printStream.println(MibXmlExporter.strings[0] + ((mibId == null) ? MibXmlExporter.strings[6] : this.escapeXml(mibId)) + MibXmlExporter.strings[2] + this.escapeXml(oid) + MibXmlExporter.strings[1] + id + MibXmlExporter.strings[3]);
        // Each nesting level adds strings[5] to the indent, and writeNode does the same for deeper
        // levels.
        this.writeChildren(MibXmlExporter.strings[5], mibId, mibNode, printStream);
        printStream.println(MibXmlExporter.strings[4]);
        printStream.flush();
    }
    
    /**
     * Writes one node line, then an optional description block, then constraint, index and symbol
     * lines, with each group followed by one blank line. It then writes the node's children one
     * level deeper and ends with a strings[24] line.
     */
    private void writeNode(final String indent, final String mibName, final MibNode mibNode, final PrintStream printStream) throws IOException {
        final boolean stop = AbstractMibAccess.stopRequested;
        // Stays as strings[7] for type codes outside 0 to 9, because the default case leaves
        // typeDone directly.
        String typeName = MibXmlExporter.strings[7];
        typeDone: {
            caseFive: {
                caseFour: {
                    caseNine: {
                        caseEight: {
                            caseSeven: {
                                caseSix: {
                                    caseThree: {
                                        caseTwo: {
                                            // The labels act as a jump table: 0 gives strings[43],
                                            // 1 gives 31, 2 gives 32, 3 gives 36, 4 gives 15, 5
                                            // gives 13, 6 gives 8, 7 gives 19, 8 gives 30 and 9
                                            // gives 11.
                                            switch (mibNode.getType()) {
                                                case 0: {
                                                    typeName = MibXmlExporter.strings[43];
                                                    if (stop) {
                                                        break;
                                                    }
                                                    break typeDone;
                                                }
                                                case 1: {
                                                    break;
                                                }
                                                case 2: {
                                                    break caseTwo;
                                                }
                                                case 3: {
                                                    break caseThree;
                                                }
                                                case 4: {
                                                    break caseFour;
                                                }
                                                case 5: {
                                                    break caseFive;
                                                }
                                                case 6: {
                                                    break caseSix;
                                                }
                                                case 7: {
                                                    break caseSeven;
                                                }
                                                case 8: {
                                                    break caseEight;
                                                }
                                                case 9: {
                                                    break caseNine;
                                                }
                                                default: {
                                                    break typeDone;
                                                }
                                            }
                                            typeName = MibXmlExporter.strings[31];
                                            if (!stop) {
                                                break typeDone;
                                            }
                                        }
                                        typeName = MibXmlExporter.strings[32];
                                        if (!stop) {
                                            break typeDone;
                                        }
                                    }
                                    typeName = MibXmlExporter.strings[36];
                                    if (!stop) {
                                        break typeDone;
                                    }
                                }
                                typeName = MibXmlExporter.strings[8];
                                if (!stop) {
                                    break typeDone;
                                }
                            }
                            typeName = MibXmlExporter.strings[19];
                            if (!stop) {
                                break typeDone;
                            }
                        }
                        typeName = MibXmlExporter.strings[30];
                        if (!stop) {
                            break typeDone;
                        }
                    }
                    typeName = MibXmlExporter.strings[11];
                    if (!stop) {
                        break typeDone;
                    }
                }
                typeName = MibXmlExporter.strings[15];
                break typeDone;
            }
            typeName = MibXmlExporter.strings[13];
        }
        // Stays as strings[9] when the node is neither readable nor writeable.
        String access = MibXmlExporter.strings[9];
        accessDone: {
            // The combined test comes first, because a node that is both readable and writeable
            // would otherwise take the read-only value at the next check.
            if (mibNode.isReadable() && mibNode.isWriteable()) {
                access = MibXmlExporter.strings[35];
                if (!stop) {
                    break accessDone;
                }
            }
            if (mibNode.isReadable()) {
                access = MibXmlExporter.strings[26];
                if (!stop) {
                    break accessDone;
                }
            }
            if (mibNode.isWriteable()) {
                access = MibXmlExporter.strings[45];
            }
        }
        // Stays as strings[27] for status codes other than 1 to 5. The mapping is 1 to 23, 2 to
        // 28, 3 to 41, 4 to 39 and 5 to 29.
        String status = MibXmlExporter.strings[27];
        statusDone: {
            if (mibNode.getStatus() == 2) {
                status = MibXmlExporter.strings[28];
                if (!stop) {
                    break statusDone;
                }
            }
            if (mibNode.getStatus() == 1) {
                status = MibXmlExporter.strings[23];
                if (!stop) {
                    break statusDone;
                }
            }
            if (mibNode.getStatus() == 3) {
                status = MibXmlExporter.strings[41];
                if (!stop) {
                    break statusDone;
                }
            }
            if (mibNode.getStatus() == 4) {
                status = MibXmlExporter.strings[39];
                if (!stop) {
                    break statusDone;
                }
            }
            if (mibNode.getStatus() == 5) {
                status = MibXmlExporter.strings[29];
            }
        }
        // A null type symbol adds nothing to the node line; otherwise the symbol is escaped and
        // prefixed with strings[21].
        String typeSymbol = mibNode.getTypeSymbol();
        typeSymbolDone: {
            if (typeSymbol == null) {
                typeSymbol = "";
                if (!stop) {
                    break typeSymbolDone;
                }
            }
            typeSymbol = MibXmlExporter.strings[21] + this.escapeXml(typeSymbol) + "";
        }
        // Only the name is escaped here. The id is a number and the type, access and status values
        // come from the table.
        printStream.println(indent + MibXmlExporter.strings[40] + mibNode.getId() + MibXmlExporter.strings[37] + this.escapeXml(mibNode.getName()) + MibXmlExporter.strings[20] + typeName + MibXmlExporter.strings[34] + access + MibXmlExporter.strings[17] + status + "" + typeSymbol + "");
        printStream.println();
        if (this.getExportDescriptions()) {
            final String description = mibNode.getDescription();
            // A description that is null, empty or only whitespace gets no block. Otherwise it is
            // trimmed and escaped and written between strings[12] and strings[14] lines.
            if (description != null && description.trim().length() > 0) {
                printStream.println(indent + MibXmlExporter.strings[12]);
                printStream.println(indent + MibXmlExporter.strings[18] + this.escapeXml(description.trim()));
                printStream.println(indent + MibXmlExporter.strings[14]);
                printStream.println();
            }
        }
        // Writes one line per constraint, chosen by its runtime class; a constraint of any other
        // class writes nothing.
        final Iterator iterator = mibNode.getConstraints().iterator();
        while (iterator.hasNext()) {
            final Object constraint = iterator.next();
            constraintDone: {
                if (constraint instanceof IntMibConstraint) {
                    printStream.println(indent + MibXmlExporter.strings[10] + ((IntMibConstraint)constraint).getValue() + MibXmlExporter.strings[22]);
                    if (!stop) {
                        break constraintDone;
                    }
                }
                if (constraint instanceof IntRangeMibConstraint) {
                    printStream.println(indent + MibXmlExporter.strings[38] + ((IntRangeMibConstraint)constraint).getLow() + MibXmlExporter.strings[33] + ((IntRangeMibConstraint)constraint).getHigh() + MibXmlExporter.strings[22]);
                    if (!stop) {
                        break constraintDone;
                    }
                }
                // String-length and byte-array-length constraints share the prefix strings[16] and
                // the same min, strings[33], max layout.
                if (constraint instanceof StringLengthMibConstraint) {
                    printStream.println(indent + MibXmlExporter.strings[16] + ((StringLengthMibConstraint)constraint).getMinLength() + MibXmlExporter.strings[33] + ((StringLengthMibConstraint)constraint).getMaxLength() + MibXmlExporter.strings[22]);
                    if (!stop) {
                        break constraintDone;
                    }
                }
                if (constraint instanceof ByteArrayLengthMibConstraint) {
                    printStream.println(indent + MibXmlExporter.strings[16] + ((ByteArrayLengthMibConstraint)constraint).getMinLength() + MibXmlExporter.strings[33] + ((ByteArrayLengthMibConstraint)constraint).getMaxLength() + MibXmlExporter.strings[22]);
                }
            }
            // The blank separator comes only after the last element, so an empty list writes no
            // blank line.
            if (!iterator.hasNext()) {
                printStream.println();
            }
            if (stop) {
                break;
            }
        }
        // Each index is written as the OID string of the node it refers to; the elements are cast
        // to MibNode.
        final Iterator indexIterator = mibNode.getIndicies().iterator();
        while (indexIterator.hasNext()) {
            final MibNode indexNode = (MibNode) indexIterator.next();
            printStream.println(indent + MibXmlExporter.strings[25] + indexNode.getOid().getStringValue() + MibXmlExporter.strings[22]);
            if (!indexIterator.hasNext()) {
                printStream.println();
            }
            if (stop) {
                break;
            }
        }
        // Keys and values are turned into text by concatenation with "", so a null prints as
        // "null", and both are then escaped.
        final Iterator symbolIterator = mibNode.getSymbols().entrySet().iterator();
        while (symbolIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) symbolIterator.next();
            printStream.println(indent + MibXmlExporter.strings[44] + this.escapeXml("" + entry.getKey()) + MibXmlExporter.strings[42] + this.escapeXml("" + entry.getValue()) + MibXmlExporter.strings[22]);
            if (!symbolIterator.hasNext()) {
                printStream.println();
            }
            if (stop) {
                break;
            }
        }
        // The same key filter is passed down, so deeper levels also skip subtrees that never list
        // it.
        this.writeChildren(indent + MibXmlExporter.strings[5], mibName, mibNode, printStream);
        printStream.println();
        printStream.println(indent + MibXmlExporter.strings[24]);
    }
    
    /**
     * Children are written in the iteration order of the set returned by getChildren, and only if
     * hasMatchingMib accepts them.
     */
    private void writeChildren(final String indent, final String mibName, final MibNode mibNode, final PrintStream printStream) throws IOException {
        final boolean stop = AbstractMibAccess.stopRequested;
        for (final MibNode child : (Set<MibNode>) mibNode.getChildren()) {
            if (this.hasMatchingMib(child, mibName)) {
                this.writeNode(indent, mibName, child, printStream);
            }
            if (stop) {
                break;
            }
        }
    }
    
    /**
     * Returns true when the key is null, when this node lists the key, or when any descendant
     * does. The search goes depth first and stops at the first hit.
     */
    private boolean hasMatchingMib(final MibNode mibNode, final String key) {
        if (key == null) {
            return true;
        }
        if (mibNode.getMibs().containsKey(key)) {
            return true;
        }
        final Iterator iterator = mibNode.getChildren().iterator();
        while (iterator.hasNext()) {
            if (this.hasMatchingMib((MibNode) iterator.next(), key)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns this node as soon as it lists the key, without looking below it. Otherwise it
     * searches each child and merges the non-null results through commonAncestor. For example,
     * hits at 1.3.6.1.2 and 1.3.6.1.4 merge to 1.3.6.1. It returns null when no descendant lists
     * the key.
     */
    private MibNode findNodeWithMib(final MibNode mibNode, final String key) {
        final boolean stop = AbstractMibAccess.stopRequested;
        if (key == null) {
            return mibNode;
        }
        if (mibNode.getMibs().containsKey(key)) {
            return mibNode;
        }
        MibNode found = null;
        for (final MibNode child : (Set<MibNode>) mibNode.getChildren()) {
            final MibNode nodeWithMib = this.findNodeWithMib(child, key);
            merged: {
                // The first result is taken as is, even when it is null, and each later non-null
                // result is merged into it.
                if (found == null) {
                    found = nodeWithMib;
                    if (!stop) {
                        break merged;
                    }
                }
                if (nodeWithMib != null) {
                    found = this.commonAncestor(found, nodeWithMib);
                }
            }
            if (stop) {
                break;
            }
        }
        return found;
    }
    
    /**
     * Compares the two dotted OID strings character by character and cuts the common prefix back
     * to a whole component. It then walks up from mibNode until it reaches the node with that OID.
     */
    private MibNode commonAncestor(final MibNode mibNode, final MibNode other) {
        final boolean stop = AbstractMibAccess.stopRequested;
        if (mibNode == other) {
            return mibNode;
        }
        final char[] chars = mibNode.getOid().getStringValue().toCharArray();
        final char[] otherChars = other.getOid().getStringValue().toCharArray();
        int prefixLength = 0;
        while (prefixLength < chars.length && prefixLength < otherChars.length) {
            if (chars[prefixLength] != otherChars[prefixLength]) {
                break;
            }
            ++prefixLength;
            if (stop) {
                break;
            }
        }
        // For 1.3.6.1.2 and 1.3.6.1.4 the prefix is "1.3.6.1." with length 8. For 1.3.6.1.2 and
        // 1.3.6.1.20 it is "1.3.6.1.2", which is not a whole component in the second OID.
        final String prefix = new String(chars, 0, prefixLength);
        // a prefix ending on a component boundary in both OIDs is itself the ancestor's OID
        final boolean wholeComponent = prefixLength > 0
                && (prefixLength == chars.length || chars[prefixLength] == '.')
                && (prefixLength == otherChars.length || otherChars[prefixLength] == '.');
        final int lastIndex = wholeComponent ? prefix.length() : prefix.lastIndexOf(46);
        // A prefix with no separator, such as the empty prefix of OIDs whose first components
        // differ, means the only shared ancestor is the root.
        if (lastIndex == -1) {
            return MibNode.getRoot();
        }
        final String parentOid = prefix.substring(0, lastIndex);
        MibNode ancestor = mibNode;
        // The walk starts at mibNode itself, so when mibNode is the ancestor it is returned
        // without moving.
        while (!ancestor.getOid().getStringValue().equals(parentOid)) {
            ancestor = ancestor.getParent();
            if (stop) {
                break;
            }
        }
        return ancestor;
    }
    
    /**
     * Only a one-character input is changed, by XOR with 'U'. Longer or empty inputs come back as
     * their plain character array. The array is new, so decodeChars may change it in place.
     */
    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final int first = 0;
            charArray[first] ^= 'U';
        }
        return charArray;
    }
    
    /**
     * XORs each character in place with a key chosen by its position mod 5, cycling through five
     * constants. It returns the interned string.
     */
    private static String decodeChars(final char[] array) {
        for (int length = array.length, i = 0; length > i; ++i) {
            final char[] data = array;
            final int index = i;
            final char c = data[index];
            int mask = 0;
            // For example, position 7 gives 7 % 5 = 2, which selects the third constant; positions
            // 4, 9, 14 and so on use the default branch.
            switch (i % 5) {
                case 0: {
                    mask = 38;
                    break;
                }
                case 1: {
                    mask = 72;
                    break;
                }
                case 2: {
                    mask = 51;
                    break;
                }
                case 3: {
                    mask = 95;
                    break;
                }
                default: {
                    mask = 85;
                    break;
                }
            }
            data[index] = (char)(c ^ mask);
        }
        return new String(array).intern();
    }
}
