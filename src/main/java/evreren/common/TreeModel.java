package evreren.common;

import java.sql.ResultSet;

/**
 * Implementations build one TreeData node from the current row of the ResultSet.
 */
public interface TreeModel {
	
	//transforme l'enregistrement courant à un objet TreeData
	
	TreeData getNodeData(ResultSet rs);

}
