package evreren.xml.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import evreren.util.xml.XmlToString;

public class XmlReader
{

    public Document xmlDoc = null;
    public String docURI = "";

    public XmlReader()
    {
    }

    public void save()
    {
	try
	{
	    File xmlFile = new File(this.docURI);
	    // The serialized text carries no XML declaration, so it is written in UTF-8, the encoding a
	    // parser then assumes.
	    OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");
	    String docString = XmlToString.xmlToString(xmlDoc);
	    fw.write(docString);
	    fw.close();

	}
	catch (Exception e)
	{
	    System.out.println("error saving xml document");
	    e.printStackTrace();
	}
    }

    /**
     *  @param uri String URI of the XML file
    */
    public void load(String uri) {

	// A null URI leaves docURI and xmlDoc unchanged.
	if(uri == null ) return;

	// docURI is set only once the document is parsed. If the parse fails, docURI and xmlDoc both
	// keep the previous document.
	try {
	    DOMParser parser = new DOMParser();
	    // These three features stop the parser from reading external general entities, external
	    // parameter entities and an external DTD while building the tree.
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    parser.parse(uri);
	    this.xmlDoc= parser.getDocument();
	    this.docURI=uri;
	}
	catch (Exception e) {
            System.err.println ("ERROR while creating DOM tree in XmlReader  "+e.toString());
	    e.printStackTrace();

	}
    }

    /**
     *	Parse string containing XML to DOM
     */
    public void loadXML(String XMLString)
    {
	try
	{
            // Whitespace before an XML declaration is rejected by parsers, so it is trimmed first.
            XMLString=XMLString.trim();
            this.xmlDoc = XmlToString.stringToXml(XMLString);
	}
	catch (Exception e)
	{
	    System.out.println("Error in loading XML String : "+e.getMessage());
	    e.printStackTrace();
	}
    }

    /**
     * @return Returns the xmlDoc.
     */
    public Document getDocument()
    {
	    if(xmlDoc !=null)
		return(xmlDoc );
	return null;
    }

    /**
        *@param   xpathString - Contains valid xpath statement that selects required nodes
        *@return   Vector contains nodes or node values according to xpath 
        */
    public Vector selectNodes(String xpathString) {

	// A document must already be loaded. A null xmlDoc throws here, outside the try.
	Node root = xmlDoc.getDocumentElement(); 
	NodeList nodeList=null;
	Vector nodesVector=null;
	try {

		nodesVector = new Vector();
		nodeList = XPathAPI.selectNodeList(root,xpathString);

		Node tmpNode=null;
		String nodeValue=null;
		// If the XPath fails or is not a node set, nodeList is null. The exception is caught, and
		// an empty Vector is returned.
		for (int i = 0 ; i < nodeList.getLength(); i++){
		    tmpNode = nodeList.item(i);
		    // Attributes contribute their value. Any other node contributes its serialized form.
		    if(tmpNode instanceof Attr)
		    	nodeValue = tmpNode.getNodeValue(); //if attribute
		    else
		    	nodeValue = XmlToString.xmlToString(tmpNode);
		    nodesVector.addElement(nodeValue);
		} 	

	}
	catch (Exception e) {
            System.err.println("There was an error creating a Vector of String in selectNodes "+e.getMessage());
	    e.printStackTrace();
	} 

	return nodesVector;
    }


    /** 
	Same as selectNodes but return the text value of selected nodes
	@param	xpathString
    */
    public Vector selectNodesValue(String xpathString) {

	Node root = xmlDoc.getDocumentElement(); 
	NodeList lstNodes=null;
	Vector lstNodesValue=null;

	try {

		lstNodesValue = new Vector();
		lstNodes = XPathAPI.selectNodeList(root,xpathString);

		int n = lstNodes.getLength();
		Node tmpNode=null;	
		for(int i=0; i < n;i++){
		    tmpNode = lstNodes.item(i);
		    // Only the first child's value is taken. An element with no children gives "".
		    lstNodesValue.addElement(tmpNode.getFirstChild() != null ? tmpNode.getFirstChild().getNodeValue() : "");	
		} 	

	}
	catch (Exception e) {
	    e.printStackTrace();
	} 

	return lstNodesValue;
    }


    /**
    * @param   xpathString
    * @return  String contains single node text value that meets xpath statement
    */
    public String selectSingleNode(String xpathString) {
	Vector nodeList=selectNodes(xpathString);
		// An empty string is returned both when nothing matched and when the selection failed.
		if(nodeList!=null && !nodeList.isEmpty())
            return (String)nodeList.firstElement();
		else return "";
    }

    /**
    * return text value of node
    * @param n
    * @return String
    */
    public String getValue(Node n)
    {
	int i = 0;
	String nodeValue = "";
	switch (n.getNodeType())
	    {
	    case Node.ELEMENT_NODE:
		NodeList children = n.getChildNodes();
		if( children != null )
		    {
			for( i = 0 ; i < children.getLength() ; i++ )
			    {
				// The loop returns on its first iteration, so only the first child counts. For
				// example, "<a>x<b/>y</a>" gives "x". An element with no children reaches the
				// final return null.
				return getValue(children.item(i));
			    }
		    }
		    break;
	    case Node.TEXT_NODE:
		// Falls through, so text and CDATA nodes both return their node value.
		nodeValue = n.getNodeValue();
	    case Node.CDATA_SECTION_NODE:
                nodeValue = n.getNodeValue();
		    return nodeValue;
	    default:
		    return null;
	    }
	return null;
    }


   /**
   *@param   xpathString - Contains valid xpath statement that selects required node 
   *@return   the node that meets xpath statement
   */
    public Node selectDomNode(String xpathString){

        Node root = xmlDoc.getDocumentElement();
        Node dest = null;

        try{
            dest = XPathAPI.selectSingleNode(root, xpathString);

        }
        catch (Exception e) {
            System.err.println("There was an error selectDomNode "+e.getMessage());
            e.printStackTrace();
        }

        return dest;
    }

    /**
    * Get the text value of node met xpath statement
    * @param XPathSelector
    * @return String
    */
    public String getNodeValue(String XPathSelector) {
        Node n = selectDomNode(XPathSelector);
        // Non-element matches such as attributes give "". An empty element gives null, through
        // getValue.
        if (n != null && n.getNodeType() == Node.ELEMENT_NODE)
            return getValue(n);
        else return "";
    }

    /**
    *	set the text value of first node met xpath statement
    *	@param	XPathSelector	xpath statement
    *	@param	newValue	new text value to be set
    */
    public void setNodeValue(String XPathSelector, String newValue) {
        Node n = selectDomNode(XPathSelector);
        // Only the first child is overwritten. An element with no children gets a text child.
        if (n != null && n.getFirstChild() == null)
            n.appendChild(n.getOwnerDocument().createTextNode(newValue));
        else if (n != null)
            n.getFirstChild().setNodeValue(newValue);
    }
    
    
}
