/*
 * Holds the objects from one tree update request, sorted into added, modified and deleted lists
 * that start empty and are never replaced.
 */
package com.evreren.common.cbc.tree.parser;

import java.util.ArrayList;

public class TreeUpdates {

	ArrayList lstAdd =null;
	ArrayList lstModify = null;
	ArrayList lstDelete = null;
	public TreeUpdates(){
		lstAdd =  new ArrayList();
		lstModify = new ArrayList();
		lstDelete = new ArrayList();
	}
	
	public ArrayList getLstAdd(){
		return lstAdd;
	}
	
	public ArrayList getLstDelete(){
		return lstDelete;
	}
	
	public ArrayList getLstModify(){
		return lstModify;
	}
	
	
}
