/*
 * Tests XPathAPI, which takes XML text or DOM nodes, and XmlReader, which loads a file, reads and
 * edits values by XPath and saves back to the loaded path. The tests expect a failed load to keep
 * the previous document and path, so a later save rewrites the old file.
 */
package evreren.xml.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Node;

import evreren.util.xml.XmlToString;

/**
 * XPath over text and nodes, and editing an XML file in place.
 */
public class XmlReaderTest {

	private static final String XML = "<grid><row id=\"1\"><cell>a</cell></row><row id=\"2\"><cell>b</cell></row></grid>";

	@Test
	public void xpathOverTextAndNodes() throws Exception {
		Node row = XPathAPI.selectSingleNode(XML, "//row[@id='2']");
		assertEquals("b", row.getTextContent());
		assertEquals(2, XPathAPI.selectNodeList(XmlToString.stringToXml(XML), "/grid/row/cell").getLength());
		assertEquals("a", XPathAPI.selectNodeList(XML, "//cell").item(0).getTextContent());
		// eval returns an object whose num() gives the numeric result, here a count of 2.
		assertEquals(2.0, XPathAPI.eval(row.getOwnerDocument(), "count(//row)").num(), 0);
		// A non-node expression asked for as a node list gives null, and so does a malformed
		// expression passed to eval.
		assertNull(XPathAPI.selectNodeList(row, "count(//row)"));
		assertNull(XPathAPI.eval(row, "//row["));
	}

	@Test
	public void editsAndSavesTheFile() throws Exception {
		File file = File.createTempFile("grid", ".xml");
		Files.write(file.toPath(), XML.getBytes("UTF-8"));
		XmlReader reader = new XmlReader();
		reader.load(file.getPath());
		assertEquals(Arrays.asList("1", "2"), reader.selectNodes("/grid/row/@id"));
		// selectSingleNode returns the serialised element, while selectNodes and selectNodesValue
		// return attribute values and text contents.
		assertEquals("<cell>a</cell>", reader.selectSingleNode("//cell"));
		assertEquals(Arrays.asList("a", "b"), reader.selectNodesValue("//cell"));
		reader.setNodeValue("//row[@id='2']/cell", "changed");
		reader.save();

		XmlReader again = new XmlReader();
		again.load(file.getPath());
		assertEquals("changed", again.getNodeValue("//row[@id='2']/cell"));
		// loadXML replaces the loaded document with text that has leading space.
		again.loadXML(" <a><b>x</b></a>");
		assertEquals("x", again.getNodeValue("/a/b"));
	}

	@Test
	public void emptyElementsAndAFailedLoad() throws Exception {
		File file = File.createTempFile("grid", ".xml");
		Files.write(file.toPath(), "<grid><cell>a</cell><cell/></grid>".getBytes("UTF-8"));
		XmlReader reader = new XmlReader();
		reader.load(file.getPath());
		// An empty element gives an empty string, and setNodeValue then gives it text content.
		assertEquals(Arrays.asList("a", ""), reader.selectNodesValue("//cell"));
		reader.setNodeValue("/grid/cell[2]", "b");
		assertEquals("b", reader.getNodeValue("/grid/cell[2]"));
		File missing = new File(file.getPath() + ".missing");
		// The path does not exist, yet save must neither create it nor lose the edit: the original
		// file gets the new content.
		reader.load(missing.getPath());
		reader.save();
		assertFalse(missing.exists());
		assertEquals("<grid><cell>a</cell><cell>b</cell></grid>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
