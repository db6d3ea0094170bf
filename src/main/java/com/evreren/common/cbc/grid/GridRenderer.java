/*
 * Builds the HTML rows of a grid widget from collections of beans and writes them, wrapped in an
 * XML envelope, to a servlet response. renderTable and renderOlap read the column heads from the
 * "xHeads" request parameter through Head. generateGridHTML then sets up the date and decimal
 * formatters from the GridContext and stores the table's script variable name in TABLE_VAR_NAME,
 * which every cell builder reads when it writes event handlers. constructRows resolves a CellData
 * for each row and each column, taken from the optional CBCGridHandler or else from bean
 * properties read through pUtil, fills unset styles from the HeadCell, and dispatches on the
 * column type to a construct method. Each construct method calls constructDefaultTD to open the td
 * tag before appending its own attributes and content.
 */
package com.evreren.common.cbc.grid;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.cbc.grid.generator.head.Head;
import com.evreren.common.cbc.grid.generator.head.HeadCell;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.GridContext;
import evreren.util.StringUtil;
import evreren.util.logging.Log;

public class GridRenderer {

	/**
	 * HTML numeric reference for a non-breaking space. It is written as the content of cells with
	 * no value, so the cell is never empty.
	 */
	public static final String SPACE_CHAR = "&#160;";
	/**
	 * Name of the client-side table object. It prefixes every generated handler, e.g.
	 * "grid1.rowdblClick(this,event);" when the name is grid1. It is per-instance state set by
	 * generateGridHTML, so all row and cell builders must run after that assignment within the
	 * same render.
	 */
	String TABLE_VAR_NAME = null;

	/**
	 * Shared by all instances. Reads the named properties of each record for the row id, cell
	 * values and cell ids.
	 */
	protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
	protected static Log log = Log.getInstance();

	/**
	 * Entry point for one section (body, footer or OLAP rows). It creates fresh formatters for the
	 * call, so pattern changes made while rendering one section do not carry into another.
	 */
	private void generateGridHTML(Iterator it, HeadCell[] heads,boolean forFooter, boolean forOlap, 
			CBCGridHandler beanHandler, StringBuffer htmlGrid, GridContext ctx) {
		
		// sdf has no fixed pattern: constructRows, constructDate and constructDateTime each call
		// applyPattern before using it. defParser is fixed to dd/MM/yyyy, the form in which plain
		// date values are stored in cell data and later parsed back.
		SimpleDateFormat sdf = new SimpleDateFormat();
		SimpleDateFormat defParser = new SimpleDateFormat("dd/MM/yyyy");
		DecimalFormat df = new DecimalFormat();
		
		//SetTable var name
		TABLE_VAR_NAME = ctx.getTblVarName();
		// Grouping and decimal separators come from the context. renderTable echoes the same
		// characters in the TableData attributes, so the client can parse the numbers it receives.
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(ctx.getGroupSeparator());
		dfs.setDecimalSeparator(ctx.getDecimalSeparator());
		df.setDecimalFormatSymbols(dfs);
		
		//construct body scrollTableBody				
		constructTBodyHTML(it, sdf, defParser, df, htmlGrid, ctx, heads, forFooter, beanHandler);
	}

	/**
	 * Wraps the rows in tfoot for footer data or tbody otherwise, then renders one tr per record
	 * from the iterator.
	 */
	private void constructTBodyHTML(Iterator it, SimpleDateFormat sdf,SimpleDateFormat defParser,
			DecimalFormat df, StringBuffer htmlGrid, GridContext ctx, HeadCell[] heads,boolean forFooter, 
			CBCGridHandler beanHandler) {
		
		if(forFooter){
			htmlGrid.append("<tfoot class='scrollTableFoot'>");
		}else{
			htmlGrid.append("<tbody class='scrollTableBody'>");
		}
		
		// Zero-based position of the record within this section. constructRows uses it both for
		// the rowIndex attribute and for the fallback row id.
		int rowIdx = 0;
		long autoRowId = new Date().getTime();		
		// A null iterator still produces the opening and closing section tags with no rows inside.
		if(it != null){
			while(it.hasNext()){
				constructRows(it.next(), ctx, sdf, defParser, df, htmlGrid, heads, rowIdx, forFooter, beanHandler, autoRowId);
				rowIdx++;
				autoRowId++;
			}
		}
		
		if(forFooter){
			htmlGrid.append("</tfoot>");
		}else{
			htmlGrid.append("</tbody>");
		}
	}

	/**
	 * Renders one record as a tr: a row-header th, an optional OLAP expander th, then one or more
	 * td per non-null head. The row-level CellData comes from the handler when one is given, and
	 * per-cell values fall back to bean properties.
	 */
	private void constructRows(Object curRec, GridContext ctx, SimpleDateFormat sdf, SimpleDateFormat defParser, 
			DecimalFormat df, StringBuffer htmlGrid, HeadCell[] heads, int rowIdx, boolean forFooter,
			CBCGridHandler beanHandler, long autoRowId) {
		
		try {
			CellData rowData = null;
			CellData cellData = null;					
		
			// The row id is taken from this bean property only when the handler did not already
			// set one on rowData.
			String rowIdProperty = ctx.getIdProperty();
			// The handler's row attributes take priority; a null result is replaced by an empty
			// CellData so the code below can dereference it.
			if(beanHandler != null){
				rowData = beanHandler.getRowAttributes(curRec);
				
				if(rowData == null)
					rowData = new CellData();
			}
			else if(rowData == null)
				rowData = new CellData();
			else
				rowData.reset();
	
			if (rowIdProperty != null && rowData.getId() == null) {
				Object t = pUtil.getProperty(curRec, rowIdProperty);
				if (t != null) {
					rowData.setId(t.toString());
				}
			}
					
			//Add footer id if the row is in the footer
			String rowId = rowData.getId();
			String rIdSiffix = null;
			
			// Rows without an id get index plus suffix, e.g. the third body row becomes "2_RID"
			// and the third footer row "2_FRID". Body and footer indices both start at 0, so the
			// distinct suffixes keep their ids apart.
			if(forFooter){
				rIdSiffix = "_FRID";
				rowId = (rowId != null) ? rowId : rowIdx + rIdSiffix;
			}
			else{
				rIdSiffix = "_RID";
				rowId = (rowId != null) ? rowId : rowIdx + rIdSiffix;
			}
			
			// Add image depending on type of TR
			String[] styleCode = getRowThIcon(rowData.getRowIcon());
			
			// getCellAttributesForHTML is inserted right after the tag name, so row-level
			// attributes from CellData precede the fixed ones.
			htmlGrid.append("<tr ownerObj='grid' ").append(rowData.getCellAttributesForHTML())
				 	.append(" rowIndex='")
				 	.append(rowIdx)
				 	.append("' ondblClick='")
				 	.append(TABLE_VAR_NAME)
				 	.append(".rowdblClick(this,event);' ");

			if(styleCode[1] != null){
				htmlGrid.append(" profile='").append(styleCode[1]).append("' ");	
			}
				
			// OLAP rows carry isOlap and isOlapParent markers instead of the row mover. Footer
			// rows get neither.
			if (ctx.isOLAP()) {// Mark OLAP rows
				htmlGrid.append(" isOlap='true' ");
				htmlGrid.append(" isOlapParent='").append(rowData.isOlapRow()).append("' ");
			} 
			else if (!forFooter) {// Install row mover
				htmlGrid.append(" onmouseenter='").append(TABLE_VAR_NAME).append(".swapRows(this)' ");
			}
			
			// The row-header th id is the row id plus "_TH", e.g. "2_RID_TH".
			htmlGrid.append(" id='").append(rowId).append("'>")
					.append("<th id='")
					.append(rowId)
					.append("_TH' SCOPE='col' style='padding:0px;width:15px' nowrap='true' ");
			
			// The drag handle on the header cell pairs with the onmouseenter swapRows handler on
			// the tr. Both are written only for non-OLAP body rows.
			if (!ctx.isOLAP() && !forFooter) {// Row move handle, not for OLAP or footer rows
				htmlGrid.append(" onmousedown=\'")
						.append(TABLE_VAR_NAME)
						.append(".selectRowToMove(this)\' ");
			}
							
			htmlGrid.append(" > ").append(styleCode[0]).append("</th>");

			// Extra expander column present only in OLAP grids. It starts closed, and only body
			// rows get the openOlap click handler. User-managed OLAP rows show "+", others show a
			// blank space.
			if (ctx.isOLAP()) {
				boolean userManagedOlap = rowData.isUserManagedOlapRow();
				htmlGrid.append("<th SCOPE='col' style='padding:0px;width:15px' state='closed' nowrap='true'");
						 
				if(!forFooter){
					htmlGrid.append(" onclick='")
							.append(TABLE_VAR_NAME)
							.append(".openOlap(this,event,true)'");
				}
						 
				htmlGrid.append(" userDef='")
					 	.append(userManagedOlap ? "true" : "false")
					 	.append("' ")
					 	.append(">")
					 	.append(userManagedOlap ? "+" : SPACE_CHAR)
					 	.append("</th>");
			}

			String property = null;
			String idProperty = null;
			String dtFormat = "";	
			
			// Null entries in heads produce no td at all, so the client-side column count follows
			// the non-null heads.
			for (int i = 0; i < heads.length; i++) {
				HeadCell curHead = heads[i];
				
				if(curHead != null){
					
					property = curHead.getProperty();
					
					// The handler is asked for each cell, keyed by head id and record. Without a
					// handler, cellData is reset between columns so values from the previous cell
					// do not leak into this one.
					if (beanHandler != null) {// Always get latest cell attributes from bean handler if defined
						cellData = beanHandler.getCellAttributes(curHead.headId, curRec);
						
						if(cellData == null)
							cellData = new CellData();
					}
					else if(cellData == null)
						cellData = new CellData();
					else
						cellData.reset();
					
									
					// Check whether cellData's value is set or not.
					// If not and property is defined, get value from bean and set in cellData object.
					if (property != null && cellData.getValue() == null) {
						Object t = pUtil.getProperty(curRec, property);
						if (t != null && t instanceof Date) {
							if(curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME){
								dtFormat = "";
								
								if(curHead.hType == HeadCell.DATE_TIME)
									dtFormat = "dd/MM/yyyy ";
								
								String secRegXp = curHead.showSec?":ss":"";
								if (curHead.useAmPm) {
									dtFormat += "hh:mm"+ secRegXp +" a";
								} else {
									dtFormat += "HH:mm"+ secRegXp;
								}

								sdf.applyPattern(dtFormat);
								cellData.setValue(sdf.format(t));									
							}
							else
								cellData.setValue(defParser.format(t)) ;
							
						} 
						else if (t != null) {
							String tt = t.toString();
							
							// Values marked "ENC-" hold comma-separated character codes and become
							// HTML numeric references, e.g. "ENC-72,105" becomes "&#72;&#105;".
							if(tt.indexOf("ENC-") == 0){
								tt = tt.substring(4);
								tt = tt.replaceAll(",", ";&#");
								tt = "&#" + tt + ";";
							}
							
							cellData.setValue(tt);
						}
					}
	
					// Set id property if it is defined
					idProperty = curHead.getIdProperty();
					// As with the value, a cell id supplied by the handler wins over the head's id
					// property.
					if (idProperty != null && cellData.getId() == null) {
						Object id = pUtil.getProperty(curRec, idProperty);
						if (id != null) {
							cellData.setId(id.toString());
						}
					}				
					
					//Set the DEFAULT font color if not set
					if (cellData.getColor() == null && curHead.getCellColor() != null) {
						cellData.setColor(curHead.getCellColor());
					}	
					
					if (cellData.getBgColor() == null && curHead.getCellBgColor() != null) {
						cellData.setBgColor(curHead.getCellBgColor());
					}
					
					//Set the DEFAULT fontFamily if not set
					if (cellData.getFontFamily() == null && curHead.getFontFamily() != null) {
						cellData.setFontFamily(curHead.getFontFamily());
					}
					
					//Set the DEFAULT text-decoration if not set
					if (cellData.getTextDecoration() == null && curHead.getTextDecoration() != null) {
						cellData.setTextDecoration(curHead.getTextDecoration());
					}
					
					//Set the DEFAULT style if not set
					if (cellData.getFontStyle() == null && curHead.getFontStyle() != null) {
						cellData.setFontStyle(curHead.getFontStyle());
					}
					
					//Set the DEFAULT font-weight if not set
					if (cellData.getFontWeight() == null && curHead.getFontWeight() != null) {
						cellData.setFontWeight(curHead.getFontWeight());
					}
					
					//Set the DEFAULT font-size if not set
					if (cellData.getFontSize() == null && curHead.getFontSize() != null) {
						cellData.setFontSize(curHead.getFontSize());
					}					
					
					//Check cell type
					int headTypeToConst = curHead.hType;					
					
					//Change head cell type on the fly if type is dynamic
					if(headTypeToConst == HeadCell.DYN){
						// For DYN heads the cell's dynamic type picks the renderer, and -1 keeps
						// DYN, which falls to the default text rendering. setHeadType is called on
						// the same HeadCell used for every row, and constructDefaultTD writes
						// head.getHeadType() as the cType attribute.
						int cType = cellData.getDynamicHeadCellType();
						
						if(cType != -1){							
							headTypeToConst = cType;
						}
						curHead.setHeadType(curHead.getHeadType(headTypeToConst));
					}
					
					//Render cells
					switch (headTypeToConst) {
					
					case HeadCell.NUMBER:
						constructNumber(curHead, htmlGrid, df, ctx, cellData, rowData, rowId, forFooter);
						break;
					
					case HeadCell.LOOKUP:
						constructLookup(curHead, htmlGrid, ctx, cellData, rowData, rowId, df, forFooter);
						break;
												
					case HeadCell.DATE:
						constructDate(curHead, htmlGrid, sdf, defParser, ctx, cellData,rowData, rowId, forFooter);
						break;
	
					case HeadCell.COMBO:
						constructCombo(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
	
					case HeadCell.CHECKBOX:
						constructCheckBox(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					
					case HeadCell.DESC:
						constructDesc(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					
					case HeadCell.SEPA:
						constructSeparator(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					
					case HeadCell.DATE_TIME:
						constructDateTime(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
						break;
					
					// Image columns emit two td elements: the image cell and then a blank
					// separator cell for the same head.
					case HeadCell.IMG:
						// An image cell is followed by a separator cell
						constructImg(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						constructSeparator(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
												
					case HeadCell.COLOR:
						constructColor(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;

					// Any type not listed, including an unresolved DYN, renders as text.
					default:
						constructText(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}					
				}			
			}
			
			htmlGrid.append("</tr>");
			
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}
	
	/**
	 * Renders a color swatch cell. The td's opening tag must receive its cellData attribute before
	 * the ">", so the inner table is built in a separate buffer and appended after the tag is
	 * closed.
	 */
	private void constructColor(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {	
			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
	
			
			// The cell is read-only if any of head, context, row or cell says so. When read-only,
			// the color handler is omitted and the picker icon is hidden.
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) ||
				"true".equalsIgnoreCase(ctx.getReadOnly()) ||
				rowData.isReadOnly() ||cData.isReadOnly(); 
			
			String zData = cData.getValue();
			
			StringBuffer descTblBuffer = null;
	
			//Let's construct the data table
			descTblBuffer = new StringBuffer(1042);
			
			// An empty value shows as "transparent". A value without "#" gets one prefixed, e.g.
			// "ff0000" becomes "#ff0000". The resulting value is used both as the swatch
			// background and as the cellData attribute.
			if (zData == null || zData.trim().length() == 0) {
				zData = "transparent";
			} else {
				if (zData.indexOf("#") < 0) {
					zData = "#" + zData;
				}
			}
	
			String cellId = rId + "_" + head.getHeadId();
			String ids = " headid='" + head.getHeadId() + "' rowid='" + rId + "' ";
	
			// Both the table and the icon link share this fragment, so clicking either calls
			// changeColor with the headid and rowid attributes.
			String onClick = 
				(isReadOnly) ? "" : ids + " onclick='"+ TABLE_VAR_NAME +".changeColor(this)' ";
	
			descTblBuffer.append("<table width='100%' style='border:0px; cursor:pointer;' ")
						 .append(onClick)
						 .append(" type='color' cellspacing='0' border='0' cellpadding='0'>");
	
			descTblBuffer.append("<tr>");
			descTblBuffer.append("<td " + ids + " id='" + cellId + 
					"_colorTD' style='padding-right:1px;border:none; background-color: " + zData + ";");
			
			appendStyles(descTblBuffer, cData);
		
			descTblBuffer.append("' nowrap='yes'>")
					 .append(SPACE_CHAR)
					 .append("</td>");
	
			descTblBuffer.append("<td style='padding:0px;border:none;width:12px' align='right'>");
	
			String styleDisp = isReadOnly ? "none" : "";
	
			descTblBuffer.append("<a id='" + cellId + 
							"_colorIco' " +
							"href='javascript:' ")
						 .append(onClick)
						 .append(" style='display:" + styleDisp + 
								 ";cursor:pointer; border: none;'>")
						 .append("<img style='border: none;' width='13px' height='13px' "+
								 "src='/common/components/grid/img/cells/colorPicker.gif'></img></a>");
	
			descTblBuffer.append("</td>");
			descTblBuffer.append("</tr>");
			descTblBuffer.append("</table>");
	
			sb.append(" cellData='")
			  .append(zData)
			  .append("' ");
	
			sb.append(">");
			
			sb.append(descTblBuffer);
			sb.append("</td>");
	
			descTblBuffer = null;
			
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Maps a row icon code to its header-cell text and profile name: default gives a blank space
	 * and no profile, add gives "+"/"add", delete gives "x"/"delete", modify gives "/"/"modify".
	 */
	private String[] getRowThIcon(int icon) {
		String[] styleCode = new String[2];
		String code = null;
		String profile = null;
		switch(icon){
			case CellData.DEFAULT_ICON :
				code = SPACE_CHAR;
				profile = null;
				break;
			case CellData.ADD_ICON:
				code = "+";
				profile = "add";
				break;
			case CellData.DELETE_ICON:
				code = "x";
				profile = "delete";
				break;
			case CellData.MODIFY_ICON:
				code = "/";
				profile = "modify";
				break;
		}			
		styleCode[0] = code;
		styleCode[1] = profile;
		return styleCode;
	}

	/**
	 * Expects the value in dd/MM/yyyy, as set by constructRows or the handler. It parses the value
	 * with defParser and reformats it with the head's date mask, falling back to the context's.
	 * The unformatted value is kept in the normalDateFormat attribute so the client can edit it.
	 */
	private void constructDate(HeadCell head, StringBuffer sb, SimpleDateFormat sdf,
			SimpleDateFormat defParser, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		String zData = null;
		try {
			//read cell data
			zData = cData.getValue();
			String normalDateFormat = null;
			
			//data should not be null
			if (zData != null && zData.trim().length() != 0) {				
				//Render the date according to the mask				
				String dFormat = head.getDateMask();
				// A head-level mask overrides the grid-wide mask from the context.
				if(dFormat == null)
					dFormat = ctx.getDateMask();
				
				sdf.applyPattern(dFormat);
				normalDateFormat = zData;
				zData = sdf.format(defParser.parse(zData));
				
			} else {
				// Empty values show a blank space and send an empty normalDateFormat.
				normalDateFormat = "";
				zData = SPACE_CHAR;
			}

			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			sb.append(" normalDateFormat='")
	   	  	  .append(normalDateFormat)
	   	  	  .append("' ");
			
			sb.append(" >");
			sb.append(zData).append("</td>");
			
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}
	
	/**
	 * Splits the value at its first space into a date part, which is parsed with dd/MM/yyyy and
	 * re-masked, and a time part, which is shown as stored. Only the date part goes into
	 * normalDateFormat.
	 */
	private void constructDateTime(HeadCell head, StringBuffer sb, SimpleDateFormat sdf,
			SimpleDateFormat defParser, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		String zData = null;
		try {
			//read cell data
			zData = cData.getValue();
			String normalDateFormat = null;
			String zDate = null;
			String zTime = null;					
			
			//data should not be null
			if (zData != null && zData.trim().length() != 0) {
				
				String dFormat = head.getDateMask();
				if(dFormat == null)
					dFormat = ctx.getDateMask();
				
				sdf.applyPattern(dFormat);
				
				// A value without a space gets one appended, so the split below yields the whole
				// value as the date and an empty time.
				if(zData.indexOf(" ") == -1) // a date without time
					zData += " ";
				int indexOfSpace = zData.indexOf(" ");
				normalDateFormat = zData.substring(0, indexOfSpace);
				zTime = zData.substring(indexOfSpace+1, zData.length());
				//Render the date according to the mask
				zDate = sdf.format(defParser.parse(normalDateFormat));
				
			} else {
				normalDateFormat = "";
				zDate = SPACE_CHAR;
				zTime = SPACE_CHAR;
			}

			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			sb.append(" normalDateFormat='")
	   	  	  .append(normalDateFormat)
	   	  	  .append("' ");
			
			sb.append(" >");
			constructDtTable(sb, zDate, zTime, forFooter, cData);

			sb.append("</td>");

		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Footer cells show the date and time as plain text separated by a space. Body cells show them
	 * in a two-cell table that carries the dtTableClick handler and repeats the cell's styles in
	 * each half.
	 */
	private void constructDtTable(StringBuffer sb, String date, String time, boolean forFooter, CellData cData) {
		if (forFooter) {
			sb.append(date).append(" ").append(time);
		} else {

			StringBuffer cDataStyle = new StringBuffer(512);
			appendStyles(cDataStyle, cData);
			
			sb.append(
				"<table style='border:none' border='0' " + 
					"CELLPADDING='0' " +
					"CELLSPACING='0' " +
					"onclick='"+ TABLE_VAR_NAME +".dtTableClick(this,event)'>")
				.append("<tr>")
				.append("<td style='border:none;padding:0px;").append(cDataStyle).append("'>")
				.append(date.trim())
				.append("</td>")
				.append("<td style='border:none;padding-left:5px;").append(cDataStyle).append("'>")				
				.append(time.trim())
				.append("</td>")
				.append("</tr>")
				.append("</table>");
			
			cDataStyle = null;
		}
	
	}
	
	/**
	 * Renders a numeric cell. Prefix and postfix are resolved cell first, then head, and the
	 * number is formatted unless the head disables formatting. Constraint attributes follow
	 * (prefix, postfix, number format, negatives, min and max), and the value is wrapped in a link
	 * when the link flag resolves to ISLINK outside the footer.
	 */
	private void constructNumber(HeadCell head, StringBuffer sb, DecimalFormat df, GridContext ctx,
			CellData cData, CellData rowData, String rId, boolean forFooter) throws NumberFormatException {
		
		String zData = null;
		String postFix = null;
		String preFix = null;
		
		try {
			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			//read cell data
			zData = cData.getValue();			
			postFix = cData.getPostFix();
			if(postFix == null)
				postFix = head.getPostFix();
			
			preFix = cData.getPreFix();
			if(preFix == null)
				preFix = head.getPreFix();
			
			//data should not be null
			if (zData != null && zData.trim().length() != 0) {
				// Number Formatting and rounding
				int round = head.getRoundNumber();
				// A number format set on the cell overrides head.nbFormat; formatNumber falls back
				// to "0.00" when both are null.
				String nbFormat = (cData.getNumberFormat() != null) ?  cData.getNumberFormat() :
																 	 head.nbFormat; 
				
				//NUmber formatting should be done if not specified so
				if( !head.isNoFormat() ){
					
					boolean allowZero = false;
					// allowZero resolves in layers. An explicit cell setting wins and is also
					// written as an attribute. Otherwise the head's setting applies, and when the
					// head is also at its default, zero is allowed.
					if(cData.getAllowZero() == CellData.DEFALLOWZERO){
						
						if(head.getAllowZero() == HeadCell.DEFALLOWZERO)
							allowZero = true;
						else
							allowZero = head.getAllowZero() == HeadCell.ALLOWZERO;
					}
					else{
						allowZero = cData.getAllowZero() == CellData.ALLOWZERO;
						sb.append(" allowZero='")
				   	  .append(allowZero)
				   	  .append("' ");
					}
								
					zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
				}
							
			} else {
				zData = SPACE_CHAR;
			}
			
			if(postFix != null){
				sb.append(" postFix='")
				  .append(postFix)
				  .append("' ");
			}
			
			if(preFix != null){
				sb.append(" preFix='")
				  .append(preFix)
				  .append("' ");
			}
			
			if(cData.getNumberFormat() != null){
				sb.append(" nbFormat='")
				  .append(cData.getNumberFormat())
				  .append("' ");
			}
			
			// The allowNegative attribute is written only when the cell explicitly allows or bars
			// negatives; at any other setting it is omitted.
			if(cData.getAllowNegative() == CellData.ALLOW_NEGATIVE){
				sb.append(" allowNegative='true' ");
			}
			else if(cData.getAllowNegative() == CellData.BAR_NEGATIVE){
				sb.append(" allowNegative='false' ");
			}
			if(cData.getMaximumValue() != null){
				sb.append(" maxValue='")
				  .append(cData.getMaximumValue().toString())
				  .append("' ");
			}
			
			if(cData.getMinimumValue() != null){
				sb.append(" minValue='")
				  .append(cData.getMinimumValue().toString())
				  .append("' ");
			}
				
			sb.append(" >");
			
			//render as a link only for types other than
			//checkbox, lookup and description
			int isLink = head.getIsLink();
			
			// The head's link flag wins unless it is at its default, in which case the cell's flag
			// decides.
			if(isLink == HeadCell.DEFISLINK)
				isLink = cData.isLink();
			
			if (!forFooter && isLink == HeadCell.ISLINK &&
				(head.hType != HeadCell.CHECKBOX) &&
				(head.hType != HeadCell.LOOKUP) &&
				(head.hType != HeadCell.DESC)) {
				
				sb.append("<a href='javascript:");
				sb.append(ctx.getTblVarName());
				sb.append(".linkClicked(this)' style='color:blue'>");
				sb.append(zData);
				sb.append("</a>");
				
			} else {
				sb.append(zData);
			}
						
			sb.append("</td>");			
			
		} catch (Exception ex) {
			log.error(ex, "");
		}
		
	}

	/**
	 * Formats a numeric string with the pattern, applying the head's rounding mode at the
	 * pattern's maximum fraction digits. Non-TRUNC modes scale by 10^digits, round, then scale
	 * back. With "0.00" (2 digits), "1.236" becomes 123.6, which is then 124 under ROUND (showing
	 * "1.24") or 123 under FLOOR (showing "1.23"). The default mode casts to long, dropping the
	 * fraction toward zero. applyPattern changes the shared df, so the pattern persists for later
	 * cells that use it.
	 */
	private String formatNumber(String nbFormat, DecimalFormat df, int round, String zData, boolean allowZero,
			String postFix, String preFix) throws ParseException {
		if (zData != null && !zData.trim().equals("")) {
			if (nbFormat == null)
				nbFormat = "0.00"; // Default number format

			// Round the number to the specified number of decimal digits
			df.applyPattern(nbFormat);

			double dZdata = Double.parseDouble(zData);
			int mDeciDegit = df.getMaximumFractionDigits();

			if(round != HeadCell.TRUNC_NUM){
				dZdata *= Math.pow(10, mDeciDegit);
			}
			StringBuffer zDataSb = new StringBuffer(128);
			
			switch (round) {

				case HeadCell.ROUND_NUM :
					dZdata = Math.round(dZdata);
					break;
					
				case HeadCell.CEILLING_NUM :
					dZdata = Math.ceil(dZdata);
					break;
					
				case HeadCell.FLOOR_NUM :
					dZdata = Math.floor(dZdata);
					break;
					
				// TRUNC cuts the decimal string instead of scaling. With "#,##0.00" the part from
				// the pattern's "." is ".00" (3 chars), so "12.3456" keeps ".34" and becomes
				// 12.34. The ten appended zeros pad short decimals, e.g. "12.3" gives ".30". A
				// pattern without "." keeps only the integer part.
				case HeadCell.TRUNC_NUM:
					// Truncate the decimal part as a string to the format's length
					String strValue = java.math.BigDecimal.valueOf(dZdata).toPlainString();
					
					int decPos = strValue.indexOf(".");
					if(decPos > -1){
						
						String rndNbre = strValue.substring(0, decPos);
						String decVal = strValue.substring(decPos);
						decVal = decVal.concat("0000000000");
					
						String postDecimal = nbFormat.indexOf(".") > -1 ? nbFormat.substring(nbFormat.indexOf(".")) : "";
						strValue = rndNbre + decVal.substring(0, postDecimal.length());
					}
					dZdata = Double.parseDouble(strValue);
					break;
					
				default:
					dZdata = (long) dZdata ;
					break;
			}

			if(round != HeadCell.TRUNC_NUM){
				dZdata /= Math.pow(10, mDeciDegit);
			}
			zData = df.format(dZdata);

			// The formatted text is parsed back, so values that only round to zero count as zero,
			// e.g. 0.004 with "0.00" gives "0.00". Such values show as a formatted zero when
			// allowed, or a blank space otherwise.
			double nbAfterFormat = df.parse(zData).doubleValue();

			// If the formatted data is 0, append "0" to the formatted string
			// if isAllowZero is true.

			if (nbAfterFormat == 0 && allowZero) {
				zData = df.format(0.00);
				// Only one affix is applied: the postfix when set, otherwise the prefix.
				if (postFix != null) {
					zDataSb.append(zData).append(postFix);
				}else if(preFix != null){
					zDataSb.append(preFix).append(zData);
				} else {
					zDataSb.append(zData);
				}
			} else if(nbAfterFormat == 0 && !allowZero){
				zDataSb.append(SPACE_CHAR);
			}else if (postFix != null) {
				zDataSb.append(zData).append(postFix);
			} else if(preFix != null){
				zDataSb.append(preFix).append(zData);
			}else {
				zDataSb.append(zData);
			}
			return zDataSb.toString();
		}
		return SPACE_CHAR;
	}
	
	/**
	 * Renders a text cell. A maxLength attribute is written only when the cell sets one (-1 means
	 * unset). The resolved prefix is both sent as an attribute and prepended to the displayed
	 * value.
	 */
	private void constructText(HeadCell head, StringBuffer sb, GridContext ctx,
			CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			String preFix = null;

			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			int iMaxLength = cData.getMaxLength();
			
			if(iMaxLength > -1){
				sb.append(" maxLength='")
				  .append(iMaxLength)
				  .append("' ");
			}
			
			//read cell data
			String zData = cData.getValue();
			
			//render as a link only for types other than
			//checkbox, lookup and description
			int isLink = head.getIsLink();
			
			if(isLink == HeadCell.DEFISLINK)
				isLink = cData.isLink();
			
			preFix = cData.getPreFix();
			if(preFix == null)
				preFix = head.getPreFix();
			
			if(preFix != null){
				sb.append(" preFix='")
  				  .append(preFix)
  				  .append("' ");
				
				zData = preFix + zData;
			}
		
			sb.append(">");
			
			if (!forFooter && isLink == HeadCell.ISLINK &&
					(head.hType != HeadCell.CHECKBOX) &&
					(head.hType != HeadCell.LOOKUP) &&
					(head.hType != HeadCell.DESC)) {
					
					sb.append("<a href='javascript:");
					sb.append(ctx.getTblVarName());
					sb.append(".linkClicked(this)' style='color:blue'>");
					// Values that are null, blank or the literal string "null" show as a blank
					// space. Otherwise spaces become non-breaking so the browser keeps runs of
					// them.
					sb.append((zData != null && !zData.equals("null") && zData.trim().length() != 0) ? StringUtil.toUnicode(zData).replaceAll(" ", SPACE_CHAR) : SPACE_CHAR);
					sb.append("</a>");
					
				} else {
					// Values starting with "ENC-&" are appended without passing through
					// StringUtil.toUnicode; all others go through it.
					if(zData != null && zData.indexOf("ENC-&") != 0)
						zData = StringUtil.toUnicode(zData);
					sb.append((zData != null && !zData.equals("null") && zData.trim().length() != 0) ? zData.replaceAll(" ", SPACE_CHAR) : SPACE_CHAR);
				}

			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Writes a cell containing only a blank space. For a SEPA head constructDefaultTD writes only
	 * the base attributes, but after an image cell the image's head is passed, so the full
	 * attribute set is written.
	 */
	private void constructSeparator(HeadCell head, StringBuffer sb, GridContext ctx, 
			CellData cData, CellData rowData, String rId, boolean forFooter) {
				
		//Render the default TD attributes
		constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

		sb.append(">")
		  .append(SPACE_CHAR)
		  .append("</td>");
	}

	/**
	 * Renders a combo cell showing its value. The cell id is sent as comboId so the client can
	 * tell which option is selected apart from its display text.
	 */
	private void constructCombo(HeadCell head, StringBuffer sb, 
			GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			String cId = cData.getId();
			String zData = cData.getValue();
			
			if(cId != null){
				sb.append(" comboId='")
				  .append(cId)
				  .append("' ");
			}
			
			sb.append(">");
						
			int isLink = head.getIsLink();
			if(isLink == HeadCell.DEFISLINK)
				isLink = cData.isLink();
			
			if (!forFooter && isLink == HeadCell.ISLINK &&
				(head.hType != HeadCell.CHECKBOX) &&
				(head.hType != HeadCell.LOOKUP) &&
				(head.hType != HeadCell.DESC)) {
				
				sb.append("<a href='javascript:");
				sb.append(ctx.getTblVarName());
				sb.append(".linkClicked(this)' style='color:blue'>");
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(zData) : SPACE_CHAR);
				sb.append("</a>");
				
			} else {
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(zData) : SPACE_CHAR);
			}
			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	private void constructCheckBox(HeadCell head, StringBuffer sb, 
			GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {

		try {

			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			sb.append(">");
			String zData = cData.getValue();

			// The box is checked only for the exact values "1" or "true". Footer cells skip the
			// input and show the raw value as text.
			String isChecked = (zData != null && (zData.equals("1") || zData.equals("true")) ? " CHECKED='true' " : "");
			// Every row uses the same element id, "multiSelection" for selection columns and "Chk"
			// otherwise.
			String chkId = (head.multiSelection) ? "multiSelection" : "Chk"; 
					
			if (forFooter) {
			
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(zData) : SPACE_CHAR);

			} else {

				boolean readOnly = false;
								
				if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true")) {
					readOnly = true;
				} else if (head.getReadOnly() != null && head.getReadOnly().equals("true")) {
					readOnly = true;
				} else if (rowData.isReadOnly()) {
					readOnly = true;
				} else if (cData.isReadOnly()) {
					readOnly = true;
				}

				sb.append("<input type='checkbox' onclick='")
				  .append(TABLE_VAR_NAME)
				  .append(".chBoxChanged(this,null,event)' id='")
				  .append(chkId)
				  .append("' ")
				  .append(isChecked);

				// Read-only state disables ordinary checkboxes only. A multi-selection box is
				// disabled only when its row disables multi-selection, so it stays usable in
				// read-only grids.
				if ((readOnly && !head.multiSelection) || (head.multiSelection && rowData.isMultiSelectionDisabled()))
					sb.append(" disabled='true' ");

				sb.append("/>");

			}

			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}
	
	/**
	 * Renders a lookup cell. The cell id is sent as lookupId and the value is shown as display
	 * text. Plain numbers are formatted like constructNumber when the head has a number format;
	 * anything else is passed through StringUtil.toUnicode with spaces made non-breaking.
	 */
	private void constructLookup(HeadCell head, StringBuffer sb, 
			GridContext ctx, CellData cData, CellData rowData, 
			String rId, DecimalFormat df, boolean forFooter) {

		try {

			//Render the default TD attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			String id = cData.getId();
			String zData = cData.getValue();
			
			String postFix = cData.getPostFix();
			if(postFix == null)
				postFix = head.getPostFix();
			
			String preFix = cData.getPreFix();
			if(preFix == null)
				preFix = head.getPreFix();
			
			if (zData != null && zData.trim().length() != 0) {
				// Only unsigned integers or decimals such as "42" or "3.5" count as numbers here;
				// "-5" or "1,000" take the text branch.
				if(head.nbFormat != null && (zData.matches("\\d+") || zData.matches("\\d+[.]\\d+"))){
					int round = head.getRoundNumber();
					String nbFormat = (cData.getNumberFormat() != null) ?  cData.getNumberFormat() :
						 head.nbFormat; 
	
					//NUmber formatting should be done if not specified so
					
					if( !head.isNoFormat() ){
						
						boolean allowZero = false;
						if(cData.getAllowZero() == CellData.DEFALLOWZERO){
							
							if(head.getAllowZero() == HeadCell.DEFALLOWZERO)
								allowZero = true;
							else
								allowZero = head.getAllowZero() == HeadCell.ALLOWZERO;
						}
						else{
							allowZero = cData.getAllowZero() == CellData.ALLOWZERO;
							sb.append(" allowZero='")
					   	  .append(allowZero)
					   	  .append("' ");
						}
									
						zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
					}
					else{
						// With formatting disabled the pattern is still applied, but without the
						// rounding mode, allowZero handling or affixes that formatNumber adds.
						df.applyPattern(nbFormat);
						zData = df.format(Double.parseDouble(zData));
					}
				}else{
					zData = StringUtil.toUnicode(zData).replaceAll(" ", SPACE_CHAR);
				}
				
				// Prefix and postfix attributes are written only for non-empty values.
				if(postFix != null){
					sb.append(" postFix='")
					  .append(postFix)
					  .append("' ");
				}
				
				if(preFix != null){
					sb.append(" preFix='")
					  .append(preFix)
					  .append("' ");
				}
				
			} else {
				zData = SPACE_CHAR;
			}			
						
			if(id != null){
				sb.append(" lookupId='")
				  .append(id)
				  .append("' ");
			}
			
			sb.append(">");
			
			sb.append(zData);
			
			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Renders a description cell. Footer cells show the text as is. Body cells show a possibly
	 * shortened text plus a "..." button that opens the full text, which is carried in the
	 * cellData attribute.
	 */
	private void constructDesc(HeadCell head, StringBuffer sb, 
			GridContext ctx, CellData cData, CellData rowData,String rId, boolean forFooter) {
		try {
			//Render the default Td attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
		
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) ||
				"true".equalsIgnoreCase(ctx.getReadOnly()) ||
				rowData.isReadOnly() ||cData.isReadOnly(); 
		
		
			String zData = cData.getValue();
			
			StringBuffer descTblBuffer = null;
		
			if(forFooter){
	
				descTblBuffer = new StringBuffer(128);
				
				descTblBuffer.append((zData != null && 
										zData.trim().length() != 0) ? 
												StringUtil.toUnicode(zData) : SPACE_CHAR);
			} 
			else {
				//Let's construct the data table for the non-footer cell
				descTblBuffer = new StringBuffer(1042);
	
				// Defaults are 25 displayed characters and a maximum length of 255. A cell
				// maxLength of -1 means the head's setting or the default applies.
				String maxChar = head.getMaxChar();
				int iMaxChar = (maxChar == null) ? 
									25 : Integer.parseInt(maxChar);
				
				int iMaxLength = cData.getMaxLength();
				if(iMaxLength == -1){
					String maxLength = head.getMaxLength();
					iMaxLength = (maxLength == null) ? 
							255 : Integer.parseInt(maxLength);
				}
				
				String dispData = null, cellData=null;
				if (zData != null && zData.trim().length() != 0) {
					
					//Get the display string
					if(head.getTrim() != null && head.getTrim().equalsIgnoreCase("left")){
						dispData = (zData.length() > iMaxChar)?(
								"..." + zData.substring(zData.length()-iMaxChar+3, zData.length())) : zData;
					}else
						dispData = (zData.length() > iMaxChar) ? 
								(zData.substring(0, iMaxChar) + ((!isReadOnly) ? "..." : "")) : zData;
		
					dispData = StringUtil.toUnicode(dispData);
					cellData = StringUtil.escapeString(zData);
					
					zData = StringUtil.toUnicode(zData);
					zData = StringUtil.escapeString(zData);
				} else {
					zData  = "";
					dispData = SPACE_CHAR;
				}
		
				// Contexts flagged by isIE10_P get a 100px max-width on the inner table.
				if(ctx.isIE10_P())
					descTblBuffer.append("<table width='100%' style='border:0px;max-width:100px' onclick='");
				else
					descTblBuffer.append("<table width='100%' style='border:0px' onclick='");
					
				descTblBuffer.append(TABLE_VAR_NAME)
							 .append(".descTableClick(this,event)' type='desc' cellspacing='0' border='0' cellpadding='0'>");
		
				descTblBuffer.append("<tr>");
				descTblBuffer.append("<td style='padding-right:3px;border:none;");
				appendStyles(descTblBuffer, cData);
		
				descTblBuffer.append("' nowrap='yes'>")
							 .append(dispData)
							 .append("</td>");
		
				descTblBuffer.append("<td style='padding:0px;border:none;width:12px' align='right'>");
		
				// The "..." button is always shown for editable cells. For read-only cells it is
				// hidden when the text fits within iMaxChar or nothing is displayed.
				String styleDisp =(isReadOnly && 
						((zData.length() <= iMaxChar && iMaxChar > 0) || dispData == null
						|| SPACE_CHAR.equals(dispData) ||
						SPACE_CHAR.equals(dispData)||
						"".equals(dispData))) ? "none" : "";
		
				descTblBuffer.append(" <a id='descBut' " +
						"href='javascript:' onclick='")
	
					.append(TABLE_VAR_NAME)
					.append(".descriptionClick(this, event,")
					.append(iMaxChar)
					.append(")' style='display:")
					.append(styleDisp)
					.append(";cursor:pointer;font-size:12;font-weight:bold;color:blue'>")
					.append("...")
					.append("</a>");
		
				descTblBuffer.append("</td>");
				descTblBuffer.append("</tr>");
				descTblBuffer.append("</table>");
		
				cellData = (cellData==null)?"":cellData;
				// cellData sits inside a single-quoted attribute, so text containing "'" is
				// encoded with StringUtil.encode using UTF-8 before being written.
				cellData = (cellData.indexOf("'")<0)?cellData:StringUtil.encode(cellData,"UTF-8");
				sb.append(" cellData='")
					.append(cellData)
					.append("' ");
				
				sb.append(" maxLength='")
				  .append(iMaxLength)
				  .append("' ");
			}
			
			sb.append(">");
			
			sb.append(descTblBuffer);
	
			sb.append("</td>");
	
			descTblBuffer = null;
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}
	
	/**
	 * Renders the same fixed image in every row, whatever the cell value.
	 */
	private void constructImg(HeadCell head, StringBuffer sb, 
			GridContext ctx, CellData cData, CellData rowData,
			String rId, boolean forFooter) {
		try {
			//Render the default Td attributes
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
		
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) ||
				"true".equalsIgnoreCase(ctx.getReadOnly()) ||
				rowData.isReadOnly() ||cData.isReadOnly(); 
		
			String zData = cData.getValue();
			
			//Always renders the same image, independent of the data
			sb.append(">");
			sb.append("<img src='/common/images/graphic.gif' height='20px' width='30px'/>");
			sb.append("</td>");
	
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}
	
	/**
	 * Opens a td and leaves its tag unclosed, so callers can append their own attributes before
	 * writing ">". The td id is row id plus head id, e.g. "2_RID_7". SEPA heads get only the base
	 * attributes.
	 */
	private void constructDefaultTD(HeadCell head, StringBuffer sb, CellData cData, CellData rowData,
			GridContext ctx, String rId, boolean forFooter){
		
		// Checkbox columns are always centered, whatever the head's align setting.
		String align = (head.hType == HeadCell.CHECKBOX) ? "center" : head.getAlign();
		String required = head.getRequired();
		String cellType = head.getHeadType();
		
		sb.append("<td SCOPE='col' ")
		  .append(" cellColId='").append(head.headId).append("'")
		  .append(" nowrap='yes' ")
		  .append(" cType='").append(cellType).append("'")
		  .append(" id='")
		  .append(rId)
		  .append("_")
		  .append(head.headId)
		  .append("' ");
		
		// Separators get no further attributes
		if(head.hType != HeadCell.SEPA){
			
			String dbName = head.dbName;
			String property = head.getProperty();
			
			// The dbName attribute uses the head's dbName when set, otherwise the bean property
			// name.
			if(dbName != null)
				sb.append(" dbName='").append(dbName).append("'");
			else if(property != null)
				sb.append(" dbName='").append(property).append("'");
			
			if(align != null)
				sb.append(" align='").append(align).append("'");
			
			//Check if the cell is required or not
			boolean reqCell = false, modCell = false;
			if(required != null && required.equals("true")){
				sb.append(" isRequired='true' ");				
				
				if(!forFooter )
					reqCell = true;
			}
			else if(cData.isRequired()){
				sb.append(" isRequired='true' ");
				if(!forFooter )
					reqCell = true;
			}
			
			// Footer cells get no click or key handlers, so they cannot be edited on the client.
			if(!forFooter ) { // No onclick event for footer cells
				sb.append(" onclick='").append(TABLE_VAR_NAME).append(".tdClicked(event, this)' ");
				sb.append(" onkeypress='").append(TABLE_VAR_NAME).append(".tdkeyDown(event)' ");
			}
			
			// Set the readonly attribute of the TD if the grid context,
			// head cell, row or cell is read only
			
			if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true")) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} 
			else if (head.getReadOnly() != null && head.getReadOnly().equals("true")) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} 
			else if (rowData.isReadOnly()) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} 
			else if (cData.isReadOnly()) {
				sb.append(" readOnly='true' ");
				modCell = false;
			}
			else
				modCell = true;
			
			//Check if the cell is a clickable link
			int isLink = head.getIsLink();
			if(isLink == HeadCell.DEFISLINK)
				isLink = cData.isLink();
			
			// The isLink marker is written only for read-only body cells of link type; those cells
			// lose their text decoration.
			if(isLink == HeadCell.ISLINK && !modCell && !forFooter && 
					(head.hType != HeadCell.CHECKBOX) && 
					(head.hType != HeadCell.LOOKUP) && 
					(head.hType != HeadCell.DESC)){
				
				sb.append(" isLink='true' ");
				cData.setTextDecoration(null);
			}
			
			//Apply row height
			if(cData.getRowHeight() == null){
				if(forFooter && ctx.getFooterRowHeight() != null)
					cData.setRowHeight(ctx.getFooterRowHeight());
				
				if(!forFooter && ctx.getBodyRowHeight() != null)
					cData.setRowHeight(ctx.getBodyRowHeight());
			}
			
			//Apply default edit cell color 
			if(modCell && cData.getColor() == null && 
					ctx.getGridEditCellColor() != null)
				cData.setColor(ctx.getGridEditCellColor());
			
			if(modCell && cData.getBgColor() == null && 
					ctx.getGridEditCellBgColor()!= null)
				cData.setBgColor(ctx.getGridEditCellBgColor());
			
			//Append CellData Attributes 
			sb.append(cData.getCellAttributesForHTML());
			
			String userDefId = cData.getId();
			if(userDefId != null)
				sb.append(" userDefId='")
				  .append(userDefId)
				  .append("' ");
		}
	}	
	
	/**
	 * Appends CSS declarations for the cell's non-null text styles, for use inside a style
	 * attribute. Background color is not among them.
	 */
	private void appendStyles(StringBuffer cDataStyle, CellData cData) {
		if(cData.getColor() != null)
			cDataStyle.append("color:").append(cData.getColor()).append(";");
		
		if(cData.getFontFamily() != null)
			cDataStyle.append("font-family:").append(cData.getFontFamily()).append(";");
		
		if(cData.getFontStyle()!= null)
			cDataStyle.append("font-style:").append(cData.getFontStyle()).append(";");
		
		if(cData.getFontWeight() != null)
			cDataStyle.append("font-weight:").append(cData.getFontWeight()).append(";");
		
		if(cData.getFontSize() != null)
			cDataStyle.append("font-size:").append(cData.getFontSize()).append(";");
		
		if(cData.getTextDecoration() != null)
			cDataStyle.append("text-decoration:").append(cData.getTextDecoration()).append(";");
	}

	/**
	 * Renders a full grid response. Column heads are rebuilt from the "xHeads" parameter. Head
	 * markup is prepended unless "loadHeads" is present and is anything other than "true". Body
	 * rows follow, then footer rows when a footer collection is given. nbRecs is written as
	 * supplied by the caller, not derived from the collections.
	 */
	public void renderTable(ServletRequest request, ServletResponse response, Collection lstBodyData, 
			Collection lstFooterData, int nbRecs, CBCGridHandler beanHandler) {
	
		StringBuffer sb = new StringBuffer(4096);
		
		// Get head Array			
		Head hd = new Head(request.getParameter("xHeads"), false);
		String loadHeads = request.getParameter("loadHeads");
		
		if(loadHeads == null || loadHeads.equalsIgnoreCase("true")){
			hd.generate(sb); //Add Colgroup and Grid TH
		}
		
		HeadCell[] headArray = hd.getHeadCellsArray();
		
		// The handler's renderer mode is switched before each section, so it can return different
		// attributes for body and footer records.
		if (beanHandler != null)// Render as body cells if defined
			beanHandler.setRenderer(CBCGridHandler.BODY_RENDERER);
		
		Iterator bodyItr = (lstBodyData == null)?null:lstBodyData.iterator();

		generateGridHTML(bodyItr, headArray, false, false, beanHandler, sb, hd.getGridContext());

		if(lstFooterData != null){
			
			//Render the footer data
			if (beanHandler != null)// Render as footer cells if defined
				beanHandler.setRenderer(CBCGridHandler.FOOTER_RENDERER);
			
			generateGridHTML(lstFooterData.iterator(), headArray, true, false, beanHandler, sb, hd.getGridContext());
		}

		// Trace logging of the whole payload happens only at level 6 or finer.
		if(log.isLoggable(6)) {
			log.trace("renderTable:\n" + sb.toString());
		}
		
		response.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException ex) {
			log.error(ex, "");
		}
		
		// The envelope is LstRoot containing the row count in LstNbRows, then TableData. TableData
		// carries the separators as attributes and the HTML as its content.
		out.print("<LstRoot>");
		out.print("<LstNbRows><EltNbRows>" + nbRecs + "</EltNbRows></LstNbRows>");
		out.print("<TableData groupSepa='" + hd.getGridContext().getGroupSeparator() + "' " + 
				"decimalSepa='" + hd.getGridContext().getDecimalSeparator() + "' >");
		out.print(sb.toString());
		out.print("</TableData>");
		out.print("</LstRoot>");		
		out.flush();
	}
	
	/**
	 * Renders only the rows for an OLAP expansion, with no head markup and no footer. lstOlapData
	 * must be non-null because its iterator is taken directly. Whether rows get OLAP markers
	 * depends on the context's isOLAP(), which constructRows reads.
	 */
	public void renderOlap(ServletRequest request, ServletResponse response, 
			Collection lstOlapData, CBCGridHandler beanHandler) {
		
		response.setContentType("text/xml;charset=utf-8");
		StringBuffer sb = new StringBuffer(4096);
		
		// Get head Array
		Head hd = new Head(request.getParameter("xHeads"), false);			
		HeadCell[] headArray = hd.getHeadCellsArray();
		
		if (beanHandler != null)// Render as olap cells if defined
			beanHandler.setRenderer(CBCGridHandler.OLAP_RENDERER);
				
		generateGridHTML(lstOlapData.iterator(), headArray, false, true, beanHandler, sb, hd.getGridContext());

		String olapRows = sb.toString();
		
		if(log.isLoggable(6)) {
			log.trace(olapRows);
		}
		
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException ex) {
			log.error(ex, "");
		}
		
		out.print("<LstRoot>");					
		out.print("<OlapData>");
		out.print(olapRows);
		out.print("</OlapData>");								
		out.print("</LstRoot>");
		
	}
	
	
}
