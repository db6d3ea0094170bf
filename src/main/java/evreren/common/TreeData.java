/*
 * Describes one node of a tree for rendering: id, parent id, title, child count, state flags,
 * colours, images and a value. It also has two open-ended maps of extra attributes and properties.
 * The maps are created on first set and keep insertion order, and getNodeAttributes turns both
 * into one text fragment of key='value' pairs. reset clears most fields so an instance can be
 * reused for the next node.
 */
package evreren.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import evreren.util.StringUtil;

public class TreeData {

	
	private String nodeId=null;
	private String nodeTitle=null;
	private String nodeParentId=null;
	/**
	 * Number of children of this node, 0 until set.
	 */
	private int children=0;
	private boolean disabled=false;
    private String fontWeight=null;
    private boolean selected;
    /**
     * Nodes start read-only, and reset sets this back to true.
     */
    private boolean readOnly=true;
    
	private String color=null;	
	private String bgColor=null;	
	private String expandFolderImg=null;	
	private String collapseFolderImg=null;		
	private String leafImg=null;	
	private String nodeValue=null;

	/**
	 * Both maps stay null until the first setAttribute or setProperty call. LinkedHashMap keeps
	 * insertion order, so getNodeAttributes writes pairs in the order they were first set. Setting
	 * a key again replaces its value without moving it.
	 */
	private LinkedHashMap lstAtt=null;
	private LinkedHashMap lstProp=null;
	
	public String getNodeId() {
		return nodeId;
	}
	public String getNodeParentId() {
		return nodeParentId;
	}
	public int getChildren() {
		return children;
	}
	public String getColor() {
		return color;
	}
	public String getBgColor() {
		return bgColor;
	}
	public String getExpandFolderImg() {
		return expandFolderImg;
	}
	public String getCollapseFolderImg() {
		return collapseFolderImg;
	}
	public String getLeafImg() {
		return leafImg;
	}
	public String getNodeValue() {
		return nodeValue;
	}
	public boolean isDisabled() {
		return disabled;
	}
	public boolean isSelected() {
		return selected;
	}
	public String getNodeTitle() {
		return nodeTitle;
	}
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public void setNodeParentId(String nodeParentId) {
		this.nodeParentId = nodeParentId;
	}
	public void setChildren(int children) {
		this.children = children;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public void setExpandFolderImg(String expandFolderImg) {
		this.expandFolderImg = expandFolderImg;
	}
	public void setCollapseFolderImg(String collapseFolderImg) {
		this.collapseFolderImg = collapseFolderImg;
	}
	public void setLeafImg(String leafImg) {
		this.leafImg = leafImg;
	}
	public void setNodeValue(String nodeValue) {
		this.nodeValue = nodeValue;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setNodeTitle(String nodeTitle) {
		this.nodeTitle = nodeTitle;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public void setAttribute(String attributeName,String value){
        if(lstAtt==null)
        	lstAtt=new LinkedHashMap();
        
		lstAtt.put(attributeName,value);
	}
	
	public void setProperty(String propName,String value){
        if(lstProp==null)
        	lstProp=new LinkedHashMap();
        
        lstProp.put(propName,value);
	}
	
	/**
	 * Returns null both when no attribute was ever set and when the name is absent. The cast holds
	 * because setAttribute stores only strings.
	 */
	public String getAttribute(String attributeName){
		String att=null;
		if(lstAtt!=null)
		{
			Object attObj = lstAtt.get(attributeName);
			if(attObj!=null){
				att=(String)attObj;
			}
		}			
		return att;
	}

	public String getProperty(String propName){
		String prop=null;
		if(lstProp!=null)
			prop=(String)lstProp.get(propName);
		
		return prop;
	}	
	/**
	 * Returns the removed value, or null when the map is unset or the name is absent.
	 */
	public String removeAttribute(String attributeName){
		if(lstAtt!=null)
			return (String)lstAtt.remove(attributeName);
		else
			return null;
	}
	
	/**
	 * Builds text of the form " key_ATT='value' " for every attribute, followed by "
	 * key_PROP='value' " for every property. Each value goes through StringUtil.encode with UTF-8,
	 * with '+' turned back into spaces as in CellData, and keys are written as they are. Returns an
	 * empty string when both maps are unset.
	 */
	public String getNodeAttributes(){
		// This is only the initial capacity; the buffer grows past 512 characters as needed.
		StringBuffer sb=new StringBuffer(512);
		String encode=null;
		if(lstAtt!=null)
		{
			Iterator it=lstAtt.entrySet().iterator();
			Map.Entry e=null;
			while(it.hasNext()){
				e=(Map.Entry)it.next();
				encode=StringUtil.encode((String)e.getValue(),"UTF-8");
				// For example, if encode returns "a+b" for key k, this appends " k_ATT='a b' ".
				encode=encode.replaceAll("\\+", " ");
				sb.append(" ").append(e.getKey()).append("_ATT=").append("'").append(encode).append("' ");
			}
		}
		
		if(lstProp!=null)
		{

			Iterator it=lstProp.entrySet().iterator();
			Map.Entry e=null;
			while(it.hasNext()){
				e=(Map.Entry)it.next();
				encode=StringUtil.encode((String)e.getValue(),"UTF-8");
				// Same replacement as for attributes; the character class matches the same single
				// '+'.
				encode=encode.replaceAll("[\\+]", " ");
				sb.append(" ").append(e.getKey()).append("_PROP=").append("'").append(encode).append("' ");
			}
		}
		
		return sb.toString();
	}
		
	/**
	 * Clears lstAtt but leaves lstProp as it is, so properties set for an earlier node remain and
	 * getNodeAttributes writes them again.
	 */
	public void reset(){
		this.nodeTitle = null;
		this.nodeId=null;
		this.nodeParentId=null;
		this.children=0;
		this.disabled=false;
		this.selected=false;
		this.readOnly=true;
		this.color=null;	
		this.bgColor=null;	
		this.expandFolderImg=null;	
		this.collapseFolderImg=null;		
		this.leafImg=null;	
		this.nodeValue=null;
		this.lstAtt=null;
		this.fontWeight = null;
	}
	public String getFontWeight() {
		return fontWeight;
	}
	public void setFontWeight(String fontWeight) {
		this.fontWeight = fontWeight;
	}
	
	
}
