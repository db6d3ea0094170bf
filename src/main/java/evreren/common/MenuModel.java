package evreren.common;

import java.sql.ResultSet;

/**
 * Implementations build one MenuData from the current row of the ResultSet.
 */
public interface MenuModel {
	
	//transforme l'enregistrement courant à un objet menu
	
	MenuData getMenuData(ResultSet rs);

}
