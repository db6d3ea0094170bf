/*
 * Turns a collection of record beans and a set of column definitions (HeadCell) into HTML table
 * markup, then sends that markup inside a small XML envelope together with a record count.
 * renderTable reads the heads from the request and calls generateGridHTML once for the body and,
 * if footer data is present, once for the footer. generateGridHTML sets the shared TABLE_VAR_NAME
 * and the date and number formatters, then constructTBodyHTML lays the data out rotated: one row
 * per head and one cell per record. Each cell's data comes first from the optional CBCGridHandler
 * and then from bean properties and head defaults, and the head type decides which construct*
 * builder writes it. Every builder opens its td through constructDefaultTD, adds its own
 * attributes, closes the tag and writes the content. constructRows builds the other layout, with
 * one row per record and one cell per head.
 */
package com.evreren.common.cbc.grid.generator;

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

import org.springframework.web.util.HtmlUtils;

import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.GridContext;
import evreren.util.StringUtil;
import evreren.util.logging.Log;

/**
 * Each render overwrites TABLE_VAR_NAME, so the cell builders always use the value set by the most
 * recent generateGridHTML call on this instance.
 */
public class
		RotateGridRenderer
{
	
	/**
	 * A numeric entity for a non-breaking space. It is written into empty cells so they keep their
	 * height, and constructNumber and constructDesc also compare values against it to tell an
	 * empty cell from one with data.
	 */
	public static final String SPACE_CHAR = "&#160;";
	
	/**
	 * The client-side object name that starts every emitted event handler. For example, "grid1"
	 * produces onclick='grid1.tdClicked(event, this)'. It is null until generateGridHTML runs.
	 */
	String TABLE_VAR_NAME = null;
	
	/**
	 * Shared by all instances; it reads each value whose property name a head supplies (value, id,
	 * title, icon) from the current record.
	 */
	protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
	
	protected static Log log = Log.getInstance();
	
	/**
	 * Builds fresh formatters for each call, so a body pass and a footer pass do not share pattern
	 * state, then hands everything to constructTBodyHTML.
	 */
	private void generateGridHTML(Collection lstBodyData, HeadCell heads[], boolean forFooter, boolean forOlap,
			CBCGridHandler beanHandler, StringBuffer htmlGrid, GridContext ctx)
	{
		// The pattern given here never matters: every user calls applyPattern first, with a
		// date/time pattern built in constructRow or a date mask in constructDate and
		// constructDateTime.
		SimpleDateFormat sdf = new SimpleDateFormat();
		// Dates read from beans are written into cells through this fixed pattern, and
		// constructDate and constructDateTime parse them back with it, so both sides of that round
		// trip must stay on dd/MM/yyyy.
		SimpleDateFormat defParser = new SimpleDateFormat("dd/MM/yyyy"); //used for date field
		DecimalFormat df = new DecimalFormat();
		// This is set before any cell builder runs, because they all put it into their JavaScript
		// handlers.
		TABLE_VAR_NAME = ctx.getTblVarName();
		
		// getDecimalFormatSymbols returns a copy, so the changed symbols take effect only through
		// the setDecimalFormatSymbols call below. With '.' as the group separator and ',' as the
		// decimal separator, 1234.5 under "#,##0.00" renders as "1.234,50".
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(ctx.getGroupSeparator());
		dfs.setDecimalSeparator(ctx.getDecimalSeparator());
		df.setDecimalFormatSymbols(dfs);
		
		constructTBodyHTML(lstBodyData, sdf, defParser, df, htmlGrid, ctx, heads, forFooter, beanHandler);
	}
	
	/**
	 * Wraps the output in tfoot or tbody. An empty collection produces only the opening and
	 * closing tags, with no rows.
	 */
	private void constructTBodyHTML(Collection lstBodyData, SimpleDateFormat sdf, SimpleDateFormat defParser, DecimalFormat df, StringBuffer htmlGrid,
			GridContext ctx, HeadCell heads[], boolean forFooter, CBCGridHandler beanHandler)
	{
		if (forFooter)//for footer
		{
			htmlGrid.append("<tfoot class='rotateTableFoot'>");
		}
		else
			htmlGrid.append("<tbody class='rotateTableBody'>");
		long autoRowId = new Date().getTime();
		Iterator it = null;
		CellData rowData = null;
		CellData cellData = null;
		if (lstBodyData.size() > 0)
		{
			it = lstBodyData.iterator();
			// This filler row has one td per record, built from that record's row attributes, so
			// the column count equals the record count.
			htmlGrid.append("<tr>"); //because there is no <TD> in the grid, and we need the table width
			
			while (it.hasNext())
			{
				Object curRec = it.next();
				//to do recheck this
				String rowIdProperty = ctx.getIdProperty();
				// When there is no handler, a single CellData is created on the first record and
				// reset on each later one, so nothing from one record carries over to the next.
				if (beanHandler != null)
				{
					rowData = beanHandler.getRowAttributes(curRec);
					if (rowData == null)
					{
						rowData = new CellData();
					}
				}
				else if (rowData == null)
				{
					rowData = new CellData();
				}
				else
				{
					rowData.reset();
				}
				
				String rowId = rowData.getId();
				htmlGrid.append("<td ").append(rowData.getCellAttributesForHTML()).append(" >").append(SPACE_CHAR).append("</td>");
			}
			htmlGrid.append("</tr>");
			// One table row per head. A fresh iterator is taken for each head because constructRow
			// uses up the one it is given, and every head row has to walk all the records again in
			// the same order as the filler row.
			for (int i = 0; i < heads.length; i++)
			{
				it = lstBodyData.iterator();
				HeadCell curHead = heads[i];
				// Null heads produce no row, but i still advances, so they still count toward the
				// striping below.
				if (curHead != null)
				{
					// For a head whose id is 7, this gives "7BODY". constructDefaultTD then
					// appends "_7", so every cell in this row gets the id "7BODY_7".
					String rowId = new StringBuilder(String.valueOf(curHead.getHeadId())).append("BODY").toString();
					String styleClass = "trBgColor";
					
					// A grid style of "0" turns striping off. Otherwise even indexes get
					// trBgColor_2: i=0 gives trBgColor_2 and i=1 gives trBgColor.
					if (!"0".equals(ctx.getGridStyle()))
					{
						if ((i % 2) == 0) // the  2nd row
						{
							styleClass = "trBgColor_2";
						}
					}
					
					htmlGrid.append(new StringBuilder("<tr class='").append(styleClass).append("' id='").append(rowId).append("'>").toString());
					constructRow(curHead, it, ctx, sdf, defParser, df, htmlGrid, rowId, forFooter, beanHandler);
					htmlGrid.append("</tr>");
				}
			}
		}
		if (forFooter)//for footer
		{
			htmlGrid.append("</tfoot>");
		}
		else
		{
			htmlGrid.append("</tbody>");
		}
	}
	
	/**
	 * Writes one cell per remaining record for a single head. An exception from any record is
	 * logged and ends the loop, so later records get no cell in this row. The caller still closes
	 * the tr.
	 */
	private void constructRow(HeadCell curHead, Iterator it, GridContext ctx, SimpleDateFormat sdf, SimpleDateFormat defParser, DecimalFormat df,
			StringBuffer htmlGrid, String rowId, boolean forFooter, CBCGridHandler beanHandler)
	{
		Object curRec;
		CellData rowData = null;
		CellData cellData = null;
		String property = null;
		String idProperty = null;
		
		String dtFormat = "";
		property = curHead.getProperty();
		try
		{
			for (; it.hasNext();)
			{
				curRec = it.next();
				
				if (beanHandler != null)
				{
					rowData = beanHandler.getRowAttributes(curRec);
					if (rowData == null)
					{
						rowData = new CellData();
					}
				}
				else if (rowData == null)
				{
					rowData = new CellData();
				}
				else
				{
					rowData.reset();
				}
				// Attributes supplied by the handler win over everything below, because every
				// later fill first checks that the field is still null.
				if (beanHandler != null)
				{
					cellData = beanHandler.getCellAttributes(curHead.headId, curRec);
					if (cellData == null)
					{
						cellData = new CellData();
					}
				}
				else if (cellData == null)
				{
					cellData = new CellData();
				}
				else
				{
					cellData.reset();
				}
				
				// The bean property is read only when the handler left the value empty, so a
				// handler can supply display text that does not exist on the bean.
				if ((property != null) && (cellData.getValue() == null))
				{
					Object t = pUtil.getProperty(curRec, property);
					// Date values become strings here. DATE_TIME with showSec and no AM/PM gives
					// "dd/MM/yyyy HH:mm:ss". TIME with useAmPm and no seconds gives "hh:mm a". Any
					// other head type gets only the dd/MM/yyyy date, and the time part is dropped.
					if (t != null && t instanceof Date)
					{
						if (curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME)
						{
							dtFormat = "";
							if (curHead.hType == HeadCell.DATE_TIME)
								dtFormat = "dd/MM/yyyy ";
							String secRegXp = curHead.showSec ? ":ss" : "";
							if (curHead.useAmPm)
							{
								dtFormat += "hh:mm" + secRegXp + " a";
							}
							else
							{
								dtFormat += "HH:mm" + secRegXp;
							}
							sdf.applyPattern(dtFormat);
							cellData.setValue(sdf.format(t));
						}
						else
						{
							cellData.setValue(defParser.format(t));
						}
						
					}
					else if (t != null)
					{
						// Any other non-null value is stored through toString. Values that start
						// with "ArENC-" are first passed through StringUtil.unicodeToArUnicode.
						String tt = t.toString();
						if (tt.indexOf("ArENC-") == 0)
							tt = StringUtil.unicodeToArUnicode(tt, false);
						
						cellData.setValue(tt);
					}
				}
				idProperty = curHead.getIdProperty();
				if ((idProperty != null) && (cellData.getId() == null))
				{
					Object id = pUtil.getProperty(curRec, idProperty);
					if (id != null)
					{
						cellData.setId(id.toString());
					}
				}
				// The head's title is used as a property name, so the tooltip text is read from
				// the record and not taken literally from the head.
				String title = curHead.getTitle();
				if (title != null && cellData.getTitle() == null)
				{
					Object t = pUtil.getProperty(curRec, title);
					if (t != null)
					{
						cellData.setTitle(t.toString());
					}
				}
				String iconProp = curHead.getIconProperty();
				if (iconProp != null && cellData.getIconProperty() == null)
				{
					Object t = pUtil.getProperty(curRec, iconProp);
					if (t != null)
					{
						cellData.setIconProperty(t.toString());
					}
				}
				// Icon size is copied from the head even when the head's value is null, because
				// only the cell's own value is checked first.
				if (cellData.getIconHeight() == null)
					cellData.setIconHeight(curHead.getIconHeight());
				
				if (cellData.getIconWidth() == null)
					cellData.setIconWidth(curHead.getIconWidth());
				
				// Each head style fills in only what the cell left null, so the order of
				// precedence is handler cell data, then head, then whatever constructDefaultTD
				// adds from the context.
				if (cellData.getColor() == null && curHead.getCellColor() != null)
					cellData.setColor(curHead.getCellColor());
				
				if (cellData.getBgColor() == null && curHead.getCellBgColor() != null)
					cellData.setBgColor(curHead.getCellBgColor());
				
				if (cellData.getFontFamily() == null && curHead.getFontFamily() != null)
					cellData.setFontFamily(curHead.getFontFamily());
				
				if (cellData.getTextDecoration() == null && curHead.getTextDecoration() != null)
					cellData.setTextDecoration(curHead.getTextDecoration());
				
				if (cellData.getFontStyle() == null && curHead.getFontStyle() != null)
					cellData.setFontStyle(curHead.getFontStyle());
				
				if (cellData.getFontWeight() == null && curHead.getFontWeight() != null)
					cellData.setFontWeight(curHead.getFontWeight());
				
				if (cellData.getFontSize() == null && curHead.getFontSize() != null)
					cellData.setFontSize(curHead.getFontSize());
				
				// A DYN head takes the cell's dynamic type when it is not -1. setHeadType is
				// called on the shared head object, so every later cell that uses this head sees
				// the change.
				int headTypeToConst = curHead.hType;
				
				if (headTypeToConst == HeadCell.DYN)
				{
					int cType = cellData.getDynamicHeadCellType();
					if (cType != -1)
					{
						headTypeToConst = cType;
					}
					curHead.setHeadType(curHead.getHeadType(headTypeToConst)); //fix the head cell type
				}
				
				// TIME has no case of its own, so TIME cells go to constructText and show the
				// string already formatted above, as do any types not listed here.
				switch (headTypeToConst)
				{
					case HeadCell.DATE:
						constructDate(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
						break;
					case HeadCell.NUMBER:
						constructNumber(curHead, htmlGrid, df, ctx, cellData, rowData, rowId, forFooter);
						break;
					case HeadCell.LOOKUP:
						constructLookup(curHead, htmlGrid, ctx, cellData, rowData, rowId, df, forFooter);
						break;
					case HeadCell.CHECKBOX:
						constructCheckBox(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					case HeadCell.COMBO:
						constructCombo(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					
					case HeadCell.IMG:
						constructImg(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					case HeadCell.SEPA:
						constructSeparator(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					case HeadCell.DESC:
						constructDesc(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					case HeadCell.DATE_TIME:
						constructDateTime(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
						break;
					default: // text
						constructText(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
				}
			}
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * Builds a complete tr for one record, with one td per head. rowIdx gives the default row id
	 * and the stripe parity. Any exception is logged and the row is left without its closing tag.
	 */
	private void constructRows(Object curRec, GridContext ctx, SimpleDateFormat sdf, SimpleDateFormat defParser, DecimalFormat df, StringBuffer htmlGrid,
			HeadCell heads[], int rowIdx, boolean forFooter, CBCGridHandler beanHandler, long autoRowId)
	{
		try
		{
			CellData rowData = null;
			CellData cellData = null;
			
			String property = null;
			String idProperty = null;
			String dtFormat = "";
			
			//to do recheck this
			String rowIdProperty = ctx.getIdProperty();
			if (beanHandler != null)
			{
				rowData = beanHandler.getRowAttributes(curRec);
				if (rowData == null)
				{
					rowData = new CellData();
				}
			}
			else if (rowData == null)
			{
				rowData = new CellData();
			}
			else
			{
				rowData.reset();
			}
			// The context's id property is used only when the handler did not supply a row id.
			if ((rowIdProperty != null) && (rowData.getId() == null))
			{
				Object t = pUtil.getProperty(curRec, rowIdProperty);
				if (t != null)
				{
					rowData.setId(t.toString());
				}
			}
			
			// When no id is found, the row index is used with a suffix: row 4 becomes "4_RID" in
			// the body and "4_FRID" in the footer. Cell ids then follow the pattern rowId_headId.
			String rowId = rowData.getId();
			String rIdSiffix = null;
			if (forFooter)
			{
				rIdSiffix = "_FRID";
				rowId = rowId != null ? rowId : rowIdx + rIdSiffix;
			}
			else
			{
				rIdSiffix = "_RID";
				rowId = rowId != null ? rowId : rowIdx + rIdSiffix;
				//we use "_RID" in the end as indicatro to teh row id , this way the table col id's can be rowID_colID -> releated to the model data
			}
			//we will set the row icon in the TH -- value e.g "+" , attr=profile value e.g "add"
			
			String lineToWriteWhite = "<th SCOPE='col' style='padding:0px;width:15px' nowrap='true' ";
			
			// Returns the symbol for the row header, plus an optional profile that is written as
			// an attribute on the tr.
			String[] styleCode = getRowThIcon(rowData.getRowIcon());
			
			String styleClass = "trBgColor";
			
			if (!"0".equals(ctx.getGridStyle()))
			{
				if ((rowIdx % 2) == 0) // the  2nd row
				{
					styleClass = "trBgColor_2";
				}
			}
			
			htmlGrid.append(new StringBuilder("<tr class='").append(styleClass).append("' ownerObj='grid' ").toString()).append(rowData.getCellAttributesForHTML())
					.append(" rowIndex='").append(rowIdx).append(new StringBuilder("' ondblClick='").append(TABLE_VAR_NAME).append(".rowdblClick(this,event);' ").toString());
			if (styleCode[1] != null)
				htmlGrid.append(" profile='").append(styleCode[1]).append("' ");
			
			// OLAP rows get marker attributes and no row-swap hover. Only non-OLAP body rows get
			// the swapRows mouseover.
			if (ctx.isOLAP())
			{
				htmlGrid.append(" isOlap='true' ");
				htmlGrid.append(" isOlapParent='").append(rowData.isOlapRow()).append("' ");
			}
			else if (!forFooter)//we do not need swaping on footer
			{
				htmlGrid.append(new StringBuilder(" onmouseover='").append(TABLE_VAR_NAME).append(".swapRows(this, event)' ").toString());
			}
			
			// This attribute closes the tr opening tag; the th cells follow.
			htmlGrid.append(" id='").append(rowId).append("'>");
			
			//line to write on the TH
			htmlGrid.append(lineToWriteWhite);
			
			// The drag handlers on the th go together with the swapRows hover above, so both
			// appear under the same condition: not OLAP and not footer.
			if (!ctx.isOLAP() && !forFooter)//we do not need swaping on footer
			{
				htmlGrid.append(new StringBuilder(" onmouseup='").append(TABLE_VAR_NAME).append(".resetSwapedRow()' onmousedown='").append(TABLE_VAR_NAME)
						.append(".selectRowToMove(this)' ").toString());
			}
			
			htmlGrid.append(" >");
			
			htmlGrid.append(styleCode[0]).append("</th>");
			
			// OLAP rows get a second th that acts as an expander. It shows "+" only for
			// user-managed rows in the body, and it is clickable only outside the footer.
			if (ctx.isOLAP())
			{
				boolean userManagedOlap = rowData.isUserManagedOlapRow();
				htmlGrid.append("<th SCOPE='col' style='padding:0px;width:15px' state='closed' nowrap='true'");
				if (!forFooter)
					htmlGrid.append(" onclick='").append(TABLE_VAR_NAME).append(".openOlap(this,event,true)'");
				htmlGrid.append(" userDef='").append((userManagedOlap ? "true" : "false")).append("' ").append(">").append((userManagedOlap && !forFooter ? "+" : SPACE_CHAR))
						.append("</th>");
			}
			for (int i = 0; i < heads.length; i++)
			{
				HeadCell curHead = heads[i];
				if (curHead != null)
				{
					property = curHead.getProperty();
					
					// The cell object is reused and reset across heads when there is no handler.
					// Unlike constructRow, this path does not fill in icon properties or icon
					// sizes from the head.
					if (beanHandler != null)
					{
						cellData = beanHandler.getCellAttributes(curHead.headId, curRec);
						if (cellData == null)
						{
							cellData = new CellData();
						}
					}
					else if (cellData == null)
					{
						cellData = new CellData();
					}
					else
					{
						cellData.reset();
					}
					
					if ((property != null) && (cellData.getValue() == null))
					{
						Object t = pUtil.getProperty(curRec, property);
						if (t != null && t instanceof Date)
						{
							if (curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME)
							{
								dtFormat = "";
								if (curHead.hType == HeadCell.DATE_TIME)
									dtFormat = "dd/MM/yyyy ";
								String secRegXp = curHead.showSec ? ":ss" : "";
								if (curHead.useAmPm)
								{
									dtFormat += "hh:mm" + secRegXp + " a";
								}
								else
								{
									dtFormat += "HH:mm" + secRegXp;
								}
								sdf.applyPattern(dtFormat);
								cellData.setValue(sdf.format(t));
							}
							else
							{
								cellData.setValue(defParser.format(t));
							}
						}
						else if (t != null)
						{
							String tt = t.toString();
							if (tt.indexOf("ArENC-") == 0)
								tt = StringUtil.unicodeToArUnicode(tt, false);
							
							cellData.setValue(tt);
						}
					}
					idProperty = curHead.getIdProperty();
					if ((idProperty != null) && (cellData.getId() == null))
					{
						Object id = pUtil.getProperty(curRec, idProperty);
						if (id != null)
						{
							cellData.setId(id.toString());
						}
					}
					String title = curHead.getTitle();
					if (title != null && cellData.getTitle() == null)
					{
						Object t = pUtil.getProperty(curRec, title);
						if (t != null)
						{
							cellData.setTitle(t.toString());
						}
					}
					
					if (cellData.getColor() == null && curHead.getCellColor() != null)
						cellData.setColor(curHead.getCellColor());
					
					if (cellData.getBgColor() == null && curHead.getCellBgColor() != null)
						cellData.setBgColor(curHead.getCellBgColor());
					
					if (cellData.getFontFamily() == null && curHead.getFontFamily() != null)
						cellData.setFontFamily(curHead.getFontFamily());
					
					if (cellData.getTextDecoration() == null && curHead.getTextDecoration() != null)
						cellData.setTextDecoration(curHead.getTextDecoration());
					
					if (cellData.getFontStyle() == null && curHead.getFontStyle() != null)
						cellData.setFontStyle(curHead.getFontStyle());
					
					if (cellData.getFontWeight() == null && curHead.getFontWeight() != null)
						cellData.setFontWeight(curHead.getFontWeight());
					
					if (cellData.getFontSize() == null && curHead.getFontSize() != null)
						cellData.setFontSize(curHead.getFontSize());
					
					int headTypeToConst = curHead.hType;
					
					if (headTypeToConst == HeadCell.DYN)
					{
						int cType = cellData.getDynamicHeadCellType();
						if (cType != -1)
						{
							headTypeToConst = cType;
						}
						curHead.setHeadType(curHead.getHeadType(headTypeToConst)); //fix the head cell type
					}
					
					// The dispatch is the same as in constructRow; see there for how DYN and TIME
					// are handled.
					switch (headTypeToConst)
					{
						case HeadCell.DATE:
							constructDate(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.NUMBER:
							constructNumber(curHead, htmlGrid, df, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.LOOKUP:
							constructLookup(curHead, htmlGrid, ctx, cellData, rowData, rowId, df, forFooter);
							break;
						case HeadCell.CHECKBOX:
							constructCheckBox(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.COMBO:
							constructCombo(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.IMG:
							constructImg(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.SEPA:
							constructSeparator(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.DESC:
							constructDesc(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
							break;
						case HeadCell.DATE_TIME:
							constructDateTime(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
							break;
						default: // text
							constructText(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
					}
				}
			}
			
			//end the row
			htmlGrid.append("</tr>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	//table of elements -> 0- is the code -> 1- is the profile
	private String[] getRowThIcon(int icon)
	{
		// Maps a CellData icon constant to a pair: ADD_ICON gives {"+", "add"}, and DEFAULT_ICON
		// gives {SPACE_CHAR, null}. Any other value leaves both entries null.
		String styleCode[] = new String[2];
		String code = null;
		String profile = null;
		
		switch (icon)
		{
			case CellData.DEFAULT_ICON:
				code = SPACE_CHAR;
				profile = null;
				break;
			case CellData.ADD_ICON:
				code = "+";
				profile = "add";
				break;
			case CellData.MODIFY_ICON:
				code = "/";
				profile = "modify";
				break;
			case CellData.DELETE_ICON:
				code = "x";
				profile = "delete";
				break;
		}
		
		styleCode[0] = code;
		styleCode[1] = profile;
		
		return styleCode;
	}
	
	/**
	 * Expects the value in the dd/MM/yyyy form that the row builders produce. It reparses that
	 * value and reformats it with the head's date mask, or the context's mask when the head has
	 * none. If parsing fails, the exception is caught before constructDefaultTD runs, so that
	 * record gets no td at all.
	 */
	private void constructDate(HeadCell head, StringBuffer sb, SimpleDateFormat sdf, SimpleDateFormat defParser, GridContext ctx, CellData cData,
			CellData rowData, String rId, boolean forFooter)
	{
		String zData = null;
		try
		{
			zData = cData.getValue();
			
			String normalDateFormat = null;
			if (zData != null && zData.trim().length() != 0)
			{
				String dFormat = head.getDateMask();
				if (dFormat == null)
					dFormat = ctx.getDateMask();
				sdf.applyPattern(dFormat);
				// The unformatted value is kept in a normalDateFormat attribute, so client code
				// has the dd/MM/yyyy form no matter which display mask was used.
				normalDateFormat = zData;
				zData = sdf.format(defParser.parse(zData));
			}
			else
			{
				normalDateFormat = "";
				zData = SPACE_CHAR;
			}
			
			// constructDefaultTD leaves the td opening tag unterminated, so the attribute below
			// can still be added before the ">".
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			sb.append(new StringBuilder(" normalDateFormat='").append(normalDateFormat).append("' ").toString());
			sb.append(">");
			
			// HeadCell.DEFISLINK means the head does not decide, and the cell's own isLink value
			// is used instead.
			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK)
			{
				isLink = cData.isLink();
			}
			
			// Any one of the four sources makes the cell read-only. They are checked with
			// equalsIgnoreCase here, so "TRUE" also counts.
			boolean isReadOnly = false;
			if ("true".equalsIgnoreCase(head.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if ("true".equalsIgnoreCase(ctx.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if (rowData.isReadOnly())
			{
				isReadOnly = true;
			}
			else if (cData.isReadOnly())
			{
				isReadOnly = true;
			}
			
			// Link markup appears only on read-only body cells. Editable cells keep plain text so
			// the client can edit them.
			if ((isLink == HeadCell.ISLINK) && !forFooter && isReadOnly)
			{
				sb.append("<A href='#' style='color:blue'>").append(zData).append("</A>");
			}
			else
			{
				sb.append(zData);
			}
			
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * Splits the value at its first space. The date part is reformatted with the date mask, and
	 * the time part is shown exactly as stored. A value whose date part is D and time part is
	 * "13:45" gets normalDateFormat D and time "13:45".
	 */
	private void constructDateTime(HeadCell head, StringBuffer sb, SimpleDateFormat sdf, SimpleDateFormat defParser, GridContext ctx, CellData cData,
			CellData rowData, String rId, boolean forFooter)
	{
		String zData = null;
		try
		{
			zData = cData.getValue();
			
			String normalDateFormat = null;
			String zDate = null;
			String zTime = null;
			
			if (zData != null && zData.trim().length() != 0)
			{
				String dFormat = head.getDateMask();
				if (dFormat == null)
					dFormat = ctx.getDateMask();
				sdf.applyPattern(dFormat);
				// A trailing space is added so the split below always finds one. A date without a
				// time then gives an empty time part instead of throwing.
				if (zData.indexOf(" ") == -1) // a date without time
					zData += " ";
				int indexOfSpace = zData.indexOf(" ");
				normalDateFormat = zData.substring(0, indexOfSpace);
				zTime = zData.substring(indexOfSpace + 1, zData.length());
				zDate = sdf.format(defParser.parse(normalDateFormat));
			}
			else
			{
				normalDateFormat = "";
				zDate = SPACE_CHAR;
				zTime = SPACE_CHAR;
			}
			
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			sb.append(new StringBuilder(" normalDateFormat='").append(normalDateFormat).append("' ").toString());
			sb.append(" >");
			
			constructDtTable(sb, zDate, zTime, forFooter, cData);
			
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * In the footer, date and time are written as plain text. In the body, a borderless inner
	 * table puts them in two cells, each with the cell's own styles, and a click on it goes to
	 * dtTableClick.
	 */
	private void constructDtTable(StringBuffer sb, String date, String time, boolean forFooter, CellData cData)
	{
		if (forFooter)
		{
			sb.append(date).append(" ").append(time);
		}
		else
		{
			StringBuffer cDataStyle = new StringBuffer(256 * 2); //special cases can end up to large string so we initalise with double capacity
			appendStyles(cDataStyle, cData);
			sb.append("<table style='border:none' border='0' CELLPADDING='0' CELLSPACING='0' onclick='").append(TABLE_VAR_NAME)
					.append(".dtTableClick(this,event)'>").append("<tr>").append("<td style='border:none;padding:0px;").append(cDataStyle).append("'>").append(date.trim())
					.append("</td>").append("<td style='border:none;padding-left:5px;").append(cDataStyle).append("'>").append(time.trim()).append("</td>")
					.append("</tr>").append("</table>");
			
			cDataStyle = null;
		}
	}
	
	/**
	 * Writes a numeric cell. The value goes through formatNumber unless the head has noFormat set,
	 * and the attributes carry what client-side editing needs (postFix, preFix, nbFormat, limits).
	 * A non-numeric value makes Double.parseDouble throw; the exception is caught and logged
	 * below.
	 */
	private void constructNumber(HeadCell head, StringBuffer sb, DecimalFormat df, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
			throws NumberFormatException
	{
		String zData = null;
		String postFix = null;
		String preFix = null;
		
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			zData = cData.getValue();
			String origData = zData;
			
			String imgIco = "arrTop.gif";
			
			// With a numeric indicator on the head, the value is compared against it. A value of
			// 7.5 with indicator "10" is below it, so it gets red and arrBottom.gif. Equal or
			// higher values get green and arrTop.gif.
			if (zData != null && zData.trim().length() != 0 && !SPACE_CHAR.equals(zData) && head.getNumIndicator() != null)
			{
				String nbStyle = "green";
				double valNbre = Double.parseDouble(origData);
				double numInd = Double.parseDouble(head.getNumIndicator());
				if (valNbre < numInd)
				{
					imgIco = "arrBottom.gif";
					nbStyle = "red";
				}
				// The colour goes right after the last "style='" in the whole buffer so far, which
				// puts it ahead of that attribute's other declarations.
				int styleAtt = sb.lastIndexOf("style='");
				sb.insert(styleAtt + "style='".length(), new StringBuilder("color:").append(nbStyle).append(";").toString());
			}
			
			// A prefix or postfix set on the cell replaces the head's.
			postFix = cData.getPostFix();
			if (postFix == null)
			{
				postFix = head.getPostFix();
			}
			preFix = cData.getPreFix();
			if (preFix == null)
			{
				preFix = head.getPreFix();
			}
			
			if (zData != null && zData.trim().length() != 0)
			{
				int round = head.getRoundNumber();
				
				String nbFormat = (cData.getNumberFormat() != null) ? cData.getNumberFormat() : head.nbFormat;
				if (!head.isNoFormat())
				{
					boolean allowZero = false; //false by default
					
					// allowZero is true when neither the cell nor the head defines it. A head
					// setting applies when the cell has none. The allowZero attribute is written
					// only when the cell defines the setting itself.
					if (cData.getAllowZero() == CellData.DEFALLOWZERO) // not defined on the cell
					{
						if (head.getAllowZero() == HeadCell.DEFALLOWZERO) // not defined on the head
						{
							allowZero = true;
						}
						else
						{
							allowZero = (head.getAllowZero() == HeadCell.ALLOWZERO);
						}
					}
					else
					{
						allowZero = (cData.getAllowZero() == CellData.ALLOWZERO);
						sb.append(" allowZero='").append(allowZero).append("' ");
					}
					
					origData = zData;
					zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
				}
			}
			else
			{
				// An empty value becomes SPACE_CHAR. The formatting and the indicator image are
				// then skipped.
				zData = SPACE_CHAR;
				origData = zData;
			}
			
			if (postFix != null)
			{
				sb.append(" postFix='").append(postFix).append("' ");
			}
			if (preFix != null)
			{
				sb.append(" preFix='").append(preFix).append("' ");
			}
			
			if (cData.getNumberFormat() != null)
			{
				sb.append(" nbFormat='").append(cData.getNumberFormat()).append("' "); //to be used when allowing editing to get the needed number format
			}
			
			//this part to add the attribute allowNegative to be used later in the attached java script. This attribute will indicate if the cell
			//can or cannot content negative number.
			if (cData.getAllowNegative() == CellData.ALLOW_NEGATIVE)
			{
				sb.append(" allowNegative='true' ");
			}
			else if (cData.getAllowNegative() == CellData.BAR_NEGATIVE)
			{
				sb.append(" allowNegative='false' ");
			}
			
			//this part to add the attributes maxValue and the minValue to be used later in the attached java script. These attribute will indicate
			//the maximum and minimum values allowed for numbercells.
			if (cData.getMaximumValue() != null)
			{
				sb.append(" maxValue='").append(cData.getMaximumValue().toString()).append("' ");
			}
			if (cData.getMinimumValue() != null)
			{
				sb.append(" minValue='").append(cData.getMinimumValue().toString()).append("' ");
			}
			
			// This attribute closes the td opening tag; everything written after it is cell
			// content.
			sb.append(new StringBuilder(" nbrIndicatorIco='").append(imgIco).append("'>").toString());
			
			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK)
			{
				isLink = cData.isLink();
			}
			
			boolean isReadOnly = false;
			if ("true".equalsIgnoreCase(head.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if ("true".equalsIgnoreCase(ctx.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if (rowData.isReadOnly())
			{
				isReadOnly = true;
			}
			else if (cData.isReadOnly())
			{
				isReadOnly = true;
			}
			
			if ((isLink == HeadCell.ISLINK) && !forFooter && isReadOnly)
			{
				sb.append("<a href='#' style='color:blue'>");
				sb.append(zData);
				sb.append("</a>");
			}
			else
			{
				sb.append(zData);
				// The indicator arrow is shown only on non-empty body cells of non-link output.
				// Its name is the row id followed by "X".
				if (!SPACE_CHAR.equals(zData) && head.getNumIndicator() != null && !forFooter)
				{
					sb.append(new StringBuilder("&#160;<img name='").append(rId)
							.append("X' style='border:0px solid black;' src='/common/components/grid/img/cells/").append(imgIco).append("'></img>").toString());
				}
			}
			
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * Returns display text for a numeric string, or SPACE_CHAR when it is null or blank. The
	 * format defaults to "0.00". Every rounding mode except TRUNC_NUM scales the value by 10^(max
	 * fraction digits), applies the mode, then divides back.
	 */
	private String formatNumber(String nbFormat, DecimalFormat df, int round, String zData, boolean allowZero, String postFix, String preFix)
			throws ParseException
	{
		if (zData != null && !zData.trim().equals(""))
		{
			if (nbFormat == null)
				nbFormat = "0.00";
			df.applyPattern(nbFormat);
			
			double dZdata = Double.parseDouble(zData);
			int mDeciDegit = df.getMaximumFractionDigits();
			if (round != HeadCell.TRUNC_NUM) // exact, handled on the string value
				dZdata = dZdata * Math.pow(10, mDeciDegit);
			
			StringBuffer zDataSb = new StringBuffer(256 / 2); //arabic char -> 6-8 bytes+ span tag+ may be some aditional text -> use 128-256
			switch (round)
			{
				// With "0.00": 3.14159 becomes 314.159, rounds to 314, and ends as 3.14.
				case HeadCell.ROUND_NUM: // approximating
					dZdata = Math.round(dZdata);
					break;
				// With "0.00": 3.141 becomes 314.1, rises to 315, and ends as 3.15.
				case HeadCell.CEILLING_NUM: // exceeding
					dZdata = Math.ceil(dZdata);
					break;
				// With "0.00": -2.345 becomes -234.5, floors to -235, and ends as -2.35.
				case HeadCell.FLOOR_NUM: // lacking
					dZdata = Math.floor(dZdata);
					break;
				// Cuts the decimal string to as many characters as the format has from its "."
				// onward. For 3.14159 with "0.00", ".14159" is padded and cut to ".14", giving
				// 3.14. For 2.5, the padding gives ".50". A format without "." keeps only the
				// integer part.
				case HeadCell.TRUNC_NUM: // exact
				{
					String strValue = java.math.BigDecimal.valueOf(dZdata).toPlainString();
					int decPos = strValue.indexOf(".");
					if (decPos > -1)
					{
						String rndNbre = strValue.substring(0, decPos);
						String decVal = strValue.substring(decPos);
						decVal = decVal.concat("0000000000"); //just to be sure that substring will not fail
						String postDecimal = nbFormat.indexOf(".") > -1 ? nbFormat.substring(nbFormat.indexOf(".")) : "";
						strValue = new StringBuilder(String.valueOf(rndNbre)).append(decVal.substring(0, postDecimal.length())).toString();
					}
					
					dZdata = Double.parseDouble(strValue);
				}
					break;
				// Any other round code drops the extra digits by casting to long, which truncates
				// toward zero: 3.149 becomes 314.9, then 314, then 3.14.
				default: // ignoring the extra decimals
					dZdata = (long) dZdata;
					break;
			}
			
			if (round != HeadCell.TRUNC_NUM)
				dZdata = dZdata / Math.pow(10, mDeciDegit);
			
			// The formatted text is parsed back with the same separators, so values that only
			// display as zero are caught. For example, 0.004 under "0.00" formats as "0.00" and
			// parses back as 0.
			zData = df.format(dZdata);
			
			double nbAfterFormat = df.parse(zData).doubleValue();
			
			// A zero that is allowed gets at most one affix: postFix if it is set, otherwise
			// preFix. A zero that is not allowed loses both affixes and becomes SPACE_CHAR.
			if (nbAfterFormat == 0 && allowZero)
			{
				zData = df.format(0D);
				if (postFix != null)
				{
					zDataSb.append(zData).append(postFix);
				}
				else if (preFix != null)
				{
					zDataSb.append(preFix).append(zData);
				}
				else
				{
					zDataSb.append(zData);
				}
			}
			else if (nbAfterFormat == 0 && !allowZero) //put &#160; (space) to prenvent td height problem
			{
				zDataSb.append(SPACE_CHAR); //not a problem to get 0.0 and put as numberFormat 000.00, just original value is replaced with space
			}
			else
			{
				// A non-zero value gets both affixes. For example, preFix "$" and postFix " net"
				// around "1,234.50" give "$1,234.50 net".
				String temp = zData;
				if (postFix != null)
				{
					temp = new StringBuilder(String.valueOf(temp)).append(postFix).toString();
				}
				if (preFix != null)
				{
					temp = new StringBuilder(String.valueOf(preFix)).append(temp).toString();
				}
				
				zDataSb.append(temp); //the result will be the  zData (post/pre fix added
			}
			return zDataSb.toString();
		}
		else
			return SPACE_CHAR;
	}
	
	/**
	 * Writes a text cell. A null value, a blank value and the literal string "null" all display as
	 * SPACE_CHAR.
	 */
	private void constructText(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
	{
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			// maxLength is written only when the cell sets a non-negative limit; -1 means no
			// limit.
			int iMaxLength = cData.getMaxLength();
			if (iMaxLength > -1)
			{
				sb.append(" maxLength='").append(iMaxLength).append("' ");
			}
			sb.append(">");
			
			String zData = cData.getValue();
			
			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK)
			{
				isLink = cData.isLink();
			}
			
			boolean isReadOnly = false;
			if ("true".equalsIgnoreCase(head.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if ("true".equalsIgnoreCase(ctx.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if (rowData.isReadOnly())
			{
				isReadOnly = true;
			}
			else if (cData.isReadOnly())
			{
				isReadOnly = true;
			}
			
			if ((isLink == HeadCell.ISLINK) && !forFooter && isReadOnly)
			{
				sb.append("<a href='#' style='color:blue'>");
				// Escaping runs before spaces are replaced, so the inserted &#160; entities are
				// not escaped again, and runs of spaces stay visible: "a  b" becomes
				// "a&#160;&#160;b".
				sb.append((zData != null && !zData.equals("null") && zData.trim().length() != 0) ? returnUnicodeIfNotArEnc(zData).replaceAll(" ", SPACE_CHAR)
						: SPACE_CHAR);
				sb.append("</a>");
			}
			else
			{
				sb.append((zData != null && !zData.equals("null") && zData.trim().length() != 0) ? returnUnicodeIfNotArEnc(zData).replaceAll(" ", SPACE_CHAR)
						: SPACE_CHAR);
			}
			
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * A separator cell has no content. constructDefaultTD writes only the base attributes for it.
	 */
	private void constructSeparator(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
	{
		constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
		sb.append(">").append(SPACE_CHAR).append("</td>");
	}
	
	private void constructCombo(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
	{
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			// The cell id is sent as comboId, so the client keeps the selected key apart from the
			// text shown.
			String cId = cData.getId();
			String zData = cData.getValue();
			if (cId != null)
				sb.append(" comboId='").append(cId).append("' ");
			
			sb.append(">");
			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK)
			{
				isLink = cData.isLink();
			}
			
			boolean isReadOnly = false;
			if ("true".equalsIgnoreCase(head.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if ("true".equalsIgnoreCase(ctx.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if (rowData.isReadOnly())
			{
				isReadOnly = true;
			}
			else if (cData.isReadOnly())
			{
				isReadOnly = true;
			}
			
			if ((isLink == HeadCell.ISLINK) && !forFooter && isReadOnly)
			{
				sb.append("<a href='#' style='color:blue'>");
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(zData) : SPACE_CHAR);
				sb.append("</a>");
			}
			else
			{
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(zData) : SPACE_CHAR);
			}
			
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * Writes a checkbox cell. It is checked when the value is "1" or "true". In the footer, the
	 * raw value is shown as text and no input is written.
	 */
	private void constructCheckBox(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
	{
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			sb.append(">");
			
			String zData = cData.getValue();
			String isChecked = ((zData != null) && (zData.equals("1") || zData.equals("true"))) ? " CHECKED='true' " : "";
			// The id separates a multi-selection column from an ordinary checkbox column.
			String chkId = head.multiSelection ? "multiSelection" : "Chk";
			if (forFooter)
			{
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(zData) : SPACE_CHAR);
			}
			else
			{
				boolean readOnly = false;
				// These read-only checks compare with equals, so only lower-case "true" counts
				// here, unlike the other builders.
				if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true"))
				{
					readOnly = true;
				}
				else if (head.getReadOnly() != null && head.getReadOnly().equals("true"))
				{
					readOnly = true;
				}
				else if (rowData.isReadOnly())
				{
					readOnly = true;
				}
				else if (cData.isReadOnly())
				{
					readOnly = true;
				}
				sb.append("<input type='checkbox' onclick='").append(TABLE_VAR_NAME).append(".chBoxChanged(this,null,event)' id='").append(chkId)
						.append("' ").append(isChecked);
				
				// An ordinary checkbox is disabled by any read-only source. A multi-selection
				// checkbox ignores read-only and is disabled only when the row disables
				// multi-selection.
				if ((readOnly && !head.multiSelection) || (head.multiSelection && rowData.isMultiSelectionDisabled()))
				{
					sb.append(" disabled='true' ");
				}
				
				sb.append("/>");
			}
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error(ex, "");
		}
	}
	
	/**
	 * Writes a lookup cell. When the head has a number format, an unsigned numeric value is
	 * formatted as a number. Anything else is shown as escaped text, and the lookup key goes out
	 * as lookupId.
	 */
	private void constructLookup(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, DecimalFormat df, boolean forFooter)
	{
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			String id = cData.getId();
			String zData = cData.getValue();
			
			String postFix = cData.getPostFix();
			if (postFix == null)
			{
				postFix = head.getPostFix();
			}
			String preFix = cData.getPreFix();
			if (preFix == null)
			{
				preFix = head.getPreFix();
			}
			
			if (zData != null && zData.trim().length() != 0)
			{
				// Only digits, optionally followed by one fractional part, count as numeric:
				// "12.5" matches, while "-3" and "1,000" are treated as text.
				if ((head.nbFormat != null) && (zData.matches("\\d+") || zData.matches("\\d+[.]\\d+")))
				{
					int round = head.getRoundNumber();
					
					String nbFormat = (cData.getNumberFormat() != null) ? cData.getNumberFormat() : head.nbFormat;
					if (!head.isNoFormat())
					{
						boolean allowZero = false; //false by default
						if (cData.getAllowZero() == CellData.DEFALLOWZERO) // not defined on the cell
						{
							if (head.getAllowZero() == HeadCell.DEFALLOWZERO) // not defined on the head
							{
								allowZero = true;
							}
							else
							{
								allowZero = (head.getAllowZero() == HeadCell.ALLOWZERO);
							}
						}
						else
						{
							allowZero = (cData.getAllowZero() == CellData.ALLOWZERO);
							sb.append(" allowZero='").append(allowZero).append("' ");
						}
						zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
					}
					else
					{
						// A head with noFormat set still applies the pattern here, but with no
						// rounding mode, no zero rule and no affixes. "1234.5" under "#,##0.00"
						// gives "1,234.50".
						df.applyPattern(nbFormat);
						zData = df.format(Double.parseDouble(zData));
					}
				}
				else
					zData = StringUtil.toUnicode(zData).replaceAll(" ", SPACE_CHAR); //else we treat this as string
				
				// The affix attributes are written only for non-empty values, including text
				// values.
				if (postFix != null)
				{
					sb.append(" postFix='").append(postFix).append("' ");
				}
				if (preFix != null)
				{
					sb.append(" preFix='").append(preFix).append("' ");
				}
			}
			else
				zData = SPACE_CHAR;
			
			if (id != null)
				sb.append(" lookupId='").append(id).append("' ");
			
			sb.append(">");
			sb.append(zData);
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * Writes a description cell. In the footer, it is plain escaped text. In the body, it is a
	 * table holding truncated display text and a "..." button that opens the full text; the full
	 * escaped text goes in the cellData attribute.
	 */
	private void constructDesc(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
	{
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			boolean isReadOnly = false;
			
			if ("true".equalsIgnoreCase(head.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if ("true".equalsIgnoreCase(ctx.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if (rowData.isReadOnly())
			{
				isReadOnly = true;
			}
			else if (cData.isReadOnly())
			{
				isReadOnly = true;
			}
			
			String zData = cData.getValue();
			StringBuffer descTblBuffer = null;
			
			if (forFooter)
			{
				// 256 >> 1 is 128 characters of initial capacity.
				descTblBuffer = new StringBuffer(256 >> 1);
				descTblBuffer.append((zData != null && zData.trim().length() != 0) ? returnUnicodeIfNotArEnc(zData) : SPACE_CHAR);
			}
			else
			{
				descTblBuffer = new StringBuffer(1042); //encode string -> may be containing a lot of elements
				
				String maxChar = head.getMaxChar();
				// These default to 25 visible characters and a 250-character limit. A non-numeric
				// head value makes parseInt throw, which is caught and logged at the end.
				int iMaxChar = (maxChar == null) ? 25 : Integer.parseInt(maxChar);
				
				int iMaxLength = cData.getMaxLength();
				if (iMaxLength == -1)
				{
					String maxLength = head.getMaxLength();
					iMaxLength = (maxLength == null) ? 250 : Integer.parseInt(maxLength);
				}
				
				String dispData = null;
				String cellData = null;
				if (zData != null && zData.trim().length() != 0)
				{
					// Values prefixed with "ArENC-" are never truncated; only their prefix is
					// removed below.
					if (zData.indexOf("ArENC-") != 0)
					{
						// "left" trim keeps the end of the text
						if ((head.getTrim() != null) && (head.getTrim().equalsIgnoreCase("left")))
						{
							// A left trim keeps the end of the text: a 30-character value with a
							// limit of 25 becomes "..." followed by its last 22 characters, 25 in
							// all.
							dispData = (zData.length() > iMaxChar) ? new StringBuilder("...").append(zData.substring(zData.length() - iMaxChar + 3, zData.length()))
									.toString() : zData;
						}
						else
						{
							// A right trim keeps the first iMaxChar characters. The "..." marker
							// is added only when the cell is editable.
							dispData = (zData.length() > iMaxChar) ? String.valueOf(zData.substring(0, iMaxChar)).concat(!isReadOnly ? "..." : "") : zData; //...to know that the data is not all written
						}
						
					}
					else
					{
						dispData = zData;
					}
					
					dispData = returnUnicodeIfNotArEnc(dispData);
					
					cellData = StringUtil.escapeString(zData);
					if (zData.indexOf("ArENC-") == 0)
						cellData = returnUnicodeIfNotArEnc(zData);
					
					if (zData.indexOf("ArENC-") != 0)
						zData = StringUtil.escapeString(zData);
					else
						zData = returnUnicodeIfNotArEnc(zData);
				}
				else
				{
					zData = ""; //null to convert it to string (it has to contain nothing
					dispData = SPACE_CHAR;
				}
				descTblBuffer.append("<table width='100%' style='border:0px' onclick='").append(TABLE_VAR_NAME)
						.append(".descTableClick(this,event)' type='desc' cellspacing='0' border='0' cellpadding='0'>");
				descTblBuffer.append("<tr>");
				descTblBuffer.append("<td style='padding-right:3px;border:none;");
				appendStyles(descTblBuffer, cData);
				
				descTblBuffer.append("' nowrap='yes'>").append(dispData).append("</td>");
				
				descTblBuffer.append("<td style='padding:0px;border:none;width:12px' align='right'>");
				//hide the button if the display data is too small or if the desc is readonly and we cant modify the content (readonly)
				String styleDisp = "";
				// The button is hidden only for read-only cells whose text fits within iMaxChar or
				// whose display text is empty. Editable cells always show it so the full text can
				// be edited.
				if (isReadOnly && (((((zData.length() <= iMaxChar) && (iMaxChar > 0)))) || (dispData == null || SPACE_CHAR.equals(dispData)
						|| SPACE_CHAR.equals(dispData) || "".equals(dispData))))
				{
					styleDisp = "none";
				}
				descTblBuffer.append("<a id='descBut' href='javascript:' onclick='").append(TABLE_VAR_NAME).append(".descriptionClick(this, event,")
						.append(iMaxChar).append(new StringBuilder(")' style='display:").append(styleDisp)
								.append(";cursor:pointer;font-size:12;font-weight:bold;color:blue'>...</a>").toString());
				descTblBuffer.append("</td>");
				descTblBuffer.append("</tr>");
				descTblBuffer.append("</table>");
				
				cellData = ((cellData == null) ? "" : cellData); //just to str it as str
				// cellData is a single-quoted attribute, so a value containing an apostrophe is
				// URL-encoded as UTF-8 before it is written.
				cellData = (cellData.indexOf("'") < 0) ? cellData : StringUtil.encode(cellData, "UTF-8");
				
				sb.append(" cellData='").append(cellData).append("' ");
				sb.append(" maxLength='").append(iMaxLength).append("' ");
				sb.append(" maxChar='").append(iMaxChar).append("' ");
			}
			
			sb.append(">");
			
			sb.append(descTblBuffer);
			
			sb.append("</td>");
			descTblBuffer = null;
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	/**
	 * Writes an image cell. In the body, it shows an icon image with its source chosen below; in
	 * the footer, it shows SPACE_CHAR. The raw value always goes out as imgSrc.
	 */
	private void constructImg(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter)
	{
		try
		{
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			
			boolean isReadOnly = false;
			if ("true".equalsIgnoreCase(head.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if ("true".equalsIgnoreCase(ctx.getReadOnly()))
			{
				isReadOnly = true;
			}
			else if (rowData.isReadOnly())
			{
				isReadOnly = true;
			}
			else if (cData.isReadOnly())
			{
				isReadOnly = true;
			}
			
			boolean useImgAsIcon = false;
			
			String zData = cData.getValue();
			sb.append(" imgSrc='").append(zData).append("'>");
			
			String iconSrc = "/common/components/grid/img/cells/imgCell.gif";
			String height = "15";
			String width = "15";
			
			// The cell's useImgAsIcon setting, when present, overrides the head's.
			if (head.getUseImgAsIcon() != null)
			{
				useImgAsIcon = "true".equals(head.getUseImgAsIcon());
			}
			if (cData.getUseImgAsIcon() != null)
			{
				useImgAsIcon = "true".equals(cData.getUseImgAsIcon());
			}
			
			// When used as an icon, the image is loaded through the uploadIcon action with the
			// value as its path. Otherwise, a non-empty icon property on the cell replaces the
			// default placeholder.
			if (useImgAsIcon)
				iconSrc = "/common/base/baseImageAction.do?actionType=uploadIcon&amp;path=" + zData;
			else if (cData.getIconProperty() != null && !cData.getIconProperty().equals(""))
				iconSrc = cData.getIconProperty();
			
			// Size defaults to 15×15. constructRow has already copied the head's icon sizes into
			// the cell, so a head size applies here as well.
			if (cData.getIconHeight() != null && !"".equals(cData.getIconHeight()))
				height = cData.getIconHeight();
			if (cData.getIconWidth() != null && !"".equals(cData.getIconWidth()))
				width = cData.getIconWidth();
			
			if (forFooter)
			{
				sb.append(SPACE_CHAR);
			}
			else
			{
				sb.append(new StringBuilder("<img src='").append(iconSrc).append("' height='").append(height).append("px' width='").append(width)
						.append("px'").toString());
			}
			// The showImg click handler is attached only when the cell shows the placeholder or
			// custom icon, not when the image itself is the icon.
			if (!forFooter && !useImgAsIcon)
			{
				sb.append(" style='cursor:pointer' onclick='").append(TABLE_VAR_NAME).append(".showImg(this)'");
			}
			
			sb.append(forFooter ? "" : "/>");
			sb.append("</td>");
		}
		catch (Exception ex)
		{
			log.error(ex, "");
		}
	}
	
	//should be the same for each cell no matter what type of cell (text num or whatever
	//here we use the Cell to check for style .. and the row to check for allowing to edit or not
	private void constructDefaultTD(HeadCell head, StringBuffer sb, CellData cData, CellData rowData, GridContext ctx, String rId, boolean forFooter)
	{
		// check box and image cells are always centered
		String align = (head.hType == HeadCell.CHECKBOX || head.hType == HeadCell.IMG) ? "center" : head.getAlign();
		// The head type string here is written after any DYN rewrite that constructRow or
		// constructRows made through setHeadType.
		String required = head.getRequired();
		String cellType = head.getHeadType();
		
		// Writes the start of a td but never its closing ">". Each caller appends its own
		// attributes and then closes the tag itself.
		sb.append("<td SCOPE='col' height='23px' ");
		
		sb.append(" cellColId='").append(head.headId).append("'").append(" nowrap='yes' ");
		
		sb.append(" cType='").append(cellType).append("'");
		
		// The id joins the row id and the head id, for example "4_RID_7", so the client can map a
		// cell back to its record and column.
		sb.append(" id='").append(rId).append("_").append(head.headId).append("' ");
		
		// Separators get only the four base attributes above: no handlers, no read-only flag and
		// no cell styles.
		if (head.hType == HeadCell.SEPA)
		{
			//nothing
		}
		else
		{
			String dbName = head.dbName;
			String property = head.getProperty();
			// dbName falls back to the head's property name, so columns without a database name
			// still identify their field.
			if (dbName != null)
			{
				sb.append(" dbName='").append(dbName).append("'");
			}
			else if (property != null)
			{
				sb.append(" dbName='").append(property).append("'");
			}
			
			if (align != null)
			{
				sb.append(" align='").append(align).append("'");
			}
			
			boolean reqCell = false;
			boolean modCell = false;
			
			// A required head or a required cell adds isRequired, in the footer as well.
			if (required != null && required.equals("true"))
			{
				sb.append(" isRequired='true' ");
				if (!forFooter)
					reqCell = true; //won't be applied on footter style
			}
			else if (cData.isRequired())
			{
				sb.append(" isRequired='true' ");
				if (!forFooter)
					reqCell = true; //won't be applied on footter style
			}
			
			// Click, key and tooltip handlers are added to body cells only.
			if (!forFooter)//we do not need for teh footer tds
			{
				sb.append(" onclick='").append(TABLE_VAR_NAME).append(".tdClicked(event, this)' ");
				sb.append(" onkeypress='").append(TABLE_VAR_NAME).append(".tdkeyDown(event)' ");
				
				if (head.getHasToolTip())
				{
					sb.append(" onmouseover='").append(TABLE_VAR_NAME).append(".showToolTip(event)' ");
					sb.append(" onmouseout='").append(TABLE_VAR_NAME).append(".ownerWin.tt_HideInit()' ");
				}
			}
			
			// Any one of the four sources marks the cell read-only. modCell stays true only when
			// none does, and it drives the link check and the edit colours below.
			if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true"))
			{
				sb.append(" readOnly='true' ");
				modCell = false;
			}
			else if (head.getReadOnly() != null && head.getReadOnly().equals("true"))
			{
				sb.append(" readOnly='true' ");
				modCell = false;
			}
			else if (rowData.isReadOnly())
			{
				sb.append(" readOnly='true' ");
				modCell = false;
			}
			else if (cData.isReadOnly())
			{
				sb.append(" readOnly='true' ");
				modCell = false;
			}
			else
			{
				modCell = true;
			}
			
			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK)
			{
				isLink = cData.isLink();
			}
			
			// no link for check box, lookup and description cells
			if ((isLink == HeadCell.ISLINK) && !modCell && !forFooter && head.hType != HeadCell.CHECKBOX && head.hType != HeadCell.LOOKUP
					&& head.hType != HeadCell.DESC)
			{
				sb.append(" isLink='true' ");
				cData.setTextDecoration(null); //try to erase this attribute from the cell if found
			}
			
			// A row height set on the cell wins. Otherwise the context's footer or body height is
			// used, depending on the pass.
			if (cData.getRowHeight() == null)
			{
				if (forFooter && ctx.getFooterRowHeight() != null)
				{
					cData.setRowHeight(ctx.getFooterRowHeight());
				}
				if (!forFooter && ctx.getBodyRowHeight() != null)
				{
					cData.setRowHeight(ctx.getBodyRowHeight());
				}
			}
			
			// Editable cells get the context's edit colours only where no colour came from the
			// handler or the head.
			if (modCell && cData.getColor() == null && ctx.getGridEditCellColor() != null)
				cData.setColor(ctx.getGridEditCellColor());
			if (modCell && cData.getBgColor() == null && ctx.getGridEditCellBgColor() != null)
				cData.setBgColor(ctx.getGridEditCellBgColor());
			
			// This comes after every change to cData above, so the emitted attributes include the
			// context row height, the edit colours and the cleared decoration.
			sb.append(cData.getCellAttributesForHTML());
			
			String userDefId = cData.getId();
			if (userDefId != null)
			{
				sb.append(" userDefId='").append(userDefId).append("' ");
			}
		}
	}
	
	/**
	 * Appends one CSS declaration per non-null property. Colour red and weight bold give
	 * "color:red;font-weight:bold;".
	 */
	private void appendStyles(StringBuffer cDataStyle, CellData cData)
	{
		if (cData.getColor() != null)
			cDataStyle.append("color:").append(cData.getColor()).append(";");
		if (cData.getFontFamily() != null)
			cDataStyle.append("font-family:").append(cData.getFontFamily()).append(";");
		
		if (cData.getFontStyle() != null)
			cDataStyle.append("font-style:").append(cData.getFontStyle()).append(";");
		
		if (cData.getFontWeight() != null)
			cDataStyle.append("font-weight:").append(cData.getFontWeight()).append(";");
		
		if (cData.getFontSize() != null)
			cDataStyle.append("font-size:").append(cData.getFontSize()).append(";");
		
		if (cData.getTextDecoration() != null)
			cDataStyle.append("text-decoration:").append(cData.getTextDecoration()).append(";");
	}
	
	/**
	 * Handles one request. The heads are parsed from the xHeads parameter, and the head markup is
	 * written first unless loadHeads is given as something other than "true" (case-insensitive).
	 * The body and optional footer follow, and the whole buffer is sent inside LstRoot with nbRecs
	 * and the context's separators.
	 */
	public void renderTable(ServletRequest request, ServletResponse response, Collection lstBodyData, Collection lstFooterData, int nbRecs, CBCGridHandler beanHandler)
	{
		// 128 << 5 is 4096 characters of initial capacity.
		StringBuffer sb = new StringBuffer(128 << 5); //busy grid may have a big string buffer
		Head hd = new Head(request.getParameter("xHeads"), false, true);
		String loadHeads = request.getParameter("loadHeads");
		if (loadHeads == null || loadHeads.equalsIgnoreCase("true"))
			hd.generate(sb);
		HeadCell headArray[] = hd.getHeadCellsArray();
		
		// The handler is told which pass is running before each generateGridHTML call, so it can
		// return different attributes for body and footer rows.
		if (beanHandler != null)
			beanHandler.setRenderer(CBCGridHandler.BODY_RENDERER);
		//render body
		generateGridHTML(lstBodyData, headArray, false, false, beanHandler, sb, hd.getGridContext());
		
		if (lstFooterData != null)
		{
			if (beanHandler != null)
				beanHandler.setRenderer(CBCGridHandler.FOOTER_RENDERER);
			
			generateGridHTML(lstFooterData, headArray, true, false, beanHandler, sb, hd.getGridContext());
		}
		
		if (log.isLoggable(6))
			log.trace(new StringBuilder("renderTable:\n").append(sb.toString()).toString());
		
		//Write the data
		response.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
		}
		catch (IOException ex)
		{
			log.error(ex, "");
		}
		
		out.print("<LstRoot>");
		out.print(new StringBuilder("<LstNbRows><EltNbRows>").append(nbRecs).append("</EltNbRows></LstNbRows>").toString());
		// The separators are repeated as attributes so the client reads numbers with the same
		// symbols the server used for formatting.
		out.print("<TableData groupSepa='" + hd.getGridContext().getGroupSeparator() + "' " + "decimalSepa='" + hd.getGridContext().getDecimalSeparator() + "' >");
		out.print(sb.toString());
		out.print("</TableData>");
		out.print("</LstRoot>");
		out.flush();
	}
	
	/**
	 * Text without the "ArENC-" prefix is HTML-escaped to decimal entities ("a<b" becomes
	 * "a&#60;b") and then passed through StringUtil.toUnicode. Prefixed text only has its
	 * six-character prefix removed and is not escaped.
	 */
	private String returnUnicodeIfNotArEnc(String zData)
	{
		if (zData.indexOf("ArENC-") != 0)
			zData = StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(zData));
		else
			//in the case of encoded Arabic characters
			zData = zData.substring("ArENC-".length());
		
		return zData;
	}
}
