/*
 * Parses MIB files with one shared Mibble loader and turns each object-identifier symbol into a
 * MibNode, recording its name, owning MIB, access, description, status, index nodes, type code,
 * named values and constraints. loadMib walks a file or directory and hands each parsed Mib to
 * buildNodeTree, which converts each OID with toAsnObjectIdentifier and fills the node through
 * applyConstraint and addNamedValues. Reference directories must be added before loading MIBs that
 * import from them. Load failures are logged through Trace and rethrown as IOException.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.RealType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * Loads MIB files with the Mibble MIB parser and builds the MibNode tree from them.
 */
public class MibbleLoader {

    /**
     * The MIB loader for external loading.
     */
    private static MibLoader loader;

    /**
     * Static instantiation of the loader.
     */
    static {
        // Runs once when the class loads, so the two built-in resource directories are on the
        // loader's search path before any caller can load a MIB.
        loader = new MibLoader();
        addResourceReferencePath(decodeString(stringToChars("")));
        addResourceReferencePath(decodeString(stringToChars("")));
    }

    /**
     * @param referencePath the reference path to load a reference MIB from
     */
    public static void addReferencePath(File referencePath) {
        // Adds a directory the shared loader searches for imported MIBs; because the loader is
        // static, this affects every later load in the process.
        loader.addDir(referencePath);
    }

    /**
     * @param referencePath the reference path to load a reference MIB from
     */
    public static void addResourceReferencePath(String referencePath) {
        // Same as addReferencePath, but the directory is looked up as a classpath resource rather
        // than on the file system.
        loader.addResourceDir(referencePath);
    }

    /**
     * Load a MIB without printing errors to stderr.
     * @param f a file to load
     * @throws IOException on error
     */
    public static void loadMib(File f) throws IOException {
        loadMib(f, false);
    }

    /**
     * Load a MIB file, or every matching file of a directory
     * @param f a file to load
     * @param verbose if verbosity should be printed to stderr
     * @throws IOException on error
     */
    public static void loadMib(File f, boolean verbose) throws IOException {
        // The same name-suffix filter is applied to files and subdirectories alike, so a
        // subdirectory is recursed into only if its own name ends with that suffix.
        if (f.isDirectory()) {
            File files[] = f.listFiles();

            // A failure on any entry throws out of this loop, so entries after it in listing order
            // are not loaded.
            for (int x = 0; x < files.length; x++) {
                if (files[x].getName().endsWith(strings[15])) {
                    loadMib(files[x], verbose);
                }
            }
        }
        else{
            try {
                // Parsing and tree building share one try block, so a duplicate-OID exception from
                // buildNodeTree is reported by the generic branch below.
                Mib mib = loader.load(f);
                buildNodeTree(mib);
            }catch (MibLoaderException mle) {
                // Mibble's error log holds the individual parse errors; it is rendered into a
                // string so the same text can go to Trace and, if requested, to stderr.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                mle.getLog().printTo(pw);
                pw.flush();
                Trace.logError(strings[17], strings[16] + f.getName()
                        + strings[13] + sw.getBuffer().toString(), mle);
                if(verbose) {
                    System.err.println(strings[16] + f.getName()
                        + strings[13] + sw.getBuffer().toString());
                }
                // The IOException carries only the exception's string and no cause; the full log
                // text is kept only in the Trace entry.
                throw new IOException(mle.toString());
            }catch(Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.print(e.getMessage());
                pw.flush();
                Trace.logError(strings[17], strings[14] + f.getName()
                        + strings[18] + sw.getBuffer().toString(), e);
                if(verbose) {
                    System.err.println(strings[14] + f.getName()
                        + strings[18] + sw.getBuffer().toString());
                }
                throw new IOException(e.toString());
            }
        }
    }

    /**
     * Builds the numeric OID by walking parent links from the given value up to the root. The
     * first walk counts arcs and the second fills the array from its end, so the root arc lands at
     * index 0: a value 6 whose parents are 3 and 1 gives len 3, then oid[2]=6, oid[1]=3, oid[0]=1.
     * When a stop is requested, each walk ends after one step and the result holds only the
     * value's own arc.
     */
    private static AsnObjectIdentifier toAsnObjectIdentifier(
            ObjectIdentifierValue value) {

        // The stop flag is read once on entry; later changes to AbstractMibAccess.stopRequested do
        // not affect a call already running.
        boolean stophere = AbstractMibAccess.stopRequested;

        // count length
        int len = 0;
        ObjectIdentifierValue temp = value;
        while (temp != null) {
            len++;
            // go up the tree
            temp = temp.getParent();
            if (stophere)
                break;
        }

        int[] oid = new int[len];
        ObjectIdentifierValue node = value;

        while (node != null) {
            // walk up the tree going backwards to get the full Oid
            oid[--len] = node.getValue();

            // go up the tree
            node = node.getParent();
            if (stophere)
                break;
        }

        return new AsnObjectIdentifier(oid);
    }

     /**
     * Takes a MIB, scans through it and builds the MIB tree, inserting OID, name, and
     * data type of each one (when available).
     *
     * @param mib the MIB to use to build the tree
     * @throws Exception on downstream errors
     */
    private static void buildNodeTree(Mib mib) throws Exception {
        boolean stophere = AbstractMibAccess.stopRequested;

        // used for duplicate detection of OIDs and errors
        HashSet<String> oidCache = new HashSet<String>();

        @SuppressWarnings("unchecked")
        Iterator<MibSymbol> it = mib.getAllSymbols().iterator();

        // Start of load cycle
        while (it.hasNext()) {
        	MibSymbol sym = it.next();

            // Only value symbols are processed; type symbols and any other symbol kinds are passed
            // over.
            if (sym instanceof MibValueSymbol)  {
                MibValueSymbol valSym = (MibValueSymbol) sym;

                // only object identifier values are handled
                if (!(valSym.getValue() instanceof ObjectIdentifierValue)) {
                    // unsupported
                    Trace.logError(strings[12], strings[3]
                        + valSym.getValue().getClass().getName() + strings[6] + valSym.getValue());

                    // Without a stop request, a value that is not an object identifier is logged
                    // and skipped.
                    if (!stophere)
                        // pop back into the loop, nothing is done
                        continue;
                }

                // *** Found a symbol name
                AsnObjectIdentifier asnoid = toAsnObjectIdentifier((ObjectIdentifierValue) valSym
                        .getValue());

                String known = asnoid.getStringValue();
                if (!oidCache.add(known)) {
                    Trace.logError(strings[12], strings[2] + known);
                    // duplicate
                    throw new Exception(strings[4] + known + strings[5] + valSym.getName() + "");
                }

                MibNode node = MibNode.getNode(asnoid);

                // A node counts as new only when no MIB is recorded on it yet; only then are the
                // SNMP attributes below filled, so the first loaded MIB that defines an OID
                // decides its access, type and constraints, and later MIBs only add their MIB
                // record.
                boolean firstDefinition = (node.getMibs().size() == 0);

                // The owning MIB is recorded together with a directory taken from a system
                // property, defaulting to an empty string when unset.
                String mibdir = System.getProperties().getProperty(strings[10], "");
                node.addMib(valSym.getMib().getName(), mibdir);

                if (valSym.getName() != null) {
                    // The symbol name replaces the node's name only while that name still equals
                    // its numeric id, so the first real name assigned is kept.
                    if (node.getName().equals("" + node.getId())) {
                        node.setName(valSym.getName());
                    }
                }

                if (firstDefinition || stophere) {

                    MibType type = valSym.getType();

                    if (type instanceof SnmpObjectType) {

                        SnmpObjectType snmpType = (SnmpObjectType) type;

                        // Read-only, read-create and read-write mark the node readable; write-only
                        // and read-write mark it writable; any other access, such as
                        // not-accessible, leaves both flags unchanged.
                        SnmpAccess access = snmpType.getAccess();
                        if ((access == SnmpAccess.READ_ONLY) || (access == SnmpAccess.READ_CREATE)
                                || (access == SnmpAccess.READ_WRITE)) {
                            node.setReadable(true);
                        }
                        if ((access == SnmpAccess.WRITE_ONLY) || (access == SnmpAccess.READ_WRITE)) {
                            node.setWritable(true);
                        }

                        String description = snmpType.getDescription();
                        if (description != null) {
                            node.setDescription(description);
                        }

                        SnmpStatus status = snmpType.getStatus();
                        // Maps the Mibble status to the node's numeric code: optional 1, mandatory
                        // 2, current 3, deprecated 4, obsolete 5; any other status leaves the code
                        // unchanged. The loop runs once and exists only to allow break.
                        for (;;) {
                            if (status == SnmpStatus.CURRENT) {
                                node.setStatus(3);
                                break;
                            }
                            else if (status == SnmpStatus.DEPRECATED) {

                                node.setStatus(4);
                                break;
                            }
                            else if (status == SnmpStatus.MANDATORY) {
                                node.setStatus(2);
                                break;
                            }
                            else if (status == SnmpStatus.OBSOLETE) {
                                node.setStatus(5);
                                break;
                            }
                            else if (status == SnmpStatus.OPTIONAL) {
                                node.setStatus(1);
                                break;
                            }
                            break;
                        }

                        // Each INDEX entry that is an OID value is resolved to its MibNode and
                        // appended in declaration order; other entries are logged and skipped.
                        ArrayList<?> indexStack = snmpType.getIndex();
                        Iterator<?> index_it = indexStack.iterator();
                        while (index_it.hasNext()) {
                            Object obj = index_it.next();
                            if (obj instanceof ObjectIdentifierValue) {
                                asnoid = toAsnObjectIdentifier((ObjectIdentifierValue) obj);
                                node.addIndex(MibNode.getNode(asnoid));

                                if (stophere) {
                                    Trace.logError(strings[7], strings[0]);
                                }
                            }
                            else {
                                Trace.logError(strings[7], strings[0]);
                            }
                            if (stophere)
                                break;
                        }

                        MibType typeSyntax = snmpType.getSyntax();

                        if (typeSyntax != null) {
                            // The referenced type name is stored before the type code is chosen,
                            // because the string branch reads it back to refine the code.
                            MibTypeSymbol typeSymbol = typeSyntax.getReferenceSymbol();
                            if (typeSymbol != null) {
                                node.setTypeSymbol(typeSymbol.getName());
                            }
                        }

                        // Chooses the type code from the syntax class, tested in order: integer 1,
                        // real 2, string 3, sequence 4, sequence-of 5, anything else including a
                        // null syntax 255. Without a stop request each matching branch breaks, so
                        // exactly one code is set.
                        for (;;) {
                            if (typeSyntax instanceof IntegerType) {
                                node.setType(1);
                                // Process the named values
                                IntegerType theType = (IntegerType) typeSyntax;
                                MibValueSymbol[] namedVals = theType.getAllSymbols();

                                addNamedValues(node, namedVals);
                                // Process the constraints
                                applyConstraint(node, theType.getConstraint());
                                if (!stophere)
                                    break;
                            }

                            if (typeSyntax instanceof RealType) {
                                node.setType(2);
                                if (!stophere)
                                    break;
                            }

                            if (typeSyntax instanceof StringType) {
                                node.setType(3);

                                if (node.getTypeSymbol() != null) {
                                    // A string syntax is refined to 7, 6, 8 or 9 when the
                                    // referenced type name matches one of four configured names,
                                    // ignoring case; otherwise the code stays 3.
                                    if (node.getTypeSymbol().equalsIgnoreCase(strings[9])) {
                                        node.setType(7);
                                    }
                                    else if (node.getTypeSymbol().equalsIgnoreCase(strings[8])) {
                                        node.setType(6);
                                    }
                                    else if (node.getTypeSymbol().equalsIgnoreCase(strings[11])) {
                                        node.setType(8);
                                    }
                                    else if (node.getTypeSymbol().equalsIgnoreCase(strings[1])) {
                                        node.setType(9);
                                    }
                                }

                                // Process the constraints
                                StringType theType = (StringType) typeSyntax;
                                // Must run after the code above is final, because applyConstraint
                                // picks string-length or byte-array-length limits by checking for
                                // codes 6 and 7.
                                applyConstraint(node, theType.getConstraint());
                                if (!stophere)
                                    break;
                            }

                            if (typeSyntax instanceof SequenceType) {
                                node.setType(4);
                                if (!stophere)
                                    break;
                            }

                            if (typeSyntax instanceof SequenceOfType) {
                                node.setType(5);

                                SequenceOfType theType = (SequenceOfType) typeSyntax;

                                applyConstraint(node, theType.getConstraint());

                                if (stophere)
                                    node.setType(255);
                            }
                            else {
                                // any other syntax
                                node.setType(255);
                            }
                            break;
                        }
                    }
                }
            }

            // End of load cycle
            if (stophere)
                break;
        }
    }

    /**
     * Applys a constraint to a node
     * @param node node needing constraint
     * @param constraint constraint to apply to node
     */
    private static void applyConstraint(MibNode node, Constraint constraint) {
        boolean stophere = AbstractMibAccess.stopRequested;
        // Translates a Mibble constraint into MibNode constraints. Compound constraints are split
        // and each part is handled recursively, size constraints become length limits, value
        // constraints become integer limits, and any other kind is logged; a null constraint adds
        // nothing.
        if (constraint == null) {
            return;
        }

        if (constraint instanceof CompoundConstraint) {
            @SuppressWarnings("unchecked")
            ArrayList<Constraint> constList = ((CompoundConstraint) constraint)
                    .getConstraintList();
            Iterator<Constraint> constraint_it = constList.iterator();
            while (constraint_it.hasNext()) {
                applyConstraint(node, constraint_it.next());
                if (stophere)
                    break;
            }
            if (!stophere)
                return;
        }

        if (constraint instanceof SizeConstraint) {
            @SuppressWarnings("unchecked")
            ArrayList<Constraint> constList = ((SizeConstraint) constraint).getValues();
            Iterator<Constraint> constraint_it = constList.iterator();
            while (constraint_it.hasNext()) {
                Constraint size_con = constraint_it.next();

                for (;;) {
                    if (size_con instanceof ValueConstraint) {
                        // A single size value n gives the exact length range n..n. parseInt throws
                        // on a non-numeric or out-of-int value, and the exception propagates to
                        // loadMib and fails the whole MIB.
                        int r = Integer.parseInt(((ValueConstraint) size_con).getValue().toString());
                        node.addConstraint(new StringLengthMibConstraint(r, r));
                        break;
                    }

                    if (size_con instanceof ValueRangeConstraint) {
                        int minLength = Integer.parseInt(((ValueRangeConstraint) size_con).getLowerBound()
                                .toString());
                        int maxLength = Integer.parseInt(((ValueRangeConstraint) size_con).getUpperBound()
                                .toString());

                        // A size range becomes a string-length limit only for type codes 6 and 7;
                        // every other node gets a byte-array-length limit. Size entries of any
                        // other kind are ignored.
                        if ((node.getType() == 6) || (node.getType() == 7)) {
                            // Really a string though, not an un-typed array (assume)
                            node.addConstraint(new StringLengthMibConstraint(minLength, maxLength));
                            if (!stophere)
                                break;
                        }
                        node.addConstraint(new ByteArrayLengthMibConstraint(minLength, maxLength));
                        break;
                    }
                    break;
                }
                if (stophere) {
                    break;
                }
            }
            if (!stophere) {
                return;
            }
        }
        // Only applicable to integers
        if (constraint instanceof ValueConstraint) {
            // A single value v on the whole constraint becomes an IntMibConstraint for exactly v.
            int r = Integer.parseInt(((ValueConstraint) constraint).getValue().toString());
            node.addConstraint(new IntMibConstraint(r));
            if (!stophere)
                return;
        }
        if (constraint instanceof ValueRangeConstraint) {
            // Bounds are parsed as long so that values beyond int are accepted and then clamped; a
            // bound that does not parse as a number stays at the int extreme. For 0..4294967295,
            // the upper bound parses as 4294967295, exceeds Integer.MAX_VALUE and is clamped,
            // giving IntRangeMibConstraint(0, 2147483647).
            long low = Integer.MIN_VALUE;
            try {
                low = Long.parseLong(((ValueRangeConstraint) constraint).getLowerBound()
                        .toString());
            }
            catch (NumberFormatException nfe) {
            }
            long high = Integer.MAX_VALUE;
            try {
                high = Long.parseLong(((ValueRangeConstraint) constraint).getUpperBound()
                        .toString());
            }
            catch (NumberFormatException nfe) {
            }
            // clamp ranges to int
            if (low < Integer.MIN_VALUE)
                low = Integer.MIN_VALUE;
            if (high > Integer.MAX_VALUE)
                high = Integer.MAX_VALUE;

            node.addConstraint(new IntRangeMibConstraint((int) low, (int) high));
            if (!stophere)
                return;
        }
        // Without a stop request, this is reached only by constraint kinds not handled above; they
        // are logged and otherwise ignored.
        Trace.logError(strings[20], strings[19]);
    }

    /**
     * Adds named values to a node
     * @param node node needing named values
     * @param namedVals names to add
     */
    private static void addNamedValues(MibNode node, MibValueSymbol[] namedVals) {
        boolean stophere = AbstractMibAccess.stopRequested;
        // Adds each enumerated label with its value's string form, in array order; a null array
        // adds nothing. buildNodeTree calls this only for integer syntax.
        if (namedVals == null) {
            return;
        }
        for (int x = 0; x < namedVals.length; x++) {
            node.addNamedValue(namedVals[x].getName(), namedVals[x].getValue().toString());

            if (stophere) {
                break;
            }
        }
    }

    /**
     * First step of decoding an obfuscated string.
     * @param string string to decode
     * @return char array of the given string
     */
    private static char[] stringToChars (String string){
        // Returns the string's characters. A one-character input also has that character XORed
        // with a fixed value before decodeString applies its own pass; longer inputs are returned
        // as they are.
        char[] d = string.toCharArray();
        if(d.length == 1){
            d[0] = (char) (d[0] ^ 110);
        }
        return d;
    }

    /**
     * Takes a char array and turns it into a String, decoding from the string-obfuscation.
     * @param theString character array derived from stringToChars function
     * @return String object derived from stringToChars
     */
    private static String decodeString (char[] theString){
        // XORs each character in place with one of five key values chosen by its index modulo 5,
        // then returns the interned string.
        for (int i=0, length = theString.length; i<length; i++){
            theString[i] = (char) (theString[i] ^ (i % 5 == 0? 77 : (i % 5 == 1? 86 : (i % 5 == 2? 105 : (i % 5 == 3? 91 : 110)))));
        }
        return new String(theString).intern();
    }

    /** obfuscated strings */
    private static String [] strings = new String[]{
        decodeString(stringToChars("")), // 0
        decodeString(stringToChars("")), // 1
        decodeString(stringToChars("")), // 2
        decodeString(stringToChars("")), // 3
        decodeString(stringToChars("")), // 4
        decodeString(stringToChars("")), // 5
        decodeString(stringToChars("")), // 6
        decodeString(stringToChars("")), // 7
        decodeString(stringToChars("")), // 8
        decodeString(stringToChars("")), // 9
        decodeString(stringToChars("")), // 10
        decodeString(stringToChars("")), // 11
        decodeString(stringToChars("")), // 12
        decodeString(stringToChars("")), // 13
        decodeString(stringToChars("")), // 14
        decodeString(stringToChars("")), // 15
        decodeString(stringToChars("")), // 16
        decodeString(stringToChars("")), // 17
        decodeString(stringToChars("")), // 18
        decodeString(stringToChars("")), // 19
        decodeString(stringToChars("")) // 20
    };
}
