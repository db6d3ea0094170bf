package evreren.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import evreren.util.logging.Log;

/**
 * Validates XML against one schema and returns the parser's warnings and errors as text instead of
 * throwing them.
 */
public class MultiXSDSAXValidator {

    protected static Log log = Log.getInstance();

    SAXParser parser = null;
    StringBuffer errorMsgs = null;
    String xsdPath = null;

    public MultiXSDSAXValidator(String xsdURI) {

        parser = new SAXParser();

        URL url = createURL(xsdURI);
        // The schema's directory, without the file name. A path "/a/b/x.xsd" gives "/a/b".
        // MissingFileResolver looks for referenced files there.
        xsdPath = url.getPath().substring(0,url.getPath().lastIndexOf("/"));


        // do not resolve external entities of the parsed documents
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            log.error(e, "[SAXValidator] Cannot configure entity handling");
        }

        // set the key schema to validate (the parser validates against a built XMLSchema, not a URL)
        try {
            parser.setXMLSchema(new XSDBuilder().build(url));
        } catch (XSDException e) {
            log.error(e, "[SAXValidator] Cannot build the schema: " + xsdURI);
        }
        //set the error handler
        setErrorHandler(new SSErrorHandler());
        // set entity resolver to get the missing file errors
        setEntityResolver(new MissingFileResolver());

    }

    public String validate(String xmlURI) {
        try {
            log.entering(new Object[]{xmlURI});
            // errorMsgs is an instance field that the handlers fill. It is reset on each call, so
            // one instance must not validate two documents at the same time.
            errorMsgs = new StringBuffer(1024);
            //parse the XML document

            URL url = createURL(xmlURI);
            parser.parse(url);
            // all the error messages in the global errorMsgs.


        } catch(Exception e) {
                log.error(e , "[SAXValidator] Error in validating file: " + e);
                // Null means the parse threw, which includes a fatal error rethrown by the
                // handler. An empty string means nothing was reported.
                return null;
        }

        return errorMsgs.toString();
  }

  public String validate(byte[] xmlBytes) {
        try {
            log.entering(new Object[]{xmlBytes});
            errorMsgs = new StringBuffer(1024);
            //parse the XML document

            parser.parse(new ByteArrayInputStream(xmlBytes));
            // all the error messages in the global errorMsgs.


        } catch(Exception e) {
                log.error(e , "[SAXValidator] Error in validating file: " + e);
                return null;
        }

        return errorMsgs.toString();
  }

  URL createURL(String fileName) {
    URL url = null;
    try {
      // A string that already parses as a URL is used unchanged. Anything else is treated as a
      // file path.
      url = new URL(fileName);
    } catch (MalformedURLException ex) {
      // it really is a file name

      File f = new File(fileName);
      try {
          String path = f.getAbsolutePath();

          String fs = System.getProperty("file.separator");
          if (fs.length() == 1) {
              char sep = fs.charAt(0);
              if (sep != '/')
                  path = path.replace(sep, '/');
              if (path.charAt(0) != '/')
                  path = '/' + path;
          }
          path = "file://" + path;
          url = new URL(path);
      } catch (MalformedURLException e) {
          log.error(e, "Cannot create url for: " + fileName);
      }
    }

    // Null when the name is neither a URL nor a usable file path.
    return url;
  }

  public void setErrorHandler(ErrorHandler eh) {
    parser.setErrorHandler(eh);
  }

  public void setEntityResolver(EntityResolver er) {
    parser.setEntityResolver(er);
  }
  /*************** C L A S S E S ******************/
    class SSErrorHandler implements ErrorHandler {
  /** Warning. */
  public void warning(SAXParseException ex) {
        errorMsgs.append("[Warning] "+
                          getLocationString(ex)+": "+
                          ex.getMessage());



    errorMsgs.append("\n");
  } // warning(SAXParseException)

  /** Error. */
  public void error(SAXParseException ex) {
        errorMsgs.append("[Error] "+
                          getLocationString(ex)+": "+
                          ex.getMessage());

    errorMsgs.append("\n");
  } // error(SAXParseException)

  /** Fatal error. */
  public void fatalError(SAXParseException ex)
    throws SAXException {
        errorMsgs.append("[Fatal Error] "+
                          getLocationString(ex)+": "+
                          ex.getMessage());
    errorMsgs.append("\n");
    // Rethrowing ends the parse. validate then returns null, not the messages collected so far.
    throw ex;
  }


}
    String getLocationString(SAXParseException ex) {
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();
        if (systemId != null) {
            // Keeps only the file name, so entries read like "a.xml:12:5".
            int index = systemId.lastIndexOf('/');
            if (index != -1)
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());

        return str.toString();

    } // getLocationString(SAXParseException):String

/**
 * Only records referenced files that do not exist (a relative name is looked for in the schema
 * directory).
 */
class MissingFileResolver implements EntityResolver {
    public InputSource resolveEntity(String publicId, String systemId) {
      try {

               log.trace("resolving entity:"+systemId);
               // the parser hands an absolute file: URI, which names the file itself
               File zfile = systemId.startsWith("file:") ? new File(new URI(systemId)) : new File(xsdPath+"//"+systemId);
               if(!zfile.exists() ){
                      log.debug("Validation missing Entity:"+systemId);
                      errorMsgs.append(("\nMissing file:"+systemId));
                    }
      } catch(Exception ex) {
        log.error(ex,"");
        }

      // Returning null lets the parser resolve the entity in its default way.
      return null;
  }
  }


public static void main(String[] args) {
    try {
    MultiXSDSAXValidator sv = new MultiXSDSAXValidator("WWRE/WWRE_CatalogueItemNotificationProxy.xsd");
    sv.validate("WWRE"+File.separator+"WWRE CIN Sample Basic.xml");
    } catch (Exception ex) {
      log.error(ex, "Error caught in method");
    }


}
}
