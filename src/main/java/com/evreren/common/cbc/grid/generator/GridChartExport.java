/*
 * Renders grid data as a Highcharts chart, either as a whole HTML page written to a servlet
 * response or as an HTML fragment for embedding. exportChart reads each row object's properties
 * through a header map that it parses from the xHeads XML parameter. getHTMLChart instead treats
 * the first row of an Object[] list as column headers. Both build a quoted category list and one
 * comma-terminated value string per vertical column, then hand them with the chart attribute map
 * to generateChart, which emits the script, the container div and the legend toolbar. getChartLibs
 * and getTranslation supply the loader script and the global label variables that the generated
 * toolbar code reads.
 */
package com.evreren.common.cbc.grid.generator;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.util.CBCHelper;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3Dom;
import com.thoughtworks.xstream.io.xml.xppdom.Xpp3DomBuilder;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import evreren.common.HighChartData;
import evreren.util.logging.Log;

/**
 * Utility class for exporting a grid's columns in a chart.
 * 
 * Use the getChartLibs methods to export the scripts needed to render the
 * chart. Use the getHTMLChart method to export the chart for a rendered grid.
 */
public class GridChartExport {
	protected static Log log = Log.getInstance();
	/**
	 * Shared, stateless property reader that exportChart uses to fetch a named property from each
	 * row object.
	 */
	protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();

	/**
	 * Request parameters drive the chart: xHeads is an XML list of column heads, horizontal is one
	 * head id for the categories and vertical holds one or more head ids, each becoming a series.
	 * Any failure is only printed, so the response may stay empty.
	 */
	public void exportChart(ServletRequest req, ServletResponse res, Collection lstBodyData){ 
		
		try{
			// The encoding has to be set before the first getParameter call, or non-ASCII titles
			// would be decoded with the container default.
			req.setCharacterEncoding("UTF-8");
			String xHeads = req.getParameter("xHeads");
			String[] vertical = req.getParameterValues("vertical");
			String horizontal = req.getParameter("horizontal");
			HashMap chartAtt = new HashMap();
			chartAtt.put("title", req.getParameter("title"));
			chartAtt.put("hTitle", req.getParameter("horizontalTitle"));
			chartAtt.put("vTitle", req.getParameter("verticalTitle"));
			
			chartAtt.put("isHorizontal", req.getParameter("isHorizontal"));
			
			Iterator it = lstBodyData.iterator();
			
			String categories = "";
			// Sized by vertical, so a missing vertical parameter throws here, before anything is
			// written.
			String [] values = new String [vertical.length];
			
			// Build XML builder from xHeads parameter
			Xpp3Dom headDom = Xpp3DomBuilder.build(new StringReader(xHeads ));
			// Each child element of the xHeads root is expected to carry id and property
			// attributes; a duplicate id keeps the property of the later element.
			Xpp3Dom[] heads = headDom.getChildren();
			
			// map head ids to their properties
			Map headIds = new HashMap();
			for (int i=0;i<heads.length;i++)
				headIds.put(heads[i].getAttribute("id"), heads[i].getAttribute("property"));
			
			int i;
			HighChartData[] series = new HighChartData[vertical.length];
			for (i=0;i<vertical.length;i++){
				values[i]="";
				series[i] = new HighChartData(vertical[i]);
			}
			
			String value ="";
			while (it.hasNext()) {
				Object vo = it.next(); 
				// horizontal is always one only
				value = pUtil.getProperty(vo, (String)headIds.get(horizontal)).toString();
				// Each category is quoted and followed by a comma, e.g. rows "Jan" and "Feb" give
				// 'Jan','Feb',; generateChart strips the last comma.
				categories += "'" + toJsLiteral(value) + "',";
				
				for (i=0;i<vertical.length;i++){
					// Values that do not read as numbers become null, and each is appended with a
					// comma, e.g. "3,null,". This path always builds plain values, never pie point
					// objects.
					value = toJsNumber(pUtil.getProperty(vo, (String)headIds.get(vertical[i])));
					
					value = values[i] + value +",";
					values[i]=value;
				}

			}

			StringBuffer sb = new StringBuffer();
			// getChartLibs casts the request to HttpServletRequest, so this only works for HTTP
			// requests.
			sb.append("<html><head><title>Exported Chart</title>" + getChartLibs(req) + "</head><body>");
			sb.append(generateChart(series, categories, values, chartAtt));
			sb.append("</body></html>");

			res.setContentType("text/html;charset=UTF-8");
	        ServletOutputStream out = res.getOutputStream();
	        out.print(sb.toString());
	        out.flush();
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/** Return the string needed to load the highcharts libs, taken user agent into account
	 * 
	 * @param req
	 * @return
	 */
	public String getChartLibs(ServletRequest req){
		String uAgent = ((HttpServletRequest)req).getHeader("User-Agent");
        // Android 2.3 browsers get no Highcharts loader call, only the label variables.
        boolean isAndroid = uAgent!=null && uAgent.indexOf("Android 2.3") != -1;
        String sb = "\n";
        
        sb+= "<script>\n";
        if(!isAndroid){
        	sb+= "var topWindowRef = getTopWindow(top);\n";
        	sb+= "topWindowRef._loadScript(document, self, 'highCharts', 'highcharts');\n";
        }
        sb+= "</script>\n";
        
        
        
        // The label script comes after the loader here, while the no-argument overload emits it
        // first.
        sb+= getTranslation((HttpServletRequest)req);
        
        return sb;
	}
	
	/** Return the string needed to load the highcharts libs, with untranslated labels
	 * 
	 * @return
	 */
	public String getChartLibs(){
		// With no request, getTranslation returns the untranslated English labels.
		String sb = getTranslation(null);
        
        sb+= "<script>\n";
        sb+= "var topWindowRef = getTopWindow(top);\n";
        sb+= "topWindowRef._loadScript(document, self, 'highCharts', 'highcharts');\n";
        sb+= "</script>\n";

        return sb;
	}
	
	/** Generate the html for the chart in the map 
	 * 
	 * @param chartAtt
	 * @param horizontal
	 * @param vertical
	 * @param lstBodyData
	 */
	public String getHTMLChart(HashMap chartAtt, String horizontal, String [] vertical, List lstBodyData){
		StringBuffer sb = new StringBuffer();
		
        // An empty list yields an empty string and leaves chartAtt unchanged, because this check
        // runs before any defaults are set.
        if (lstBodyData.size() < 1) // There is no data present in this grid. So, return a blank string.
            return "";
		
		Iterator it = lstBodyData.iterator();
		Map colIdx = new HashMap();
		
		String categories = "";
		String [] values = new String [vertical.length];
		
		// These writes go into the caller's map. labelRotation is always forced to -30, and "ring"
		// becomes a pie with a 60% hole.
		chartAtt.put("labelRotation", "-30");
		if (chartAtt.get("type")==null)
			chartAtt.put("type", "spline");
		if ("ring".equals(chartAtt.get("type"))){
			chartAtt.put("type", "pie");
			chartAtt.put("innerSize", "60%");
		}
		
		if (chartAtt.get("chartHeight")==null) chartAtt.put("chartHeight", "100%");
		if (chartAtt.get("chartWidth")==null) chartAtt.put("chartWidth", "100%");
		
		boolean isPie = "pie".equals(chartAtt.get("type"));
		
		
		int i;
		HighChartData[] series = new HighChartData[vertical.length];
			
		// take the first row as column index
		Object[] rowData = (Object[])it.next();
		for (i=0;i<rowData.length;i++)
			colIdx.put(rowData[i], new Integer(i));
			
		for (i=0;i<vertical.length;i++) {
			values[i]="";
			series[i] = new HighChartData(vertical[i]);
		}
		
		String value, cValue;
		try {
			while (it.hasNext()) {
				rowData = (Object[])it.next();
				
				// A horizontal name missing from the header row leaves a null index and throws.
				// The catch below then keeps the rows read so far, and the chart is still
				// generated.
				cValue = rowData[((Integer)colIdx.get(horizontal)).intValue()].toString();
				categories += "'" + toJsLiteral(cValue) + "',";
				
				for (i=0;i<vertical.length;i++) {
					value =	toJsNumber(rowData[((Integer)colIdx.get(vertical[i])).intValue()]);

					if (isPie){
						// For a pie, each point pairs the category with its value, e.g.
						// {name:'Jan', y:5},.
						values[i] = values[i] + "{name:'" + toJsLiteral(cValue) + "', y:" + value + "},";
					} else {
						values[i] = values[i] +  value +",";
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		sb = generateChart(series, categories, values, chartAtt);

		return sb.toString();
	}
	
	/**
	 * Get the translation for the Hide/Show buttons
	 */
	public String getTranslation(HttpServletRequest request){
		// The script body defines the globals showLegend, hideLegend, showAll, hideAll and
		// resetZoom, which the toolbar script from generateChart reads.
		String sb = "\n";
		
		// With a request, the labels are translated, and an onload handler puts them into the
		// toolbar spans whose ids generateChart uses.
		if (request != null) {
			sb +="<script type='text/javascript'>"
					+ "var showLegend = '" + CBCHelper.translateKey("show legend", "softSuite", request) + "'"
					+ ";\nvar hideLegend = '" + CBCHelper.translateKey("hide legend", "softSuite", request) + "'"
					+ ";\nvar showAll = '" + CBCHelper.translateKey("show all", "softSuite", request) + "'"
					+ ";\nvar hideAll = '" + CBCHelper.translateKey("hide all", "softSuite", request) + "'"
					+ ";\nvar resetZoom = '" + CBCHelper.translateKey("Reset zoom", "softSuite", request) + "'"
					+";\nif(window.addEventListener)window.addEventListener('load',function(){"
					+"if(document.getElementById('showhidelgd'))document.getElementById('showhidelgd').innerHTML=hideLegend;"
					+"if(document.getElementById('showhideall'))document.getElementById('showhideall').innerHTML=hideAll;},false);"
					+"else window.attachEvent('onload',function(){"
					+"if(document.getElementById('showhidelgd'))document.getElementById('showhidelgd').innerHTML=hideLegend;"
					+"if(document.getElementById('showhideall'))document.getElementById('showhideall').innerHTML=hideAll;})"
					+"</script>\n";
		} else {
			sb +="<script>var showLegend='show legend', hideLegend='hide legend',showAll='show all', hideAll='hide all';resetZoom='Reset zoom';</script>\n";
		}
		
		return sb;
	}
	
	/**
	 * Generate the chart
	 * 
	 * @param series
	 * @param categories
	 * @param values
	 * @param chartAtt
	 * @return
	 */
	public StringBuffer generateChart(HighChartData[] series, String categories, String [] values, HashMap chartAtt){
		StringBuffer sb = new StringBuffer();

		/* chart attributes */
		String chartId = (chartAtt.get("chartId")!=null)?(String)chartAtt.get("chartId"):"id";
		String title = (chartAtt.get("title")!=null)?(String)chartAtt.get("title"):" ";
		title = toJsLiteral(title);
		String horizontalTitle = (chartAtt.get("hTitle")!=null)?(String)chartAtt.get("hTitle"):" ";
		horizontalTitle = toJsLiteral(horizontalTitle);
		String verticalTitle = (chartAtt.get("vTitle")!=null)?(String)chartAtt.get("vTitle"):" ";
		verticalTitle = toJsLiteral(verticalTitle);
		String type = (chartAtt.get("type")!=null)?(String)chartAtt.get("type"):"spline";
		
		// Only the string "true" turns on normal stacking; any other value leaves stacking as an
		// empty string.
		String stacked = (chartAtt.get("stacked")!=null)
				&& "true".equals(chartAtt.get("stacked"))? "normal" : "";
		
		// Applies only when the type is pie, and the hole size emitted is always '60%', whatever
		// value innerSize holds.
		String innerSize = ("pie".equals(chartAtt.get("type")) && chartAtt.get("innerSize")!=null)?",pie:{innerSize:'60%'}":"";
		
		String showValues = (chartAtt.get("showValues")!=null && "true".equals(chartAtt.get("showValues")))?
				", dataLabels:{enabled:true}":"";
		String chartHeight = (chartAtt.get("chartHeight")!=null)?(String)chartAtt.get("chartHeight"):"100%";
		String chartWidth = (chartAtt.get("chartWidth")!=null)?(String)chartAtt.get("chartWidth"):"100%";
		// Without a rotation, the x axis gets no tickInterval and unrotated labels.
		String labelRotation = (chartAtt.get("labelRotation")!=null)?(String)chartAtt.get("labelRotation"):null;
		
		// check if series must be plotted horizontally
		boolean isHorizontal = (chartAtt.get("isHorizontal")!=null && "true".equals(chartAtt.get("isHorizontal")));
		
		
		// A fixed palette of 32 colors; every entry except the last takes exactly 10 characters, a
		// quote, '#', six hex digits, a quote and a comma.
		String colorsList = "'#4572A7','#AA4643','#89A54E','#80699B','#3D96AE','#DB843D','#92ABCD','#A47D7C','#B5CA92',";
		colorsList += "'#058DC7','#50B432','#ED561B','#DDDF00','#24CBE5','#64E572','#FF9655','#FFF263','#6AF9C4',";
		colorsList += "'#F8C25A','#ABD9D1','#5BC4B4','#5AAEA1','#5AA8BF','#5A95C7','#B65AC7','#BD5B76','#D38D5A','#F3AA5C','#8383F8','#DFDFF4','#9CE98A','#DFDFE9'";
		
		String toolbar ="<div id='chartTlbDiv' style='width:98%;text-align:center;height:18px;position:absolute;z-index:10;margin-top:-18px;'>";
		
		try {

			sb.append("<script>\n");
			
			String colors = (chartAtt.get("colors")!=null)?"colors:[" + (String)chartAtt.get("colors") + "], ":"";
			// A caller-supplied colors string is inserted raw. Without one, 10 to 32 series take
			// the first n palette entries (e.g. 12 series take substring(0,120)). With 33 or more
			// series, the full palette is followed by n−33 random rgb colors, e.g. 40 series get
			// 32 + 7.
			if ("".equals(colors) && series.length>9){
				colors = "colors:[";
				if (series.length >= 33) {
					colors += colorsList;
					SecureRandom rand = new SecureRandom();
					for (int c=33; c < series.length; c++)
						colors += ",'rgb(" + rand.nextInt(256) + "," + rand.nextInt(256) + "," + rand.nextInt(256) + ")'" ;
				} else
					// each entry takes 10 characters; the last one has no trailing comma
					colors += colorsList.substring(0,Math.min(series.length*10, colorsList.length()));
				colors += "], ";
			}
				
			
			// Declared as globals so that the deferred chart creation, the resize handler and the
			// toolbar functions can all reach them.
			sb.append("var chartOptions_" + chartId + " = null;\n");
			sb.append("var chart_" + chartId + " = null;\n");
			
			// The options object is assigned in the document-ready callback. chartCategories,
			// setOptions and the timer below run as soon as the script is parsed.
			sb.append("$(document).ready(function() {");
		        // The x axis is linear over point indexes, and its label formatter looks each
		        // index up in chartCategories, so categories and data must stay in row order.
		        sb.append("chartOptions_" + chartId + " = {")
		            .append("chart: {renderTo: 'container_" + chartId + "',defaultSeriesType: '" + type + "',zoomType:'xy'" + ((isHorizontal && !"pie".equals(type))? ", inverted:true" : "") + "},")
		            .append(colors)
		            .append("credits:{enabled:false},")
		            .append("title: {text: '" + title + "'},")
		            .append("plotOptions:{series:{stacking:'" + stacked + "'"+showValues+"}"+innerSize+"},")
		            .append("xAxis: {title:{text:'" + horizontalTitle + "'}, allowDecimals: false, type:'linear'," +
		            		((labelRotation!= null) ? "tickInterval:1,labels: {rotation:" + labelRotation + ",align:'right'," : "labels: {")
		            		+ " formatter: function(){return chartCategories[this.value]}}},")
		            .append("yAxis: {title:{text:'" + verticalTitle + "'}},");
		            // A pie tooltip shows the point name; other chart types show the category
		            // found by x index plus the series name.
		            if ("pie".equals(type)){
		            	sb.append("tooltip: {formatter:function(){return '<b>' + this.point.name +'</b>: ' + this.y}},");
		            } else {
		            	sb.append("tooltip: {formatter:function(){return chartCategories[this.x] + '<br/><b>' + this.series.name +'</b>: ' + this.y}},");
		            }
		            // The legend is on only when showLegend is set to anything but "false", and
		            // only then does the toolbar get its two toggle spans.
		            if (chartAtt.get("showLegend")==null || "false".equals(chartAtt.get("showLegend")))
		            	sb.append("legend: {enabled:false},");
					else {
						toolbar += "<span id='showhidelgd' style='text-decoration:underline;color: #3E576F;cursor: pointer;font-family:Lucida Grande,Lucida Sans Unicode,Verdana,Arial,Helvetica,sans-serif;font-size: 12px;' onclick='showHideLgd(this)' status='hide'>hide legend</span>&nbsp;&nbsp;";
						toolbar += "<span id='showhideall' style='text-decoration:underline;color: #3E576F;cursor: pointer;font-family:Lucida Grande,Lucida Sans Unicode,Verdana,Arial,Helvetica,sans-serif;font-size: 12px;' onclick='showHide(this)' status='hide'>hide all</span>";
					}

					
		            
		            sb.append("series: [");
					String seriesSt = "";
					// {name:'aa', data:[1,2]}
					for (int i=0;i<series.length;i++) {		
						// A series with no values (no data rows) is dropped. Otherwise its
						// trailing comma is cut, e.g. "1,2," becomes data:[1,2].
						if (!"".equals(values[i])){
							seriesSt += "{name:'" + toJsLiteral(series[i].getName()) + "',data:[" + values[i].substring(0, values[i].length()-1) +"]},";
						}
					}
					// Removes the comma after the last series object.
					if (seriesSt.length()>0){
						seriesSt = seriesSt.substring(0, seriesSt.length()-1);
					}
					
					sb.append(seriesSt + "]}});\n");

					// Drops the final comma of the category list; an empty list gives [].
					sb.append("var chartCategories = ["+ (("".equals(categories))?"":categories.substring(0, categories.length()-1)) + "];\n");
					sb.append("Highcharts.setOptions({lang: {resetZoom: resetZoom}});\n");
					// The chart is built 600 ms later, reading the options filled in by the ready
					// callback.
					sb.append("window.setTimeout(function(){");
					sb.append("chart_" + chartId + " = new Highcharts.Chart(chartOptions_" + chartId + ");");
					sb.append("}, 600);\n");
					
					// Assigns window.onresize directly, replacing any earlier handler. When the
					// chart is larger than its parent, it is resized to the parent 100 ms after
					// the event.
					sb.append("\nwindow.onresize = function(){window.setTimeout(function(){var divObj = document.getElementById('container_" + chartId + "');");
					sb.append("if(divObj&&divObj.firstChild&&(divObj.parentNode.offsetHeight<divObj.firstChild.offsetHeight||divObj.parentNode.offsetWidth<divObj.firstChild.offsetWidth))chart_" + chartId + ".setSize(divObj.parentNode.offsetWidth,divObj.parentNode.offsetHeight);},100)}");
			sb.append("</script>");
			
			toolbar += "</div>";
			// The status attribute holds the toggle state: showHide shows or hides every series,
			// and showHideLgd hides the legend element through jQuery.
			toolbar += "<script>function showHide(obj){var seriesLst=chart_" + chartId + ".series;"
			+ "if(obj.getAttribute('status')=='show'){for(var i=0; i<seriesLst.length; i++)seriesLst[i].show();obj.setAttribute('status','hide');obj.innerHTML=hideAll}"
			+ "else{for(var i=0; i<seriesLst.length; i++)seriesLst[i].hide();obj.setAttribute('status','show');obj.innerHTML=showAll}}"
			+ "\nfunction showHideLgd(obj){"
			+ "if(obj.getAttribute('status')=='hide'){$('.highcharts-legend'," + "chart_" + chartId + ".container).hide();obj.innerHTML=showLegend;obj.setAttribute('status','show')}"
			+ "else{$('.highcharts-legend'," + "chart_" + chartId + ".container).show();obj.innerHTML=hideLegend;obj.setAttribute('status','hide')}}</script>";
			// The outer div takes the requested size and clips overflow; the inner container fills
			// it and is the Highcharts renderTo target.
			sb.append("<div style='width: " + chartWidth + "; height: " + chartHeight + ";overflow:hidden'>"
					+ "<div id='container_" + chartId + "' style='width:100%; height:100%; margin: 0 auto'></div>" + toolbar + "</div>");
		}catch (Exception e){
			e.printStackTrace();
		}

		return sb;
	}

	/**
	 * Encode a text for use inside a quoted JavaScript string literal,
	 * writing non-ASCII and markup/quote characters as \\uXXXX escapes.
	 */
	private static String toJsLiteral(String s) {
		// Null becomes an empty string, so a missing title or name renders blank.
		if (s == null) return "";
		StringBuffer out = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c < 0x20 || c > 0x7e || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&') {
				String hex = Integer.toHexString(c);
				out.append("\\u").append("0000".substring(hex.length())).append(hex);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Write a series value as a JavaScript number; a value that does not read as a
	 * number, or none, becomes null (a point without value).
	 */
	private static String toJsNumber(Object o) {
		String s = String.valueOf(o);
		// Accepts plain decimals with an optional sign and exponent, such as "12", "-3.5" and
		// "1.0E10". ".5", "+1", "1,000", "NaN" and a null value (read as "null") become null.
		return s.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?") ? s : "null";
	}

	
}
