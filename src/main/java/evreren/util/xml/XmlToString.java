/*
 * Static helpers that move XML between forms. DOM nodes are serialized to strings or bytes with
 * the Xerces XMLSerializer, and strings and bytes are parsed back into Documents through one
 * shared parse routine. Other helpers read XML from a URL or stream, write it to a file
 * (optionally Base64-encoded), look up child nodes and prune them. Failures are caught and logged,
 * and the method then returns null, an empty string or nothing, so callers must check results
 * rather than catch exceptions. Several methods are synchronized on the class, so their
 * serialization and parsing run one at a time.
 */
package evreren.util.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import evreren.tools.encoders.BASE64Encoder;
import evreren.util.StreamUtil;
import evreren.util.logging.Log;
import evreren.xml.reader.XPathAPI;

public class XmlToString {

  protected static Log log = Log.getInstance();

    /**
     * Omits the XML declaration and serializes and decodes the bytes with zencoding. Returns "" on any failure,
     * including a node that is neither an Element nor a Document.
     */
    public static synchronized String xmlToString(Node xmlDoc , String zencoding) {
    try{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer();
        serializer.setOutputByteStream(out);
        OutputFormat of = new OutputFormat();
        of.setOmitXMLDeclaration(true);
        of.setEncoding(zencoding);
        serializer.setOutputFormat(of);
        if(xmlDoc instanceof Element){
            serializer.serialize((Element)xmlDoc);
        } else {
            serializer.serialize((Document)xmlDoc);
        }

        // The serializer wrote the bytes in zencoding, so decoding with the same name gives back
        // the characters; an unsupported name throws and the method returns "".
        return new String(out.toByteArray() ,zencoding);

    }catch(Exception e){
      log.error(e,"XmlToString: Error in calling method xmlToString([Node]) method.");
      return "";
    }

  }

    public static synchronized byte[] xmlToBytes(Node xmlDoc) {
    try{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer();
        serializer.setOutputByteStream(out);

        OutputFormat of = new OutputFormat();
        of.setOmitXMLDeclaration(true);
        // No encoding is set here, so the bytes come out in the OutputFormat default rather than
        // ISO-8859-1.
        serializer.setOutputFormat(of);
        if(xmlDoc instanceof Element){
            serializer.serialize((Element)xmlDoc);
        } else {
            serializer.serialize((Document)xmlDoc);
        }

        return out.toByteArray();

    }catch(Exception e){
      log.error(e,"XmlToString: Error in calling method xmlToBytes([Node]) method.");
      // Failure gives null here, not the empty string that xmlToString returns.
      return null;

    }
  }

    public static String cleanXmlToString(Node xmlDoc , String zencoding) {
        // Gives the same output as xmlToString; no further cleaning is done.
        return xmlToString(xmlDoc, zencoding);
    }

    public static String cleanXmlToString(Node xmlDoc)
    {
        return  cleanXmlToString(xmlDoc, "iso-8859-1");
    }

    public static String xmlToString(Node xmlDoc){

        return xmlToString(xmlDoc, "iso-8859-1");
    }

  public static String getXMLFromURL(String xmlURL){

    log.debug("XmlToString: In getXMLFromURL("+xmlURL+") method.");
    try {



      // A null URL returns null before SAXWriter is created.
      if( xmlURL == null){
        return null;
      }

      SAXWriter saxW = new SAXWriter();
      String xmlString = saxW.print (xmlURL);
      log.debug("XmlToString: Successfully got the following XML:\n" + xmlString + "\n from its URL.");
      return xmlString;
    }catch(Exception e){
      log.error(e,"XmlToString: Error in calling getXMLFromURL"+"("+ xmlURL +")");
      return null;
    }
  }

  public static String getXMLFromStream(InputStream is){

    log.debug("XmltoString: In getXMLFromStream([InputStream]) method.");
    try{

      // Reads the whole stream and decodes it with the platform default charset.
      String xmlString = new String(StreamUtil.getInputStreamAsBytes(is));
      log.debug("XmltoString: Successfully got the following XML:\n" + xmlString + "\n from the InputStream.");
      return xmlString;
    }catch(Exception e){
      log.error(e,"XmlToString: Error in calling method getXMLFromStream([InputStream])");
      return null;
    }
  }


   public static Document uriToXMLDoc(String uri){
    try{
      // If the URL cannot be read, getXMLFromURL returns null and stringToXml throws on trim()
      // before its own try, so this catch is what turns that case into a null result.
      return XmlToString.stringToXml(XmlToString.getXMLFromURL(uri));
    }catch (Exception ex) {
      log.error(ex, "[XmlToString] error in method uriToXMLDoc");
      return null;
    }
  }


  public static void xmlDocToURI(Document xmlDoc, String docURI , boolean encode) {
    // The string is serialized in ISO-8859-1, then written by FileWriter in the platform default
    // charset.
    xmlStringToURI(XmlToString.xmlToString(xmlDoc),docURI , encode);
  }

  public static void xmlDocToURI(Document xmlDoc, String docURI ) {
    xmlDocToURI(xmlDoc, docURI , false);
  }

  public static void xmlStringToURI(String xmlString, String docURI , boolean encode){

    try{

        if(encode){

            BASE64Encoder bencoder = new BASE64Encoder();
            // The string's platform-default bytes are encoded, so the file then holds Base64 text,
            // not readable XML.
            xmlString = bencoder.encodeBuffer(xmlString.getBytes());

        }


        // docURI is used as a plain file path, not parsed as a URI; an existing file is
        // overwritten, and write errors are only logged.
        File xmlFile = new File(docURI);
        FileWriter fw = new FileWriter(xmlFile);
        fw.write((xmlString));
        fw.close();
    }catch(Exception e){
        log.error(e,"[XmlToString] error saving xml document to location: "+docURI);
    }
  }

  public static void xmlStringToURI(String xmlString, String docURI ) {
    xmlStringToURI(xmlString,docURI , false);
  }

  public static Node getChildNodeByName(Node theNode, String name){

    log.debug("XmlToString: In getChildNodeByName([Node], "+name+") method.");
    try {
      // A null theNode throws here and ends in the catch, which returns null.
      NodeList nl = theNode.getChildNodes();
      Node node = null;
      for(int i= 0 ; i< (nl.getLength()); i++ ){
        node = nl.item(i);
        // Only direct children are checked, and the first match wins, ignoring case; "ITEM" finds
        // an item child. Text nodes are named #text, so they match only that name.
        if(node.getNodeName().equalsIgnoreCase(name)){
            log.debug("XmlToString: node was found and returned!");
          return node;
        }
      }
        log.debug("XmlToString: node was not found. Returning null!!");
        return null;
    }catch (Exception ex) {
      log.error(ex, "XmlToString: Error in calling method getChildNodeByName");
      return null;
    }
  }

  public static String getChildValueByName(Node theNode, String name) throws Exception{

    log.debug("XmlToString: In getChildValueByName([Node], "+name+") method.");
    try {
      Node node = getChildNodeByName(theNode, name);
      if(node == null){
          log.debug("XmlToString: node was not found. Returning null!!");
          return null;
      }
      // For <a>x</a> the result is "x"; if the first child is an element, getNodeValue gives null,
      // and text split over several nodes returns only its first part.
      if(node.hasChildNodes()){
          log.debug("XmlToString: node was found, it's value has been returned");
          return node.getFirstChild().getNodeValue();
      }else{
          log.debug("XmlToString: node was found, it's an empty tag. Returning null!!");
          return null;
      }



    }catch (Exception ex) {
        log.error(ex, "XmlToString: Error in calling method getChildValueByName"+"([Node], "+name+")");
      return null;
    }
  }
// strip the comment and text nodes directly under the given node
  public static void stripDoc(Node theNode){
    try{
      NodeList nl ;
      Node node = null;
      int i;
        if (theNode.hasChildNodes()) {
        nl = theNode.getChildNodes();
        int nodesLength = nl.getLength();
        for (i=0; i < nodesLength; i++){
          node = nl.item (i);

          if ((node.getNodeType() == Node.TEXT_NODE) ||
              (node.getNodeType () == Node.COMMENT_NODE)) {
              // Removing a child shifts the live NodeList left, so i steps back and the length
              // shrinks to recheck the same index. For children [text, elem, text], index 0 is
              // removed, index 0 (elem) is kept, then index 1 (text) is removed, leaving only
              // elem.
              theNode.removeChild(node);
              i --;
              nodesLength--;

          }

        }
       }
    }catch(Exception e){
      log.error(e,"XmlToString: Error in calling stripDoc([Node]) method.");
    }
  }


  public static synchronized Document stringToXml( String xmlString ) {
    // Trimming removes leading whitespace, which the parser would reject ahead of an XML
    // declaration.
    StringReader reader = new StringReader( xmlString.trim() );
    InputSource input = new InputSource(reader);
    try {
        return getDocumnetFromSource(input);
    } catch (Exception e) {
        log.error(e , "[XmlToString] error caught in method stringToXml.\nxmlString: "+xmlString);
        return null;
    }
  }

  public static synchronized Document bytesToXml( byte[] xmlBytes ) {
    // Passing raw bytes lets the parser find the encoding from the declaration or byte order mark.
    InputStream myinp = new ByteArrayInputStream(xmlBytes);
    InputSource input = new InputSource(myinp);

    try {
        return getDocumnetFromSource(input);
    } catch (Exception e) {
        // Concatenating the array logs its reference text, not its contents.
        log.error(e , "[XmlToString] error caught in method bytesToXml.\nxmlBytes: "+xmlBytes);
        return null;
    }
  }

  private static synchronized Document getDocumnetFromSource( InputSource input ) {
    try {

      // A fresh parser is made per call. With deferred node expansion off, the whole tree is built
      // during parse() rather than when nodes are first visited.
      DOMParser parser = new DOMParser();
      parser.setFeature ("http://apache.org/xml/features/dom/defer-node-expansion", false);
      // do not resolve external entities
      parser.setFeature ("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
      // Malformed input throws here, and the catch returns null.
      parser.parse(input);

      return parser.getDocument();
    } catch (Exception e) {
        log.error(e , "[XmlToString] error caught in method getDocumnetFromSource.");
        return null;
    }
  }

    public static void main(String[] args)
    {
        // Sample run: selects the update element from a small literal document and discards the
        // result.
        String zxml = "<update>sam</update>";
        XPathAPI.selectSingleNode(zxml, "//update");


    }



}
