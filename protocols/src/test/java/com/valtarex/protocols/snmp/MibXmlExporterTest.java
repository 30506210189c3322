/*
 * Loads the test MIB, exports the TEST-MIB module as XML into memory, and checks that the text
 * holds its enterprise arc and two of its node names.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MibXmlExporterTest {

	@Test
	public void exportWritesTheNodesOfTheModule() throws Exception {
		MibbleLoaderTest.loadTestMib();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MibXmlExporter().export("TEST-MIB", out);
		String xml = out.toString("ISO-8859-1");
		assertTrue(xml, xml.contains("99999") && xml.contains("testName") && xml.contains("testSpeed"));
	}
}
