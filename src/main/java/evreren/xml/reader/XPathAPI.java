package evreren.xml.reader;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import evreren.util.xml.XmlToString;

/**
 * Static helpers for evaluating XPath expressions against DOM nodes.
 */
public class XPathAPI
{

    /**
     * Select a single node that matches the given XPath query string.
     *
     * @param xmlString
     *            XML text to parse and search
     * @param xpathString
     *            the XPath query string
     * @return the first Node in the list that matches the selection
     *         <code>null</code> will be returned if no nodes matched the query.
     */
    public static Node selectSingleNode(String xmlString, String xpathString)
    {
	// The parsed document serves as both the context node and the namespace node.
	return selectSingleNode(XmlToString.stringToXml(xmlString), xpathString);
    }

    /**
     * Select a single node that matches the given XPath query string.
     * 
     * @param context
     * @param XPathSelector
     * @return Node the first Node in the list that matches the selection
     *         <code>null</code> will be returned if no nodes matched the query.
     */
    public static Node selectSingleNode(Node context, String XPathSelector)
    {
	// Passing the context as the namespace node means prefixes in the expression resolve against
	// the namespace declarations in scope at the context.
	return selectSingleNode(context, XPathSelector, context);
    } // selectSingleNode(Node, String)

    /**
     * Select a single node that matches the given XPath query string.
     * 
     * @param context
     * @param XPathSelector
     * @param namespaceNode
     * @return Node the first Node in the list that matches the selection
     *         <code>null</code> will be returned if no nodes matched the query.
     */
    public static Node selectSingleNode(Node context,
	    String XPathSelector,
	    Node namespaceNode)
    {
	NodeList list = selectNodeList(context, XPathSelector, namespaceNode);
	// Null is returned in three cases: evaluation failed, the result is not a node set, or nothing
	// matched. Callers cannot tell these apart.
	return list != null && list.getLength() > 0 ? list.item(0) : null;
    }

    /**
     * Select the nodes that match the given XPath query string.
     * 
     * @param context
     * @param XPathSelector
     * @return NodeList containing the list of nodes that match the XPath query
     *         string, or <code>null</code> if the evaluation failed.
     */
    public static NodeList selectNodeList(Node context, String XPathSelector)
    {
	return selectNodeList(context, XPathSelector, context);
    } // selectNodeList(Node, String)

    /**
     * Select the nodes that match the given XPath query string.
     * 
     * @param xmlString
     * @param xpathString
     * @return NodeList containing the list of nodes that match the XPath query
     *         string, or <code>null</code> if the evaluation failed.
     */
    public static NodeList selectNodeList(String xmlString, String xpathString)
    {
	return selectNodeList(XmlToString.stringToXml(xmlString), xpathString);
    }

    /**
     * Select the nodes that match the given XPath query string.
     * 
     * @param context
     * @param XPathSelector
     * @param namespaceNode
     * @return NodeList containing the list of nodes that match the XPath query
     *         string, or <code>null</code> if the evaluation failed.
     */
    public static NodeList selectNodeList(Node context,
	    String XPathSelector,
	    Node namespaceNode)
    {
	XObject result = eval(context, XPathSelector, namespaceNode);
	if (result == null)
	    return null;

	NodeList list = null;
	    // A node-set conversion fails for expressions such as "count(//a)" or "string(@id)", so
	    // these yield null here rather than a list.
	    try
	    {
		list = result.nodelist();
	    }
	    catch (TransformerException e)
	    {
		// result is not a node set; null is returned
	    }
	return list;
    }

    /**
     * Evaluates an XPath str and returns an XObject
     * 
     * @param context
     * @param XPathSelector
     * @return XObject, or <code>null</code> if the evaluation failed
     */
    public static XObject eval(Node context, String XPathSelector)
    {
	return eval(context, XPathSelector, context);
    } // eval(Node, String)

    /**
     * Evaluates an XPath str and returns an XObject
     * 
     * @param context
     * @param XPathSelector
     * @param namespaceNode
     * @return XObject, or <code>null</code> if the evaluation failed
     */
    public static XObject eval(Node context,
	    String XPathSelector,
	    Node namespaceNode)
    {

	XObject result = null;
	// Each call builds its own CachedXPathAPI, so no cached state carries over between calls.
	CachedXPathAPI cachedXpathAPI = new CachedXPathAPI();

	    try
	    {
		result = cachedXpathAPI.eval(context, XPathSelector, namespaceNode);
	    }
	    catch (TransformerException e)
	    {
		// Both malformed expressions and evaluation errors end up as null. Nothing is thrown to
		// the caller.
		return null;
	    }
	return result;
    }
    
    public static void main(String[] args)
    {
	
    }

}
