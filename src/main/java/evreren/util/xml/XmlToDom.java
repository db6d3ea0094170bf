/*
 * Parses an XML string into a DOM Document by delegating to XmlToString.stringToXml.
 */
package evreren.util.xml;

import org.w3c.dom.Document;

public class XmlToDom{
    
    public static Document loadDomTree( String xmlString ){
        return XmlToString.stringToXml(xmlString);
    }
}
