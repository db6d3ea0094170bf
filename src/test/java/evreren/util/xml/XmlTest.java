/*
 * Exercises the XML utilities: conversions between text, DOM and bytes, writing documents to files
 * and reading them back by path, URI or stream, keeping non-ASCII characters, the reuse order of
 * the DOMParserPool singleton, and validation with MultiXSDSAXValidator. Files go to fresh
 * temporary directories through the write helper, which encodes text as UTF-8.
 */
package evreren.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.xerces.parsers.DOMParser;
import org.junit.Test;
import org.w3c.dom.Document;

import evreren.xml.reader.XmlReader;

/**
 * XML text and DOM, files and URIs, the parser pool and XSD validation.
 */
public class XmlTest {

	private static final String XML = "<root><item id=\"1\">one</item><Name>two</Name></root>";

	@Test
	public void textAndDomRoundTrip() throws Exception {
		// Leading whitespace before the root is accepted, and serialising must give the constant
		// exactly, with no XML declaration.
		Document doc = XmlToString.stringToXml("  " + XML);
		assertEquals(XML, XmlToString.xmlToString(doc));
		assertEquals(XML, XmlToString.cleanXmlToString(XmlToDom.loadDomTree(XML)));
		byte[] bytes = XmlToString.xmlToBytes(doc.getDocumentElement());
		assertEquals(XML, XmlToString.xmlToString(XmlToString.bytesToXml(bytes), "UTF-8"));
		// Child lookup by name ignores case: name finds Name and ITEM finds item.
		assertEquals("two", XmlToString.getChildValueByName(doc.getDocumentElement(), "name"));
		assertEquals("item", XmlToString.getChildNodeByName(doc.getDocumentElement(), "ITEM").getNodeName());
		// Malformed input gives null rather than an exception.
		assertEquals(null, XmlToString.stringToXml("<root>"));
	}

	@Test
	public void documentsToFilesAndBack() throws Exception {
		File dir = Files.createTempDirectory("xml").toFile();
		File plain = new File(dir, "plain.xml");
		XmlToString.xmlDocToURI(XmlToString.stringToXml("<a><b>x</b></a>"), plain.getPath());
		assertEquals("<a><b>x</b></a>", XmlToString.getXMLFromURL(plain.toURI().toString()));
		assertEquals("x", XmlToString.uriToXMLDoc(plain.toURI().toString()).getDocumentElement().getTextContent());
		assertEquals("<a><b>x</b></a>", XmlToString.getXMLFromStream(new ByteArrayInputStream(Files.readAllBytes(plain.toPath()))));
		File encoded = new File(dir, "encoded.txt");
		// The true flag makes the written file Base64 text; the MIME decoder is used because it
		// skips line breaks.
		XmlToString.xmlStringToURI("<a>x</a>", encoded.getPath(), true);
		assertEquals("<a>x</a>", new String(Base64.getMimeDecoder().decode(Files.readAllBytes(encoded.toPath()))));
	}

	@Test
	public void nonAsciiTextKeepsItsCharacters() throws Exception {
		String xml = "<a>caf\u00e9 cr\u00e8me</a>";
		assertEquals(xml, XmlToString.xmlToString(XmlToString.stringToXml(xml)));
		assertEquals(xml, XmlToString.cleanXmlToString(XmlToString.stringToXml(xml)));
		File file = write(Files.createTempDirectory("xml").toFile(), "a.xml", "<a>x</a>");
		// Editing through XmlReader and saving must write UTF-8, so the accented characters
		// survive a byte-level read.
		XmlReader reader = new XmlReader();
		reader.load(file.getPath());
		reader.setNodeValue("/a", "caf\u00e9 cr\u00e8me");
		reader.save();
		assertEquals(xml, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void poolHandsBackReleasedParsersAndShrinksToFour() throws Exception {
		// Six parsers are taken and all returned, then shrink is expected to keep four; they come
		// back as the same instances in reverse order, 3 down to 0, and the next acquire gives a
		// new parser rather than parsers[4].
		DOMParserPool pool = DOMParserPool.getInstance();
		DOMParser[] parsers = new DOMParser[6];
		for (int i = 0; i < parsers.length; i++) {
			parsers[i] = (DOMParser) pool.acquireObject();
		}
		for (DOMParser parser : parsers) {
			pool.releaseObject(parser);
		}
		pool.shrink();
		for (int i = 3; i >= 0; i--) {
			assertSame(parsers[i], pool.acquireObject());
		}
		assertNotSame(parsers[4], pool.acquireObject());
		// The pool is expected to run a daemon ShrinkThread, so every live thread is scanned for
		// one.
		boolean shrinking = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			shrinking |= t instanceof DOMParserPool.ShrinkThread && t.isDaemon();
		}
		assertTrue(shrinking);
	}

	@Test
	public void validatesAgainstTheSchema() throws Exception {
		File dir = Files.createTempDirectory("xsd").toFile();
		File xsd = write(dir, "order.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"qty\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>");
		// good.xml refers to this DTD by a bare name through its DOCTYPE.
		write(dir, "order.dtd", "<!ELEMENT order ANY>");
		File good = write(dir, "good.xml", "<!DOCTYPE order SYSTEM \"order.dtd\"><order><qty>3</qty></order>");
		MultiXSDSAXValidator validator = new MultiXSDSAXValidator(xsd.getPath());
		// An empty string means no errors were found.
		assertEquals("", validator.validate(good.getPath()));
		String errors = validator.validate("<order><qty>three</qty></order>".getBytes());
		assertTrue(errors, errors.startsWith("[Error] :1:") && errors.contains("'three'"));
		// a name without a folder is looked for beside the schema
		validator.errorMsgs = new StringBuffer();
		validator.new MissingFileResolver().resolveEntity(null, "order.dtd");
		assertEquals("", validator.errorMsgs.toString());
	}

	private static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}
}
