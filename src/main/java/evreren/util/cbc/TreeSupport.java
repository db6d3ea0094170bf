package evreren.util.cbc;

import com.evreren.common.vo.TreeSearch;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import evreren.util.logging.Log;

/**
 * Turns flat, level-ordered tree rows into one <path> element per root, each listing ids from the
 * deepest node up to the root.
 */
public class TreeSupport {
    
    static Log log = Log.getInstance();
/**    
 * 
 * Method to create XML String returning from a ResultSet or a Collection of TreeSearch
 * objects for a tree structure.
 * The ResultSet must contain the following columns:
 *    a. *Level of each node
 *    b. *node id
 * The column names default to "level" and "id" and can be overridden by the alias arguments.
 *
 *
 * Syntax: Xml in the format returned  will look like as follows
 * (each id is preceded by '#', deepest node first):
 *
 * <treeSearch>
 *   <path>#<level3 node id>#<level2 node id>#<level1 node id></path>
 *   <path>#<level3 node id>#<level2 node id>#<level1 node id></path>
 * </treeSearch>
 *
 * PRECONDITION: input is ordered by level/parent/child
 *
 * Either the ResultSet or the Collection is used: the Collection when it is not null,
 * otherwise the ResultSet.
 */
    private static String getSearchResults(ResultSet rs, String levelAlias, String idAlias, Collection voCollection)  {
        if (log.isLoggable(5))
            log.entering(new Object[1]);
        // Holds the current root's ids, each followed by a "#" marker. Rows A (level 1), B (level
        // 2), C (level 3) give [A, #, B, #, C, #], which getPathXML writes as "#C#B#A".
        ArrayList rsRows = new ArrayList();
        StringBuffer sb = new StringBuffer(4096);
        StringBuffer retXml = new StringBuffer(4096);
        try {
            int level = 0; // node holding level
            retXml.append("<treeSearch>");
            String aLevel = (levelAlias!=null?levelAlias:"level");
            String aId = (idAlias!=null?idAlias:"id");
            if (voCollection != null) {
                  Iterator itr = voCollection.iterator();
                  TreeSearch ts = null;
                  while (itr.hasNext()) {
                      ts = (TreeSearch)itr.next();
                      // A null or non-numeric level throws here. The catch below logs it, and the
                      // caller gets the partial XML built so far, without the closing
                      // </treeSearch>.
                      level = Integer.parseInt(ts.getNodeLevel());
                      if (level == 1 && rsRows.size() > 0) { // new root: flush the previous path
                          retXml.append(getPathXML(rsRows));
                          sb.delete(0, sb.length());
                          rsRows.clear();
                      }
                      // Ids are appended as returned, so a null id is written as "null".
                      rsRows.add(ts.getNodeId());
                      rsRows.add("#");
                  }
            }
            else {
                 while (rs.next()) {
                    level = Integer.parseInt(rs.getString(aLevel));
                    if (level == 1 && rsRows.size() > 0) { // new root: flush the previous path
                          retXml.append(getPathXML(rsRows));
                          sb.delete(0, sb.length());
                          rsRows.clear();
                      }

                    rsRows.add(rs.getString(aId));
                    rsRows.add("#");
                }
            }

            // Empty input writes no path, and the result is "<treeSearch></treeSearch>".
            if (rsRows.size() > 0) { // last row
                retXml.append(getPathXML(rsRows));
            }

            retXml.append("</treeSearch>");
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(ex, "ERROR in getSearchResults");
        }
        finally {
                if (log.isLoggable(5))
                    log.entering(new Object[]{retXml.toString()});
        }
        return retXml.toString();
    }

    /**
     * Signature to handle the original ResultSet format input parameter
     */
    public static String getSearchResults(ResultSet rs) {
     return getSearchResults(rs, null, null, null );
    }

    /**
     * Overload signature to handle the original ResultSet format input parameter but require override of
     * Level and Node Id Alias values.
     */
    public static String getSearchResults(ResultSet rs, String levelAlias, String idAlias) {
      return  getSearchResults(rs, levelAlias, idAlias, null);
    }

    /**
    * Signature to handle a Collection of objects implementing the TreeSearch Interface.
    */
     public static String getSearchResultsFromBeans (Collection voCollection) {
       return  getSearchResults(null, null, null, voCollection);
     }


    private static String  getPathXML( ArrayList rsRows ) {
        String[] ids = new String[rsRows.size()];
         StringBuffer sb = new StringBuffer(4096);
        rsRows.toArray(ids);
        // start with the last added (deepest) id in path
        sb.append("<path>");
        // Reading backwards puts the deepest id first. Because each id was followed by "#", the
        // reversal puts every "#" in front of its id.
        for (int i = (ids.length-1); i >= 0 ; i--) {
            sb.append(ids[i]);
        }
        sb.append("</path>");
        return sb.toString();
    }

}
