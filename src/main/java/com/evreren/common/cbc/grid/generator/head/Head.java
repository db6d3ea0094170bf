/*
 * Builds the header of an HTML grid table from an XML tree of nested Label elements and head
 * elements, and can also write those headers as plain table rows for a CSV export. Each
 * constructor parses the XML with Xpp3DomBuilder and walks it recursively: diveThrough for the
 * normal layout, diveThroughRotate for the rotated one. The walk fills headRowsList with one
 * HeadRow per row, puts label and head cells in their own lists, and counts heads and rows as it
 * goes. generate then turns headRowsList into a thead preceded by a colgroup, and generateCSVHeads
 * writes simpler rows to a servlet or file stream. The walk must run first: both output methods
 * return at once while headRowsList is still null, as when the XML was missing or parsing failed
 * and the error was only logged.
 */
package com.evreren.common.cbc.grid.generator.head;

import com.evreren.common.exception.SoftSolException;
import com.evreren.common.vo.SecurityVO;
import com.evreren.usm.vo.util.CommonFieldSecurityVO;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

import org.springframework.web.util.HtmlUtils;

import evreren.common.GridContext;
import evreren.util.StringUtil;
import evreren.util.cbc.HTMLGridSupport;
import evreren.util.logging.Log;

/**
 * The walk keeps its state in instance fields (level, numberOfHeads, headRowsNbre, the vectors),
 * so the counters and lists build up across every walk the object performs.
 */
public class Head{

	/**
	 * Rows of header cells. diveThrough puts cells found at depth level into index level-1, while
	 * diveThroughRotate uses index level directly.
	 */
	private Vector headRowsList = null;
	/**
	 * Head (leaf) cells in the order they were visited; getHeadCellsArray copies this into an
	 * array sized by numberOfHeads.
	 */
	private Vector headsVect = null;
	/**
	 * Label cells in visit order. diveThrough adds a label before walking its children;
	 * diveThroughRotate adds it after.
	 */
	private Vector labelsVect = null;

	/**
	 * Depth during diveThrough: it is raised before each child and lowered after, so it is back
	 * where it started once the walk ends. In diveThroughRotate it is the current row and only
	 * ever grows, by one per head.
	 */
	private int level = 0;
	/**
	 * Running count of heads. diveThrough increments it before assigning a cell's index, so
	 * indexes start at 1; diveThroughRotate assigns first, so they start at 0.
	 */
	private int numberOfHeads = 0;
	/**
	 * Deepest level reached by the walk. generate uses it as the rowspan of the leading cells, and
	 * as the colspan of the extra top cell in the rotated layout.
	 */
	private int headRowsNbre = 0;
	/**
	 * Values stored on each cell with setHeadOrLabel and compared in generate and generateCSVHeads
	 * to tell labels from heads.
	 */
	private static final int TYPE_LABEL = 0;
	private static final int TYPE_HEAD = 1;

	private GridContext ctx = null;

	
	/**
	 * Numeric entity for a non-breaking space. It is the caption of any cell whose XML has no
	 * value and fills the blank cells; generateCSVHeads compares against this literal to print an
	 * empty cell.
	 */
	private static final String SPACE_CHAR = "&#160;";
	/**
	 * Name of the client-side script object, written into event handlers; for a name such as grid1
	 * the handler text is grid1.dblClick(event).
	 */
	private String TABLE_VAR_NAME = null;

	/**
	 * Set once any head id equals multiSelection, ignoring case. generateCSVHeads reads it to
	 * shrink colspans by the selection column.
	 */
	private boolean isMultiSelection = false;

	protected Log log = Log.getInstance();

        /**
         * Set only through initHead. It selects UTF-8 decoding plus entity unescaping for label
         * values and skips tooltips during the walk.
         */
        private boolean forCsv;
	
	/**
	 * Must be set before initHead runs, because initHead reads it to choose the walk; generate
	 * reads it again to choose markup.
	 */
	private boolean fromRotate = false;

	/**
	 * Reads the XML from an existing context. If that XML is null it returns with headRowsList
	 * still null, so both output methods do nothing. Any exception from parsing or walking is
	 * logged and swallowed, keeping whatever part of the tree was already read. forCsv is never
	 * set here and stays false.
	 */
	public Head(GridContext ctx) {
		try {
			this.ctx = ctx;
			String headsXML = ctx.getHeadsXML();
			if (headsXML == null)
				return;
			this.TABLE_VAR_NAME = ctx.getTblVarName();
			Xpp3Dom headDom = Xpp3DomBuilder.build(new StringReader(headsXML));
			diveThrough(headDom);
		} catch (Exception e) {
			log.error(e, "");
		}

	}

        /**
         * Same as the three-argument form with fromRotate false.
         */
        public Head(String heads, boolean forCsv) {
		initHead(heads, forCsv);
	}

	/**
	 * fromRotate is assigned before initHead because initHead uses it to pick diveThroughRotate.
	 */
	public Head(String heads, boolean forCsv, boolean fromRotate) {
		this.fromRotate = fromRotate;
		initHead(heads, forCsv);
	}

        /**
         * Parses the XML, replaces ctx with a GridContext built from the parsed tree, and runs the
         * chosen walk. A null or blank string raises SoftSolException, which the catch below only
         * logs, so the object stays empty. Counters and lists are not reset, so calling it again
         * adds to what an earlier call built.
         */
        public void initHead(String heads, boolean forCsv) {
            this.forCsv = forCsv;
            try {
                if (heads == null || heads.trim().equals(""))
                    throw new SoftSolException("Invalid heads XML");

                Xpp3Dom headDom = Xpp3DomBuilder.build(new StringReader(heads));

                this.ctx = new GridContext(headDom);
                this.TABLE_VAR_NAME = ctx.getTblVarName();
                if (fromRotate) {
                    diveThroughRotate(headDom);
                } else {
                    diveThrough(headDom);
                }
            } catch (Exception e) {
                log.error(e, "");
            }
        }

	/**
	 * Appends the thead markup to headsBody. In the non-rotated layout it then inserts the
	 * colgroup at position 0 of the same buffer, so any text already in headsBody ends up after
	 * the colgroup.
	 */
	public void generate(StringBuffer headsBody) {

		if (headRowsList == null)
			return;
		// Alignment carries over from cell to cell: a cell without its own alignment reuses the
		// last one set, starting from center.
		String algn = "center";
		StringBuffer colGroupAll = new StringBuffer();
		// Each col entry here matches a leading cell that the first header row adds below: one for
		// the blank corner cell, one for a toolbar containing r or b, and one for OLAP. This keeps
		// the column counts in line; for example, toolbar "RB" lowercases to "rb" and adds the
		// 20px col.
		colGroupAll.append("<colgroup id='headColGrp'>");
		colGroupAll.append("<col style='width:15px'/>");
		String gdToolbar = this.ctx.getToolBar();
		if (gdToolbar != null && !gdToolbar.equals("")) {
			gdToolbar = gdToolbar.toLowerCase();
			if (gdToolbar.indexOf('r') > -1 || gdToolbar.indexOf('b') > -1)
				colGroupAll.append("<col style='width:20px'/>");
		}
		if (this.ctx.isOLAP())
			colGroupAll.append("<col style='width:15px'/>");
		String globalVar = null;

		if (headsBody == null)
			headsBody = new StringBuffer();

		// The rotated layout uses a different CSS class and gets one extra top row whose single
		// cell spans headRowsNbre columns and takes double-clicks.
		String styleClass = fromRotate?"rotateTableHead":"scrollTableHead";
		headsBody.append("<thead class='"+	HtmlUtils.htmlEscape(styleClass)+"'>");
		if(fromRotate){
			headsBody.append("<tr id='trHead'>");
			headsBody.append( "<th ondblclick='")
						.append(HtmlUtils.htmlEscape(TABLE_VAR_NAME))
						.append(".dblClick(event)' ")
					    .append("colspan='").append(headRowsNbre).append("'>")
						.append("<div>").append(SPACE_CHAR).append("</div>")
					    .append("</th></tr>");
		}
		for (int i = 0; i < headRowsList.size(); i++) {
			HeadRow hRow = (HeadRow) headRowsList.elementAt(i);
			// A row with no cells produces no tr.
			if (hRow.getheadCellList().size() > 0) {
				headsBody.append("<tr id='trHead'>");
				// Leading cells go only on the first row of the non-rotated layout, each with
				// rowspan headRowsNbre so it covers every header row; with three levels they get
				// rowspan='3'.
				if (i == 0 && fromRotate == false ) { // only first time
					headsBody.append("<th SCOPE='col' style='background-color:#FFFFFF;border-left:0px solid #ddd;' ")
							.append("ondblclick='")
							.append(HtmlUtils.htmlEscape(TABLE_VAR_NAME))
							.append(".dblClick(event)' ")
							.append("rowspan='").append(headRowsNbre)
							.append("'>")
							.append("<div>").append(SPACE_CHAR).append("</div>")
							.append("</th>");
					gdToolbar = this.ctx.getToolBar();
					if (gdToolbar != null && !gdToolbar.equals("")) {
						gdToolbar = gdToolbar.toLowerCase();
						// A toolbar containing b gets an undo icon that calls rollBackData(true)
						// on the script object. A toolbar with only r gets a blank cell of the
						// same 20px width.
						if ((gdToolbar.indexOf('r') > -1)|| (gdToolbar.indexOf('b') > -1)) {
							if (gdToolbar.indexOf('b') > -1)
								headsBody.append(
										"<td id='undoField' SCOPE='col' style='padding:0px;width:20px;' rowspan='")
										.append(headRowsNbre).append("'>")
										.append("<i id='undoAllIcon' class='fa fa-undo' aria-hidden='true' onclick='")
										.append(TABLE_VAR_NAME)
										.append(".rollBackData(true);' style='color:#d01d3a;padding-top:4px;padding-left:4px;padding-right:4px;'></i>")
										.append("</td>");
							else
								headsBody.append(
										"<td id='undoField' SCOPE='col' style='padding:0px;width:20px;' rowspan='")
										.append(headRowsNbre).append("'>")
										.append("<div>").append(SPACE_CHAR)
										.append("</div>").append("</td>");

						}
					}
					if (this.ctx.isOLAP())
						headsBody
								.append(
										"<th SCOPE='col' style='background-color:#FFFFFF;border-left:0px solid #ddd;' rowspan='")
								.append(headRowsNbre).append("'>")
								.append("<div>").append(SPACE_CHAR).append(
										"</div>").append("</th>");
				}
				Vector cellList = hRow.getheadCellList();
				for (int j = 0; j < cellList.size(); j++) {
					HeadCell hCell = (HeadCell) cellList.elementAt(j);
					// The field security map is looked up once per cell, keyed by that cell's menu
					// variable and user code.
					Map<String,SecurityVO> secFieldsMap = CommonFieldSecurityVO.getFieldSecurityMap(hCell.getMenuVar(), hCell.getUserCode());
					// Setting col widths
					if (hCell.getHeadOrLabel() == TYPE_HEAD) {
						if ((globalVar = hCell.getAlign()) != null)
							algn = globalVar;
						// The multiSelection head becomes a checkbox with id
						// TABLE_VAR_NAME_headChk that calls headChkClicked. It gets its own col,
						// the flag is set on the cell and on this object, and continue skips the
						// generic TD written below.
						if (hCell.getHeadType() != null
								&& hCell.getHeadId().equalsIgnoreCase(
										"multiSelection")) {
							headsBody.append("<td SCOPE='col' ")
										.append("align='").append("center")
										.append("' ")
										.append("id='multiSelection'>");
							
							if (ctx.isIE10_P()) {
								headsBody.append("<input type='checkbox' ") .append("id='")
				         				.append(HtmlUtils.htmlEscape(TABLE_VAR_NAME));
							}else{
								headsBody.append("<input type='checkbox' ")		
										 .append("class='normaleColor' id='")
										 .append(TABLE_VAR_NAME);
							}
							String headLayerTblId = "headLayer";
							if (headLayerTblId.equals(""))
								headsBody.append("_headChk' style='height:15px;");
							else
								headsBody.append("_headChk' style='height:15px;z-index:4'");
                                                        headsBody.append(" onclick='")
			                                         .append(HtmlUtils.htmlEscape(TABLE_VAR_NAME))
                                                                 .append(".headChkClicked(this,event)'");
							headsBody.append("/>").append("</td>");
							colGroupAll.append("<col/>");
							this.isMultiSelection = true;
							hCell.setMultiSelection(true);
							continue;
						}
						// Security map keys use underscores where the property uses dots, so
						// "order.amount" is looked up as "order_amount".
						String myProperty = hCell.getProperty();
						if (myProperty != null) {
							myProperty = myProperty.replace(".", "_");
						}

						// The column is hidden through the invsblFldSt class only when a security
						// entry exists and refuses display. Without an entry, or when display is
						// allowed, it gets a plain col.
						if (myProperty != null && secFieldsMap != null && secFieldsMap.get(myProperty) != null) {
							SecurityVO secVO = secFieldsMap.get(myProperty);
							if (!secVO.canDisplay()) {
								colGroupAll.append("<col class='invsblFldSt' />");
							} else {
								colGroupAll.append("<col/>");
							}
						} else {
							colGroupAll.append("<col/>");
						}

					} else {
						if ((globalVar = hCell.getHeadAlign()) != null)
							algn = globalVar;
					}

					// Inserting the Heads in document
					headsBody.append("<TD") .append(" align='")
											.append(HtmlUtils.htmlEscape(algn))
										    .append("' SCOPE='col'");
					if ((globalVar = hCell.getHeadId()) != null)
						headsBody.append(" colId='").append(HtmlUtils.htmlEscape(globalVar)).append("'");
					// colspan is left out when it is 1; rowspan is left out when it is 1 or 0.
					if (!(globalVar = String.valueOf(hCell.getColSpan()))
							.equals("1"))
						headsBody.append(" colspan='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if (!(globalVar = String.valueOf(hCell.getRowSpan()))
							.equals("1") && !globalVar.equals("0"))
						headsBody.append(" rowspan='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getHeadType()) != null
							)
						headsBody.append(" type='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getReadOnly()) != null)
						headsBody.append(" readOnly='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getVisibility()) != null)
						headsBody.append(" visibility='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getProperty()) != null)
						headsBody.append(" property='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getIdProperty()) != null)
						headsBody.append(" idProperty='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getParameter()) != null)
						headsBody.append(" parameter='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getDbName()) != null)
						headsBody.append(" dbName='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getMode()) != null)
						headsBody.append(" mode='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getLinkTo()) != null)
						headsBody.append(" linkTo='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
				
					if ((globalVar = hCell.getMaxLength()) != null)
						headsBody.append(" maxLength='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
							
					//NoFormat fields
					if ((globalVar = String.valueOf(hCell.isNoFormat())) != null)
						headsBody.append(" noFormat='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getNbFormat()) != null)
						headsBody.append(" nbFormat='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getNbFormatType()) != null)
						headsBody.append(" nbFormatType='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getFormatMap()) != null)
						headsBody.append(" formatMap='").append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = String.valueOf(hCell.isShowSec())) != null)
						headsBody.append(" showSec='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = String.valueOf(hCell.isUseAmPm())) != null)
						headsBody.append(" useAmPm='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = String.valueOf(hCell.isSetCurTime())) != null)
						headsBody.append(" setCurTime='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = String.valueOf(hCell.getHeadIndex())) != null)
						headsBody.append(" headIndex='")
						.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getAllowNegative()) != null)
						headsBody.append(" allowNegative='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getMaxValue()) != null)
						headsBody.append(" maxValue='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getMinValue()) != null)
						headsBody.append(" minValue='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getPostFix()) != null)
						headsBody.append(" postFix='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getPreFix()) != null)
						headsBody.append(" preFix='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = String.valueOf(hCell.getAllowZero())) != null)
						headsBody.append(" allowZero='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getDataSource()) != null)
						headsBody.append(" DataSource='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getMaxChar()) != null)
						headsBody.append(" maxChar='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getTrim()) != null)
						headsBody.append(" trim='")
						.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getRequired()) != null)
						headsBody.append(" required='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getDefaultVal()) != null)
						headsBody.append(" defaultVal='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getFixed()) != null)
						headsBody.append(" fixed='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getCellColor()) != null)
						headsBody.append(" cellColor='").append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getCellBgColor()) != null)
						headsBody.append(" cellBgColor='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getText()) != null)
						headsBody.append(" text='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");                                              
					if ((globalVar = String.valueOf(hCell.getIsLink())) != null)
						headsBody.append(" isLink='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");  
					
					if ((globalVar = hCell.getDependency()) != null)
						headsBody.append(" dependency='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getDependencySrc()) != null)
						headsBody.append(" dependencySrc='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
                    if ((globalVar = hCell.getAllowSorting()) != null)
	                    headsBody.append(" allowSorting='")
								.append(HtmlUtils.htmlEscape(globalVar)) .append("'");
										
					if ((globalVar = hCell.getAllowSearch()) != null)
					    headsBody.append(" allowSearch='")
								 .append(HtmlUtils.htmlEscape(globalVar)).append("'");

					if ((globalVar = hCell.getMultiValue()) != null)
						headsBody.append(" multiValue='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getXmlProperty()) != null)
						headsBody.append(" xmlProperty='").append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getIconProperty()) != null)
						headsBody.append(" iconProperty='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getIconHeight()) != null)
						headsBody.append(" iconHeight='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getIconWidth()) != null)
						headsBody.append(" iconWidth='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getUseImgAsIcon()) != null)
						headsBody.append(" useImgAsIcon='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getFontFamily()) != null)
						headsBody.append(" fontFamily='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getTextDecoration()) != null)
						headsBody.append(" textDecoration='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getFontStyle()) != null)
						headsBody.append(" fontStyle='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getFontWeight()) != null)
						headsBody.append(" fontWeight='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getFontSize()) != null)
						headsBody.append(" fontSize='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getDateMask()) != null)
						headsBody.append(" dateMask='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getDefaultHead()) != null)
						headsBody.append(" defaultHead='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					if ((globalVar = hCell.getVerticalHead()) != null)
						headsBody.append(" vhead='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getVerticalHeight()) != null)
						headsBody.append(" vheight='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");
					
					if ((globalVar = hCell.getLevelProperty()) != null)
						headsBody.append(" levelProperty='")
								.append(HtmlUtils.htmlEscape(globalVar)).append("'");

					// Only the presence of a tooltip is checked here; mouse handlers are added,
					// but the tooltip text itself is not written into this tag.
					if ((globalVar = hCell.getHeadToolTip()) != null)
						headsBody.append(" onmouseout='tt_HideInit()' onmouseover=\"showTooltip(event,null,this)\"");
				 	// Label cells get class gridLabel and id headId_COL. Without a width they get
				 	// nowrap; with one, a break-word style of that width. On Mozilla, Chrome and
				 	// IE10 or later the caption span is also wrapped in a centered div.
				 	if (hCell.getHeadOrLabel() == TYPE_LABEL){ 
						headsBody.append(" class='gridLabel'");
						headsBody.append(" id='").append(HtmlUtils.htmlEscape(hCell.getHeadId())).append("_COL'");
						String style = "border:none;";
						if(hCell.getWidth() == null){
						     headsBody.append("  nowrap='nowrap' ");
						}else{
							style =  style + "word-wrap:break-word;width:"+ hCell.getWidth() +";";	
						}
						headsBody.append(" >");
						if (this.ctx.isMOZ() || this.ctx.isChrome() || this.ctx.isIE10_P())
							headsBody.append("<div style='text-align: center;'><span style=\""+HtmlUtils.htmlEscape(style)+"\">").append(hCell.getValue()).append("</span></div>");
						else
							headsBody.append("<span style=\""+HtmlUtils.htmlEscape(style)+"\">").append(hCell.getValue()).append("</span>"); 
					} else {
						// Heads hidden by field security get the invsblFldSt class on the cell
						// itself, matching the class set on their col.
						String myProperty = hCell.getProperty();
						if (myProperty != null) {
							myProperty = myProperty.replace(".", "_");
						}
						if (myProperty != null && secFieldsMap != null && secFieldsMap.get(myProperty) != null) {
							SecurityVO secVO = secFieldsMap.get(myProperty);
							if (!secVO.canDisplay()) {
								headsBody.append(" class='invsblFldSt' ");
							}
						}

						
						if (fromRotate){// rotateTableHead
							headsBody.append(" height='23px' ");
						} 
						headsBody.append(" style=\"padding:0px;");
						// A width of bare digits gets px appended, so "120" becomes width:120px;
						// while "10%" stays width:10%;.
						if (hCell.getWidth() != null)
							headsBody.append("width:").append(hCell.getWidth()).append(hCell.getWidth().matches("\\d+")?"px":"").append(";");
						headsBody.append("\"");
						headsBody.append(" >");
						// The caption and its mouse handlers live in an inner table written by
						// generateHeadTbl.
						generateHeadTbl(headsBody, hCell);
					}
					headsBody.append("</TD>");
				}
				headsBody.append("</tr>");
			} else {
				headRowsList.remove(hRow);
			}

		}

		headsBody.append("</thead>");
		colGroupAll.append("</colgroup>");
		// Only the non-rotated layout gets the colgroup, placed before the thead.
		if(fromRotate==false) headsBody.insert(0, colGroupAll.toString());

	}

	/**
	 * Writes a one-row inner table with a 3px spacer, the caption cell, a 5px spacer and a last
	 * cell holding img, which stays empty here. Clicks and mouse presses on the table call
	 * headClick, getHeadSrc and getHeadTarget on the script object.
	 */
	private void generateHeadTbl(StringBuffer head, HeadCell hCell) {
		String headCaption = hCell.getValue();
		String algn = hCell.getHeadAlign();
		// When wrapHeadder is false the caption cell gets nowrap; when true it gets a break-word
		// style instead.
		String wrp = hCell.isWrapHeadder()==false?" nowrap='nowrap' ":"";
		String style = hCell.isWrapHeadder()?" word-wrap:break-word;":"";
		// For vertical heads, the writing-mode style is used only on browsers other than Mozilla,
		// Chrome and IE10 or later. On every browser the caption is rebuilt by
		// HTMLGridSupport.constructVerticalHead, with a flag saying whether it is one of those
		// three.
		String vertical = (hCell.getVerticalHead()!=null && "true".equals(hCell.getVerticalHead()))?(!this.ctx.isMOZ() && !this.ctx.isChrome() && !this.ctx.isIE10_P()?" writing-mode:tb-rl;text-align:center;":""):"";
		hCell.getRequired();
		String img =  "" ;
		String vH = "";
		boolean hasHeadEvent = (hCell.getOnHeadClick()!=null)?true:false;
		headCaption = (hCell.getVerticalHead()!=null && "true".equals(hCell.getVerticalHead()))?HTMLGridSupport.constructVerticalHead(headCaption, (this.ctx.isMOZ() || this.ctx.isChrome() || this.ctx.isIE10_P())?true:false ,true):headCaption;
		String fullHeadStyle = headCaption;
		String headEvent = "";
		// A head with a click action gets an underlined caption and a headEvent attribute holding
		// the action. When the action contains "javascript:", only the text after the first colon
		// is kept, so "javascript:doIt()" becomes doIt().
		if(hasHeadEvent){
			fullHeadStyle = "<u style='color:navy'>"+ headCaption +"</u>";
			String onHeadClick = hCell.getOnHeadClick();
			if(onHeadClick.indexOf("javascript:")>-1){
				onHeadClick =onHeadClick.substring(onHeadClick.indexOf(":")+1 ,onHeadClick.length());	
			}
			headEvent = "headEvent='"+onHeadClick+"'";
		}
		// Vertical heads are forced to center, with a height taken from verticalHeight or
		// defaulting to 10, giving height:10px;.
		if (hCell.getVerticalHead()!=null && "true".equals(hCell.getVerticalHead())){
			algn = "center";
			vH = hCell.getVerticalHeight()!=null?hCell.getVerticalHeight():"10";
		}
		// inner table holding the head caption
		 head.append("<table ").append(headEvent).append(" id='tbl_innerHead' border='0' cellpadding='0' cellspacing='0' class='innerHeadTbl' onclick='");
		 head.append(TABLE_VAR_NAME).append(".headClick(this,event)' onmousedown='").append(TABLE_VAR_NAME).append(".getHeadSrc(this)' onmouseup='").append(TABLE_VAR_NAME).append(".getHeadTarget(this)' ");
		 head.append(" >");
		 head.append("<tr><td style='border:none;width:3px;padding:0px'>").append(SPACE_CHAR).append("</td>");

		 head.append("<td align='").append(algn).append("' style='border:none;padding:0px 0px 0px 5px;text-align:center;height:").append(vH).append("px;").append(style).append(vertical).append("' ")
		 .append(wrp).append(" colId='").append(hCell.getHeadId());
                 head.append("' id='").append(hCell.getHeadId()).append("_COL'>");
                 head.append(fullHeadStyle);
                 head.append("</td>");

		 head.append("<td valign='bottom' style='border:none;width:5px;padding:0px;font-weight:lighter;'>").append(SPACE_CHAR).append("</td>");
		 // The wingdings font-family is added only for browsers other than Mozilla, IE9, Chrome
		 // and IE10 or later.
		 head.append("<td style='border:none;width:3px;font:lighter 6pt; padding:0px;")
		 .append((!this.ctx.isMOZ() && !this.ctx.isIE9() && !this.ctx.isChrome() && !this.ctx.isIE10_P())?"font-family=\"wingdings 3\";":"").append("'>").append(img).append("</td>");
		 head.append("</tr></table>");
	}

	/**
	 * Returns "0" for null and "1" for an element with no children. Otherwise it adds up
	 * catchLabelColSpan over each child and returns the sum as a string.
	 */
	private String getLabelColSpanByRecursNode(Xpp3Dom currLabel) {
		if (currLabel == null)
			return "0";

		if (currLabel.getChildren().length == 0) {
			return String.valueOf(1);
		} else {
			int colSpanVal = 0;
			Xpp3Dom[] ChildsDom = null;
			Xpp3Dom ChildDom = null;

			ChildsDom = currLabel.getChildren();
			for (int j = 0; j < ChildsDom.length; j++) {
				ChildDom = ChildsDom[j];
				colSpanVal += Integer
						.parseInt(catchLabelColSpan(ChildDom));
			}
			return String.valueOf(colSpanVal);
		}

	}

	/**
	 * Counts the heads reachable two levels down, through child Label elements only. Each child
	 * Label adds its own EltHeads count, or, when it has none, the EltHeads of its own Label
	 * children. For example, two child Labels with 3 and 2 heads give "5". The result is a decimal
	 * string, "0" for null.
	 */
	private String catchLabelColSpan(Xpp3Dom currLabel) {
		if (currLabel == null)
			return "0";
		int colSpanVal = 0;
		Xpp3Dom labelDom = null, subLabelDom = null;

		Xpp3Dom[] labelChilds = currLabel.getChildren("Label");

		for (int j = 0; j < labelChilds.length; j++) {
			labelDom = labelChilds[j];
			int headNbr = labelDom.getChildren("EltHeads").length;
			if (headNbr > 0) {
			} else {
				Xpp3Dom[] subLabelChilds = labelDom
						.getChildren("Label");
				for (int i = 0; i < subLabelChilds.length; i++) {
					subLabelDom = subLabelChilds[i];
					headNbr += subLabelDom.getChildren("EltHeads").length;
				}
			}
			colSpanVal += headNbr;
		}
		return String.valueOf(colSpanVal);

	}

	/**
	 * Recursive walk in which each child of headDom sits one level deeper than headDom. A HeadRow
	 * is appended whenever level exceeds the row count taken at the start of this call.
	 */
	private void diveThrough(Xpp3Dom headDom) {

		Xpp3Dom[] headsList = headDom.getChildren();
		if (headsList != null && headsList.length > 0) {
			Xpp3Dom head = null;
			if (headRowsList == null)
				headRowsList = new Vector();

			HeadCell headCell = null;
			int rowsNbre = headRowsList.size();
			int headCount = 0;
			String tmpVer = "";
			for (int i = 0; i < headsList.length; i++) {
				head = headsList[i];
				this.level++;
				// headRowsNbre keeps the deepest level seen so far.
				headRowsNbre = headRowsNbre <= level ? level : headRowsNbre;
				if (level > rowsNbre)
					headRowsList.add(new HeadRow());
				String value = "";
				// A label's caption comes from its value attribute, or SPACE_CHAR when that is
				// missing. For CSV it is decoded as UTF-8 and unescaped; otherwise it goes through
				// StringUtil.toUnicode. Its colspan is its number of direct EltHeads children,
				// falling back to catchLabelColSpan. It is added to row level-1 before recursing,
				// so its sub-labels and heads land in the rows below it.
				if (head.getName().equals("Label")) {
					headCell = new HeadCell();
					value = head.getAttribute("value");
					String width = head.getAttribute("width");
                    value = (value == null) ? SPACE_CHAR : 
                            forCsv ? unEscapeString(StringUtil.decode(value, "UTF-8"))  : StringUtil.toUnicode(value);
					headCell.setValue(value);
					headCell.setHeadId(head.getAttribute("id"));
					headCell.setHeadOrLabel(TYPE_LABEL);
					headCell.setLevel(level);
					headCell.setWidth(width);
					headCount = head.getChildren("EltHeads").length;
					if (headCount > 0) {
						headCell.setColSpan(headCount);
					} else {
						headCell.setColSpan(catchLabelColSpan(head));
					}
					((HeadRow) headRowsList.elementAt(level - 1))
							.addHeadCell(headCell);

					if (this.labelsVect == null)
						this.labelsVect = new Vector();
					this.labelsVect.add(headCell);
					diveThrough(head);
				} else {
					// Any element not named Label counts as a head. Its caption is the value of
					// its first child. toUnicode is applied only outside CSV mode and only when
					// verticalHead is not "true".
					this.numberOfHeads++;

					headCell = new HeadCell();
					value = head.getChildCount() > 0 ? head.getChild(0).getValue() : null;
					tmpVer = head.getAttribute("verticalHead");

					value = (value == null) ? SPACE_CHAR : 
							!forCsv && (tmpVer == null || !"true".equals(tmpVer)) ? StringUtil.toUnicode(value) : value;

					headCell.setValue(value);					
					headCell.setHeadOrLabel(TYPE_HEAD);
					headCell.setLevel(level);
					headCell.setHeadIndex(this.numberOfHeads);
					// The tooltip is taken only when the second child is named headToolTip, and
					// never in CSV mode.
					if (!forCsv && head.getChildCount() > 1
							&& head.getChild(1).getName().equals("headToolTip")) {
						headCell
								.setHeadToolTip(head.getChild(1).getValue());
					}
					// The remaining settings come from readHeadInfo on the same element, before
					// the id is checked for multiSelection.
					headCell.readHeadInfo(head);
					if (headCell.getHeadId().equalsIgnoreCase("multiSelection")) {
						isMultiSelection = true;
					}
					((HeadRow) headRowsList.elementAt(level - 1))
							.addHeadCell(headCell);

					if (this.headsVect == null)
						this.headsVect = new Vector();
					this.headsVect.add(headCell);
				}
				// Restoring level puts the next sibling on the same row as this one.
				level--;
			}
		}
	}
	
	/**
	 * Transposed walk in which each head takes a row of its own and each label spans the rows of
	 * the heads beneath it. It returns the number of heads under headDom. For example, a Label
	 * holding heads A and B puts the label and A in row 0 and B in row 1, and the label's rowspan
	 * is 2.
	 */
	private int diveThroughRotate(Xpp3Dom headDom){
		
		Xpp3Dom[] headsList = headDom.getChildren();
		if (headsList != null && headsList.length > 0) {
			Xpp3Dom head = null;
			if (headRowsList == null)
				headRowsList = new Vector();

			HeadCell headCell = null;
			int rowsNbre = headRowsList.size();
			int headCount = 0, rowspan = 0;
			for (int i=0; i< headsList.length;i++) {
				 head = headsList[i];
				 headCell = new HeadCell();
				 headCell.setHeadId(head.getAttribute("id"));
				 headCell.setLevel(level);
				 if (level>=rowsNbre)headRowsList.add(new HeadRow());
				if (head.getName().equals("Label")) {
					String value = head.getAttribute("value");
					value = (value == null) ? SPACE_CHAR : 
											  forCsv ? unEscapeString(StringUtil.decode(value, "UTF-8")) : StringUtil.toUnicode(value);
					// The child count is only a first rowspan; it is replaced by the head count
					// returned from the recursion, so nested labels count their heads rather than
					// their direct children.
					rowspan = head.getChildren().length;
					headCell.setValue(value);
					headCell.setRowSpan(rowspan);
					headCell.setHeadOrLabel(TYPE_LABEL);
					((HeadRow) headRowsList.elementAt(level)).addHeadCell(headCell);
					rowspan = diveThroughRotate(head);
					headCell.setRowSpan(rowspan);
					headCount += rowspan;
					if (this.labelsVect == null)
						this.labelsVect = new Vector();
					this.labelsVect.add(headCell);
				} else {
					String value = head.getChildCount() > 0 ? head.getChild(0).getValue() : null;
					value = (value == null) ? SPACE_CHAR : forCsv ? value : StringUtil.toUnicode(value);
					headCell.setHeadOrLabel(TYPE_HEAD);
					// The index is set before numberOfHeads grows, so rotated heads are numbered
					// from 0. dbName is set from its attribute before readHeadInfo runs.
					headCell.setHeadIndex(this.numberOfHeads);
					headCell.setValue(value);
					headCell.setDbName(head.getAttribute("dbName"));
					headCell.readHeadInfo(head);
					if (headCell.getHeadId().equalsIgnoreCase("multiSelection")) {
						isMultiSelection = true;
					}
					((HeadRow) headRowsList.elementAt(level)).addHeadCell(headCell);
					// Moving level forward after each head is what gives the next head its own
					// row.
					level++;
					headCount++;
					this.numberOfHeads++;
					if (this.headsVect == null)
						this.headsVect = new Vector();
					this.headsVect.add(headCell);
				}
				// headRowsNbre follows the highest row index reached.
				headRowsNbre = headRowsNbre <= level ? level : headRowsNbre;
	        }

			return headCount;
		}
			return 0;
	}
	
	/**
	 * Writes to the servlet stream only.
	 */
	public void generateCSVHeads(ServletOutputStream out) throws IOException 
        {
            generateCSVHeads(out, null);
        }
	
	/**
	 * Builds every row in one buffer and writes it once: to fo when out is null, otherwise through
	 * out.print. Multi-selection head cells are skipped. Head captions are decoded as UTF-8 and
	 * passed through toUnicode, label captions through toUnicode only, and SPACE_CHAR prints as
	 * empty.
	 */
	public void generateCSVHeads(ServletOutputStream out, FileOutputStream fo) throws IOException {

		if (headRowsList == null)
			return;

		String globalVar = null;
		StringBuffer sb = new StringBuffer(4096);
		for (int i = 0; i < headRowsList.size(); i++) {
			HeadRow hRow = (HeadRow) headRowsList.elementAt(i);
			if (hRow.getheadCellList().size() > 0) {
				sb.append("<tr>");

				Vector cellList = hRow.getheadCellList();
				for (int j = 0; j < cellList.size(); j++) {
					HeadCell hCell = (HeadCell) cellList.elementAt(j);

					if (hCell.getHeadOrLabel()==TYPE_HEAD && hCell.getHeadType() != null
							&& hCell.getHeadId().equalsIgnoreCase(
									"multiSelection")) {
						continue;
					}
					sb.append("<TD align='center'");
					// With a selection column, the colspans are reduced by that column. In OLAP, a
					// cell spanning at least numberOfHeads becomes numberOfHeads-1. The first cell
					// of each row then loses one more unless it is already numberOfHeads-1; with 5
					// heads, a first label spanning 3 is written as 2.
					if (isMultiSelection == true
							&& hCell.getColSpan() >= numberOfHeads
							&& this.ctx.isOLAP())
						globalVar = String.valueOf(numberOfHeads - 1);
					else
						globalVar = String.valueOf(hCell.getColSpan());

					if (isMultiSelection == true && j ==0 && !globalVar.equals(String.valueOf(numberOfHeads - 1)))
						globalVar = String.valueOf(new Integer(globalVar)
								.intValue() - 1);

					sb.append(" colspan='").append(globalVar).append("'");
					// The nowrap attribute carries the wrapHeadder flag as true or false.
					sb.append(" nowrap='").append(hCell.isWrapHeadder()).append("'");
					
					if(hCell.getHeadOrLabel()==TYPE_HEAD){
						sb.append(" >")
							.append("&#160;".equalsIgnoreCase(hCell.getValue()) ? ""
								: StringUtil.toUnicode(StringUtil.decode(hCell.getValue(), "UTF-8")))
							.append("</TD>");
					}
					else
						sb.append(" >")
							.append("&#160;".equalsIgnoreCase(hCell.getValue()) ? ""
								: StringUtil.toUnicode(hCell.getValue()))
							.append("</TD>");
				}
				sb.append("</tr>");
			} else
				headRowsList.remove(hRow);

		}
		if(out == null)
			fo.write(sb.toString().getBytes());
		else
	    	out.print(sb.toString());
		sb = null;
	}

	/**
	 * Copies headsVect into an array of length numberOfHeads, or returns null when no head was
	 * read. The two grow together during the walk, so they match unless setNumberOfHeads or
	 * setHeadsVect has changed one of them.
	 */
	public HeadCell[] getHeadCellsArray() {
		if (this.headsVect == null)
			return null;
		HeadCell[] heads = new HeadCell[this.numberOfHeads];
		this.headsVect.toArray(heads);
		return heads;
	}
	
	/**
	 * Same copy as getHeadCellsArray, returned as a fixed-size list backed by that array.
	 */
	public List getHeadCellsList() {
		if (this.headsVect == null)
			return null;
		HeadCell[] heads = new HeadCell[this.numberOfHeads];
		this.headsVect.toArray(heads);
		return Arrays.asList(heads);
	}

	/**
	 * @return Returns the headRowsList.
	 */
	public Vector getHeadRowsList() {
		return headRowsList;
	}

	/**
	 * @param headRowsList
	 *            The headRowsList to set.
	 */
	public void setHeadRowsList(Vector headRowsList) {
		// Replacing the rows changes what generate and generateCSVHeads write, while the counters
		// keep the values from the walk.
		this.headRowsList = headRowsList;
	}

	/**
	 * @return Returns the level.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            The level to set.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return Returns the numberOfHeads.
	 */
	public int getNumberOfHeads() {
		return numberOfHeads;
	}

	/**
	 * @param numberOfHeads
	 *            The numberOfHeads to set.
	 */
	public void setNumberOfHeads(int numberOfHeads) {
		this.numberOfHeads = numberOfHeads;
	}

	/**
	 * @return Returns the headRowsNbre.
	 */
	public int getHeadRowsNbre() {
		return headRowsNbre;
	}

	/**
	 * @param headRowsNbre
	 *            The headRowsNbre to set.
	 */
	public void setHeadRowsNbre(int headRowsNbre) {
		this.headRowsNbre = headRowsNbre;
	}

	/**
	 * @return Returns the ctx.
	 */
	public GridContext getGridContext() {
		return ctx;
	}

	public Vector getLabelsVect() {
		return labelsVect;
	}

	public void setLabelsVect(Vector labelsVect) {
		this.labelsVect = labelsVect;
	}

	public Vector getHeadsVect() {
		return headsVect;
	}
        
        public boolean isForCsv() {
            return forCsv;
        }

	/**
	 * headsVect and numberOfHeads are not kept in step by this setter.
	 */
	public void setHeadsVect(Vector headsVect) {
		this.headsVect = headsVect;
	}

	public boolean isFromRotate() {
		return fromRotate;
	}

	/**
	 * Changing this after construction affects only generate; the walk already done keeps its
	 * layout.
	 */
	public void setFromRotate(boolean fromRotate) {
		this.fromRotate = fromRotate;
	}

    /**
     * Unescapes the basic HTML entities in the trimmed input string.
     */
    private String unEscapeString(String theString) {
        // Replacements run in this order: &lt;, &gt;, &amp;, &quot;, then &apos;. Because &amp; is
        // handled after &lt;, "&amp;lt;" becomes "&lt;" rather than "<".
        theString = StringUtil.nullToEmpty(theString).trim();        
        if (theString.contains("&lt;") == true)     theString = theString.replaceAll("&lt;", "<");    // Need for display 'less then' UnEscaped
        if (theString.contains("&gt;") == true)     theString = theString.replaceAll("&gt;", ">");    // Need for display 'greather then' UnEscaped
        if (theString.contains("&amp;") == true)    theString = theString.replaceAll("&amp;", "&");   // Need for display 'ampersand' UnEscaped
        if (theString.contains("&quot;") == true)   theString = theString.replaceAll("&quot;", "\""); // Need for display 'double coats' UnEscaped
        if (theString.contains("&apos") == true)    theString = theString.replaceAll("&apos;", "'");  // Need for display 'single coat' UnEscaped
        
        return theString;
    }

}
