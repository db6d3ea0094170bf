/*
 * Renders grid markup as HTML strings from an XML head description plus rows taken from a JDBC
 * ResultSet, from an iterator of AdvancedGridModel records, or from plain beans read by property
 * path. Every public generate method funnels into the protected generateGridHTML, which parses the
 * heads into a label tree and a flat head array, sets the DecimalFormat separators from the
 * GridContext, and then writes an optional colgroup/thead and a row section. Each row passes
 * through constructRows, which resolves row-level CellData and sends each head to a type-specific
 * construct method. Each of those methods opens its td via constructDefaultTD and then appends its
 * own attributes and content. The TABLE_VAR_NAME field is set at the start of each
 * generateGridHTML call and is written into every client-side handler, so it must be set before
 * any builder runs. Static helpers also format numbers, build escaped spreadsheet number formats,
 * emit navigator XML and pick a text color for a background color.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import evreren.common.AdvancedDataHandler;
import evreren.common.AdvancedGridModel;
import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.GridContext;
import evreren.common.GridHead;
import evreren.common.GridLabel;
import evreren.util.StringUtil;
import evreren.util.xml.XmlToString;
import evreren.xml.reader.XPathAPI;

public class HTMLGridSupport extends GridSupport {

    
    /**
     * Non-breaking space character reference, written in place of empty cell content so that blank
     * cells still render with height and width.
     */
    public static final String SPACE_CHAR = "&#160;";
    
    /**
     * Client-side grid variable name that is concatenated into every onclick, ondblclick and
     * onkeypress handler. generateGridHTML overwrites it on each call from
     * GridContext.getTblVarName, and all calls on one instance share it.
     */
    String TABLE_VAR_NAME = null;

    /**
     * A single static reader shared by all instances, which resolves (possibly nested) property
     * paths on bean rows for cell values, ids, titles and navigator XML.
     */
    protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
    
    /**
     * Main methode that builds the grid from data and XML header string.
     * @param rs resulset containing the db data to be outputed with grid
     * @param headStr grid head string
     * @return string containing the HTML returned by the targetted grid version 
     * 			for Detail rows
     */
    public String generateGridHTML(ResultSet rs, String headStr, AdvancedDataHandler advHandler) {
    	// JDBC path: no iterator, detail rows (neither footer nor OLAP), and row data obtained
    	// through advHandler, or a DefaultDataHandler when advHandler is null.
    	return generateGridHTML(rs, null, headStr, advHandler, false, false, false, null);
    }
    
    /**
     * Builds the grid from data and XML header string.
     * @param it Iterator to map to grid model
     * @param headStr grid head string
     * @return string containing the HTML returned by the targetted grid version 
     * 			for Detail rows
     */
    public String generateGridHTML(Iterator it, String headStr) {
    	// Because isFromBean is false, constructRows casts every element of this iterator to
    	// AdvancedGridModel.
    	return generateGridHTML(null, it, headStr, null, false, false, false, null);
    }
    
    public String generateGridHTMLFromBeans(Iterator it, String headStr, CBCGridHandler beanHandler) {
    	// Bean path: cell values come from each head's property path. beanHandler may be null;
    	// when it is given, it can replace row and cell attributes.
    	return generateGridHTML(null, it, headStr, null, false, false, true, beanHandler);
    }
    
    public String generateFooterHTML(ResultSet rs, String headStr, AdvancedDataHandler advHandler ) {
    	// Footer mode: no thead is written, grid version 2 wraps the rows in tfoot, fallback row
    	// ids end in "_FRID", and cells get no click or key handlers.
    	return generateGridHTML(rs, null, headStr, advHandler, true, false, false, null);
    }
    
    public String generateFooterHTML(Iterator it, String headStr) {
    	return generateGridHTML(null, it, headStr, null, true, false, false, null);
    }
    
    public String generateFooterHTMLFromBeans(Iterator it, String headStr, CBCGridHandler beanHandler) {
    	return generateGridHTML(null, it, headStr, null, true, false, true, beanHandler);
    }
    
    public String generateOlapHTML(ResultSet rs, String headStr, AdvancedDataHandler advHandler) {
    	// OLAP mode skips the thead like a footer, but it still writes a tbody and renders
    	// detail-style cells, because forFooter stays false.
    	return generateGridHTML(rs, null, headStr, advHandler, false, true, false, null);
    }
    
    public String generateOlapHTMLFromBeans(Iterator it, String headStr, CBCGridHandler beanHandler) {
    	return generateGridHTML(null, it, headStr, null, false, true, true, beanHandler);
    }
    
    public String generateOlapHTML(Iterator it, String headStr) {
    	return generateGridHTML(null, it, headStr, null, false, true, false, null);
    }
    
    /**
     * Parses headStr twice: once into a GridContext for options, and once as a DOM tree to build
     * the heads. Any exception is logged, and null is returned instead of partial markup, because
     * rt is only assigned after the whole grid has been built.
     */
    protected String generateGridHTML(ResultSet rs, Iterator it, String headStr, AdvancedDataHandler advHandler, boolean forFooter, boolean forOlap, boolean isFromBean, CBCGridHandler beanHandler) {
        if (log.isLoggable(5)) {
            log.entering(new Object[] { rs, headStr, advHandler });
        }
        // sdf gets a new pattern for each date cell that uses it. defParser keeps the fixed
        // day/month/year pattern that stored date strings are parsed from and written back in.
        // Both are local to this call.
        SimpleDateFormat sdf = new SimpleDateFormat();
        SimpleDateFormat defParser = new SimpleDateFormat("dd/MM/yyyy");
        DecimalFormat df = new DecimalFormat();

        // Both initial capacities are only sizing hints. sbHTML is reused as the scratch buffer
        // for one row's cells and is cleared at the start of each row.
        StringBuffer htmlGrid = new StringBuffer(51200);
        StringBuffer sbHTML = new StringBuffer(8192);
        String rt = null;
        try {
        	GridContext ctx = new GridContext(headStr);
        	// Must be set before the thead and tbody builders run, because they embed this name in
        	// the generated JavaScript calls.
        	TABLE_VAR_NAME = ctx.getTblVarName();
            Document doc = XmlToString.stringToXml(headStr);
            // fillHeadTree fills treeList with the nested GridLabel/GridHead tree used to lay out
            // the header rows. It fills headList with the heads that drive one cell each per row,
            // in column order.
            Node hNode = XPathAPI.selectSingleNode(doc, "//Heads");
            ArrayList treeList = new ArrayList();
            ArrayList headList = new ArrayList();
            //Build the tree of label/heads
            fillHeadTree(hNode, treeList, headList, null, 0, rs, advHandler);
            //generic array to handle number format / etc on cell data while building the grid content.
            GridHead[] heads = new GridHead[headList.size()];
            headList.toArray(heads);
            
            /// Set kept format on the decimal formatter
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            
            // Replacing the symbols on df makes every later applyPattern call, including those
            // inside formatNumber, group and split decimals with the context's separators rather
            // than the default locale's.
            dfs.setGroupingSeparator(ctx.getGroupSeparator());
            dfs.setDecimalSeparator(ctx.getDecimalSeparator());
            df.setDecimalFormatSymbols(dfs);
            
            //build the Head section if not for a simple footer
            if( !forFooter && !forOlap) {
            	 // Only plain detail grids get a header. Footers and OLAP fragments are written as
            	 // row sections alone.
            	 constructTHeadHTML(ctx, treeList, htmlGrid);
            }
            constructTBodyHTML(rs, it, advHandler, sdf, defParser, df, htmlGrid, sbHTML, ctx, heads, forFooter, isFromBean, beanHandler);

            rt = htmlGrid.toString();
        } catch(Exception e) {
            // rt is still null at this point, so the caller receives null. The finally block still
            // logs the exit.
            log.error(e, "");
        } finally {
            if (log.isLoggable(5)) {
                log.exiting(rt);
            }
        }
        return rt;
    }

    /**
     * Builds the entire grid header.
     * @param ctx the GridContext containing grid options
     * @param treeList the ArrayList containing the tree of labels/heads
     * @param htmlGrid the output stringbuffer
     * 
     */
    private void constructTHeadHTML(GridContext ctx, ArrayList treeList, StringBuffer htmlGrid) {
    	// Grid version 1 has no header markup at all. The early return still passes through the
    	// finally block, which logs empty buffers.
    	int gridVersion = ctx.getGridVersion();

    	if (log.isLoggable(5)) {
    		log.entering(new Object[] { Integer.valueOf(gridVersion), treeList });
    	}
    	StringBuffer htmlGridTmp = new StringBuffer(4096);
    	StringBuffer colGroupAll = new StringBuffer(4096);
    	try {

    		if (gridVersion == 1) {
    			return;
    		}

    		// Keys are the header depths as strings ("1", "2", …), each mapped to a buffer holding
    		// that header row's cells. constructTHead starts at depth 1.
    		LinkedHashMap layers = new LinkedHashMap();
    		StringBuffer colGroup = new StringBuffer(4096);
    		constructTHead(ctx, treeList, 1, layers, colGroup);
    		// The number of header rows equals the number of depths that constructTHead reached.
    		// For example, labels with one level of heads under them give 2 layers, so the leading
    		// corner th spans 2 rows.
    		int rowSpan = layers.values().size();

    		StringBuffer sb = null;
    		colGroupAll.append("<colgroup id='headColGrp'>");
    		String styleClass = "scrollTableHead";
    		htmlGridTmp.append("<thead class='"+styleClass+"'>");
    		//State layers
    		for (int i = 0; i < rowSpan; i++) {
    			// The loop index is 0-based but the keys start at "1", so row i reads key i+1.
    			sb = (StringBuffer) layers.get(String.valueOf(i + 1));
    			htmlGridTmp.append("<tr id='trHead'>");
    			// Only the first header row gets the leading corner th, which spans every header
    			// row. Its 15px col lines up with the icon th that constructRows puts at the start
    			// of each body row.
    			if (i == 0) {
    				//for dbl Click left Head icon
    				colGroupAll.append("<col style='width:15px'/>");
    				htmlGridTmp.append("<th SCOPE='col' ");
    				htmlGridTmp.append(" ondblclick='").append(TABLE_VAR_NAME);
    				htmlGridTmp.append(".dblClick(event)' ");
    				htmlGridTmp.append(" rowspan='").append(rowSpan).append("' ");
    				htmlGridTmp.append("><div>").append(SPACE_CHAR).append("</div></th>");
    				// The extra OLAP corner column matches the toggle th that constructRows adds
    				// to each OLAP body row.
    				if (ctx.isOLAP()) {
    					//OLAP toggle column
    					colGroupAll.append("<col style='width:15px'/>");
    					htmlGridTmp.append("<th SCOPE='col' ");
    					htmlGridTmp.append(" rowspan='").append(rowSpan).append("' ");
    					htmlGridTmp.append("><div>").append(SPACE_CHAR).append("</div></th>");
    				} 
    			}			
    			htmlGridTmp.append(sb.toString());
    			htmlGridTmp.append("</tr>");
    		}	
    		htmlGridTmp.append("</thead>");			
    		// The leading corner cols come first, followed by one <col/> per leaf head in the
    		// order constructTHead visited them, so the col count matches the body's cell count.
    		colGroupAll.append(colGroup.toString());
    		colGroupAll.append("</colgroup>");

    		// The colgroup is written ahead of the thead, and both go into the output only after
    		// every layer has been built. A failure therefore leaves htmlGrid untouched.
    		htmlGrid.append(colGroupAll.toString()).append(htmlGridTmp.toString());
    		return;
    	} catch (Exception ex) {
    		log.error(ex, "");
    		return;
    	} finally {
    		if (log.isLoggable(5)) {
    			log.exiting(colGroupAll.toString() + htmlGridTmp.toString());
    		}
    	}
    }
    
    /**
     * Walks one level of the head tree at depth rowSpan and appends each entry's cell to that
     * depth's buffer in layers. A label first recurses into its children at rowSpan+1 and then
     * adds its own colspan cell here. A head adds a <col/> and its cell. For example, [label
     * A(h1,h2), h3] gives layer 1 = A, h3; layer 2 = h1, h2; and colGroup = h1, h2, h3.
     */
    private void constructTHead(GridContext ctx, ArrayList treeList, int rowSpan, LinkedHashMap layers, StringBuffer colGroup) {
        try {
            String value = null;
            Object headObj = null;
            Object testMapSb = null;
            GridLabel label = null;
            GridHead head = null;
            int type = 0;
            // wrapStyle is reset for each head, so one head's width or nowrap setting never
            // carries over to the next head.
            String wrapStyle = "";
            for (int i = 0; i < treeList.size(); i++) {
                headObj = treeList.get(i);
                if (headObj instanceof GridLabel) {
                    //grid label, reccursively call
                    type = 1;
                    label = (GridLabel) headObj;
                    // The recursion runs before this label's own cell is appended, so the children
                    // land in the deeper buffer while the label stays at the current depth in
                    // left-to-right order.
                    constructTHead(ctx, label.lstChild, (rowSpan + 1), layers, colGroup);
                } else {
                    //grid Head
                    type = 0;
                    head = (GridHead) headObj;
                }

                // Reuses the buffer already gathered for this depth by earlier siblings or
                // cousins. Otherwise it starts a new buffer, which the put at the end of the loop
                // stores.
                testMapSb = layers.get(String.valueOf(rowSpan));
                StringBuffer sb = null;
                if (testMapSb != null) {
                    sb = (StringBuffer) testMapSb;
                } else {
                    sb = new StringBuffer(4096);
                }
                if (type == 1) {
                    sb.append("<td SCOPE='col' ");
                    if (label.labelId != null)
                    	sb.append(" colId=\"").append(label.labelId).append("\" ");
                    // A label spans label.colSpan leaf columns. It is centered unless headAlign is
                    // set.
                    sb.append(" colspan='").append(label.colSpan).append("' ");
                   
                    String align = label.headAlign;
                    if (align != null)
                        sb.append(" align='").append(align).append("' ");
                    else
                        sb.append(" align='").append("center").append("' ");
                    sb.append(" class='gridLabel' ");
                    sb.append(">");
                    // A label with no name renders as a non-breaking space. Otherwise the name is
                    // URL-decoded as UTF-8 and then passed through StringUtil.toUnicode.
                    value = label.name == null ? SPACE_CHAR : StringUtil.toUnicode(StringUtil.decode(label.name, "UTF-8"));
                    // For Mozilla and Chrome the text is wrapped in a div with an inner span.
                    // Other browsers get a bare span.
                    if (!(ctx.isMOZ() || ctx.isChrome()))
                        sb.append("<span style='border:none;'>").append(value).append("</span>");
                    else
                        sb.append("<div style='border:none;'><span>").append(value).append("</span></div>");
                    sb.append("</td>");
                } else {
                    // Every leaf head adds exactly one col, including separators and the
                    // multi-selection head, so the colgroup width count stays equal to the number
                    // of body cells.
                    colGroup.append("<col/>");
                    wrapStyle = "";
                    // Wrapping happens only when the head has both a width and the wrap-header
                    // flag. Any other head keeps its title on one line.
                    if (head.getWidth() != null && head.getWrapHeadder()) //wrap header cell
                        wrapStyle = ";page-break-before:auto;width:" + head.getWidth() + "px;";
                    else
                        //no wrap on header cell
                        wrapStyle = ";white-space:nowrap;";
                    if (head.hType == GridHead.SEPA) {
                        // A separator header cell is 10px wide unless the head gives a width.
                        String sepaWidth = (head.getWidth() != null) ? head.getWidth() : "10";
                        sb.append("<td style='width:").append(sepaWidth).append("px' ").append("colId=\"").append(head.headId).append("\">").append(SPACE_CHAR).append("</td>");
                    } else if (head.isMultiSelection()) {
                        sb.append("<td SCOPE='col' ");
                        sb.append("style='padding:0px' ");
                        sb.append("align='").append("center").append("' ");
                        sb.append("colId=\"").append(head.headId).append("\">");
                        sb.append("<input type='checkbox' id='").append(ctx.getTblVarName());
                        sb.append("_headChk' style='height:11px;' onclick='").append(TABLE_VAR_NAME).append(".headChkClicked(this,event)'/>");
                        sb.append("</td>");
                    } else {
                        sb.append("<td SCOPE='col' ");
    				    sb.append("style='padding:0px' colId=\"").append(head.headId).append("\">");
    				    sb.append("<table border='0' cellpadding='0' cellspacing='0'");
    				    sb.append(" style='width:100%; cursor:pointer").append( "' ");
    				    sb.append(" onclick='").append(TABLE_VAR_NAME).append(".headClick(this,event)' ");
    				    sb.append(">");
    				    sb.append("<tr>");
    				    sb.append("<td style='border:none;width:3px;padding:0px'>");
    				    sb.append(SPACE_CHAR).append("</td>");
                        sb.append("<td");
                        String align = head.getHeadAlign();
                        align = align == null ? "center" : align;
                        sb.append(" align='").append(align).append("' ");
                        sb.append(" style='border:none;padding:0px").append(wrapStyle).append("' ");
                        sb.append(">");
                        // Grid version 2 passes the head name through StringUtil.toUnicode. Other
                        // versions write the name as given.
                        if (ctx.getGridVersion() == 2) {
                            sb.append(StringUtil.toUnicode(head.name));
                        } else
                            sb.append(head.name);
                        sb.append("</td>");
                        sb.append("<td valign='bottom' style='border:none;width:15px;font-weight:lighter;'>");
                        sb.append(SPACE_CHAR).append("</td>");
                        // The 5px wide cell marks required or editable heads
                        boolean reqHead = head.getRequired() != null && head.getRequired().equals("true") ? true : false;
                        boolean roHead = head.getReadOnly() != null && head.getReadOnly().equals("true") ? true : false;
                        sb.append("<td");                            
                        // The first test reduces to "required". Outcomes: a required head gets the
                        // dark marker; a head that is neither required nor read-only gets the grey
                        // marker; a read-only head that is not required gets a blank cell.
                        if ((reqHead && roHead) || (reqHead && !roHead)) 
                            sb.append(" style='border:none;width:5px;font:lighter 6pt wingdings 3;padding:0px'>y</td>");
                        else if (!reqHead && !roHead) 
                            sb.append(" style='border:none;width:5px;font:lighter 6pt wingdings 3;padding:0px;color:#9F9D9D'>y</td>");
                        else
							sb.append(" style='border:none;width:5px;padding:0px'>").append(SPACE_CHAR).append("</td>");//readonly
                        sb.append("</tr>");
                        sb.append("</table>");
                        sb.append("</td>");
                    }
                }
                //Always replace existing entry with previous
                layers.put(String.valueOf(rowSpan), sb);
            }
        } catch (Exception e) {
            // An exception here is logged and the remaining entries at this level are skipped.
            // Whatever layers already hold is still rendered by the caller.
            log.error(e, "");
        }
    }    
    
    /**
     * Wraps the rows in a plain table for version 1, or in tbody/tfoot for version 2. Other
     * versions get no wrapper. A non-null ResultSet takes precedence over the iterator. When both
     * are null, only the wrapper is written.
     */
    private void constructTBodyHTML(ResultSet rs, Iterator it,
			AdvancedDataHandler advHandler, SimpleDateFormat sdf,
			SimpleDateFormat defParser, DecimalFormat df,
			StringBuffer htmlGrid, StringBuffer sbHTML, GridContext ctx,
			GridHead[] heads, boolean forFooter, boolean isFromBean, CBCGridHandler beanHandler) throws SQLException, Exception {
		
		int gridVersion = ctx.getGridVersion();
		
		if (gridVersion == 1) {
			htmlGrid.append("<table border='0' cellpadding='2' cellspacing='0' style='table-layout:fixed'>");
		} else if (gridVersion == 2) {
			//If footer -- independent from <content/> tag action at JSP level, 
			//the footer will have its own <tfoot>
			if (forFooter) {
			    htmlGrid.append("<tfoot class='scrollTableFoot'>");
			} else {
			    htmlGrid.append("<tbody class='scrollTableBody'>");
			}
		}
		
		CellData rowData = null;
		int rowIdx = 0;
		if (rs != null) {
			//jdbc based population of grid
			if (advHandler == null) {
				// A JDBC grid without a handler falls back to DefaultDataHandler to map columns to
				// row and cell data.
				advHandler = new DefaultDataHandler();
			}
			// rowIdx counts rows from 0 and drives both the fallback row id and the row striping.
			while (rs.next()) {
				constructRows(rs, null, advHandler, ctx, sdf, defParser, df, 
						htmlGrid, sbHTML, heads, rowData,
						rowIdx, forFooter, false, beanHandler);
				rowIdx++;
			}
		} else if (it != null) {
			//framework based population of grid			
			while (it.hasNext()) {
				// For iterator rows, advHandler is passed as null. constructRows then reads either
				// bean properties or the AdvancedGridModel's own cell data, depending on
				// isFromBean.
				constructRows(null, it.next(), null, ctx, sdf, defParser, df, 
						htmlGrid, sbHTML, heads, rowData,
						rowIdx, forFooter, isFromBean, beanHandler);
				rowIdx++;
			}
		}

		if (gridVersion == 1) {
			htmlGrid.append("</table>");
		} else if (gridVersion == 2) {
			if (forFooter) {
			    htmlGrid.append("</tfoot>");
			} else {
			    htmlGrid.append("</tbody>");
			}
		}
		
	}

    
    /**
     * Writes one tr. First it resolves rowData (from the JDBC handler, from the bean handler plus
     * the id property, or from the grid model). Then it writes the row attributes, the icon th and
     * the optional OLAP th. Finally it builds one cell per head into sbHTML, and sbHTML is
     * appended to htmlGrid when the row closes.
     */
    private void constructRows(ResultSet rs, Object curRec, AdvancedDataHandler advHandler, GridContext ctx, 
    		SimpleDateFormat sdf, SimpleDateFormat defParser, DecimalFormat df, 
    		StringBuffer htmlGrid, StringBuffer sbHTML, GridHead[] heads,
			CellData rowData, int rowIdx, boolean forFooter, boolean isFromBean, CBCGridHandler beanHandler) throws Exception {
    	// tmpCellData is reused for every bean cell in this row and reset before each head.
    	// rowCellData holds the bean row's attributes unless the handler supplies its own object.
    	CellData tmpCellData = new CellData();
    	CellData rowCellData = new CellData();
    	CellData beanHandlerCellData =  new CellData();
    	AdvancedGridModel curRecord = null;
   
    	
    	//resolve methods of acquiring the rowData used to determine readonly/isLink etc...

    	if (rs != null) {
    		rowData = advHandler.getRowData(rs);
    	} else if (isFromBean){
    		rowCellData.reset();    		
    		//extract row properties needed at Row level from beanHandler and from Bean properties
    		try{
    			String rowIdProperty = ctx.getIdProperty();
    			// When the bean handler returns row attributes, its object replaces the empty
    			// rowCellData. A null return keeps the empty one.
    			if (beanHandler != null) {
    				//from Bean handler
    				beanHandlerCellData = beanHandler.getRowAttributes(curRec);
    				if (beanHandlerCellData != null ){
    					rowCellData= beanHandlerCellData;
    					
    				}
    			}
    			//id Property
    			if (rowIdProperty != null) {
    				// The id property only fills the row id when the handler did not already set
    				// one, so a handler-supplied id wins.
    				Object t = pUtil.getProperty(curRec, rowIdProperty);
    				if (t != null && rowCellData.getId() == null) {
    					rowCellData.setId(t.toString());
    				}
    			}
    			
    			

    		}catch(Exception ex){
    			// A failing property read is logged and the row is still rendered with whatever
    			// was gathered. If no id was found, the row falls back to an index-based id.
    			log.error(ex, "Ooops, error reading property:" + ctx.getIdProperty() + " for grid row ID"
    					+ " from object:" + curRec.getClass().getName() + ".\nwith error=" + ex.getMessage());
    		}
    		rowData = rowCellData;
    	} else {
    		// Non-bean iterator rows must be AdvancedGridModel instances. Any other type throws a
    		// ClassCastException, which reaches generateGridHTML and makes the whole result null.
    		curRecord = (AdvancedGridModel) curRec;
    		rowData = curRecord.getRowData();
    	}
        //use userDefined ID.
    	
        // get the ID
        String rowId = rowData.getId();
        String rIdSiffix = null;
        if (forFooter) {
            rIdSiffix = "_FRID";
        } else { 
            rIdSiffix = "_RID";
        }
        // Without a row id, the third detail row (rowIdx 2) gets "2_RID" and the third footer row
        // gets "2_FRID", so detail and footer ids never collide.
        rowId = (rowId == null) ? String.valueOf(rowIdx) + rIdSiffix : rowId;
        
        // Maps the row icon code to {th content, profile attribute}. An icon code that matches no
        // case leaves both entries null.
        String[] styleCode = getRowThIcon(rowData.getRowIcon());
        
        String styleClass = "trBgColor";
        // A grid style of "0" turns striping off. Otherwise even-indexed rows (0, 2, 4…) get
        // trBgColor_2 and odd rows keep trBgColor.
        if (! "0".equals(ctx.getGridStyle())) { // Alternative odd event stripes
        	if (rowIdx % 2 == 0) {
        		styleClass = "trBgColor_2";
        	}
        }
        htmlGrid.append("<tr class='").append(styleClass).append("' ownerObj='grid' ");
        // Adding any non-formatting components provided by the handler for reconstuction of the row OnSubmit
        htmlGrid.append(rowData.getCellAttributesForHTML());
        htmlGrid.append(" rowIndex='").append(rowIdx).append("' ");
        htmlGrid.append("ondblClick='").append(TABLE_VAR_NAME).append(".rowdblClick(this,event);' ");
        // Only the add, modify and delete icons produce a profile attribute.
        if(styleCode[1] != null) {
          htmlGrid.append(" profile='").append(styleCode[1]).append("' ");
        }

        if (ctx.isOLAP()) {
            htmlGrid.append(" isOlap='true' ");
            htmlGrid.append(" isOlapParent='").append(rowData.isOlapRow() ).append("' ");
        }
        // The id may come from data or a bean property, so it is HTML-escaped before it goes into
        // the single-quoted attribute.
        htmlGrid.append(" id='").append(escapeHtml(rowId)).append("'>");
        htmlGrid.append("<th SCOPE='col' ");
        htmlGrid.append("style='padding:0px;width:15px' ");
        htmlGrid.append("nowrap='true'");
        htmlGrid.append(">").append(styleCode[0]).append("</th>");
        //olap fields
        if (ctx.isOLAP()) {
        	// The OLAP toggle th always starts in the closed state. It shows "+" only for
        	// user-managed OLAP rows and otherwise shows a blank space.
        	boolean userManagedOlap = rowData.isUserManagedOlapRow();
        	htmlGrid.append("<th SCOPE='col' ");
            htmlGrid.append("style='padding:0px;width:15px' state='closed' nowrap='true' ");
            htmlGrid.append("onclick='").append(TABLE_VAR_NAME).append(".openOlap(this,event,true)'");
            htmlGrid.append(" userDef='").append(userManagedOlap ? "true" : "false").append("' ");
            htmlGrid.append(">").append(userManagedOlap ? "+" : SPACE_CHAR).append("</th>");
        }
            
        // Clears the scratch buffer so the previous row's cells are not emitted again in this row.
        sbHTML.delete(0, sbHTML.length());
    
        String property = null;
        String idProperty = null;
        String title = null;
		for (int i = 0; i < heads.length; i++) {
			GridHead curHead = heads[i];
			CellData cData = null;
			// The cell data source follows the row source: the JDBC handler, the grid model's
			// getCellData, or the bean properties below.
			if (rs != null) {
				cData = advHandler.getCellData(rs, 
						curHead.headId, 
						curHead.headType,
						curHead );
			} else if( !isFromBean) {
				cData = curRecord.getCellData(curHead.headId,
						curHead.headType,
						curHead );
			} else {
				// The shared tmpCellData is reset for each head, so no value, id or title from the
				// previous column survives into this one.
				cData = tmpCellData;
				cData.reset();
				try {
					property =  curHead.getProperty();
					if(property != null) {
						Object t = pUtil.getProperty(curRec, property);

						// Date properties are turned into text here. DATE_TIME gets day/month/year
						// plus a time, TIME gets only the time, and any other head type uses
						// defParser. For example, DATE_TIME with showSec and useAmPm applies
						// "dd/MM/yyyy hh:mm:ss a". constructDate and constructDateTime later parse
						// the date part back with defParser.
						if (t != null && t instanceof Date) {         		
							if (curHead.hType == GridHead.DATE_TIME || curHead.hType == GridHead.TIME) {
								String dtFormat = "";
								if (curHead.hType == GridHead.DATE_TIME) {
									dtFormat = "dd/MM/yyyy ";
								}
								String secRegXp = curHead.showSec ? ":ss" : "";
								if (curHead.useAmPm) {
									dtFormat += "hh:mm" + secRegXp + " a";
								} else {
									dtFormat += "HH:mm" + secRegXp;
								}
								sdf.applyPattern(dtFormat);
								cData.setValue(sdf.format(t));
							} else {
								cData.setValue(defParser.format(t));
							}
						} else if (t != null) {
							// Non-date values are stored through toString. A null property leaves
							// the cell value null, which the builders render as blank.
							cData.setValue(t.toString());
						}
					}

					//id Property
					idProperty = curHead.getIdProperty();
					// The value at idProperty becomes the cell id, which the builders write out as
					// userDefId, comboId or lookupId.
					if (idProperty != null) {
						Object id = pUtil.getProperty(curRec, idProperty);
						if (id != null) {
							cData.setId(id.toString());
						}
					}

					//title
					title = curHead.getTitle();
					// title names a property path, not literal text. The value found at that path
					// becomes the cell title.
					if (title != null) {
						Object tl = pUtil.getProperty(curRec, title);
						if (tl != null) {
							cData.setTitle(tl.toString());
						}
					}
					// The handler's cell attributes replace the property-derived cell. Its id and
					// value are only filled from the property-derived ones when the handler left
					// them null.
					if (beanHandler != null) {
						//from Bean handler
						
						beanHandlerCellData = beanHandler.getCellAttributes(curHead.headId, curRec);
						if (beanHandlerCellData != null ){
							if (beanHandlerCellData.getId() == null) {
								beanHandlerCellData.setId(cData.getId());
							}
							if(beanHandlerCellData.getValue() == null){
								beanHandlerCellData.setValue(cData.getValue());
							}
							cData = beanHandlerCellData;
						}
					}

				}catch(Exception ex) {
					// A failing read is logged and the cell is still rendered with whatever values
					// were set before the failure.
					log.error(ex, "Ooops, error reading property:" + curHead.getProperty()
							+ " from object:" + curRec.getClass().getName() + "\nwith error=" + ex.getMessage());
				}
			}

			// Head-level colors and fonts act only as defaults. Any style the cell data already
			// carries takes precedence.
			if ((cData.getColor() == null) && (curHead.getCellColor() != null)) {
				cData.setColor(curHead.getCellColor());
			}
			if ((cData.getBgColor() == null) && (curHead.getCellBgColor() != null)) {
				cData.setBgColor(curHead.getCellBgColor());
			}
			if ((cData.getFontFamily() == null) && (curHead.getFontFamily() != null)) {
				cData.setFontFamily(curHead.getFontFamily());
			}
			if ((cData.getTextDecoration() == null) && (curHead.getTextDecoration() != null)) {
				cData.setTextDecoration(curHead.getTextDecoration());
			}
			if ((cData.getFontStyle() == null) && (curHead.getFontStyle() != null)) {
				cData.setFontStyle(curHead.getFontStyle());
			}
			if ((cData.getFontWeight() == null) && (curHead.getFontWeight() != null)) {
				cData.setFontWeight(curHead.getFontWeight());
			}
			if ((cData.getFontSize() == null) && (curHead.getFontSize() != null)) {
				cData.setFontSize(curHead.getFontSize());
			}
            
            // Check for Dynamic HeadType
			int headTypeToConst = curHead.hType;
			// For a dynamic head, the cell chooses the type, and -1 keeps DYN, which falls through
			// to constructText. setHeadType writes onto the GridHead in the shared heads array, so
			// later rows start this column from the changed head.
			if (headTypeToConst == GridHead.DYN){
				int cType = cData.getDynamicHeadCellType();
				if (cType != -1){
					headTypeToConst = cType;
					curHead.setHeadType( cType); // Change the head type to manage readonly, alignment, required ...
				}
			}
			

			// Head types without a case of their own are rendered as text.
			switch(headTypeToConst) {
			case GridHead.DESC:
				constructDesc(curHead, sbHTML, ctx, cData, rowData, rowId, forFooter);
				break;
			case GridHead.NUMBER:
				constructNumber(curHead, sbHTML, df, ctx, cData, rowData, rowId, forFooter);
				break;
			case GridHead.DATE:
				constructDate(curHead, sbHTML, sdf, defParser, ctx, cData, rowData, rowId, forFooter);
				break;
			case GridHead.DATE_TIME:
  				constructDateTime(curHead, sbHTML, sdf, defParser, ctx, cData, rowData,  rowId, forFooter);
				break;				
			case GridHead.CHECKBOX:
				constructCheckBox(curHead, sbHTML, ctx, cData, rowData, rowId, forFooter);
				break;
			case GridHead.LOOKUP:
				constructLookup(curHead, sbHTML, ctx, cData, rowData, rowId, df, forFooter);
				break;
			case GridHead.COMBO:
   				constructCombo(curHead, sbHTML, ctx, cData, rowData, rowId, forFooter);
				break;
			case GridHead.SEPA:
				constructSeparator(curHead, sbHTML, ctx, cData, rowData, rowId, forFooter);
				break;
			default :
				constructText(curHead, sbHTML, ctx, cData, rowData, rowId, forFooter);
				break;
			}
		}
        // The row's cells are written only after every head has been processed, directly after the
        // row th cells already in htmlGrid.
        htmlGrid.append(sbHTML.toString()).append("</tr>");
    }
    
    /**
     * Returns a two-element array: index 0 is the row th content and index 1 is the profile value,
     * or null for the default icon.
     */
    private String[] getRowThIcon(int icon) {
        String[] styleCode = new String[2];
        String code = null;
        String profile = null;
        switch(icon) {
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
     * Builds the opening of a stand-alone head table: a div, a table and a header row holding the
     * corner th. Pressing alt and ctrl while double-clicking that th alerts the client grid's
     * getLogs() output. OLAP grids get a second corner th.
     */
    protected String constructHeads(GridHead[] lstHeads, GridContext ctx) {
        StringBuffer sb = new StringBuffer(4096);
        String styleClass = "scrollTableHead";
        sb.append("<div id='divHead' class='"+styleClass+"'>");
        sb.append("<table style='font:normal 8pt Arial;' border='0' id='tblHead' cellpadding='2' cellspacing='0'> ");
        sb.append(" <tr id='trHead'>");
        sb.append("<th SCOPE='col' ");
        sb.append("ondblclick='if(event.altKey && event.ctrlKey) alert(")
                .append(ctx.getTblVarName())
                .append(" .getLogs());' nowrap='true' style='width:15px;padding:0px'><div>").append(SPACE_CHAR).append("</div></th>");
        if (ctx.isOLAP())
        	sb.append("<th SCOPE='col' nowrap='true' style='width:15px;padding:0px'><div>").append(SPACE_CHAR).append("</div></th>");
        for (int i = 0; i < lstHeads.length; i++) {
        
        }
        
        return sb.toString();
    }
    
    /**
     * Expects the stored value in day/month/year form, as defParser reads it. It renders the value
     * in the head's date mask, or the context mask when the head has none, and keeps the stored
     * form in the normalDateFormat attribute for the client.
     */
    protected void constructDate(
    		GridHead head, 
    		StringBuffer sb, 
    		SimpleDateFormat sdf, 
    		SimpleDateFormat defParser, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		boolean forFooter) {
        String zData = null;
        try {               
            zData = cData.getValue();            
            String normalDateFormat = null;
            if ((zData != null) && !(zData.trim().length() == 0)) {
            	String dFormat = head.getDateMask();
            	if (dFormat == null ) {
            		dFormat = ctx.getDateMask();
            	}
            	// Reapplying the pattern on every use is needed because sdf is shared across cells
            	// and other date cells change its pattern.
            	sdf.applyPattern(dFormat);
                normalDateFormat = zData;
                // If the value does not parse, the exception is caught before constructDefaultTD
                // runs, so no td is written for this column in this row.
                zData = sdf.format(defParser.parse(zData));
            } else {
            	normalDateFormat = "";
                zData = SPACE_CHAR;
            }            
            constructDefaultTD(head, sb, cData,rowData,  ctx, rId, forFooter);
            // The stored form is HTML-escaped because it goes into a single-quoted attribute. A
            // blank value writes an empty attribute and a non-breaking space as content.
            sb.append(" normalDateFormat='").append(escapeHtml(normalDateFormat)).append("' ");
            sb.append(" >");
            sb.append(zData).append("</td>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
    }
    
    /**
     * Use CBC TableTag style for dateTime
     * @param head
     * @param sb
     * @param sdf 
     * @param defParser
     * @param ctx
     * @param cData
     * @param rId
     */
    protected void constructDateTime(
    		GridHead head, 
    		StringBuffer sb, 
    		SimpleDateFormat sdf, 
    		SimpleDateFormat defParser, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		boolean forFooter) {
        // Splits the stored value at its first space. The part before it is parsed as
        // day/month/year and reformatted with the date mask. The rest is HTML-escaped and shown as
        // the time. A value without a space is treated as a date only, with a blank time.
        String zData = null;
        
        try {               
            zData = cData.getValue();
            String normalDateFormat = null;
            String zDate = null;
            String zTime = null;
			if ((zData != null) && !(zData.trim().length() == 0)) {
            	String dFormat = head.getDateMask();
            	if (dFormat == null ) {
            		dFormat = ctx.getDateMask();
            	}
            	sdf.applyPattern(dFormat);
				int indexOfSpace = zData.indexOf(" ");
				normalDateFormat = indexOfSpace < 0 ? zData : zData.substring(0, indexOfSpace);
				zTime = indexOfSpace < 0 ? SPACE_CHAR : escapeHtml(zData.substring(indexOfSpace + 1, zData.length()));
				zDate = sdf.format(defParser.parse(normalDateFormat));				
            } else {
            	normalDateFormat = "";
                zDate = SPACE_CHAR; 
                zTime = SPACE_CHAR;
            }            
            constructDefaultTD(head, sb, cData,rowData,  ctx, rId,  forFooter);
            sb.append(" normalDateFormat='").append(escapeHtml(normalDateFormat)).append("' ");
            sb.append(" >");
            // constructDtTable renders the date and time either as plain text for footers or as a
            // clickable two-cell table for detail rows.
            constructDtTable(sb, zDate, zTime,  forFooter, cData);
            sb.append("</td>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
    }
    
    
	/**
	 * Footer cells get the text "date time". Detail cells get a nested table whose two inner cells
	 * copy the cell's color and font settings through appendStyles and whose click calls
	 * dtTableClick.
	 */
	private void constructDtTable(StringBuffer sb, String date, String time, boolean forFooter, CellData cData) {
		if (forFooter) {
			sb.append(date).append(" ").append(time);
		} else {
			//make sure we apply correct styles
			StringBuffer cDataStyle = new StringBuffer(512);
			appendStyles(cDataStyle, cData);

			sb.append("<table style='border:none' border='0' CELLPADDING='0' CELLSPACING='0' onclick='").append(
					TABLE_VAR_NAME).append(".dtTableClick(this,event)'>").append("<tr>");
			//Day
			sb.append("<td style='border:none;padding:0px;").append(cDataStyle).append("'>").append(date.trim()).append("</td>");
			//Time
			sb.append("<td style='border:none;padding-left:5px;").append(cDataStyle).append("'>").append(time.trim()).append(
					"</td>").append("</tr>").append("</table>");
			cDataStyle = null;
		}
	}
    
	
	/**
	 * Opens the td first, then adds the number attributes, then the formatted content. The cell's
	 * prefix, postfix and number format override the head's. When the head's noFormat flag is set,
	 * the raw value is shown.
	 */
	protected void constructNumber(
			GridHead head, 
			StringBuffer sb, 
			DecimalFormat df, 
			GridContext ctx,
			CellData cData,
			CellData rowData,
			String rId,
			boolean forFooter
	) throws NumberFormatException {
	    String zData = null;
	    String postFix = null;
	    String preFix = null;
	    try {          
	        constructDefaultTD(head, sb, cData, rowData,   ctx, rId, forFooter);    
	        zData = cData.getValue();
	        postFix = cData.getPostFix();
	        if (postFix == null) {
	            postFix = head.getPostFix();
	        }
	        preFix = cData.getPreFix();
	        if (preFix == null) {
	            preFix = head.getPreFix();
	        }
	        if ((zData == null) || (zData.trim().length() == 0)) {
	            zData = SPACE_CHAR; 
	        } else {
	        	int round = head.getRoundNumber();
	            String nbFormat = cData.getNumberFormat() != null ? cData.getNumberFormat() : head.nbFormat;
	            if (!head.getNoFormat() ) {
	            	boolean allowZero = false;
	            	// Resolving allowZero: the cell default defers to the head, a head default
	            	// means true, and a head setting is used as given. An explicit cell setting
	            	// wins and is also written out as an attribute.
	            	if (cData.getAllowZero() == CellData.DEFALLOWZERO) {
	            		if (head.getAllowZero() == GridHead.DEFALLOWZERO) {
	            			allowZero = true;
	            		} else { 
	            			allowZero = head.getAllowZero() == GridHead.ALLOWZERO;
	            		}
	            	} else {
	            		allowZero = cData.getAllowZero() == CellData.ALLOWZERO;
	    	            sb.append(" allowZero='").append(allowZero).append("' ");
	            	}
	                // Formats with the cell's or head's pattern, rounding mode and zero rule. A
	                // value that is not a number throws inside formatNumber and is logged by the
	                // catch below, leaving the td unfinished.
	                zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
	            }
	        }

	        // The postFix attribute is written whenever a prefix or postfix source gives one.
	        // nbFormat is written only for a cell-level override, since the head pattern is
	        // already known from the head.
	        if (postFix != null) {sb.append(" postFix='").append(postFix).append("' ");}
	        if (cData.getNumberFormat() != null   ) {
	            sb.append(" nbFormat='").append(cData.getNumberFormat()).append("' ");
	        }
	        // The negative-value rule is written only for the two explicit settings. Otherwise the
	        // attribute is left out.
	        if (cData.getAllowNegative() == CellData.ALLOW_NEGATIVE) {
	            sb.append(" allowNegative='true' ");
	        } else if (cData.getAllowNegative() == CellData.BAR_NEGATIVE) {
	            sb.append(" allowNegative='false' ");
	        }
	        if (cData.getMaximumValue() != null) {
	            sb.append(" maxValue='").append(cData.getMaximumValue().toString()).append("' ");
	        }
	        if (cData.getMinimumValue() != null) {
	            sb.append(" minValue='").append(cData.getMinimumValue().toString()).append("' ");
	        }
	        
	        sb.append(" >");
	        sb.append(zData);
	        sb.append("</td>");
	    } catch (Exception ex) {
	        log.error(ex, "");
	    }
	}
	
	/**
	 * Public method for number formatting
	 * @param nbFormat number format like "#,##0.00"
	 * @param df
	 * @param round
	 * @param zData 
	 * @param allowZero
	 * @param postFix
	 * @param preFix
	 * @return the formatted number
	 * @throws ParseException
	 * 
	 */
	
	public static String formatNumber(String nbFormat, DecimalFormat df, int round, String zData, boolean allowZero, String postFix, String preFix) throws ParseException {
		
		// A null or blank value returns the non-breaking space without touching df.
		if (zData != null && ( ! zData.trim().equals("")) ) {
			if (nbFormat == null) {
				// With no pattern, the value is formatted with exactly two decimals.
				nbFormat = "0.00";
			}
			df.applyPattern(nbFormat);
			// Parses the raw value as a double. A non-numeric string throws NumberFormatException,
			// which is unchecked and reaches the caller.
			double dZdata = Double.parseDouble(zData);
			// The pattern's maximum fraction digits set the rounding position. For example,
			// "#,##0.00" gives 2.
			int mDeciDegit = df.getMaximumFractionDigits();

			// For every mode except 5, the value is scaled by 10^digits so the mode can round to a
			// whole number. With pattern "0" and value 1.5, the scaled value is 1.5; mode 1 gives
			// 2, mode 2 gives 2, mode 3 gives 1, and truncation gives 1. For -1.5, mode 1 gives
			// -1, mode 3 gives -2 and truncation gives -1.
			if (round != 5 ) {
				mDeciDegit++;
				dZdata *= Math.pow(10, mDeciDegit);
				dZdata /= 10;
				mDeciDegit--;
			}

			StringBuffer zDataSb = new StringBuffer(128); 
			switch (round ) {
			case 5:
				// Mode 5 cuts the plain decimal string to the pattern's decimal count without
				// rounding. For 3.14159 with "0.00", ".14159" plus padding is cut to ".14", giving
				// 3.14. A pattern without a point keeps no decimals, so the result is 3.
				String strValue = java.math.BigDecimal.valueOf(dZdata).toPlainString();
				int decPos    = strValue.indexOf(".");
				int nbfDecPos = nbFormat.indexOf(".");
				if (decPos > -1) {// If the number has decimals; a format without any keeps none
					String rndNbre = strValue.substring(0, decPos);
					String decVal  = strValue.substring(decPos);
					//add 10 zero digits if precision not satisfied, will get cropped in next step
					decVal = decVal.concat("0000000000");
					String postDecimal = nbfDecPos > -1 ? nbFormat.substring(nbfDecPos) : "";
					strValue = rndNbre + decVal.substring(0, postDecimal.length());
				}
				dZdata = Double.parseDouble(strValue);
				break;
			case 1:
				// Math.round rounds halves toward positive infinity.
				dZdata = Math.round(dZdata);
				break;
			case 2:
				dZdata = Math.ceil(dZdata);
				break;
			case 3:
				dZdata = Math.floor(dZdata);
				break;
			// Mode 4, and any mode without a case, casts to long, which drops the fraction toward
			// zero.
			default:
				//case 4 : Truncate field
				dZdata =  ((long) dZdata);
				break;
			}
			if (round != 5 ) {
				// Undoes the scaling, so a rounded 2 at pattern "0" stays 2, and 1235 at two
				// digits becomes 12.35.
				dZdata /= Math.pow(10, mDeciDegit);
			}
			zData =  df.format(dZdata);
			// Parses the formatted text back with the same symbols to learn whether the displayed
			// value is zero. For example, 0.004 truncated under "0.00" shows "0.00" and parses to
			// 0.
			double nbAfterFormat = df.parse(zData).doubleValue();
			
			// A value that displays as zero becomes a non-breaking space unless zeros are allowed.
			if (nbAfterFormat == 0 && !allowZero){
				zDataSb.append(SPACE_CHAR);
			} else {
				// Reformatting 0.0 makes sure a zero result, including a negative one rounded to
				// zero, shows as a plain zero.
				if (nbAfterFormat == 0 && allowZero){
					// force a plain zero representation
					zData = df.format(0.0);
				}
				// The postfix is appended before the prefix is put in front. For example, "12.50"
				// with postfix "%" gives "12.50%".
				String temp = zData;
				if (postFix != null){
					temp = temp + postFix;
				}
				if (preFix != null ) {
					temp = preFix + temp;// cater for pre-fixes (ex: currencies)
				}			
				zDataSb.append(temp);
			}
			return zDataSb.toString();
		} else {
			return SPACE_CHAR;
		}			
	}
		
	/**
	 * Formats a number using BigDecimal rounding.
	 * @param nbFormat
	 * @param df
	 * @param round
	 * @param zData
	 * @param allowZero
	 * @param postFix
	 * @param preFix
	 * @return the formatted number
	 * @throws ParseException
	 */
	public static String formatBigNumber(String nbFormat, DecimalFormat df, int round, String zData, boolean allowZero, 
			String postFix, String preFix) throws ParseException {
		// Rounds exactly with BigDecimal.setScale to the pattern's maximum fraction digits. zData
		// must be a plain decimal string: null or blank input throws. Unlike formatNumber, this
		// method has no mode 5, never blanks a zero result, and mode 1 rounds half to even. For
		// example, "2.345" with "0.00" gives 2.34 in mode 1 and 2.35 in mode 2.
		if (nbFormat == null) {
			nbFormat = "0.00";
		}
		df.applyPattern(nbFormat);
		BigDecimal dZdata = new BigDecimal(zData);
		int mDeciDegit = df.getMaximumFractionDigits();
		StringBuffer zDataSb = new StringBuffer(128); 
		int rounding;
		switch (round ) {
		case 1:
			rounding = BigDecimal.ROUND_HALF_EVEN;
			break;
		case 2:
			rounding = BigDecimal.ROUND_CEILING;
			break;
		case 3:
			rounding = BigDecimal.ROUND_FLOOR;
			break;
		default:
			//case 4 : Truncate field
			rounding = BigDecimal.ROUND_DOWN;
			break;
		}
		//round using BigDecimal
		dZdata = dZdata.setScale(mDeciDegit, rounding);
		zData =  df.format(dZdata);
		String temp = zData;
		if (postFix != null){
			temp = temp + postFix;
		}
		if (preFix != null ) {
			temp = preFix + temp;
		}			
		zDataSb.append(temp);
			
		return zDataSb.toString();
	}

		
    /**
     * Public method for Excel/MSO format string
     * @param nbFormat number format like "#,##0.00"
     * @param allowZero allowZero
     * @param value number in string format
     * @param postFix
     * @param preFix
     * @return the escaped MSO number format
     * @throws ParseException
     */
    
    public static String getMsoNbFormat(String nbFormat, boolean allowZero, String value, String postFix, String preFix) throws ParseException {
        // Works on a lowercased copy of the pattern, and a null pattern throws. A prefix or
        // postfix other than "%" is wrapped in single quotes so it appears as literal text. A
        // missing one becomes empty.
        nbFormat = nbFormat.toLowerCase();
        // If null set to '' and if not add '
        if (postFix == null){
            postFix = "";
        } else if (! "%".equals(postFix.trim())){
            postFix = '\'' + postFix  + '\'';
        }
        if (preFix == null){
            preFix = "";
        } else if (! "%".equals(preFix.trim())){
            preFix = '\'' + preFix  + '\'';
        }
        //To ensure formatting accuracy of the number for value with no decimal. In else case, the value with
        //0 as decimal is removed whita decimal pattern
        if ( value != null && !"&#160;".equals( value ) && nbFormat.indexOf( "." ) > -1 &&
                ( ( value.indexOf(".") == -1 ) || ( value.substring(value.indexOf(".")+1).length() < 15 &&
                Long.parseLong(value.substring(value.indexOf(".")+1)) == 0 ) )
                && nbFormat.substring( nbFormat.indexOf(".") ).indexOf("0") == -1 ){
            
            //Remove decimal if value doesn't have any (to match Excel behaviour)
            if (value.indexOf(".")>0){
            	value = value.substring(0, value.indexOf("."));
            }
            // If the integer part does not parse, commas are removed and it is parsed again, so
            // "1,234" gives 1234. Other non-numeric text leaves t at 0 and the pattern unchanged.
            long t = 0;
            try{
                t = Long.parseLong(value);
            } catch (NumberFormatException exc) {
                if ((value.indexOf(",") > 0) ) {
                    t = Long.parseLong(value.replace(",",""));
                }
            }
            if (t != 0)
            
            	nbFormat =  nbFormat.substring(0, nbFormat.indexOf(".") );
        }
        // With zeros allowed, a three-section pattern is built: positive;negative;zero. The zero
        // section keeps the pattern's required decimals. For example, "0.00#" gives "0.00".
        if (allowZero) {
            //to forceZeroes on zero value 
            String zeroVal = "0";
            // Without a ".0" in the pattern, the zero section is a bare "0".
            if (nbFormat.indexOf(".0") > -1){
                String tmp = nbFormat.substring(nbFormat.indexOf(".")+1);
                // The '#' can never be at index 0 here, because the ".0" test guarantees that a
                // '0' follows the point.
                if (tmp.indexOf("#")>0){
                    tmp = tmp.substring(0, tmp.indexOf("#"));
                }
                zeroVal = "0."+tmp;
            }
            // Format for positive and zero values. 
            nbFormat = preFix + nbFormat + postFix;

            // Format for negative values + is not for 0 values
            nbFormat = nbFormat + ";-" + nbFormat + ";" +  preFix + zeroVal + postFix;
        } else {
            // Format options for positive values and negative values (with negative)(no color added)
            nbFormat = preFix + nbFormat + postFix;
        }
        // "#." becomes "0." before escaping so that at least one digit is shown before the point.
        // Then each of , # : / @ * space ; is backslash-escaped, including the section separators
        // built above. For example, "#,##0.00" becomes \#\,\#\#0.00.
        String msoFormat = "";
        
        //making sure the decimal is between 0. and #. and avoid replacing '0.#' ==> '00.#'
        msoFormat = nbFormat.replace("#.", "0.");
        //escaping all chars special to Excel
        msoFormat = msoFormat.replace(",", "\\,");
        msoFormat = msoFormat.replace("#",  "\\#");
        msoFormat = msoFormat.replace(":",  "\\:");
        msoFormat = msoFormat.replace("/",  "\\/");
        msoFormat = msoFormat.replace("@",  "\\@");
        msoFormat = msoFormat.replace("*",  "\\*");
        msoFormat = msoFormat.replace(" ",  "\\ ");
        msoFormat = msoFormat.replace(";",  "\\;"); 
        
        return msoFormat;
    }
    
    /**
     * The cell's maxLength is written only when it is 0 or more. Null, blank or the literal "null"
     * shows as a non-breaking space. Otherwise the value goes through StringUtil.toUnicode and its
     * spaces become non-breaking spaces, so runs of spaces keep their width in HTML.
     */
    protected void constructText(
    		GridHead head, 
    		StringBuffer sb, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		boolean forFooter) {
        try {
            constructDefaultTD(head, sb, cData, rowData,  ctx,  rId,  forFooter);            
            int iMaxLength = cData.getMaxLength();
            if (iMaxLength > -1) {
                sb.append(" maxLength='").append(iMaxLength).append("' ");
            }
            sb.append(">");
            String zData = cData.getValue();
            sb.append((zData == null) || (zData.equals("null")) || (zData.trim().length()==0) ? SPACE_CHAR : StringUtil.toUnicode(zData).replaceAll(" ", "&#160;") );
            sb.append("</td>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
    }
    
    /**
     * constructDefaultTD returns early for separator heads, so the cell carries only the base id
     * and type attributes and a single blank.
     */
    protected void constructSeparator(
    		GridHead head, 
    		StringBuffer sb, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		boolean forFooter) {
        constructDefaultTD(head, sb, cData,rowData,ctx, rId, forFooter);        
        sb.append(">").append(SPACE_CHAR).append("</td>");
    }
    
    /**
     * The cell id is HTML-escaped into comboId for the client to match the selected option. The
     * shown text is the value passed through toUnicode, or a blank when the value is empty.
     */
    protected void constructCombo(
    		GridHead head, 
    		StringBuffer sb, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		boolean forFooter) {
        try {
        	constructDefaultTD(head, sb, cData,rowData,ctx, rId, forFooter);        
            String cId = cData.getId();           
            String zData = cData.getValue();
            if (cId != null) {
                sb.append(" comboId='").append(escapeHtml(cId)).append("' ");
            }
            sb.append(">");
            sb.append((zData == null) || (zData.trim().length() == 0) ? SPACE_CHAR : StringUtil.toUnicode(zData));
            sb.append("</td>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
    }
    
    protected void constructCheckBox(
    		GridHead head,
    		StringBuffer sb, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		boolean forFooter) {
        try {
        	constructDefaultTD(head, sb, cData,rowData,ctx, rId, forFooter);                    
            sb.append(">");
            String zData = cData.getValue();
            // Only the exact strings "1" and "true" check the box. Case matters, and every other
            // value is unchecked.
            String isChecked = (zData != null) && (zData.equals("1") || zData.equals("true")) ? " CHECKED='true' " : "";
            // Multi-selection columns use the id "multiSelection" and all other checkbox columns
            // use "Chk". Both are repeated on every row.
            String chkId = head.multiSelection ? "multiSelection" : "Chk";
            if (forFooter) {
                // Footer checkbox cells show the raw value as text instead of an input.
                sb.append(zData == null || zData.trim().length() == 0 ? SPACE_CHAR : StringUtil.toUnicode(zData) );
            } else {
            	// The box counts as read-only when the context, the head, the row or the cell is
            	// read-only, checked in that order.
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
                .append(".chBoxChanged(this,null,event)' ")
                .append("id='")
                .append(chkId)
                .append("' ")
                .append(isChecked);
                // A multi-selection checkbox stays enabled even in a read-only grid, so rows can
                // still be selected.
                if (readOnly && ! head.multiSelection ) {
                    sb.append(" disabled='true' ");
                }
                sb.append("/>");
            }
            sb.append("</td>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
    }
    
    /**
     * Opens the td, then adds lookupId and postFix. The value is formatted as a number only when
     * the head has a number format and the value is unsigned digits with an optional single
     * decimal part. Values such as "-5" or "1e3" stay text.
     */
    protected void constructLookup(GridHead head, 
    		StringBuffer sb, 
    		GridContext ctx,
    		CellData cData,
    		CellData rowData,
    		String rId,
    		DecimalFormat df,
    		boolean forFooter) { 
        try {

        	constructDefaultTD(head, sb, cData,rowData,ctx, rId, forFooter);                    

        	String id = cData.getId();
            String zData = cData.getValue();
            
            String postFix = cData.getPostFix();
            if (postFix == null) {
                postFix = head.getPostFix();
            }
            String preFix = cData.getPreFix();
            if (preFix == null) {
                preFix = head.getPreFix();
            }
            
            if ((zData == null) || (zData.trim().length() == 0)) {
                zData = SPACE_CHAR;
            } else { 
            	// The formatted-number branch reuses the same allowZero resolution as
            	// constructNumber, including writing the attribute for an explicit cell setting.
            	if(head.nbFormat != null  && (zData.matches("\\d+") || zData.matches("\\d+\\.\\d+"))){
            		int round = head.getRoundNumber();
                    String nbFormat = cData.getNumberFormat() != null ? cData.getNumberFormat() : head.nbFormat;
                    if (!head.getNoFormat() ) {
                    	boolean allowZero = false;
        	            if (cData.getAllowZero() == CellData.DEFALLOWZERO) {
        	            	if (head.getAllowZero() == GridHead.DEFALLOWZERO) {
        	            		allowZero = true;
        	            	} else { 
        	            		allowZero = head.getAllowZero() == GridHead.ALLOWZERO;
        	            	}
        	            } else {
        	            	allowZero = cData.getAllowZero() == CellData.ALLOWZERO;
        		            sb.append(" allowZero='").append(allowZero).append("' ");
        	            }
                        zData = formatNumber(nbFormat, df, round, zData, allowZero, postFix, preFix);
                    } else {
                        // With noFormat, the pattern is applied directly with DecimalFormat's
                        // default half-even rounding and no prefix or postfix. For example,
                        // "1234.5" with "#,##0.00" gives "1,234.50" using the context separators.
                        df.applyPattern(nbFormat);
                        zData = df.format(Double.parseDouble(zData));
    	            }
            	}else{
            		// Text lookups are passed through toUnicode, and their spaces become
            		// non-breaking spaces.
            		zData = StringUtil.toUnicode(zData).replaceAll(" ", "&#160;");
            	}
                if (postFix != null) {
                    sb.append(" postFix='").append(postFix).append("' ");
                }
            }
            
            
            if (id != null) {
                sb.append(" lookupId='").append(escapeHtml(id)).append("' ");
            }
            sb.append(">");
            sb.append(zData);
            sb.append("</td>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
    }
    
    protected void constructDesc(GridHead head, StringBuffer sb, GridContext ctx,
    		CellData cData, CellData rowData, String rId,
    		boolean forFooter) {
        StringBuffer descTblBuffer = null;
        try {
        	constructDefaultTD(head, sb, cData,rowData, ctx, rId, forFooter);
        	// The description counts as read-only if the head or context says "true" in any letter
        	// case, or if the row or cell is read-only.
        	boolean isReadOnly = "true".equalsIgnoreCase(head.getReadOnly()) 
        						|| "true".equalsIgnoreCase(ctx.getReadOnly())
        						|| rowData.isReadOnly() || cData.isReadOnly();
        	String zData = cData.getValue();
        	// Footer descriptions are plain text without the expand link or stored full value.
        	if (forFooter) {
        		descTblBuffer = new StringBuffer(128);
                descTblBuffer.append((zData == null) || (zData.trim().length() == 0) ? SPACE_CHAR : StringUtil.toUnicode(zData));
        	} else {
	            descTblBuffer = new StringBuffer(1042);            
	            String maxChar = head.getMaxChar();
	            // Shows at most 25 characters unless the head's maxChar says otherwise. The cell's
	            // maxLength takes priority over the head's, and the default is 255. A non-numeric
	            // setting throws and is logged.
	            int iMaxChar = (maxChar == null) ? 25 : Integer.parseInt(maxChar);
	
	            int iMaxLength = cData.getMaxLength();
	            if (iMaxLength == -1) {
	                String maxLength = head.getMaxLength();
	                iMaxLength = (maxLength == null) ? 255 : Integer.parseInt(maxLength);
	            }
	            String dispData = null;
	            String cellData = null;
	            if (zData == null || zData.trim().length() == 0) {
	                zData = "";
	                dispData = SPACE_CHAR; 
	            } else { 
	                // For example, a 30-character value with maxChar 25 shows its first 25
	                // characters followed by "..." when editable, or just the 25 characters when
	                // read-only.
	                dispData = (zData.length() > iMaxChar) ?
	                        ((zData.substring(0, iMaxChar)) + (isReadOnly? "":"...")) : zData;
	                        
	                     //  Keep the original data         
                       dispData = StringUtil.toUnicode(dispData);
	               // The full text is kept in cellData for the client, while zData is converted
	               // separately for the length test of the "..." link below.
	               cellData = StringUtil.escapeString(zData);
	               zData = StringUtil.toUnicode(zData);
	               zData = StringUtil.escapeString(zData);    
	                    
	            }
	            descTblBuffer.append("<table width='100%' style='border:0px' onclick='")
	            .append(TABLE_VAR_NAME)
	            .append(".descTableClick(this,event)' type='desc' ");
	            descTblBuffer.append("cellspacing='0' border='0' cellpadding='0'>");
	            descTblBuffer.append("<tr>");
	            descTblBuffer.append("<td style='padding:0px;border:none;");
                appendStyles(descTblBuffer, cData);
	            descTblBuffer.append("' nowrap='yes'>").append(dispData).append("</td>");
	            descTblBuffer.append("<td style='padding:0px;border:none;width:12px' align='right'>");
	            // The "..." link is hidden only for read-only cells that are not truncated or that
	            // are empty. Editable cells always show it so the full text can be edited.
	            String styleDisp = (isReadOnly && ((zData.length() <= iMaxChar && iMaxChar > 0) || dispData == null 
	            		|| SPACE_CHAR.equals(dispData) || "".equals(dispData) )) ? "none" : "";
	            descTblBuffer.append(" <a id='descBut' href='javascript:' onclick='").append(TABLE_VAR_NAME).append(".descriptionClick(this, event,").append(iMaxChar).append(")'");
	            descTblBuffer.append(" style='display:").append(styleDisp).append(";cursor:pointer;font-size:12;font-weight:bold;color:blue'>...</a>");
	            descTblBuffer.append("</td>");
	            descTblBuffer.append("</tr>");
	            descTblBuffer.append("</table>");
	            cellData = (cellData == null ? "" : cellData);            
	            // A stored value containing an apostrophe is URL-encoded as UTF-8 as well as
	            // HTML-escaped before it goes into the single-quoted attribute.
	            cellData = ((cellData).indexOf("'") < 0 ? cellData : StringUtil.encode(cellData, "UTF-8")  );
	            
	            sb.append(" cellData='").append(escapeHtml(cellData)).append("' ");
	            sb.append(" maxLength='").append(iMaxLength).append("' ");
        	}
            
            sb.append(">");
            sb.append(descTblBuffer);
            sb.append("</td>");
            descTblBuffer = null;
        } catch(Exception ex) {
            log.error(ex, "");
        } 
        
    }
    
    
    /**
     * Prepares head value for a vertical appearance
     * @param headValue the head name
     * @param isMoz true if rendering browser is of type mozilla
     * @return original value of isMoz false
     */
    
    public static String constructVerticalHead(String headValue, boolean isMoz, boolean toUnicode) {
    	
    	// Blank values, a lone non-breaking space, and any browser other than Mozilla get the
    	// value back unchanged.
    	if ( StringUtil.nullToEmpty(headValue).trim().length() == 0||
    			"&#160;".equals(headValue) || ! isMoz ) {
            return headValue;
        }
        StringBuffer sb = new StringBuffer(1024);
        try {
            // The text is reversed and each character is put in its own div rotated 270 degrees,
            // so the stack reads bottom to top. For example, "Ab" yields 'b', then a spacer, then
            // 'A'.
            headValue = StringUtil.reverseStr(headValue);
            char[] inChars = new char[headValue.length()];
            headValue.getChars(0, inChars.length, inChars, 0);
            sb.append("<div  style=\"width:15px;margin-bottom:5px\">");
			for (int i = 0; i < inChars.length; i++){
				char character = inChars[i];
				boolean isUpper =   Character.isUpperCase(character) ;
			        // The last character after reversal is the original first character. When it
			        // is uppercase, a small spacer comes before it.
			        if(i == inChars.length -1 && isUpper ) {
            	//First character of word
            	sb.append("<div style=\"height:1.5px\"></div>");
            }
            //Character
			sb.append("<div style=\"-moz-transform:rotate(270deg);height:").append( isUpper ? "9px;" : "8.5px;");
			// Uppercase characters get a taller box and a larger left margin than other
			// characters. Each character is passed through toUnicode only when the flag asks for
			// it.
			sb.append("margin-left:").append( isUpper ? "1px;" : "0.25px;").append("\">");
			sb.append( toUnicode ? StringUtil.toUnicode( String.valueOf( character) ) : String.valueOf( character) );
		    sb.append("</div>");
            }
            sb.append("</div>");
        } catch (Exception ex) {
            log.error(ex, "");
        }
        return sb.toString();
    }
    
    /**
     * 
     * @param head
     * @param sb
     * @param rowData to fetch row (tD) specific attributes / updates
     * @param ctx
     * @param rId
     * @param forFooter
     */
    private void constructDefaultTD(GridHead head, StringBuffer sb, CellData cData, 
    		CellData rowData, GridContext ctx, String rId, boolean forFooter) {
    	String align    = head.getAlign();
        String required = head.getRequired();    
        
        sb.append("<td SCOPE='col' ");
        sb.append(" cellColId='").append(head.headId).append("'");
        sb.append(" nowrap='yes' ");
        sb.append(" cType='").append(head.headType).append("'");
        sb.append(" id='").append(escapeHtml(rId)).append("_").append(head.headId)
            .append("' ");
        // Separator cells stop after the base attributes and get no data name, events or read-only
        // markers.
        if (head.hType == GridHead.SEPA) {
        	return;
        }
        
        String dbName   = head.dbName;
        String property = head.getProperty();
        // The data name comes from the head's dbName, or failing that from its bean property path.
        if (dbName != null) {
        	sb.append(" dbName='").append(dbName).append("'");
        } else if (property != null) {
        	sb.append(" dbName='").append(property).append("'");
        }
        
        // Without an explicit alignment, only checkbox cells are centered.
        if (align != null) {
            sb.append(" align='").append(align).append("'");
        } else if (head.hType == GridHead.CHECKBOX) {
            sb.append(" align='").append("center").append("' ");
        }
        boolean reqCell = false;
        boolean modCell = false;
        // A cell is marked required when either the head or the cell data says so.
        if (required != null && required.equals("true")) {
        	sb.append(" isRequired='true' ");
        	if (!forFooter) {
	        	reqCell = true;
	        }
        } else if (cData.isRequired()) {
        	sb.append(" isRequired='true' ");
        	if (!forFooter) {
	        	reqCell = true;
	        }
        }
        
        // Footer cells get no click or key handlers, so they cannot be edited on the client.
        if (!forFooter) {
	        sb.append(" onclick='").append(TABLE_VAR_NAME).append(".tdClicked(event)' ");
	        sb.append(" onkeypress='").append(TABLE_VAR_NAME).append(".tdkeyDown(event)' ");
        }
        // Read-only is checked in the order context, head, row, then cell. The first match writes
        // the attribute once.
        if (ctx.getReadOnly() != null && ctx.getReadOnly().equals("true")){
        	sb.append(" readOnly='true' ");
        	modCell = false;
        } else if (head.getReadOnly() != null && head.getReadOnly().equals("true")){
        	sb.append(" readOnly='true' ");
        	modCell = false;
        } else if (rowData.isReadOnly()) {
        	sb.append(" readOnly='true' ");
        	modCell = false;
        } else if (cData.isReadOnly()) {
        	sb.append(" readOnly='true' ");
        	modCell = false;
        } else { //Editable cell (not read only)
        	modCell = true;
        }

        
        //link property for forced REad ONly cell or Editable cell
        int isLink = head.isLink(); // 0=None, 1=isLink, 2=Dynamic
        // A head left at the default link setting defers to the cell's own setting.
        if (isLink == GridHead.DEFISLINK) {
        	isLink = cData.isLink();
        }
        // Only non-editable detail cells of types other than checkbox, lookup and description
        // become links.
        if (isLink == GridHead.ISLINK && !modCell && !forFooter
        		&& head.hType != GridHead.CHECKBOX && head.hType != GridHead.LOOKUP && head.hType != GridHead.DESC ) {
        	sb.append(" isLink='true' ");
        	// Sets blue underlined text on the cell data before the handler attributes and content
        	// are written, so style output for this cell, such as constructDtTable's, renders as a
        	// link.
        	cData.setColor("#0000FF");
        	cData.setTextDecoration("underline");
        	sb.append(" onmouseover='").append(TABLE_VAR_NAME).append(".cellMouseEv(event)' ");
        	sb.append(" onmouseout='").append(TABLE_VAR_NAME).append(".cellMouseEv(event)' ");
        }
        
        // Adding any non-formatting components provided by the handler for reconstuction of the cell OnSubmit
        sb.append(cData.getCellAttributesForHTML());
        
        // The cell id is HTML-escaped into userDefId so the client can send it back with edits.
        String userDefId = cData.getId();
        if (userDefId != null) {
            sb.append(" userDefId='").append(escapeHtml(userDefId)).append("' ");
        }
    }

    /**
     * Encodes the HTML special characters of a value written into the grid markup.
     * @param value the raw value
     * @return the encoded value, or null if value is null
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            // The apostrophe must be encoded because every attribute in the generated markup is
            // single-quoted.
            case '\'': out.append("&#39;"); break;
            default: out.append(c); break;
            }
        }
        return out.toString();
    }

    /**
     * @param cDataStyle
     * @param cData
     */
    private void appendStyles(StringBuffer cDataStyle, CellData cData) {
		// Appends one CSS declaration ending in ';' for each style the cell sets, in a fixed
		// order. For example, color "#f00" gives "color:#f00;". The background color is not
		// written here.
		if (cData.getColor() != null){
			  cDataStyle.append("color:").append(cData.getColor()).append(";");
		}
		if (cData.getFontFamily() != null){
			  cDataStyle.append("font-family:").append(cData.getFontFamily()).append(";");
		}
		if(cData.getFontStyle() != null ) {
        	cDataStyle.append("font-style:").append(cData.getFontStyle()).append(";");
        }
        if( cData.getFontWeight() != null ) {
        	cDataStyle.append("font-weight:").append(cData.getFontWeight()).append(";");
        }
        if( cData.getFontSize() != null ) {
        	cDataStyle.append("font-size:").append(cData.getFontSize()).append(";");
        }
        if (cData.getTextDecoration() != null){
			cDataStyle.append("text-decoration:").append(cData.getTextDecoration()).append(";");
		}
		
    }
    /**
	 * Build an xml in NavLoader Structure from List of beans
	 * @return a string representing the xml structure read :
	 * <LstElt>
	 * 	 <Elt>
	 * 	   <id><![CDATA[123]]></id>
	 * 	   <name><![CDATA[Val2_123]]></name>
	 *	 </Elt> 	 
	 * </LstElt>
	 */

    public String generateNavigatorXmlFromBeans(Iterator it, String context) {
    	// The context is an XML fragment whose root element carries the property and idProperty
    	// attribute names.
    	Element ctx = XmlToString.stringToXml(context).getDocumentElement();
    	
    	String property = ctx.getAttribute( "property");
    	String idProperty = ctx.getAttribute( "idProperty");
    	if (property == null || idProperty == null ) {
    		log.error("Error generateNavigatorHTMLFromBeans for property["// 
    				+ property + "] idProperty[" 
    				+ idProperty + "] check Navigator TLD implementation");
    		return null;
    	}
    	
    	StringBuffer sb = new StringBuffer(512);
    	Object beanVo = null;
     	sb.append( "<LstElt>");
    	// Each bean becomes one Elt element, with its id and name in CDATA and nulls written as
    	// empty text. A bean whose properties cannot be read is logged and left out.
    	while( it.hasNext()) {    		 
    		 beanVo = it.next();
    		 try{
    			 Object oProperty = pUtil.getProperty(beanVo, property);
    			 Object oIdProperty = pUtil.getProperty(beanVo, idProperty);
    			 sb.append("<Elt>");
    			 sb.append("<id><![CDATA[").append( StringUtil.nullToEmpty(oIdProperty)).append( "]]></id>");
    			 sb.append("<name><![CDATA[").append( StringUtil.toUnicode( StringUtil.nullToEmpty(oProperty))).append( "]]></name>");
    			 sb.append("</Elt>");
    		 }catch( Exception ex) {
    			 log.error(ex, "");
    		 }
    	}

		 sb.append("</LstElt>");
		return sb.toString();
    }
    
	/*
	 * Identify fore-color depending on background color  
	 */
	public static String getCellForeColor(String backColor) {
		Color c = null;
		int r=-1;
		int g=-1;
		int b=-1;
		// Returns a dark or light text color for a background given as "#rgb", "#rrggbb" or
		// "rgb(r,g,b)". Whitespace and anything from "!" onward are removed first. Other forms,
		// and null or empty input, return "".
		if(backColor != null && !"".equals(backColor)){
			backColor = backColor.trim();
			backColor = backColor.replaceAll("\\s+","");
			if(backColor.indexOf("!")>-1) {
				backColor = backColor.substring(0,backColor.indexOf("!"));
			}
			if("#".equals(backColor.substring(0,1))) {
				// A short hex color such as "#abc" is widened to "#aabbcc" so hex2Rgb can read two
				// digits per channel.
				if(backColor.length() < 7 ) {
					String rr = backColor.substring(1,2);
					String gg = backColor.substring(2,3);
					String bb = backColor.substring(3);
					backColor = "#"+rr+rr+gg+gg+bb+bb;
				}
				c = hex2Rgb(backColor);
				r = c.getRed();
				g = c.getGreen();
				b = c.getBlue();
			} else if (backColor.toUpperCase().startsWith("RGB(")) {
				String[] colors = backColor.split(",");
				r = Integer.valueOf(colors[0].substring(4,colors[0].length()));
				g = Integer.valueOf(colors[1]);
				b = Integer.valueOf(colors[2].substring(0,colors[2].length()-1));
			} else {
				//not handled
				return "";
			}
			// Weighted brightness on a 0–255 scale. "#fff" gives 255, which is light, so it
			// returns "#555". "rgb(0,0,128)" gives 14, which is dark, so it returns "#ccc".
			int brightness = Math.round((r * 299 + g * 587 + b * 114) / 1000);
			return (brightness > 125) ? "#555" : "#ccc";
		} 
		return "";
	}
    
    /**
     * Expects the "#rrggbb" form and reads each channel from two hex digits.
     */
    private static Color hex2Rgb(String colorStr) {        
        return new Color(
                Integer.valueOf( colorStr.substring( 1, 3 ), 16 ).intValue(), 
                Integer.valueOf( colorStr.substring( 3, 5 ), 16 ).intValue(), 
                Integer.valueOf( colorStr.substring( 5, 7 ), 16 ).intValue());
    }

}
