/*
 * Loads the test MIB and checks how MibNodeRef resolves dotted names relative to a module node,
 * tells a table from one of its cells, maps an OID under a table to a key, and orders references.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MibNodeRefTest {

	@Test
	public void relativeNamesResolveAndTableWalksGiveKeys() throws Exception {
		MibbleLoaderTest.loadTestMib();
		MibNode module = MibbleLoaderTest.node();

		MibNodeRef table = new MibNodeRef(module, "testTable");
		assertTrue(MibNodeRef.isTable(table));
		// The OID enterprises.99999.4.1.2.7 lies under testTable, so the key names the entry and
		// column and puts the remaining arc 7 in brackets; 5.1 lies outside the table and gives
		// null.
		assertEquals("testEntry.testSpeed[7]", MibNodeRef.getKey(table, MibbleLoaderTest.oid(4, 1, 2, 7)));
		assertNull(MibNodeRef.getKey(table, MibbleLoaderTest.oid(5, 1)));

		MibNodeRef cell = new MibNodeRef(module, "testTable.testEntry.testSpeed.7");
		assertFalse(MibNodeRef.isTable(cell));
		assertEquals("1.3.6.1.4.1.99999.4.1.2.7", MibNodeRef.getOid(cell).getStringValue());
		assertSame(MibbleLoaderTest.node(4, 1, 2), MibNodeRef.getNode(cell));

		List refs = new ArrayList(Arrays.asList(cell, new MibNodeRef(module, "testName"), table));
		Collections.sort(refs);
		// After sorting, testName comes first, then the table, then its cell.
		assertEquals(Arrays.asList(refs.get(0), table, cell), refs);
	}
}
