/*
 * Turns grid data into XML for a browser grid or into CSV text, and also builds paged SQL and HTML
 * option lists. The data comes from a JDBC ResultSet or from an Iterator of row objects. Column
 * definitions come from an XML header string. initHeads (flat) or fillHeadTree (nested under
 * labels) turns each EltHeads node into a GridHead. The generators then walk the rows and, within
 * each row, every head in array order, producing each cell through getFieldData, a DataHandler, a
 * bean property or a GridModel. Failures are logged rather than thrown, so callers receive null,
 * partial or empty text.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import evreren.common.AdvancedDataHandler;
import evreren.common.AdvancedGridModel;
import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.DataHandler;
import evreren.common.GridContext;
import evreren.common.GridHead;
import evreren.common.GridLabel;
import evreren.common.GridModel;
import evreren.util.NumberUtil;
import evreren.util.StringUtil;
import evreren.util.logging.Log;
import evreren.xml.reader.XPathAPI;

public class GridSupport {
	
	/**
	 * Shared logger; level 5 checks keep the entering/exiting trace calls cheap when tracing is
	 * off.
	 */
	static Log log = Log.getInstance();
	
	/**
	 * One static property reader is shared by every call; the bean CSV path uses it to read a
	 * head's property path from each record.
	 */
	protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();
	
	
	/**
	 * Consumes the ResultSet cursor and writes one record element per row, each holding one child
	 * element per head with escaped text inside CDATA. When rowId is given and there is no
	 * AdvancedDataHandler, the record id comes from that column. With an AdvancedDataHandler, row
	 * and cell attributes come from the handler. Otherwise cells come from getFieldData. Returns
	 * null if any step throws.
	 */
	public static String generateGridXML(ResultSet rs,String headStr, String rowId, String rootName, String recordName, DataHandler cHandler )
	{
		if(log.isLoggable(5)) log.entering(new Object [] {headStr,rowId,rootName,recordName,cHandler});
		// These formatters are created on the first numeric or date cell and then re-patterned
		// with applyPattern, so one instance serves every column for the rest of this call.
		SimpleDateFormat sdf=null; 
		SimpleDateFormat defParser = null;
		DecimalFormat df=null;
		
		if(rootName==null) rootName="LstElt";
		if(recordName==null) recordName="Elt";
		
		
		StringBuffer zXml = new StringBuffer(4096);
        GridHead curHead = null;
        String zRowId = "";
        String colId = "";
        String rt = null;
        // Zero means no row-id column; JDBC column indexes start at 1, so findColumn never returns
        // 0 and the test below can treat 0 as absent.
        int rowIdIndex = 0;
        AdvancedDataHandler advHandler = null;
        try
        {
        	if(cHandler!=null && (cHandler instanceof AdvancedDataHandler))
        		advHandler = (AdvancedDataHandler)cHandler;
        	GridHead[] heads = initHeads(rs,headStr,cHandler);
        	
            // rowId is ignored when an AdvancedDataHandler is present. An unknown column name
            // makes findColumn throw SQLException, which ends in the catch and returns null.
            if(rowId!=null && advHandler==null)
                rowIdIndex = rs.findColumn(rowId);

            
            zXml.append("<").append(rootName);
            
            if(advHandler != null) zXml.append(" applyXmlFormating='true'");  // Will tell the browser that the data should be considered has already
            										// formated.
            
            zXml.append(">");

            String  		zData = null;
            CellData		cData = null;
            
            while(rs.next())
            {
            	if(rowIdIndex != 0)
                {
                	zRowId = rs.getString(rowIdIndex);
                	zXml.append("<").append(recordName).append(new StringBuilder(" id='").append(zRowId).append("'>").toString());
                }
                else if(advHandler != null) {
                	// The handler reads the current row before any cell is written; its attribute
                	// text is appended straight after the record name, so any separating space has
                	// to come from the handler.
                	cData = advHandler.getRowData(rs);
                	zXml.append("<").append(recordName);
                	zXml.append(cData.getCellAttributes()).append(">");
                } else {
                	zXml.append("<").append(recordName).append(">");
                }
                
            	for(int i=0;i<heads.length;i++) 
                {
                    curHead = heads[i];
                    if(advHandler!=null) {
                    	cData = advHandler.getCellData(rs, curHead.headId, curHead.headType, curHead);
                        zData = cData.getValue();
                        // Server-side formatting touches only non-blank values; null or
                        // whitespace-only cells pass through unchanged.
                        if(advHandler.isServerSideFormated()) {
                        	if(zData==null || zData.trim().length()==0) {
                        		// No format on data to apply
                        	} else {
	                        	// Numbers are parsed as double and rendered with the head's
	                        	// nbFormat, or "0.00" when there is none; for example "1234.5"
	                        	// becomes "1234.50". A non-numeric value throws
	                        	// NumberFormatException and the whole grid comes back null.
	                        	if(curHead.headType.equals("N")) {
	                        		String zFormat = (curHead.nbFormat!=null)?curHead.nbFormat:"0.00";
	                        		if(df==null) df = new DecimalFormat(zFormat);
	                        		else df.applyPattern(zFormat);
	                        		zData = df.format(Double.parseDouble(zData));
	                        	} else if(curHead.headType.equals("D")) {
	                        		// Date cells must arrive as dd/MM/yyyy. defParser reads them,
	                        		// and sdf re-renders them with the head's dateMask, so a mask
	                        		// of yyyy-MM-dd moves the year to the front.
	                        		String zFormat = (curHead.dateMask!=null)?curHead.dateMask:"dd/MM/yyyy";
	                        		// defParser is created only once, together with sdf, and never
	                        		// re-patterned, so it always parses dd/MM/yyyy while sdf
	                        		// follows each head's mask.
	                        		if(sdf == null) {
	                        			sdf = new SimpleDateFormat(zFormat);
	                        			defParser  = new SimpleDateFormat("dd/MM/yyyy");
	                        		}
	                        		else
	                        			sdf.applyPattern(zFormat);
	                        		zData = sdf.format(defParser.parse(zData));
	                        	}
                        	}
                        }
                    	
                    	// The handler's cell attributes follow the element name directly. The
                    	// value goes through escapeHtml even inside CDATA, so a "<" in the data is
                    	// sent as "&lt;".
                    	zXml.append("<").append(curHead.headId).append(cData.getCellAttributes()).append("><![CDATA[");
                        if(zData!=null) zXml.append(StringEscapeUtils.escapeHtml(zData));
                        zXml.append("]]></").append(curHead.headId).append(">");
                    } else {
                    	// Heads flagged requiresID get an id attribute from cHandler.getColumnId,
                    	// so such heads need a non-null handler.
                    	if(curHead.requiresID) {
	                    	colId = new StringBuilder(" id='").append(cHandler.getColumnId(rs,curHead.headId,curHead.headType)).append("'").toString();
	                    } else {
	                    	colId = "";
	                    }
	                    // In this path numbers are always formatted with "," for grouping and "."
	                    // for decimals, whatever the grid context says.
	                    zData = getFieldData(curHead,rs,",", ".", cHandler, false);
	                    zXml.append("<").append(curHead.headId).append(colId).append("><![CDATA[");
	                    if(zData!=null) zXml.append(StringEscapeUtils.escapeHtml(zData));
	                    zXml.append("]]></").append(curHead.headId).append(">");
                    }
                }
                zXml.append("</").append(recordName).append(">");
            }                        
            zXml.append("</").append(rootName).append(">");
            
            rt = zXml.toString();
            
            return rt;
        }
        catch(Exception e)
        {
            // rt is still null here unless toString had already run, so a failure returns null;
            // the finally block logs the exit value in both cases.
            log.error(e,"");
            return rt;
        } finally {
        	if(log.isLoggable(5)) log.exiting(rt);
        }        
	}
	
	/**
	 * Wraps sql in nested selects that number its rows and keep only page flip, counted from 1, of
	 * nbRec rows. The where text is appended after "where 1=1", so it should start with a
	 * connector such as "and". The sort text is placed inside over(...) and again after the range
	 * filter, so it must be a complete ORDER BY clause.
	 */
	public static String prepareSQLForGrid(String sql, String where, String sort, int flip, int nbRec)
	{
		StringBuffer preSQL = new StringBuffer(1024);
		StringBuffer postSQL = new StringBuffer(1024);
		
		// First row number of the page; for example, flip 3 with nbRec 20 gives from 41, and the
		// filter below keeps rows 41 through 60.
		int from = (nbRec*(flip-1))+1;
		
		preSQL.append("select * from (select out_table.*");
		
		// With a sort, row_number() numbers rows in that order; without one, the rownum
		// pseudo-column numbers them in retrieval order. A whitespace-only sort counts as absent
		// here, but the null-only check below still appends it.
		if(sort!=null && sort.trim().length()!=0)
			preSQL.append(", row_number() over (").append(sort).append(") the_order from (");
		else preSQL.append(", rownum the_order from (");
		
		preSQL.append("select * from (");
		
		// The constant true condition lets the optional where text be appended as-is or left out.
		postSQL.append(") where 1=1 ");
		if(where != null) postSQL.append(where);
		postSQL.append(") out_table) where the_order between ").append(from).append(" and ").append((from+nbRec-1));
		
		if(sort!=null) postSQL.append(" " + sort);
		
		return preSQL.toString() + sql + postSQL.toString();
	}
	
	/**
	 * Each iterator element is cast to GridModel. Its getId supplies the record id, and getCellId
	 * and getCellValue supply each cell by headId. Heads are parsed with no ResultSet or handler.
	 * A non-GridModel element throws ClassCastException, which is logged, and null is returned.
	 * The elapsed milliseconds are logged at info level.
	 */
	public static String generateGridXML(Iterator lstData,String headStr, String rootName, String recordName)
	{
		long before=System.currentTimeMillis();
		long after=0;
		
		if(rootName==null) rootName="LstElt";
		if(recordName==null) recordName="Elt";
		
		StringBuffer zXml = new StringBuffer(4096);
        GridHead curHead =null;
        String colId = null;
        
        
        try
        {
            
            GridHead[] heads = initHeads(null,headStr,null);
            zXml.append("<").append(rootName).append(">");
            GridModel gdm = null;
            
            while(lstData.hasNext()) 
            {
                gdm = (GridModel)lstData.next();
                zXml.append("<").append(recordName).append(new StringBuilder(" id='").append(gdm.getId()).append("'>").toString());
                for(int i=0;i<heads.length;i++) 
                {
                    curHead = heads[i];
                    
                    colId = gdm.getCellId(curHead.headId);
                    // A null cell id means the cell gets no id attribute.
                    if(colId==null) {
					    colId = "";
					}
					else {
						colId=new StringBuilder(" id='").append(colId).append("'").toString();
					}
                    
                    zXml.append("<").append(curHead.headId).append(colId).append("><![CDATA[");    
                    // Null values become an empty string before escaping, so an empty cell is
                    // written as empty CDATA.
                    zXml.append(StringEscapeUtils.escapeHtml(StringUtil.nullToEmpty(gdm.getCellValue(curHead.headId))));
                    zXml.append("]]></").append(curHead.headId).append(">");
                }
                // Both branches produce the same closing tag; the literal is a shortcut for the
                // default record name.
                zXml.append("Elt".equals(recordName)?"</Elt>" : new StringBuilder("</").append(recordName).append(">").toString());
            }
            
            zXml.append(!("LstElt".equals(rootName))?new StringBuilder("</").append(rootName).append(">").toString(): "</LstElt>");
            after=System.currentTimeMillis();
            log.info(new StringBuilder("generateGridXML(Iterator): in:").append((after-before)).append(" ms").toString());
            return zXml.toString();
            
        }
        catch(Exception e)
        {
            log.error(e,"");
            return null;
        }
	}
	
	/**
	 * Writes a header line of quoted head names, then one line per remaining row. GridContext is
	 * built from the same header string and supplies the grid version, the table variable name and
	 * the fallback date mask. dateFormat is re-patterned per date cell, and defaultFormat parses
	 * the dd/MM/yyyy text that getFieldData produces. On error, whatever was written so far is
	 * returned.
	 */
	public static String generateGridCSV(ResultSet rs,String headsStr,String sepa, String groupsepa, String decimalsepa, DataHandler cHandler)
	{
	    StringBuffer sb  = new StringBuffer(4096);
	    GridHead[] heads;
	    GridContext   ctx = new GridContext(headsStr);
	    SimpleDateFormat dateFormat = new SimpleDateFormat();
	    SimpleDateFormat defaultFormat = new SimpleDateFormat("dd/MM/yyyy");
	    
	    try {
	        heads = initHeads(rs,headsStr,cHandler);
	        getCsvHeadValues(sepa, sb, heads, ctx);
	        getCSVData(rs, sepa, groupsepa, decimalsepa, ctx, sb, heads, cHandler,dateFormat, defaultFormat);
	        
	    } catch(Exception ex) {
	        log.error(ex,"");
	    }

	    return sb.toString();
	}
	
	/**
	 * Bean variant: each record is read through the bean handler's CellData or through the head's
	 * property path (isForBean true). Number separators come from the GridContext.
	 */
	public static String generateGridCSVFromBeans(Iterator lstData,String headsStr,String sepa, CBCGridHandler beanHandler)
	{
		StringBuffer sb = new StringBuffer(4096);
		
		GridContext   ctx = new GridContext(headsStr);
		
		// Starts from the default-locale DecimalFormat and swaps in the context's grouping and
		// decimal separators; HTMLGridSupport.formatNumber then receives it for NUMBER heads.
		DecimalFormat df = new DecimalFormat();
	    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
	    dfs.setGroupingSeparator(ctx.getGroupSeparator());
	    dfs.setDecimalSeparator(ctx.getDecimalSeparator());
	    df.setDecimalFormatSymbols(dfs);
	    SimpleDateFormat dateFormat = new SimpleDateFormat();
		
		GridHead[] heads;
		try {
			
			
			heads = initHeads(null,headsStr,null);
			
			getCsvHeadValues(sepa, sb, heads, ctx);
			getCSVData(lstData, sepa, ctx, sb, heads, null, df, dateFormat,true, beanHandler);
			
		} catch(Exception ex) {
			log.error(ex,"");
		}
		
		return sb.toString();
	}
	
	/**
	 * Like the bean variant, but records are read as GridModel, or AdvancedGridModel when they are
	 * one (isForBean false), with no bean handler.
	 */
	public static String generateGridCSV(Iterator lstData,String headsStr,String sepa, String groupsepa, String decimalsepa)
	{
		StringBuffer sb = new StringBuffer(4096);
		
		GridContext   ctx = new GridContext(headsStr);
		
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat();
		
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(ctx.getGroupSeparator());
		dfs.setDecimalSeparator(ctx.getDecimalSeparator());
		df.setDecimalFormatSymbols(dfs);
		
		GridHead[] heads;
		try {
			
			
			heads = initHeads(null,headsStr,null);
			
			getCsvHeadValues(sepa, sb, heads, ctx);
			getCSVData(lstData, sepa, ctx, sb, heads, null, df, dateFormat,false, null);
			
		} catch(Exception ex) {
			log.error(ex,"");
		}
		
		return sb.toString();
	}
		
	
	/**
	 * Writes the CSV header line. Multi-selection heads produce no column. The separator is
	 * decided by position in the full head array, not among the columns actually written.
	 */
	private static void getCsvHeadValues(String sepa, StringBuffer sb, GridHead[] heads, GridContext ctx)
	{
		for(int i=0;i<heads.length;i++) {
		    GridHead curHead = heads[i];            
		    if(!curHead.isMultiSelection())
		    {
		        sb.append('\"');
		        
		        // For version 2 grids, head names are URL-decoded as UTF-8 and passed through
		        // toUnicode; other versions write the name as stored.
		        if(ctx.getGridVersion()==2)
		        {
		            sb.append(StringUtil.toUnicode(StringUtil.decode(curHead.name, "UTF-8")));
		        }
		        else
		        {
		            sb.append(curHead.name);
		        }
		        
		        sb.append('\"');
		        if(i<heads.length-1) sb.append(sepa);                
		    }
		}
		sb.append("\n");
	}
	
	/**
	 * Reads every remaining row. Each cell's text comes from getFieldData with the caller's
	 * separators, and null becomes an empty field.
	 */
	protected static void getCSVData(ResultSet rs, String sepa, String groupsepa, String decimalsepa,
	        GridContext   ctx, StringBuffer csvText, GridHead[] lstHeads, DataHandler cHandler, SimpleDateFormat dateFormat, SimpleDateFormat defaultFormat) throws ParseException, SQLException{
	    GridHead curHead = null;
	    String dateMask = null;
	    // Matches text made only of digits, dots and minus signs, such as "0042" or "-1.5".
	    Pattern pNum = Pattern.compile("^[0-9.-]+$");
	    
        while(rs.next())
        {
           for(int i=0;i<lstHeads.length;i++)
            {
                curHead = lstHeads[i];
                if(!curHead.isMultiSelection())
                {
                    dateMask = null;

                    String value = getFieldData(curHead, rs, groupsepa, decimalsepa, cHandler, true);
                    if(value == null){
                        value = "";
                    } 
                    if(curHead.hType == GridHead.STRING) {
                        if(pNum.matcher(value).matches())
                        {
                            // Such numeric-looking strings get an "&nbsp;" prefix only when the
                            // context names a table variable; for example "0042" becomes
                            // "&nbsp;0042".
                            value = ctx.getTblVarName()!=null?new StringBuilder("&nbsp;").append(value).toString():value;
                        }
                    } else if(curHead.hType == GridHead.DATE) {
                        // Mask priority is the head's mask, then the context's, then dd/MM/yyyy.
                        // DATE_TIME heads do not enter this branch and keep getFieldData's text
                        // with its time part.
                        dateMask = curHead.getDateMask();
                        if(dateMask == null){
                            dateMask =ctx.getDateMask();
                            if(dateMask == null){
                                dateMask ="dd/MM/yyyy";
                            }
                        }
                        if(!value.equals("")) {
                            dateFormat.applyPattern(dateMask);
                            value = dateFormat.format(defaultFormat.parse(value));
                        }
                    }
                    // Every field is quoted; escapeString doubles embedded quotes and flattens
                    // newlines so each record stays on one line.
                    csvText.append('\"');
                    csvText.append(escapeString(value));
                    csvText.append('\"');
                    if(i<lstHeads.length-1) csvText.append(sepa);
                }                
            }
           csvText.append("\n");
        }
	}	
	
	/**
	 * isForBean chooses how each record is read: bean properties with optional handler CellData,
	 * or GridModel cells. Multi-selection heads are skipped, as in the header line, so columns
	 * stay aligned.
	 */
	protected static void getCSVData(Iterator lstData, String sepa,
	        GridContext   ctx, StringBuffer csvText, GridHead[] lstHeads, DataHandler cHandler, DecimalFormat df, SimpleDateFormat dateFormat, boolean isForBean, CBCGridHandler beanHandler) throws ParseException{
	    GridHead curHead = null;
	    Object curRec = null;
	    CellData 	cd = null;
	    Object		t = null;
	    String dateMask = null;
	    String nbFormat = null;
	    Pattern pNum = Pattern.compile("^[0-9.-]+$");
	    
	    while(lstData.hasNext()) {
		        curRec = lstData.next();
		        // cd and t are reset for each record. In the bean path cd changes only when a
		        // beanHandler exists; in the model path it changes only for AdvancedGridModel
		        // rows.
		        cd = null;
		        t = null;
		        for(int i=0;i<lstHeads.length;i++) {
		            curHead = lstHeads[i];            
		            if(!curHead.isMultiSelection())
		            {
		                String value = null;
		                dateMask = null;
		                
		                if(isForBean) {
		                	if(beanHandler!=null)
		                		cd = beanHandler.getCellAttributes(curHead.headId, curRec);
		                	
		                	try
		                	{
			    	            // A head without a property path takes its text only from the
			    	            // handler's CellData, and becomes empty when there is none.
			    	            if(curHead.getProperty() == null)
			    	            {
			    	            	value = cd!=null&&cd.getValue()!=null?cd.getValue():"";
			    	            }
			    	            else
			    	            {
			    	            	// A non-null CellData value overrides the bean; otherwise the
			    	            	// property is read by its nested path through pUtil.
			    	            	t = cd!=null&&cd.getValue()!=null?cd.getValue():pUtil.getProperty(curRec, curHead.getProperty());
			    	            	
			    	            	if(curHead.hType == GridHead.DATE)
			    	                {
			    	                    dateMask = curHead.getDateMask();
			    	                    if(dateMask == null)
			    	                    {
			    	                        dateMask = ctx.getDateMask();
			    	                        if(dateMask == null)
			    	                        {
			    	                            dateMask = "dd/MM/yyyy";
			    	                        }
			    	                    }
			    	                    dateFormat.applyPattern(dateMask);

		    	                        // Date objects are formatted directly. Any other non-null
		    	                        // value is turned into text with toString and must be in
		    	                        // dd/MM/yyyy; if parsing fails, the catch below logs it
		    	                        // and the field is written empty.
		    	                        if(t != null && (t instanceof Date)) {
		    	                        	value = dateFormat.format((Date)t);
		    	                        	
		    	                        } else if(t != null) {
		    	                            value = dateFormat.format(new SimpleDateFormat("dd/MM/yyyy").parse(t.toString()));
		    	                        } else {
		    	                        	value = "";
		    	                        }
			    	                }
			    	                else if(curHead.hType == GridHead.NUMBER)
			    	                {
		    	                        // CellData decides whether zero is shown unless it reports
		    	                        // DEFALLOWZERO, in which case the head decides. For
		    	                        // example, a cell reporting ALLOWZERO shows zeros even
		    	                        // when its head does not.
		    	                        boolean allowZero=false;
		    	                        int zeroType = CellData.DEFALLOWZERO;
		    	                        if(cd!=null) {
		    	                        	zeroType = cd.getAllowZero();
		    	                        	if(zeroType != CellData.DEFALLOWZERO) {
		    	                        		allowZero = zeroType==CellData.ALLOWZERO;
		    	                        	}
		    	                        }
		    	                        if(zeroType == CellData.DEFALLOWZERO)
		    	                            allowZero = curHead.getAllowZero() == GridHead.ALLOWZERO;
		    	                        // Prefix and postfix follow the same order: the cell's
		    	                        // value when it is non-null, otherwise the head's.
		    	                        String postFix = null;
		    	                        if(cd!=null) {
		    	                        	postFix = cd.getPostFix();
		    	                        }
		    	                        if(postFix == null) {
		    	                        	postFix = curHead.getPostFix();
		    	                        }
		    	                        String preFix = null;
		    	                        if(cd!=null) {
		    	                        	preFix = cd.getPreFix();
		    	                        }
		    	                        if(preFix ==null) {
		    	                        	preFix = curHead.getPreFix();
		    	                        }
		    	                        
			    	                    value = t!=null?t.toString():null;
			    	                    nbFormat = null;
			    	                    // The cell's number format wins over the head's nbFormat
			    	                    // when present.
			    	                    if(cd!=null && cd.getNumberFormat()!=null) {
			    	                    	nbFormat = cd.getNumberFormat();
			    	                    } else {
			    	                    	nbFormat = curHead.nbFormat;
			    	                    }
			    	                    
			    	                    value = HTMLGridSupport.formatNumber(nbFormat, df,
			    	                            curHead.getRoundNumber(), value, allowZero,
			    	                            postFix, preFix);
			    	                }
			    	                else {
			    	                	// Any other head type is always prefixed with "&nbsp;" in
			    	                	// the bean path; a null property gives an empty field.
			    	                	value = t!=null?"&nbsp;"+t.toString():"";
			    	                }
			    	            }
		                	}
		    	            catch(Exception ex)
		    	            {
		    	                // A failure on one cell is logged with the property and the record
		    	                // class; the loop continues, and that field is written from
		    	                // whatever value holds, empty if null.
		    	                log.error("Ooops, error reading property:" + curHead.getProperty() +
		    	                        " from object:" + curRec.getClass().getName() + "\n"+
		    	                        "with error=" + ex.getMessage());
		    	            }
		                } else {
		                	// Only AdvancedGridModel rows supply CellData; plain GridModel rows
		                	// give just getCellValue.
		                	if(curRec instanceof AdvancedGridModel) {
		                		cd = ((AdvancedGridModel)curRec).getCellData(curHead.headId, curHead.headType, curHead);
		                	}
		                	value = cd==null?((GridModel)curRec).getCellValue(curHead.headId):cd.getValue();
		                	if(value ==null){
	                            value = "";
	                        }
	                        // Unlike the ResultSet path, numeric-looking strings here always get
	                        // the "&nbsp;" prefix.
	                        if(curHead.hType == GridHead.STRING) {
	                            if(pNum.matcher(value).matches())
	                            {
	                                value = new StringBuilder("&nbsp;").append(value).toString();
	                            }
	                        } else if(curHead.hType == GridHead.NUMBER) {

	                            boolean allowZero=false;
	                            int zeroType = CellData.DEFALLOWZERO;
	                            if(cd!=null) {
	                            	zeroType = cd.getAllowZero();
	                            	if(zeroType != CellData.DEFALLOWZERO) {
	                            		allowZero = zeroType==CellData.ALLOWZERO;
	                            	}
	                            }
	                            if(zeroType == CellData.DEFALLOWZERO)
	                                allowZero = curHead.getAllowZero() == GridHead.ALLOWZERO;
	                            
	                            String postFix = null;
	                            if(cd!=null) {
	                            	postFix = cd.getPostFix();
	                            }
	                            if(postFix == null) {
	                            	postFix = curHead.getPostFix();
	                            }
	                            
	                            String preFix = null;
	                            if(cd!=null) {
	                            	preFix = cd.getPreFix();
	                            }
	                            if(preFix ==null) {
	                            	preFix = curHead.getPreFix();
	                            }
	                            // This path always uses the head's nbFormat; a cell-level number
	                            // format is not consulted.
	                            value = HTMLGridSupport.formatNumber(curHead.nbFormat, df,
	                                    curHead.getRoundNumber(), value, allowZero,
	                                    postFix, preFix);
	                        }
		                }
		                
		                csvText.append('\"');
		                csvText.append(escapeString(value));
		                csvText.append('\"');
		                if(i<lstHeads.length-1) csvText.append(sepa);
		            }                
		        }
		        csvText.append("\n");
		    }
	
	}

	/**
	 * Returns the display text for one cell at the head's column index. NUMBER heads are formatted
	 * with nbFormat (default "0.00"), or read raw when noFormat is set. DATE heads give
	 * dd/MM/yyyy, and DATE_TIME heads add the time. SEPA heads give empty text. Other heads give
	 * the column string, with STRING turning null into "". Any exception yields null.
	 */
	protected static String getFieldData(GridHead curHead, ResultSet rs,String groupsepa, String decimalsepa, DataHandler cHandler, boolean isCSV)
	{
	    String rtVal = null;
	    SimpleDateFormat sdfToClient = null;
	    try
	    {
	        if(curHead.hType == GridHead.NUMBER)
	        {
	            String nbformat = curHead.nbFormat!=null?curHead.nbFormat:"0.00";
	            BigDecimal colDec = null;
	            String colStr = null;
	            
	            
	            if(curHead.requiresSpecialHandling) {
	            	// The handler's string value is converted to BigDecimal, so a null or
	            	// non-numeric value throws and the cell becomes null.
	            	colDec = new BigDecimal(cHandler.getColumnValue(rs,curHead.headId,curHead.headType));
	            }
	            else colDec = rs.getBigDecimal(curHead.index);
	            String colVal = null;
	            
	            // With noFormat set, the column is re-read as a plain string and the BigDecimal
	            // already fetched is ignored.
	            if(curHead.getNoFormat()) {
	            	colStr = rs.getString(curHead.index);
	            	colVal = (colStr==null)?"":colStr;
	            } else {
	            	// Only the first character of each separator string is used; an empty
	            	// separator throws, and the cell becomes null.
	            	colVal = (colDec==null)?"":NumberUtil.format(colDec,
			                nbformat,groupsepa.toCharArray()[0],decimalsepa.toCharArray()[0]);	            	
	            }
	            rtVal = colVal;
	        }
	        
	        else if(curHead.hType == GridHead.DATE || curHead.hType==GridHead.DATE_TIME)
	        {
	            String dMask = "dd/MM/yyyy";
	            if(sdfToClient==null) sdfToClient = new SimpleDateFormat();
	            sdfToClient.applyPattern(dMask);
	            
                java.sql.Date zDate = null;
                Time time = null;
                String dateText ="";
                
                zDate = rs.getDate(curHead.index);
                // a DATE_TIME head carries a time part as well
                if(curHead.hType==GridHead.DATE_TIME)
                    time= rs.getTime(curHead.index);
                dateText= zDate!=null?sdfToClient.format(zDate):"";
                // For DATE_TIME, Time.toString appends the time as hh:mm:ss after a space, next to
                // the day/month/year part.
                dateText += (time!=null?new StringBuilder(" ").append(time.toString()).toString():"");
                
                rtVal = dateText;
	        }

	        else if(curHead.hType == GridHead.SEPA) {
	        		rtVal = "";
	        }
	        else
	        {
	            // Handler-supplied values replace the direct column read for heads that need
	            // special handling.
	            if(curHead.requiresSpecialHandling)
	            {
	                rtVal = cHandler.getColumnValue(rs,curHead.headId,curHead.headType);
	            }
	            else rtVal = rs.getString(curHead.index);
	            
	            if(curHead.hType == GridHead.STRING) {
	            	rtVal = (rtVal==null)?"":rtVal;
	            }
	        }
	    }
	    catch(Exception ex) {
	        log.error(ex,"");
	        rtVal = null;
	    }
	    
	    return rtVal;
	}
	
	
	/**
	 * Writes one option element per remaining row, with the value and text columns inserted
	 * unescaped. An unknown column name is logged and gives an empty string.
	 */
	protected static String generateOptions(ResultSet rs, String valueColumn, String textColumn)
	{
	    StringBuffer sb = new StringBuffer(4096);
	    
	    try {
	        int idxValue = rs.findColumn(valueColumn);
	        int idxText = rs.findColumn(textColumn);
	        while(rs.next())
	        {
	            sb.append("<option value='").append(rs.getString(idxValue)).append("'>").append(rs.getString(idxText)).append("</option>");
	        }
	        
	    } catch(Exception e) {
	        log.error(e, "");
	    }
	    
	    return sb.toString(); 
	}
	
	/**
	 * Prepares a CSV field: newlines become spaces and each double quote is doubled, so a"b
	 * becomes a""b; null becomes "".
	 */
	protected static String escapeString(String theString)
	{
		if (theString == null) return "";
		else {
			theString = StringUtil.replaceInString(theString, "\n", " ");
			theString = StringUtil.replaceInString(theString, "\"", "\"\"");
			return theString;
		}		
	}
	
	
	/**
	 * Selects every EltHeads node anywhere in headsStr, since the // path also reaches nodes
	 * nested under labels, and builds one GridHead per node in document order. Metadata is read
	 * once when rs is given. The cast picks the GridHead constructor that takes an
	 * AdvancedDataHandler.
	 */
	protected static GridHead[] initHeads(ResultSet rs,String headsStr,DataHandler cHandler) throws Exception
	{
	    if(log.isLoggable(5)) log.entering(new Object[] {rs,headsStr,cHandler});
	    
		NodeList visiHeads = XPathAPI.selectNodeList(headsStr,"//EltHeads");
		GridHead[] lstHeads = new GridHead[visiHeads.getLength()];
		ResultSetMetaData rsMD = null;
		if(rs!=null) rsMD = rs.getMetaData();
		
		if((cHandler!=null) && (cHandler instanceof AdvancedDataHandler)) {
			AdvancedDataHandler advHandler = (AdvancedDataHandler)cHandler;
			for(int i=0;i<lstHeads.length;i++) {
				lstHeads[i] = new GridHead(visiHeads.item(i),rs,rsMD,advHandler); 
			}
		} else {
			for(int i=0;i<lstHeads.length;i++) {
				lstHeads[i] = new GridHead(visiHeads.item(i),rs,rsMD,cHandler); 
			}
		}
		
		log.exiting(lstHeads);
		return lstHeads;
	}
	
	/**
	 * Retrieve the header informations, represents in XML format
	 * @param treeMap Place in which we will add the heads
	 * @param heads Place in which we will add the heads
	 * @return The number of heads in this tree
	 */
	protected static int fillHeadTree(Node hNode,ArrayList treeMap, ArrayList heads,GridLabel parent, int level, ResultSet rs, DataHandler cHandler)
	{
	    if(log.isLoggable(5)) log.entering(new Object[] {treeMap,heads});
	    
		// Number of leaf heads under hNode; a parent label uses it as its colSpan.
		int nbHeads=0;
		try
		{
			// Goes deeper in the tree, we may have a label
			
			NodeList zNode = XPathAPI.selectNodeList(hNode,"Label");
			// When there are no Label children, this node's EltHeads become heads and are added to
			// both the flat heads list and the tree.
			if(zNode.getLength()==0) {
				// No more labels: collect the EltHeads of this level
				zNode = XPathAPI.selectNodeList(hNode,"./EltHeads");
				nbHeads = zNode.getLength();
				
				GridHead gHead = null;
				ResultSetMetaData rsMD = null;
				AdvancedDataHandler 	advHandler = null;
				
				for(int i=0;i<nbHeads;i++) {
					// A parent label is marked only when heads sit directly beneath it, not when
					// they sit under sub-labels.
					if(parent!=null) parent.hasHeads = true;			
	                rsMD = null;
	                if(rs!=null) {
	                    // The result set metadata is fetched again for each head.
	                    rsMD = rs.getMetaData();	                    
	                }
	                
	                gHead = null;
	                if((cHandler!=null) && (cHandler instanceof AdvancedDataHandler)) {
	                	advHandler = (AdvancedDataHandler)cHandler;
	                	gHead = new GridHead(zNode.item(i),rs,rsMD,advHandler);
	                } else {
	                	gHead = new GridHead(zNode.item(i),rs,rsMD,cHandler);
	                }
	                
					heads.add(gHead);
					treeMap.add(gHead);
				}		
			} 
			else {
				// Labels found: recurse into each of them
				for(int i=0;i<zNode.getLength();i++) {
					Node c = zNode.item(i);
					
					GridLabel curLabel = new GridLabel(c);					
					treeMap.add(curLabel);					
					// The recursion fills the label's own child list while still adding leaves to
					// the shared flat list. The returned count becomes its colSpan; for example,
					// sub-labels holding 2 and 3 heads give a colSpan of 5.
					curLabel.colSpan = GridSupport.fillHeadTree(zNode.item(i), curLabel.lstChild, heads, curLabel, level+1,rs, cHandler);								
					nbHeads += curLabel.colSpan;
				}
			}
			
		}
		catch(Exception ex) {
			// On error the count gathered so far is returned, and the tree may be partly filled.
			log.error(ex,"ERROR in fillHeadTree");
		} finally {
		    log.exiting(new Object[] {treeMap,heads});
		}
		
		return nbHeads;
	}

}
