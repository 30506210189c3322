/*
 * Loads TEST-MIB from the test resources and checks the nodes the loader builds from it: names,
 * type and status codes, access, type symbols, descriptions, constraints, enumerations and table
 * indices. The helpers loadTestMib, oid and node are package-visible and shared by the other SNMP
 * tests, which call loadTestMib before looking nodes up.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MibbleLoaderTest {

	/** loads TEST-MIB (enterprises.99999) and the modules it imports, all in test resources mibs/ */
	static void loadTestMib() throws Exception {
		// getResource gives a URL, and toURI then File turns it into a directory path; this works
		// only while the resources sit on the file system and not inside a jar.
		File dir = new File(MibbleLoaderTest.class.getResource("mibs").toURI());
		// The directory is registered before loadMib runs, so the modules that TEST-MIB imports
		// can be found there.
		MibbleLoader.addReferencePath(dir);
		MibbleLoader.loadMib(new File(dir, "TEST-MIB"));
	}

	/** @return the OID of enterprises.99999 followed by the arcs */
	static AsnObjectIdentifier oid(int... arcs) {
		// Copies the seven enterprise arcs into an array sized for the extra arcs, then appends
		// those arcs: oid(4, 1, 2, 7) gives 1.3.6.1.4.1.99999.4.1.2.7.
		int[] oid = Arrays.copyOf(new int[] { 1, 3, 6, 1, 4, 1, 99999 }, 7 + arcs.length);
		System.arraycopy(arcs, 0, oid, 7, arcs.length);
		return new AsnObjectIdentifier(oid);
	}

	static MibNode node(int... arcs) {
		return MibNode.getNode(oid(arcs));
	}

	@Test
	public void loadMibBuildsTheNodesTheModuleDefines() throws Exception {
		loadTestMib();

		MibNode name = node(1);
		assertEquals("testName", name.getName());
		assertEquals(3, name.getType());
		assertTrue(name.isReadable() && name.isWriteable());
		assertEquals(3, name.getStatus());
		assertEquals("DisplayString", name.getTypeSymbol());
		assertEquals("The name.", name.getDescription());
		assertEquals(Collections.singletonList(new ByteArrayLengthMibConstraint(0, 32)),
				new ArrayList(name.getConstraints()));
		assertEquals(Collections.singletonMap("TEST-MIB", ""), name.getMibs());

		MibNode power = node(2);
		assertEquals(1, power.getType());
		assertEquals("{off=1, on=2}", power.getSymbols().toString());

		MibNode packets = node(3);
		assertTrue(packets.isReadable());
		assertFalse(packets.isWriteable());
		assertEquals(Collections.singletonList(new IntRangeMibConstraint(0, Integer.MAX_VALUE)),
				new ArrayList(packets.getConstraints()));

		assertEquals(5, node(4).getType());
		assertEquals(4, node(4, 1).getType());
		assertEquals(Collections.singletonList(node(4, 1, 1)), new ArrayList(node(4, 1).getIndicies()));
		assertEquals("testIndex", node(4, 1, 1).getName());
		assertEquals(Collections.singletonList(new IntRangeMibConstraint(1, 100)),
				new ArrayList(node(4, 1, 1).getConstraints()));
	}
}
