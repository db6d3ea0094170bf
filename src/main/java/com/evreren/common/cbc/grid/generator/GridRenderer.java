/*
 * Builds the HTML rows of a client-side grid from collections of bean records and a column
 * description read from the request, then writes them into a small XML envelope on the servlet
 * response. renderTable and renderOlap parse the columns with Head. generateGridHTML prepares the
 * formatters and the shared TABLE_VAR_NAME, constructTBodyHTML walks the records, and
 * constructRows emits each tr and dispatches every column to a construct method chosen by head
 * type. Each of those methods opens its td through constructDefaultTD, which leaves the tag
 * unclosed so the caller can add attributes before writing '>'. selectedRows is instance state
 * that collects checked multi-selection row ids across rows and is turned into a tbody attribute.
 * printForLkp is a separate, simpler path that prints CDATA cells when the request asks for lookup
 * output.
 */
package com.evreren.common.cbc.grid.generator;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.cbc.grid.generator.head.Head;
import com.evreren.common.cbc.grid.generator.head.HeadCell;
import com.evreren.common.vo.CommonFormatCO;
import com.evreren.common.vo.SecurityVO;
import com.evreren.usm.vo.util.CommonFieldSecurityVO;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.HtmlUtils;

import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.GridContext;
import evreren.common.RootUtil;
import evreren.util.NumberUtil;
import evreren.util.StringUtil;
import evreren.util.cbc.HTMLGridSupport;
import evreren.util.logging.Log;

/**
 * Responsible for generating the HTML representation of a grid from the given descriptor (bean).
 */
public class GridRenderer {
	/**
	 * Numeric character reference for a non-breaking space. It is written as the content of empty
	 * cells and compared against values to recognise cells already treated as empty.
	 */
	public static final String SPACE_CHAR = "&#160;";
	/**
	 * Name of the client-side JavaScript grid object, copied from the context at the start of
	 * every generate call and spliced into every inline event handler. It must be set before any
	 * row is built.
	 */
	String TABLE_VAR_NAME = null;
	/**
	 * Shared static reader that resolves property expressions on row beans. Column properties can
	 * contain dots, as shown by the dot-to-underscore mapping in constructDefaultTD.
	 */
	protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
	protected static Log log = Log.getInstance();
	/**
	 * Comma-terminated list of escaped row ids whose multi-selection checkbox was rendered
	 * checked. constructCheckBox appends to it and constructTBodyHTML rewrites it into a
	 * selectedRows attribute on the tbody.
	 */
	private String selectedRows = "";

	public GridRenderer() {

	}

	/**
	 * @param it
	 *            iterator for row data
	 * @param forFooter
	 *            whether we are generating the body or the footer
	 * @param beanHandler
	 *            custom bean handler for cell/row types, colors, etc.
	 */
	private void generateGridHTML(Iterator it, HeadCell[] heads, boolean forFooter, boolean forOlap, CBCGridHandler beanHandler,
			StringBuffer htmlGrid, GridContext ctx, Map<String, CommonFormatCO> map) {
		// Passes -1 as parentColor, which means no parent offset, so striping starts from each
		// row's own index.
		generateGridHTML(it, heads, forFooter, forOlap, beanHandler, htmlGrid, ctx, -1, map);
	}

	/**
	 * @param it
	 *            iterator for row data
	 * @param forFooter
	 *            whether we are generating the body or the footer
	 * @param beanHandler
	 *            custom bean handler for cell/row types, colors, etc.
	 * @param parentColor
	 *            row striping offset of the parent row, -1 for none
	 */
	private void generateGridHTML(Iterator it, HeadCell[] heads, boolean forFooter, boolean forOlap, CBCGridHandler beanHandler,
			StringBuffer htmlGrid, GridContext ctx, int parentColor, Map<String, CommonFormatCO> map) {

		// sdf has no useful pattern until applyPattern is called per cell. defParser fixes
		// dd/MM/yyyy as the string form in which date cell values travel between constructRows and
		// the date renderers. Both are created per call because their patterns are changed cell by
		// cell.
		SimpleDateFormat sdf = new SimpleDateFormat();
		SimpleDateFormat defParser = new SimpleDateFormat("dd/MM/yyyy");
		DecimalFormat df = new DecimalFormat();
		// Every handler attribute built later reads TABLE_VAR_NAME, so it is assigned before any
		// row is rendered.
		TABLE_VAR_NAME = ctx.getTblVarName();
		// The grid's separators replace the locale defaults. For example, a context with '.' for
		// grouping and ',' for decimals makes a grouped pattern render 1234.5 as 1.234,5.
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(ctx.getGroupSeparator());
		dfs.setDecimalSeparator(ctx.getDecimalSeparator());
		df.setDecimalFormatSymbols(dfs);

		// The same DecimalFormat instance is shared by every number and lookup cell of this call,
		// so a pattern applied for one cell stays in place for the next.
		constructTBodyHTML(it, sdf, defParser, df, htmlGrid, ctx, heads, forFooter, beanHandler, parentColor, map);
	}

	/**
	 * @param it
	 *            iterator for row data
	 * @param forFooter
	 *            whether we are generating the body or the footer
	 * @param parentColor
	 *            row striping offset of the parent row, -1 for none
	 */
	private void constructTBodyHTML(Iterator it, SimpleDateFormat sdf, SimpleDateFormat defParser, DecimalFormat df, StringBuffer htmlGrid,
			GridContext ctx, HeadCell[] heads, boolean forFooter, CBCGridHandler beanHandler, int parentColor, Map<String, CommonFormatCO> map) {
		// Footer records go into tfoot and body records into tbody. The exact tbody opening text
		// matters because it is searched for again after the rows are written.
		if (forFooter) {
			htmlGrid.append("<tfoot class='scrollTableFoot'>");
		} else {
			htmlGrid.append("<tbody class='scrollTableBody'>");
		}

		// olapRowIndx is the striping offset added to each row index, and -1 means none.
		int rowIdx = 0;
		int olapRowIndx = -1;
		// For child rows the offset continues from the parent. With parentColor 4, the offset is
		// 5, so the first child (rowIdx 0) gets testIndx 5, which is odd and therefore uses the
		// plain trBgColor class.
		if (parentColor > -1) {
			olapRowIndx = parentColor + 1;
		}
		// Seeded from the current time in milliseconds and advanced in step with rowIdx, giving
		// one distinct number per row.
		long autoRowId = new Date().getTime();
		// A null iterator still produces an empty tbody or tfoot element.
		if (it != null) {
			while (it.hasNext()) {
				constructRows(it.next(), ctx, sdf, defParser, df, htmlGrid, heads, rowIdx, forFooter, beanHandler, autoRowId, olapRowIndx, map);
				rowIdx++;
				autoRowId++;
			}
		}
		if (forFooter) {
			htmlGrid.append("</tfoot>");
		} else {
			// Drops the trailing comma and wraps the list as an attribute. For example, "r1,r2,"
			// becomes selectedRows='r1,r2'. When nothing was checked, the empty string is inserted
			// and the tag is unchanged.
			if (!"".equals(selectedRows)) {
				selectedRows = " selectedRows='" + selectedRows.substring(0, selectedRows.length() - 1) + "' ";
			}
			// indexOf finds the first matching tbody. renderTable writes the body before the
			// footer, so that first match is the body just built. The offset 7 is the length of
			// "<tbody ", so the attribute lands inside the opening tag.
			int bodyIdx = htmlGrid.indexOf("<tbody class='scrollTableBody'");
			htmlGrid.insert(bodyIdx + 7, selectedRows);// insert right after "<tbody "
			htmlGrid.append("</tbody>");
		}
	}

	/**
	 * @param curRec
	 *            the record rendered as a row
	 * @param forFooter
	 *            whether we are generating the body or the footer
	 * @param olapRowIndx
	 *            row striping offset, -1 for none
	 */
	private void constructRows(Object curRec, GridContext ctx, SimpleDateFormat sdf, SimpleDateFormat defParser, DecimalFormat df,
			StringBuffer htmlGrid, HeadCell[] heads, int rowIdx, boolean forFooter, CBCGridHandler beanHandler, long autoRowId,
			int olapRowIndx, Map<String, CommonFormatCO> numberFormats) {
		// Each record is built inside one try block. An exception is logged and the caller then
		// moves on to the next record.
		try {
			CellData rowData = null;
			CellData cellData = null;
			String rowIdProperty = ctx.getIdProperty();
			// A handler can supply row-level attributes, and a null result falls back to a blank
			// CellData. Without a handler, a blank CellData is used.
			if (beanHandler != null) {
				rowData = beanHandler.getRowAttributes(curRec);
				if (rowData == null) {
					rowData = new CellData();
				}
			} else {
				if (rowData == null) {
					rowData = new CellData();
				} else {
					rowData.reset();
				}
			}
			// An id set by the handler wins. Otherwise the bean's id property from the context is
			// used, converted with toString.
			if (rowIdProperty != null && rowData.getId() == null) {
				Object t = pUtil.getProperty(curRec, rowIdProperty);
				if (t != null) {
					rowData.setId(t.toString());
				}
			}
			String rowId = rowData.getId();
			String rIdSiffix = null;
			// Rows without an id get an index-based one, and the suffix keeps body and footer ids
			// apart. Body row 3 becomes "3_RID" and footer row 3 becomes "3_FRID".
			if (forFooter) {
				rIdSiffix = "_FRID";
				rowId = (rowId != null) ? rowId : rowIdx + rIdSiffix;
			} else {
				rIdSiffix = "_RID";
				rowId = (rowId != null) ? rowId : rowIdx + rIdSiffix;
			}

			// Element 0 is the content of the leading marker cell and element 1 is the optional
			// profile attribute value.
			String[] styleCode = getRowThIcon(rowData.getRowIcon());
			String styleClass = "trBgColor";
			// A grid style of "0" turns alternate striping off. Otherwise rows with an even
			// testIndx get trBgColor_2. For example, rowIdx 2 with no OLAP offset gives testIndx 2
			// and the alternate class.
			int testIndx = rowIdx + (olapRowIndx == -1 ? 0 : olapRowIndx);
			if (!"0".equals(ctx.getGridStyle()) && testIndx % 2 == 0) {
				styleClass = "trBgColor_2";
			}
			// A checked multi-selection row replaces the striping class with rowSelect so it
			// renders as selected.
			if (ctx.isMultiSelection() && rowData.isIsmultiSelectionChecked()) {
				styleClass = "rowSelect";
			}

			// Row attributes from rowData are appended in the form getCellAttributesForHTML
			// returns them. The rowIndex attribute carries the position within this body or
			// footer.
			htmlGrid.append("<tr class='" + HtmlUtils.htmlEscape(styleClass) + "' ownerObj='grid' " + rowData.getCellAttributesForHTML() + " rowIndex='" + rowIdx + "' "
					+ "ondblClick='" + HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".rowdblClick(this,event);' ");

			if (styleCode[1] != null) {
				htmlGrid.append(" profile='" + styleCode[1] + "' ");
			}

			// OLAP rows are flagged and say whether they are parents. Non-OLAP body rows instead
			// get the swapRows mouse-over handler.
			if (ctx.isOLAP()) {
				htmlGrid.append(" isOlap='true' ");
				htmlGrid.append(" isOlapParent='" + rowData.isOlapRow() + "' ");
			} else if (!forFooter) {
				htmlGrid.append(" onmouseover='" + HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".swapRows(this, event)' ");
			}

			// The tr tag is closed after its id. The first child is a narrow header cell that
			// holds the row icon from getRowThIcon.
			htmlGrid.append(" id='" + HtmlUtils.htmlEscape(rowId) + "'>"
					+ "<th SCOPE='col' style='padding:0px;width:15px;border-left:0px solid #ddd;' nowrap='true' ");

			// Only non-OLAP body rows receive the selectRowToMove and resetSwapedRow mouse
			// handlers, in line with the mouse-over handler added above.
			if (!ctx.isOLAP() && !forFooter) {
				htmlGrid.append(" onmouseup='" + HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".resetSwapedRow()' onmousedown='"
						+ HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".selectRowToMove(this)' ");
			}

			htmlGrid.append(" >" + styleCode[0] + "</th>");
			
			// The toolbar string is read case-insensitively. If it contains 'r' or 'b', an extra
			// leading column is added to every row so cells stay aligned with the header. With 'r'
			// the column holds a hidden undo icon. With only 'b' it holds a blank placeholder, so
			// a toolbar of "B" yields the placeholder cell.
			String gdToolbar = ctx.getToolBar();
			if (gdToolbar != null && !gdToolbar.equals("")) {
				gdToolbar = gdToolbar.toLowerCase();
				if (gdToolbar.indexOf('r') > -1 || gdToolbar.indexOf('b') > -1) {
					if (gdToolbar.indexOf('r') > -1) {// 'r' adds the rollback (undo) icon
						// The undo cell id is derived from the row id, for example
						// "5_RID_undoField", so the client can locate the icon per row.
						htmlGrid.append("<td id='" + rowId + "_undoField' cellColId='undoField' SCOPE='col' style='padding:0px;width:20px' state='closed' nowrap='true'");
						htmlGrid.append(">");
						htmlGrid.append("<i id='" + rowId + "_undoIcon' class='fa fa-undo' aria-hidden='true' onclick='" + TABLE_VAR_NAME + ".tdClicked(event, this); "
								+ TABLE_VAR_NAME + ".rollBackData();' style='color:#d01d3a;padding-top:4px;padding-left:5px;display:none;'></i>");
						htmlGrid.append("</td>");
					} else {
						htmlGrid.append("<td id='" + rowId + "_undoField' cellColId='undoField' SCOPE='col' style='padding:0px;width:20px' state='closed' nowrap='true'");
						htmlGrid.append(">");
						htmlGrid.append("<div>").append(SPACE_CHAR).append("</div>");
						htmlGrid.append("</td>");
					}
				}
			}

			// OLAP grids get an expander cell. Its click handler is attached only in the body, and
			// '+' appears only on body rows whose data is user-managed OLAP. Footer rows and other
			// rows show a space.
			if (ctx.isOLAP()) {
				boolean userManagedOlap = rowData.isUserManagedOlapRow();
				htmlGrid.append("<th SCOPE='col' style='padding:0px;width:15px' state='closed' nowrap='true'");
				if (!forFooter) {
					htmlGrid.append(" onclick='" + HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".openOlap(this,event,true)'");
				}
				htmlGrid.append(" userDef='" + ((userManagedOlap) ? "true" : "false") + "' ").append(">")
						.append((userManagedOlap && !forFooter) ? "+" : SPACE_CHAR).append("</th>");
			}

			// These locals are reused across columns and overwritten for each head.
			String property = null;
			String idProperty = null;
			String levelProperty = null;
			String dtFormat = "";
			// Columns are written in head order. A null entry in the array produces no td for that
			// column.
			for (int i = 0; i < heads.length; i++) {
				HeadCell curHead = heads[i];
				if (curHead != null) {
					property = curHead.getProperty();
					// The handler can preset any cell field. Every following step fills only
					// fields that are still null, so handler values always take precedence over
					// bean properties and column defaults.
					if (beanHandler != null) {
						cellData = beanHandler.getCellAttributes(curHead.headId, curRec);
						if (cellData == null) {
							cellData = new CellData();
						}
					} else {
						if (cellData == null) {
							cellData = new CellData();
						} else {
							cellData.reset();
						}
					}
					if (property != null) {
						// Dates are turned into strings here. DATE_TIME uses dd/MM/yyyy followed
						// by the time. TIME uses only the time. Any other column type uses
						// dd/MM/yyyy. The time part is HH:mm, or hh:mm followed by an am/pm marker
						// when useAmPm is set, with ":ss" added when showSec is set. For example,
						// DATE_TIME with seconds and no am/pm applies "dd/MM/yyyy HH:mm:ss".
						if (cellData.getValue() == null) {
							Object t = pUtil.getProperty(curRec, property);
							if (t != null && t instanceof java.util.Date) {
								if (curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME) {
									dtFormat = "";
									if (curHead.hType == HeadCell.DATE_TIME) {
										dtFormat = "dd/MM/yyyy ";
									}
									String secRegXp = curHead.showSec ? ":ss" : "";
									if (curHead.useAmPm) {
										dtFormat += "hh:mm" + secRegXp + " a";
									} else {
										dtFormat += "HH:mm" + secRegXp;
									}
									sdf.applyPattern(dtFormat);
									cellData.setValue(sdf.format(t));
								} else {
									cellData.setValue(defParser.format(t));
								}
							} else if (t != null) {
								String tt = t.toString();
								// Strings that begin with the "ArENC-" prefix are passed through
								// StringUtil.unicodeToArUnicode before being stored.
								if (tt.indexOf("ArENC-") == 0) {
									tt = StringUtil.unicodeToArUnicode(tt, false);
								}
								cellData.setValue(tt);
							}
						}
					}
					// Id, indent level, title and icon are each read from the bean only when the
					// cell data lacks them. The head's title value is used as a property name on
					// the record, not as literal text.
					idProperty = curHead.getIdProperty();
					if (idProperty != null && cellData.getId() == null) {
						Object id = pUtil.getProperty(curRec, idProperty);
						if (id != null) {
							cellData.setId(id.toString());
						}
					}
					levelProperty = curHead.getLevelProperty();
					if (levelProperty != null && cellData.getIndentLevel() == null) {
						// The cast requires the level property to hold a String. The value is
						// later multiplied as an integer in constructDefaultTD.
						String indentLevel = (String) pUtil.getProperty(curRec, levelProperty);
						if (indentLevel != null) {
							cellData.setIndentLevel(indentLevel);
						}
					}
					String title = curHead.getTitle();
					if (title != null && cellData.getTitle() == null) {
						Object t = pUtil.getProperty(curRec, title);
						if (t != null) {
							cellData.setTitle(t.toString());
						}
					}
					String iconProp = curHead.getIconProperty();
					if (iconProp != null && cellData.getIconProperty() == null) {
						Object t = pUtil.getProperty(curRec, iconProp);
						if (t != null) {
							cellData.setIconProperty(t.toString());
						}
					}
					// Icon sizes are copied from the head whenever the cell has none, even if the
					// head's value is null.
					if (cellData.getIconHeight() == null) {
						cellData.setIconHeight(curHead.getIconHeight());
					}
					if (cellData.getIconWidth() == null) {
						cellData.setIconWidth(curHead.getIconWidth());
					}
					// Column-level style defaults fill only the style fields the cell data left
					// unset.
					if (cellData.getColor() == null && curHead.getCellColor() != null) {
						cellData.setColor(curHead.getCellColor());
					}
					if (cellData.getBgColor() == null && curHead.getCellBgColor() != null) {
						cellData.setBgColor(curHead.getCellBgColor());
					}
					if (cellData.getFontFamily() == null && curHead.getFontFamily() != null) {
						cellData.setFontFamily(curHead.getFontFamily());
					}
					if (cellData.getTextDecoration() == null && curHead.getTextDecoration() != null) {
						cellData.setTextDecoration(curHead.getTextDecoration());
					}
					if (cellData.getFontStyle() == null && curHead.getFontStyle() != null) {
						cellData.setFontStyle(curHead.getFontStyle());
					}
					if (cellData.getFontWeight() == null && curHead.getFontWeight() != null) {
						cellData.setFontWeight(curHead.getFontWeight());
					}
					if (cellData.getFontSize() == null && curHead.getFontSize() != null) {
						cellData.setFontSize(curHead.getFontSize());
					}
					if (cellData.getAlign() == null && curHead.getAlign() != null) {
						cellData.setAlign(curHead.getAlign());
					}
					// Dynamic columns take their type from the cell data, and -1 keeps DYN, which
					// falls through to text rendering. The head's type name is updated from the
					// resolved type before dispatch, and that name is what constructDefaultTD
					// writes as cType. The head's hType field itself stays DYN.
					int headTypeToConst = curHead.hType;
					// dynamic cells take their type from the cell data
					if (headTypeToConst == HeadCell.DYN) {
						int cType = cellData.getDynamicHeadCellType();
						if (cType != -1) {
							headTypeToConst = cType;
						}
						curHead.setHeadType(curHead.getHeadType(headTypeToConst));
					}
					// Types without their own case, including TIME whose value was already
					// formatted above, are rendered as text.
					switch (headTypeToConst) {
					case HeadCell.NUMBER: {
						constructNumber(curHead, htmlGrid, df, ctx, cellData, rowData, rowId, forFooter, numberFormats);
						break;
					}
					case HeadCell.DATE: {
						constructDate(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.CHECKBOX: {
						constructCheckBox(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.DESC: {
						constructDesc(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.DATE_TIME: {
						constructDateTime(curHead, htmlGrid, sdf, defParser, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.LOOKUP: {
						constructLookup(curHead, htmlGrid, ctx, cellData, rowData, rowId, df, forFooter);
						break;
					}
					case HeadCell.COMBO: {
						constructCombo(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.SEPA: {
						constructSeparator(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.IMG: {
						constructImg(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					case HeadCell.COLOR: {
						constructColor(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					default: {
						constructText(curHead, htmlGrid, ctx, cellData, rowData, rowId, forFooter);
						break;
					}
					}
				}
			}
			htmlGrid.append("</tr>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Maps a CellData icon constant to the marker cell content and a profile attribute. Add,
	 * modify and delete give "+", "/" and "x" with matching profiles. The default icon gives a
	 * space and no profile. Any other value leaves both entries null, so no profile attribute is
	 * written.
	 */
	private String[] getRowThIcon(int icon) {
		String[] styleCode = new String[2];
		String code = null;
		String profile = null;
		switch (icon) {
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
		default:
			break;
		}
		styleCode[0] = code;
		styleCode[1] = profile;
		return styleCode;
	}

	/**
	 * The cell value is expected in dd/MM/yyyy, the form constructRows produces. It is parsed with
	 * defParser and reformatted with the column mask, or with the grid mask when the column has
	 * none. The unformatted string is kept in normalDateFormat for saving, so a mask such as
	 * yyyy-MM-dd changes only what is displayed. A value not in dd/MM/yyyy throws ParseException
	 * before the td is opened, and the catch only logs it.
	 */
	private void constructDate(HeadCell head, StringBuffer sb, SimpleDateFormat sdf, SimpleDateFormat defParser, GridContext ctx, CellData cData, CellData rowData,
			String rId, boolean forFooter) {
		String zData = null;
		try {
			zData = cData.getValue();
			String normalDateFormat = null;
			// Blank values display a non-breaking space and carry an empty normalDateFormat.
			if (zData == null || zData.trim().length() == 0) {
				normalDateFormat = "";
				zData = SPACE_CHAR;
			} else {
				// use the column's date mask, falling back to the grid's
				String dFormat = head.getDateMask();
				if (dFormat == null) {
					dFormat = ctx.getDateMask();
				}
				sdf.applyPattern(dFormat);

				// add normal date format to the cell to use when saving
				normalDateFormat = zData;
				// apply the format to the date
				zData = sdf.format(defParser.parse(zData));
			}

			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			// add normal date format to the cell to use when saving
			sb.append(" normalDateFormat='" + HtmlUtils.htmlEscapeDecimal(normalDateFormat) + "' ");

			sb.append(">");

			// A column explicitly marked as link or non-link decides. DEFISLINK defers to the
			// cell's own setting.
			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK) {
				isLink = cData.isLink();
			}

			// The cell is read-only if the head, the grid, the row or the cell says so. A link is
			// drawn only for read-only body cells, and only when there is text or the column does
			// not remove empty links.
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			if (isLink == HeadCell.ISLINK && !forFooter && isReadOnly && ((zData != null && zData.length() > 0) || (!head.isRemoveEmptyLink()))) {
				sb.append("<A href='#' style='color:blue'>").append(zData).append("</A>");
			} else {
				sb.append("<span style='white-space:nowrap;'>").append(zData).append("</span>");
			}

			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Splits the value at its first space into a date part and a time part. The date part is
	 * reformatted like a DATE cell, and the time is escaped but otherwise kept as written, so
	 * "<date> 10:30" shows the masked date next to "10:30". A value without a space gets one
	 * appended, which makes the time part empty. Blank values show a space in both parts.
	 */
	private void constructDateTime(HeadCell head, StringBuffer sb, SimpleDateFormat sdf, SimpleDateFormat defParser, GridContext ctx, CellData cData,
			CellData rowData, String rId, boolean forFooter) {
		String zData = null;
		try {
			zData = cData.getValue();
			String normalDateFormat = null;
			String zDate = null;
			String zTime = null;

			if (zData == null || zData.trim().length() == 0) {
				normalDateFormat = "";
				zDate = SPACE_CHAR;
				zTime = SPACE_CHAR;
			} else {
				// use the column's date mask, falling back to the grid's
				String dFormat = head.getDateMask();
				if (dFormat == null) {
					dFormat = ctx.getDateMask();
				}
				sdf.applyPattern(dFormat);

				// extract date and time parts from date time object
				if (zData.indexOf(" ") == -1) { // a date without time
					zData += " ";
				}
				int indexOfSpace = zData.indexOf(" ");
				normalDateFormat = zData.substring(0, indexOfSpace);
				zTime = HtmlUtils.htmlEscapeDecimal(zData.substring(indexOfSpace + 1, zData.length()));

				// apply date format
				zDate = sdf.format(defParser.parse(normalDateFormat));
			}

			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			// add normal date format to the cell to use when saving
			sb.append(" normalDateFormat='" + HtmlUtils.htmlEscapeDecimal(normalDateFormat) + "' ");

			sb.append(" >");

			// The date and time are written by constructDtTable after the td has been closed with
			// '>'.
			constructDtTable(sb, zDate, zTime, forFooter, cData);

			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * In the footer, date and time are written as plain text separated by a space. In the body
	 * they go into a borderless two-cell table whose cells both receive the cell's style
	 * declarations. A click on the table is forwarded to the grid's dtTableClick handler. Both
	 * strings are trimmed before output.
	 */
	private void constructDtTable(StringBuffer sb, String date, String time, boolean forFooter, CellData cData) {
		if (forFooter) {
			sb.append(date).append(" ").append(time);
		} else {
			StringBuffer cDataStyle = new StringBuffer(512);
			appendStyles(cDataStyle, cData);
			sb.append("<table style='border:none' border='0' CELLPADDING='0' CELLSPACING='0'" + " onclick='" + TABLE_VAR_NAME
					+ ".dtTableClick(this,event)'" + ">" + "<tr>" + "<td style='" + "border:none;padding:0px;" + cDataStyle + "'>" + date.trim() + "</td>"
					+ "<td style='" + "border:none;padding-left:5px;" + cDataStyle + "'>" + time.trim() + "</td>" + "</tr>" + "</table>");
			cDataStyle = null;
		}
	}

	/**
	 * The td is opened first so that the colour insertions below can target its style attribute.
	 * The indicator, prefix, postfix, formatting and colour rules then run on the raw string
	 * value. A non-numeric value in an indicator column makes Double.parseDouble throw, and the
	 * catch logs it.
	 */
	private void constructNumber(HeadCell head, StringBuffer sb, DecimalFormat df, GridContext ctx, CellData cData, CellData rowData, String rId,
			boolean forFooter, Map<String, CommonFormatCO> numberFormats) throws NumberFormatException {
		String zData = null;
		String postFix = null;
		String preFix = null;
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			zData = cData.getValue();

			String origData = zData;
			String imgIco = "arrTop.gif";
			// With an indicator threshold on the column, values below it become red with a down
			// arrow and all others green with an up arrow. For example, value "8" with indicator
			// "10" gives 8 < 10, so the cell is red and uses arrBottom.gif. The colour is inserted
			// right after the last "style='" written to the buffer so far.
			if (zData != null && zData.trim().length() != 0 && !SPACE_CHAR.equals(zData) && head.getNumIndicator() != null) {
				String nbStyle = "green";
				double valNbre = Double.parseDouble(origData);
				double numInd = Double.parseDouble(head.getNumIndicator());
				if (valNbre < numInd) {
					imgIco = "arrBottom.gif";
					nbStyle = "red";
				}
				int styleAtt = sb.lastIndexOf("style='");
				sb.insert(styleAtt + "style='".length(), "color:" + HtmlUtils.htmlEscape(nbStyle) + ";");
			}

			// get the postfix from the cell
			postFix = cData.getPostFix();
			// get the postfix specified in the xml definition if it does not exist in the cell
			if (postFix == null) {
				postFix = head.getPostFix();
			}

			// get the prefix from the cell
			preFix = cData.getPreFix();
			// get the prefix specified in the xml definition if it does not exist in the cell
			if (preFix == null) {
				preFix = head.getPreFix();
			}

			// don't format the number if empty
			if (zData == null || zData.trim().length() == 0) {
				zData = SPACE_CHAR;
				origData = zData;
			} else {

				int round = head.getRoundNumber();

				// A number format set on the cell overrides the column's format.
				String nbFormat = cData.getNumberFormat() != null ? cData.getNumberFormat() : head.nbFormat;

				if (!head.isNoFormat()) {
					// Resolves whether zero is shown. When both cell and head use the default, it
					// is true. When only the cell uses the default, the head's explicit setting
					// decides. An explicit cell setting decides and is also written as an
					// attribute. For example, cell DEFALLOWZERO with head ALLOWZERO gives true.
					boolean allowZero = false;
					if (cData.getAllowZero() == CellData.DEFALLOWZERO) {
						if (head.getAllowZero() == HeadCell.DEFALLOWZERO) {
							allowZero = true;
						} else {
							allowZero = head.getAllowZero() == HeadCell.ALLOWZERO;
						}
					} else {
						allowZero = cData.getAllowZero() == CellData.ALLOWZERO;
						sb.append(" allowZero='" + allowZero + "' ");
					}
					// origData keeps the unformatted value, because the colour rule below compares
					// numbers and not the formatted text.
					origData = zData;
					zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
				} else {
					// Columns marked noFormat show the raw value, escaped as decimal entities.
					zData = HtmlUtils.htmlEscapeDecimal(zData);
				}

				String nbFormatType = StringUtil.nullToEmpty(head.nbFormatType);
				String nbColor = null;
				// The literal strings "undefined" and "null" are treated like an empty type. The
				// colour comes from RootUtil.manageNumberColor using the per-user formats map
				// taken from the session, and a non-empty result is inserted at the front of the
				// last style attribute.
				if (!"".equals(nbFormatType) && !"undefined".equals(nbFormatType) && !"null".equals(nbFormatType)) {
					nbColor = RootUtil.manageNumberColor(nbFormatType, origData, numberFormats);
					if (nbColor != null && !"".equals(nbColor) && !"null".equals(nbColor)) {
						int styleAtt = sb.lastIndexOf("style='");
						sb.insert(styleAtt + "style='".length(), "color:" + nbColor + ";");
					}
				}
			}

			// Prefix, postfix, format and value limits are exposed as attributes so the client can
			// reformat and validate edits. The number indicator icon name is always written, and
			// the '>' closes the td.
			if (postFix != null) {
				sb.append(" postFix='" + HtmlUtils.htmlEscape(postFix) + "' ");
			}

			if (preFix != null) {
				sb.append(" preFix='" + HtmlUtils.htmlEscape(preFix) + "' ");
			}

			if (cData.getNumberFormat() != null) {
				sb.append(" nbFormat='" + HtmlUtils.htmlEscapeDecimal(cData.getNumberFormat()) + "' ");
			}

			if (cData.getAllowNegative() == CellData.ALLOW_NEGATIVE) {
				sb.append(" allowNegative='true' ");
			} else if (cData.getAllowNegative() == CellData.BAR_NEGATIVE) {
				sb.append(" allowNegative='false' ");
			}
			if (cData.getMaximumValue() != null) {
				sb.append(" maxValue='" + HtmlUtils.htmlEscape(cData.getMaximumValue().toString()) + "' ");
			}
			if (cData.getMinimumValue() != null) {
				sb.append(" minValue='" + HtmlUtils.htmlEscape(cData.getMinimumValue().toString()) + "' ");
			}
			sb.append(" nbrIndicatorIco='" + imgIco + "'>");

			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK) {
				isLink = cData.isLink();
			}

			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			if (isLink == HeadCell.ISLINK && !forFooter && isReadOnly && ((zData != null && zData.length() > 0) || (!head.isRemoveEmptyLink()))) {
				sb.append("<a href='#' style='color:blue;'>");
				sb.append(zData);
				sb.append("</a>");
			} else {
				sb.append("<span style='white-space:nowrap'>");
				sb.append(zData);
				// The indicator arrow image is added only to non-empty body cells of columns that
				// have an indicator. Its name is the row id followed by "X".
				if (!SPACE_CHAR.equals(zData) && head.getNumIndicator() != null && !forFooter) {
					sb.append("&#160;<img name='" + HtmlUtils.htmlEscape(rId) + "X' style='border:0px solid black;' src='"
							+ "/common/components/grid/img/cells/" + HtmlUtils.htmlEscape(imgIco) + "'></img>");
				}
				sb.append("</span>");
			}

			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Unlike the other renderers, text cells close the td tag inside each output branch, because
	 * the empty-value branch also adds the inDescMode attribute.
	 */
	private void constructText(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			String preFix = null;
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			// A max length of -1 means no limit, and no attribute is written.
			int iMaxLength = cData.getMaxLength();
			if (iMaxLength > -1) {
				sb.append(" maxLength='" + iMaxLength + "' ");
			}
			// The cell description is used first and the column description second. An empty
			// string counts as no description.
			String description = cData.getDescription();
			if (description == null) {
				description = head.getDescription();
			}
			if (description != null && "".equals(description)) {
				description = null;
			}
			if (description != null) {
				sb.append(" textDesc='" + HtmlUtils.htmlEscapeDecimal(description) + "' ");
			}

			String zData = cData.getValue();

			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK) {
				isLink = cData.isLink();
			}

			preFix = cData.getPreFix();
			if (preFix == null) {
				preFix = head.getPreFix();
			}
			// A prefix is both exposed as an attribute and prepended to the displayed value.
			if (preFix != null) {
				sb.append(" preFix='" + HtmlUtils.htmlEscapeDecimal(preFix) + "' ");
				zData = preFix + zData;
			}
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			if (isLink == HeadCell.ISLINK && !forFooter && isReadOnly && ((zData != null && zData.length() > 0) || (!head.isRemoveEmptyLink()))) {
				sb.append("><a href='#' style='color:blue'>");
				// The literal string "null" and blank text are shown as a non-breaking space.
				// Otherwise spaces become &#160; so runs of spaces survive HTML whitespace
				// collapsing.
				sb.append((zData != null && !zData.equals("null") && zData.trim().length() != 0) ? returnUnicodeIfNotArEnc(zData).replaceAll(" ", "&#160;")
						: "&#160;");
				sb.append("</a>");
			} else {
				// Empty values show the description in gray and mark the cell with inDescMode, so
				// the client can tell a placeholder from real text.
				if (zData == null || zData.equals("null") || zData.trim().length() == 0) {
					sb.append((description != null) ? " inDescMode='true' ><font color='gray'>" + HtmlUtils.htmlEscapeDecimal(description) + "</font>" : " >&#160;");
				} else {
					sb.append("><span style='white-space:nowrap'>").append(returnUnicodeIfNotArEnc(zData).replaceAll(" ", "&#160;")).append("</span>");
				}
			}

			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Separator cells carry only the base attributes, since constructDefaultTD stops after the ids
	 * for SEPA columns, and their content is a single non-breaking space.
	 */
	private void constructSeparator(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
		sb.append(">").append(SPACE_CHAR).append("</td>");
	}

	/**
	 * The cell id is exposed as comboId. The displayed value is escaped as decimal entities and
	 * passed through StringUtil.toUnicode. Blank values show a space.
	 */
	private void constructCombo(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			String cId = cData.getId();
			String zData = cData.getValue();

			if (cId != null) {
				sb.append(" comboId='" + HtmlUtils.htmlEscape(cId) + "' ");
			}
			sb.append(">");

			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK) {
				isLink = cData.isLink();
			}
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			if (isLink == HeadCell.ISLINK && !forFooter && isReadOnly && ((zData != null && zData.length() > 0) || (!head.isRemoveEmptyLink()))) {
				sb.append("<a href='#' style='color:blue'>");
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(zData)) : SPACE_CHAR);
				sb.append("</a>");
			} else {
				sb.append("<span style='white-space:nowrap'>").append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(zData)) : SPACE_CHAR)
						.append("</span>");
			}
			sb.append("</td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	private void constructCheckBox(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			sb.append(">");

			String zData = cData.getValue();
			String isChecked = "";

			// A checked multi-selection row always renders checked. Otherwise the value decides,
			// where only "1" or "true" count as checked.
			if (head.multiSelection && rowData.isIsmultiSelectionChecked()) {
				isChecked = " CHECKED='true' ";
			} else {
				isChecked = (zData != null && (zData.equals("1") || zData.equals("true"))) ? " CHECKED='true' " : "";
			}

			// The element id marks whether this is the row-selection column or an ordinary
			// checkbox column.
			String chkId = head.multiSelection ? "multiSelection" : "Chk";

			// Footer rows show the value as text instead of an input.
			if (forFooter) {
				sb.append((zData != null && zData.trim().length() != 0) ? StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(zData)) : SPACE_CHAR);
			} else {
				boolean readOnly = false;

				// Grid, column, row and cell read-only flags each disable an ordinary checkbox.
				// The multi-selection checkbox ignores them and is disabled only when the row
				// marks multi-selection as disabled.
				if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true")) {
					readOnly = true;
				} else if (head.getReadOnly() != null && head.getReadOnly().equals("true")) {
					readOnly = true;
				} else if (rowData.isReadOnly()) {
					readOnly = true;
				} else if (cData.isReadOnly()) {
					readOnly = true;
				}

				// The IE10_P branch omits the normaleColor class. The two inputs are otherwise
				// identical.
				if (ctx.isIE10_P()) {
					sb.append("<input type='checkbox' onclick='" + TABLE_VAR_NAME + ".chBoxChanged(this,null,event)' " + "id='" + chkId + "' " + isChecked);
				} else {
					sb.append("<input type='checkbox' class='normaleColor' onclick='" + TABLE_VAR_NAME + ".chBoxChanged(this,null,event)' " + "id='" + chkId + "' "
							+ isChecked);
				}
				if ((readOnly && !head.multiSelection) || (head.multiSelection && rowData.isMultiSelectionDisabled())) {
					sb.append(" disabled='true' ");
				}
				sb.append("/>");
			}

			sb.append("</td>");

			// Checked multi-selection cells record their row id for the tbody's selectedRows
			// attribute, and the id is escaped before it is stored.
			if (head.multiSelection && !"".equals(isChecked)) {
				selectedRows += HtmlUtils.htmlEscape(rId) + ",";
			}
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Numbers are formatted only when the column has a number format and the value passes
	 * NumberUtil.isNumber. Other values are escaped, converted with StringUtil.toUnicode and have
	 * their spaces made non-breaking. Prefix and postfix attributes are written only for non-empty
	 * values, and the cell id is exposed as lookupId.
	 */
	private void constructLookup(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, DecimalFormat df,
			boolean forFooter) {
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);

			String id = cData.getId();
			String zData = cData.getValue();

			// get the postfix from the cell
			String postFix = cData.getPostFix();
			// get the postfix specified in the xml definition if it does not exist in the cell
			if (postFix == null) {
				postFix = head.getPostFix();
			}

			// get the prefix from the cell
			String preFix = cData.getPreFix();
			// get the prefix specified in the xml definition if it does not exist in the cell
			if (preFix == null) {
				preFix = head.getPreFix();
			}

			// don't format the number if empty
			if (zData == null || zData.trim().length() == 0) {
				zData = SPACE_CHAR;
			} else {
				if ((head.nbFormat != null) && NumberUtil.isNumber(zData)) {

					int round = head.getRoundNumber();
					String nbFormat = cData.getNumberFormat() != null ? cData.getNumberFormat() : head.nbFormat;
					if (!head.isNoFormat()) {

						boolean allowZero = false;
						// Zero handling is resolved the same way as in constructNumber.
						if (cData.getAllowZero() == CellData.DEFALLOWZERO) {
							if (head.getAllowZero() == HeadCell.DEFALLOWZERO) {
								allowZero = true;
							} else {
								allowZero = head.getAllowZero() == HeadCell.ALLOWZERO;
							}
						} else {
							allowZero = cData.getAllowZero() == CellData.ALLOWZERO;
							sb.append(" allowZero='" + allowZero + "' ");
						}

						zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
					} else {
						// format with the raw pattern only
						df.applyPattern(nbFormat);
						zData = df.format(Double.parseDouble(zData));
					}
				} else {
					zData = StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(zData)).replaceAll(" ", "&#160;");
				}

				// add postfix to html if it is not empty
				if (postFix != null) {
					sb.append(" postFix='" + HtmlUtils.htmlEscape(postFix) + "' ");
				}

				// add prefix to html
				if (preFix != null) {
					sb.append(" preFix='" + HtmlUtils.htmlEscape(preFix) + "' ");
				}
			}

			if (id != null) {
				sb.append(" lookupId='" + HtmlUtils.htmlEscape(id) + "' ");
			}
			sb.append("><span style='white-space:nowrap'>");
			sb.append(zData);
			sb.append("</span></td>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Renders a colour swatch cell. A blank value becomes "transparent", and a value without '#'
	 * gets one, so "ff0000" becomes "#ff0000". Read-only cells get no changeColor handler and a
	 * hidden picker icon. The resolved colour is also stored in the cellData attribute of the td.
	 */
	private void constructColor(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			String zData = cData.getValue();
			StringBuffer descTblBuffer = null;
			descTblBuffer = new StringBuffer(1042);
			if (zData == null || zData.trim().length() == 0) {
				zData = "transparent";
			} else {
				if (zData.indexOf("#") < 0) {
					zData = "#" + zData;
				}
				zData = HtmlUtils.htmlEscapeDecimal(zData);
			}

			// Swatch element ids combine the row id and the head id, for example "3_RID_colour"
			// plus a suffix, so the client can address each swatch.
			String cellId = HtmlUtils.htmlEscape(rId) + "_" + HtmlUtils.htmlEscape(head.getHeadId());
			String ids = " headid='" + HtmlUtils.htmlEscape(head.getHeadId()) + "' rowid='" + HtmlUtils.htmlEscape(rId) + "' ";
			String onClick = isReadOnly ? "" : ids + " onclick='" + HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".changeColor(this)' ";
			descTblBuffer.append("<table width='100%' style='border:0px; cursor:pointer;' " + onClick + " type='color' cellspacing='0' border='0' cellpadding='0'>");
			descTblBuffer.append("<tr>");

			descTblBuffer.append("<td " + ids + " id='" + cellId + "_colorTD' style='padding-right:1px;" + "border:none; background-color: " + zData + ";");
			appendStyles(descTblBuffer, cData);
			descTblBuffer.append("' nowrap='true'>").append(SPACE_CHAR).append("</td>");

			descTblBuffer.append("<td style='padding:0px;border:none;width:12px' align='right'>");
			String styleDisp = (isReadOnly) ? "none" : "";
			descTblBuffer.append("<a id='" + cellId + "_colorIco' href='javascript:' ").append(onClick)
					.append(" style='display:" + HtmlUtils.htmlEscape(styleDisp) + ";cursor:pointer; border: none;'>")
					.append("<img style='border: none;' width='13px' height='13px' src='")
					.append("/common/components/grid/img/cells/colorPicker.gif").append("'></img></a>");
			descTblBuffer.append("</td>");

			descTblBuffer.append("</tr>");
			descTblBuffer.append("</table>");

			sb.append(" cellData='" + zData + "' ").append(">");
			sb.append(descTblBuffer);
			sb.append("</td>");

			descTblBuffer = null;
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Renders a description cell. Footer cells get plain text. Body cells get the value truncated
	 * to maxChar characters (default 25) inside a small table with a "..." button that opens the
	 * full text. The full text travels in the cellData attribute, and maxLength (default 250 when
	 * the cell gives -1) limits editing.
	 */
	private void constructDesc(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			String zData = cData.getValue();
			String cellData = null;
			StringBuffer descTblBuffer = null;
			if (forFooter) {
				descTblBuffer = new StringBuffer(128);
				descTblBuffer.append((zData != null && zData.trim().length() != 0) ? returnUnicodeIfNotArEnc(zData) : SPACE_CHAR);
			} else {
				descTblBuffer = new StringBuffer(1042);
				String dispData;
				String maxChar = head.getMaxChar();
				int iMaxChar = maxChar == null ? 25 : Integer.parseInt(maxChar);
				int iMaxLength = cData.getMaxLength();
				if (iMaxLength == -1) {
					String maxLength = head.getMaxLength();
					iMaxLength = maxLength == null ? 250 : Integer.parseInt(maxLength);
				}
				if (zData == null || zData.trim().length() == 0) {
					zData = "";
					dispData = SPACE_CHAR;
				} else {
					// Values with the "ArENC-" prefix are never truncated.
					if (zData.indexOf("ArENC-") != 0) {
						if (head.getTrim() != null && head.getTrim().equalsIgnoreCase("left")) {
							// Left trimming keeps the tail behind "...". A 30-character value with
							// maxChar 25 shows "..." plus the substring from index 30 - 25 + 3 =
							// 8, which is 22 characters, so the total is 25.
							dispData = (zData.length() > iMaxChar) ? "..." + zData.substring(zData.length() - iMaxChar + 3, zData.length()) : zData;
						} else {
							// Right trimming keeps the first maxChar characters and appends "..."
							// only when the cell is editable.
							dispData = (zData.length() > iMaxChar) ? zData.substring(0, iMaxChar) + ((!isReadOnly) ? "..." : "") : zData;
						}
					} else {
						dispData = zData;
					}
					dispData = returnUnicodeIfNotArEnc(dispData);
					// The cellData attribute holds the escaped full text. For prefixed values it
					// holds the prefix-stripped text from returnUnicodeIfNotArEnc.
					cellData = StringUtil.escapeString(zData);
					if (zData.indexOf("ArENC-") == 0) {
						cellData = returnUnicodeIfNotArEnc(zData);
					}
					if (zData.indexOf("ArENC-") != 0) {
						zData = StringUtil.escapeString(zData);
					} else {
						zData = returnUnicodeIfNotArEnc(zData);
					}
				}

				// Browsers other than IE10_P, Chrome and Mozilla get a 100px maximum width on the
				// description table.
				if (ctx.isIE10_P() || ctx.isChrome() || ctx.isMOZ()) {
					descTblBuffer.append("<table width='100%' style='border:0px;' onclick='");
				} else {
					descTblBuffer.append("<table width='100%' style='border:0px;max-width:100px' onclick='");
				}

				descTblBuffer.append(HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".descTableClick(this,event)' type='desc' cellspacing='0' border='0' cellpadding='0'>");
				descTblBuffer.append("<tr>");

				descTblBuffer.append("<td style='padding-right:3px;border:none;");
				appendStyles(descTblBuffer, cData);
				descTblBuffer.append("' nowrap='true'>").append(dispData).append("</td>");

				descTblBuffer.append("<td style='padding:0px;border:none;width:12px' align='right'>");
				// The "..." button is hidden for read-only cells whose text already fits, and for
				// cells with nothing to display. Editable cells always show it.
				String styleDisp = (isReadOnly && ((zData.length() <= iMaxChar && iMaxChar > 0)
						|| dispData == null || SPACE_CHAR.equals(dispData) || SPACE_CHAR.equals(dispData) || "".equals(dispData))) ? "none" : "";
				descTblBuffer.append("<a id='descBut' href='javascript:' onclick='").append(HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".descriptionClick(this, event,").append(iMaxChar).append(")'")
						.append(" style='display:" + HtmlUtils.htmlEscape(styleDisp) + ";cursor:pointer;font-size:12;font-weight:bold;color:blue'>...</a>");
				descTblBuffer.append("</td>");

				descTblBuffer.append("</tr>");
				descTblBuffer.append("</table>");
				cellData = (cellData == null) ? "" : cellData;
				// Text containing an apostrophe is URL-encoded as UTF-8 so it cannot end the
				// single-quoted attribute.
				cellData = (cellData.indexOf("'") < 0) ? cellData : StringUtil.encode(cellData, "UTF-8");
				sb.append(" cellData='").append(cellData).append("' ");
				sb.append(" maxLength='").append(iMaxLength).append("' ");
				sb.append(" maxChar='").append(iMaxChar).append("' ");

			}

			sb.append(">");
			sb.append(descTblBuffer);
			sb.append("</td >");

			descTblBuffer = null;
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * The value is exposed as imgSrc. By default a generic 15x15 icon is shown, and clicking it
	 * calls showImg. When useImgAsIcon is "true" (the cell setting overrides the column setting),
	 * the picture itself is loaded through the image action using the value as its path, and it is
	 * not clickable. Otherwise a non-empty icon property replaces the generic icon. Footer cells
	 * show only a space.
	 */
	private void constructImg(HeadCell head, StringBuffer sb, GridContext ctx, CellData cData, CellData rowData, String rId, boolean forFooter) {
		try {
			constructDefaultTD(head, sb, cData, rowData, ctx, rId, forFooter);
			boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) || "true".equalsIgnoreCase(ctx.getReadOnly()) || rowData.isReadOnly()
					|| cData.isReadOnly();
			boolean useImgAsIcon = false;
			String zData = cData.getValue();
			sb.append(" imgSrc='" + HtmlUtils.htmlEscapeDecimal(zData) + "'>");

			String iconSrc = "/common/components/grid/img/cells/imgCell.gif";
			String height = "15";
			String width = "15";

			if (head.getUseImgAsIcon() != null) {
				useImgAsIcon = "true".equals(head.getUseImgAsIcon());
			}
			if (cData.getUseImgAsIcon() != null) {
				useImgAsIcon = "true".equals(cData.getUseImgAsIcon());
			}
			if (useImgAsIcon) {
				// The ampersand is written as &amp; because the URL sits inside an HTML attribute.
				iconSrc = "/common/base/baseImageAction.do?actionType=uploadIcon&amp;path=" + HtmlUtils.htmlEscapeDecimal(zData);
			} else if (cData.getIconProperty() != null && !cData.getIconProperty().equals("")) {
				iconSrc = HtmlUtils.htmlEscapeDecimal(cData.getIconProperty());
			}
			if (cData.getIconHeight() != null && !"".equals(cData.getIconHeight())) {
				height = cData.getIconHeight();
			}
			if (cData.getIconWidth() != null && !"".equals(cData.getIconWidth())) {
				width = cData.getIconWidth();
			}

			if (forFooter) {
				sb.append(SPACE_CHAR);
			} else {
				sb.append("<img src='" + iconSrc + "' height='" + HtmlUtils.htmlEscape(height) + "px' width='" + HtmlUtils.htmlEscape(width) + "px'");
			}

			if (!forFooter && !useImgAsIcon) {
				sb.append((" style='cursor:pointer'" + " onclick='" + HtmlUtils.htmlEscape(TABLE_VAR_NAME) + ".showImg(this)'"));
			}

			sb.append(forFooter ? "" : "/>");
			sb.append("</td>");

		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Strings longer than 16 characters, such as a 17-digit integer, go to
	 * HTMLGridSupport.formatBigNumber. Shorter strings go to HTMLGridSupport.formatNumber. A
	 * double carries only about 15 to 17 significant decimal digits.
	 */
	private String formatNumber(String nbFormat, DecimalFormat df, int round, String zData, boolean allowZero, String postFix, String preFix)
			throws ParseException {
		if (zData.length() > 16) {
			return HTMLGridSupport.formatBigNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
		} else {
			return HTMLGridSupport.formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
		}

	}

	/**
	 * Writes the opening "<td" and its shared attributes but never the closing '>'. Every caller
	 * appends its own attributes and closes the tag. Checkbox and image columns default to centred
	 * alignment, and a cell alignment overrides any column alignment.
	 */
	private void constructDefaultTD(HeadCell head, StringBuffer sb, CellData cData, CellData rowData, GridContext ctx,
			String rId, boolean forFooter) {
		String align = (head.hType != HeadCell.CHECKBOX && head.hType != HeadCell.IMG) ? head.getAlign()
				: "center";
		if (cData.getAlign() != null) {
			align = cData.getAlign();
		}
		String required = head.getRequired();
		String cellType = head.getHeadType();
		sb.append("<td SCOPE='col' ");

		// Use this map to get field security map based on menuVarName and userCode
		Map<String, SecurityVO> secFieldsMap = CommonFieldSecurityVO.getFieldSecurityMap(head.getMenuVar(), head.getUserCode());
		String myProperty = head.getProperty();
		if (myProperty != null) {
			myProperty = myProperty.replace(".", "_");

		}

		// Check security permissions and apply appropriate class to HTML object
		if (myProperty != null && secFieldsMap != null && secFieldsMap.get(myProperty) != null) {
			SecurityVO secVO = secFieldsMap.get(myProperty);

			// If the field may not be displayed, make it invisible using the appropriate class
			if (!secVO.canDisplay()) {
				sb.append(" class='invsblFldSt' ");
			}

		}

		sb.append(" cellColId='").append(HtmlUtils.htmlEscape(head.headId)).append("'").append(" nowrap='true' ");
		sb.append(" cType='").append(HtmlUtils.htmlEscape(cellType)).append("'");
		// The cell id is the row id and the head id joined by "_", so every cell id in the grid is
		// unique per row and column.
		sb.append(" id='").append(HtmlUtils.htmlEscape(rId)).append("_").append(HtmlUtils.htmlEscape(head.headId)).append("' ");
		// separator cells get no further attributes
		if (head.hType != HeadCell.SEPA) {

			// The column's explicit dbName is preferred, and the bean property name is used when
			// it has none.
			String dbName = head.dbName;
			String property = head.getProperty();
			if (dbName != null) {
				sb.append(" dbName='").append(HtmlUtils.htmlEscape(dbName)).append("'");
			} else if (property != null) {
				sb.append(" dbName='").append(HtmlUtils.htmlEscape(property)).append("'");
			}
			if (align != null) {
				sb.append(" align='").append(HtmlUtils.htmlEscape(align)).append("'");
			}
			boolean reqCell = false;
			boolean modCell = false;
			// A required column or a required cell both produce isRequired='true'.
			if (required != null && required.equals("true")) {
				sb.append(" isRequired='true' ");
				if (!forFooter) {
					reqCell = true;
				}
			} else {
				if (cData.isRequired()) {
					sb.append(" isRequired='true' ");
					if (!forFooter) {
						reqCell = true;
					}
				}
			}

			if (!forFooter) {
				sb.append(" onclick='").append(HtmlUtils.htmlEscape(TABLE_VAR_NAME)).append(".tdClicked(event, this)' ");
				sb.append(" onkeypress='").append(HtmlUtils.htmlEscape(TABLE_VAR_NAME)).append(".tdkeyDown(event)' ");

				// Indent levels are converted to a margin by multiplying by the grid's indent
				// margin. For example, level "2" with margin 10 becomes "20". The level must be an
				// integer string. This conversion happens only for body cells.
				if (cData.getIndentLevel() != null) {
					cData.setIndentLevel(String.valueOf(Integer.parseInt(cData.getIndentLevel()) * ctx.getIndentMargin().intValue()));
				}

				if (head.getHasToolTip()) {
					sb.append(" onmouseover='").append(HtmlUtils.htmlEscape(TABLE_VAR_NAME)).append(".showToolTip(event)' ");
					sb.append(" onmouseout='").append(HtmlUtils.htmlEscape(TABLE_VAR_NAME)).append(".ownerWin.tt_HideInit()' ");
				}
			}

			// The grid-wide and row read-only flags are ignored for columns whose isAMDLkp is
			// "true". Column and cell read-only flags always apply. modCell ends up true only for
			// editable cells.
			if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true") && !"true".equals(head.getIsAMDLkp())) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} else if (head.getReadOnly() != null && head.getReadOnly().equals("true")) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} else if (rowData.isReadOnly() && !"true".equals(head.getIsAMDLkp())) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} else if (cData.isReadOnly()) {
				sb.append(" readOnly='true' ");
				modCell = false;
			} else {
				modCell = true;
			}

			int isLink = head.getIsLink();
			if (isLink == HeadCell.DEFISLINK) {
				isLink = cData.isLink();
			}
			// Only non-editable body cells, other than checkbox, lookup and description columns,
			// are marked as links. Their text decoration is cleared so the link style governs.
			if (isLink == HeadCell.ISLINK && !modCell && !forFooter && head.hType != HeadCell.CHECKBOX && head.hType != HeadCell.LOOKUP
					&& head.hType != HeadCell.DESC) {
				sb.append(" isLink='true' removeEmptyLink='" + head.isRemoveEmptyLink() + "'");
				cData.setTextDecoration(null);

			}

			// A cell without its own height takes the grid's footer or body row height, depending
			// on the section.
			if (cData.getRowHeight() == null) {
				if (forFooter && ctx.getFooterRowHeight() != null) {
					cData.setRowHeight(ctx.getFooterRowHeight());
				}
				if (!forFooter && ctx.getBodyRowHeight() != null) {
					cData.setRowHeight(ctx.getBodyRowHeight());
				}
			}
			// Editable cells without their own colours take the grid's edit-cell colours.
			if (modCell && cData.getColor() == null && ctx.getGridEditCellColor() != null) {
				cData.setColor(ctx.getGridEditCellColor());
			}
			if (modCell && cData.getBgColor() == null && ctx.getGridEditCellBgColor() != null) {
				cData.setBgColor(ctx.getGridEditCellBgColor());
			}

			// When a background is set, HTMLGridSupport.getCellForeColor may supply a text colour.
			// A non-empty result replaces any colour with an !important declaration.
			if (cData.getBgColor() != null) {
				String foreColor = HTMLGridSupport.getCellForeColor(cData.getBgColor());
				if (!"".equals(foreColor)) {
					cData.setColor(foreColor + " !important;");
				}
			}

			// All style and data fields gathered on cData are emitted at this point, so they must
			// be settled before this call.
			sb.append(cData.getCellAttributesForHTML());

			String userDefId = cData.getId();

			if (userDefId != null) {
				sb.append(" userDefId='").append(HtmlUtils.htmlEscape(userDefId)).append("' ");
			}

			// Number and lookup cells tell the client whether an empty value is accepted. It is
			// true only for ALLOWEMPTY.
			if (head.hType == HeadCell.NUMBER || head.hType == HeadCell.LOOKUP) {
				boolean allowEmpty = (head.getAllowEmpty() == HeadCell.ALLOWEMPTY) ? true : false;
				sb.append(" allowEmpty='" + allowEmpty + "' ");
			}
		}
	}

	/**
	 * Appends an escaped CSS declaration for each font and colour field that is set. Background
	 * colour is not included.
	 */
	private void appendStyles(StringBuffer cDataStyle, CellData cData) {
		if (cData.getColor() != null) {
			cDataStyle.append("color:").append(HtmlUtils.htmlEscape(cData.getColor())).append(";");
		}
		if (cData.getFontFamily() != null) {
			cDataStyle.append("font-family:").append(HtmlUtils.htmlEscape(cData.getFontFamily())).append(";");
		}
		if (cData.getFontStyle() != null) {
			cDataStyle.append("font-style:").append(HtmlUtils.htmlEscape(cData.getFontStyle())).append(";");
		}
		if (cData.getFontWeight() != null) {
			cDataStyle.append("font-weight:").append(HtmlUtils.htmlEscape(cData.getFontWeight())).append(";");
		}
		if (cData.getFontSize() != null) {
			cDataStyle.append("font-size:").append(HtmlUtils.htmlEscape(cData.getFontSize())).append(";");
		}
		if (cData.getTextDecoration() != null) {
			cDataStyle.append("text-decoration:").append(HtmlUtils.htmlEscape(cData.getTextDecoration())).append(";");
		}
	}

	/**
	 * Renders the response in XML
	 * 
	 * @param response
	 *            The servlet response
	 * @param lstBodyData
	 *            The List of bean objects containing the data of the Grid
	 * @param lstFooterData
	 *            The List of bean objects containing the data of the footer
	 * @param nbRecs
	 *            Number of records in the resulset of the query (Body only)
	 * @param beanHandler
	 *            callback for custom attributes. Can be null
	 */
	public void renderTable(ServletRequest request, ServletResponse response, Collection lstBodyData, Collection lstFooterData, int nbRecs,
			CBCGridHandler beanHandler) {
		// xml table
		StringBuffer sb = new StringBuffer(4096);
		// A lookup request skips the HTML path entirely and is answered by printForLkp.
		boolean isForLkp = ((request.getParameter("isForLkp") != null) && "true".equals(request.getParameter("isForLkp"))) ? true : false;

		// The Head
		Head hd = new Head(request.getParameter("xHeads"), false);

		// Get Heads flag (loadHeads) to load head or not
		String loadHeads = request.getParameter("loadHeads");

		// Column header markup is written into the buffer before the body unless loadHeads is a
		// value other than "true". That header markup does not start a scrollTableBody tbody, so
		// the tbody insertion still targets the body.
		if (loadHeads == null || loadHeads.equalsIgnoreCase("true")) {
			hd.generate(sb);
		}

		// Get HeadCells Array
		HeadCell[] headArray = hd.getHeadCellsArray();

		// Initialize Some Components
		if (beanHandler != null) {
			// The handler is told which section it is serving before each pass: body first, then
			// footer.
			beanHandler.setRenderer(CBCGridHandler.BODY_RENDERER);
		}
		Iterator bodyItr = (lstBodyData == null) ? null : lstBodyData.iterator();

		if (isForLkp) {
			printForLkp(response, headArray, bodyItr, beanHandler, hd.getGridContext());
			return;
		}
		// The request must be an HttpServletRequest with a session. The per-user number formats
		// stored there drive the number colour rules.
		Map<String, CommonFormatCO> map = (Map<String, CommonFormatCO>) ((HttpServletRequest) request).getSession().getAttribute("userNbFormats");

		// The Body
		generateGridHTML(bodyItr, headArray, false, false, beanHandler, sb, hd.getGridContext(), map);

		// The footer
		if (lstFooterData != null) {
			if (beanHandler != null) {
				beanHandler.setRenderer(CBCGridHandler.FOOTER_RENDERER);
			}
			generateGridHTML(lstFooterData.iterator(), headArray, true, false, beanHandler, sb, hd.getGridContext(), map);
		}

		// Level 6 is used as the trace level here, and the full generated markup is logged only
		// when that level is enabled.
		if (log.isLoggable(6)) {
			log.trace("renderTable:\n" + sb.toString());
		}

		response.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException ex) {
			log.error(ex, "");
		}
		// The envelope carries the total record count for paging and the grid's separators, so the
		// client parses numbers the same way they were formatted.
		out.print("<LstRoot>");
		out.print("<LstNbRows><EltNbRows>" + nbRecs + "</EltNbRows></LstNbRows>");
		out.print("<TableData groupSepa='" + hd.getGridContext().getGroupSeparator() + "' decimalSepa='" + hd.getGridContext().getDecimalSeparator() + "' >");
		out.print(sb.toString());
		out.print("</TableData>");
		out.print("</LstRoot>");
		out.flush();
	}

	/**
	 * @param response
	 *            The servlet response
	 * @param lstOlapData
	 *            return a collection of objects that needs to render under the row
	 */
	public void renderOlap(ServletRequest request, ServletResponse response, Collection lstOlapData, CBCGridHandler beanHandler) {
		response.setContentType("text/xml;charset=utf-8");
		StringBuffer sb = new StringBuffer(4096);

		// The Head
		Head hd = new Head(request.getParameter("xHeads"), false);

		// Get HeadCells Array
		HeadCell[] headArray = hd.getHeadCellsArray();

		// Initialize Some Components
		if (beanHandler != null) {
			beanHandler.setRenderer(CBCGridHandler.OLAP_RENDERER);
		}
		// Body
		int parentColor = Integer.parseInt(request.getParameter("parentColor"));
		Map<String, CommonFormatCO> map = (Map<String, CommonFormatCO>) ((HttpServletRequest) request).getSession().getAttribute("userNbFormats");
		generateGridHTML(lstOlapData.iterator(), headArray, false, true, beanHandler, sb, hd.getGridContext(), parentColor, map);

		String olapRows = sb.toString();
		if (log.isLoggable(6)) {
			log.trace(olapRows);
		}

		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (IOException ex) {
			log.error(ex, "");
		}
		// OLAP child rows are returned as bare tr elements inside OlapData, without a tbody or a
		// row count.
		out.print("<LstRoot>");
		out.print("<OlapData>");
		out.print(olapRows);
		out.print("</OlapData>");
		out.print("</LstRoot>");
	}

	/**
	 * Values starting with "ArENC-" have the prefix stripped and are returned unchanged. All other
	 * values are escaped as decimal entities and passed through StringUtil.toUnicode.
	 */
	private String returnUnicodeIfNotArEnc(String zData) {
		if (zData.indexOf("ArENC-") != 0) {
			zData = StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(zData));
		} else {
			zData = zData.substring("ArENC-".length());
		}
		return zData;
	}

	/**
	 * Prints a bare table of CDATA cells for lookup requests. Each column value is read from the
	 * bean property and, when non-null, replaces any value from the handler. Number, date and
	 * date-time columns are formatted and escaped, while other values are printed unescaped inside
	 * CDATA. The row-selection column is skipped. An exception prints a stack trace, and the
	 * writer is flushed afterwards.
	 */
	public void printForLkp(ServletResponse response, HeadCell[] headArray, Iterator lkIt, CBCGridHandler beanHandler, GridContext ctx) {
		response.setContentType("text/xml;charset=UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			CellData cellData = null;
			SimpleDateFormat sdf = new SimpleDateFormat();
			SimpleDateFormat defParser = new SimpleDateFormat("dd/MM/yyyy");

			DecimalFormat df = new DecimalFormat();
			// Set here too, because this path does not pass through generateGridHTML.
			TABLE_VAR_NAME = ctx.getTblVarName();
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			dfs.setGroupingSeparator(ctx.getGroupSeparator());
			dfs.setDecimalSeparator(ctx.getDecimalSeparator());
			df.setDecimalFormatSymbols(dfs);

			out.print("<table>");
			while (lkIt.hasNext()) {
				out.print("<tr>");
				Object rw = lkIt.next();
				for (int i = 0; i < headArray.length; i++) {
					HeadCell curHead = headArray[i];
					if (!"multiSelection".equals(curHead.getHeadId())) {
						if (beanHandler != null) {
							cellData = beanHandler.getCellAttributes(curHead.headId, rw);
							if (cellData == null) {
								cellData = new CellData();
							}
						} else {
							cellData = new CellData();
						}

						// Wrapping each value in CDATA keeps markup in values from breaking the
						// XML response.
						out.print("<td><![CDATA[");
						Object t = pUtil.getProperty(rw, curHead.getProperty());
						if (t != null && t instanceof java.util.Date) {
							if (curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME) {
								String dtFormat = "";
								if (curHead.hType == HeadCell.DATE_TIME) {
									dtFormat = "dd/MM/yyyy ";
								}
								String secRegXp = curHead.showSec ? ":ss" : "";
								if (curHead.useAmPm) {
									dtFormat += "hh:mm" + secRegXp + " a";
								} else {
									dtFormat += "HH:mm" + secRegXp;
								}
								sdf.applyPattern(dtFormat);
								cellData.setValue(sdf.format(t));
							} else {
								cellData.setValue(defParser.format(t));
							}
						} else if (t != null) {
							String tt = t.toString();
							if (tt.indexOf("ArENC-") == 0) {
								tt = StringUtil.unicodeToArUnicode(tt, false);
							}
							cellData.setValue(tt);
						}
						String zData = cellData.getValue();
						if (zData == null || zData.trim().length() == 0) {
							zData = SPACE_CHAR;
						} else {
							// Number formatting follows the same prefix, postfix and zero rules as
							// constructNumber, without writing any attributes.
							if (curHead.hType == HeadCell.NUMBER) {
								// get the postfix from the cell
								String postFix = cellData.getPostFix();
								// get the postfix specified in the xml definition if it does not
								// exist in the
								// cell
								if (postFix == null) {
									postFix = curHead.getPostFix();
								}

								// get the prefix from the cell
								String preFix = cellData.getPreFix();
								// get the prefix specified in the xml definition if it does not
								// exist in the
								// cell
								if (preFix == null) {
									preFix = curHead.getPreFix();
								}
								int round = curHead.getRoundNumber();

								String nbFormat = cellData.getNumberFormat() != null ? cellData
										.getNumberFormat() : curHead.nbFormat;
								if (!curHead.isNoFormat()) {
									boolean allowZero = false;
									if (cellData.getAllowZero() == CellData.DEFALLOWZERO) {
										if (curHead.getAllowZero() == HeadCell.DEFALLOWZERO) {
											allowZero = true;
										} else {
											allowZero = curHead.getAllowZero() == HeadCell.ALLOWZERO;
										}
									} else {
										allowZero = cellData.getAllowZero() == CellData.ALLOWZERO;
									}
									zData = HtmlUtils.htmlEscape(formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix));
								}

							} else if (curHead.hType == HeadCell.DATE) {
								String dFormat = curHead.getDateMask();
								if (dFormat == null) {
									dFormat = ctx.getDateMask();
								}
								sdf.applyPattern(dFormat);

								String zDate = sdf.format(defParser.parse(zData));
								zData = HtmlUtils.htmlEscape(zDate);
							} else if (curHead.hType == HeadCell.DATE_TIME) {
								String dFormat = curHead.getDateMask();
								if (dFormat == null) {
									dFormat = ctx.getDateMask();
								}
								sdf.applyPattern(dFormat);

								if (zData.indexOf(" ") == -1) { // a date without time
									zData += " ";
								}
								int indexOfSpace = zData.indexOf(" ");
								String normalDateFormat = zData.substring(0, indexOfSpace);
								String zTime = zData.substring(indexOfSpace + 1, zData.length());
								String zDate = sdf.format(defParser.parse(normalDateFormat));
								// Date and time are joined with a non-breaking space, mirroring
								// the two-part display of DATE_TIME cells.
								zData = HtmlUtils.htmlEscape(zDate) + "&#160;" + HtmlUtils.htmlEscape(zTime);
							}
						}
						out.print(zData);
						out.print("]]></td>");
					}
				}
				out.print("</tr>");
			}
			out.print("</table>");
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.flush();
	}
}
