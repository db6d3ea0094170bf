/*
 * Produces a JavaScript snippet that declares a chart's categories, series and horizontal and
 * vertical plot bands as variables prefixed with chartId. printHighChart first groups the
 * HighChartValues by series into insertion-ordered category-to-point maps. It then merges in the
 * HighChartData series definitions, creating a default one for any series that has points but no
 * definition, and writes one series object per entry. The xAxisType request parameter switches
 * from named categories to numeric x values ("N") or week numbers ("weeks"), which changes how
 * points, categories and vertical bands are written.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.tns.bo.util.DictionaryMgrBO;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.web.util.JavaScriptUtils;

import evreren.common.HighChartData;
import evreren.common.HighChartValues;
import evreren.common.PlotBands;
import evreren.util.logging.Log;

/**
 * Class that generates the JavaScript data (categories, series and plot bands) of a HighChart
 * 
 */
public class HTMLHighChartSupport {

    protected static Log log = Log.getInstance();
    private static PropertyUtilsInterface pUtil = new NestedPropertyUtils();

    /**
     * Passes both the text and menuVar to the dictionary. It falls back to the text on a missing
     * dictionary or menuVar, a lookup exception, or a null, empty or menuVar-equal result.
     */
    private static String translate(DictionaryMgrBO dict, String text, String menuVar) {
	String tns = null;
	if ((dict != null) && (menuVar != null)) {
	    try {
		tns = dict.translate(text, menuVar);
	    } catch (Exception ex) {
		log.error(ex, "");
		tns = text;
	    }
	}

	return ((tns == null) || tns.equals("") || tns.equals(menuVar) ? text : tns);
    }

    private static String jsEscape(Object value) {
	return JavaScriptUtils.javaScriptEscape(String.valueOf(value));
    }

    @SuppressWarnings("rawtypes")
    private static String toJsStringArray(Collection keys, String separator) {
	StringBuilder sb = new StringBuilder("['");
	for (Iterator it = keys.iterator(); it.hasNext();) {
	    sb.append(jsEscape(it.next()));
	    if (it.hasNext()) {
		sb.append(separator);
	    }
	}
	return sb.append("']").toString();
    }

    @SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
    public static String printHighChart(Collection series, Collection values, Collection plotBands,
	    String chartId, String menuVar, DictionaryMgrBO dict, ServletRequest request) {
	String xAxisType = request.getParameter("xAxisType");
	StringBuffer catgHTML = new StringBuffer("\nvar " + chartId + "_categories = ");
	try {
	    if (log.isLoggable(5))
		log.entering(new Object[] { series, dict, chartId });
	    if ("".equals(chartId) || (chartId == null))
		return "";
	    Iterator it = values.iterator();
	    HashMap seriePoints = new HashMap(); // serie/category
	    LinkedHashMap points = null; // category/point
	    Object[] categories = null;
	    boolean isWeek = (xAxisType != null && "weeks".equals(xAxisType));
	    boolean isNb = (xAxisType != null && "N".equals(xAxisType));
	    StringBuffer seriesHTML = new StringBuffer("\nvar " + chartId + "_series=[");
	    String ptAttr = "";
	    // dt1 is 1 January 1984 local time, since the deprecated constructor counts years from
	    // 1900. Week categories become the number of weeks elapsed since it.
	    Date dt1 = new Date(84, 0, 1, 0, 0, 0); // should start on a sunday
	    Date dt2;
	    while (it.hasNext()) {
		HighChartValues valueVO = (HighChartValues) it.next();
		if (seriePoints.get(valueVO.getSerieName()) != null) {
		    points = (LinkedHashMap) seriePoints.get(valueVO.getSerieName());
		} else {
		    points = new LinkedHashMap();
		}
		String catName = valueVO.getCategoryName();
		// Week categories are yyyyww strings: the whole weeks from dt1 to 1 January of year yyyy,
		// plus ww - 1. For 198503, 1984 has 366 days and 366/7 = 52, so the category becomes 52 +
		// 3 - 1 = 54.
		if (isWeek) { // for weeks
		    dt2 = new Date(Integer.parseInt(catName.substring(0, 4)) - 1900, 0, 1, 0, 0, 0);
		    int weekNb = Integer.parseInt(Long.toString((dt2.getTime() - dt1.getTime()) / 86400000 / 7));
		    weekNb = weekNb + Integer.parseInt(catName.substring(4)) - 1; // adds the week of the year
		    catName = String.valueOf(weekNb);
		}

		// Null values, or the literal string "null", add no point. A point with an id, name or
		// color becomes an object literal {y:...} on named-category charts; otherwise the raw
		// value is stored, and a repeated category overwrites it.
		if ((valueVO.getValue() != null) && !"null".equals(valueVO.getValue())) {
		    ptAttr = "";
		    if (valueVO.getId() != null) {
			ptAttr += ",id:'" + jsEscape(valueVO.getId()) + "'";
		    }
		    if (valueVO.getName() != null) {
			ptAttr += ",name:'" + jsEscape(valueVO.getName()) + "'";
		    }
		    if (valueVO.getColor() != null) {
			ptAttr += ",color:'" + jsEscape(valueVO.getColor()) + "'";
		    }
		    if (!"".equals(ptAttr) && !isWeek && !isNb) {
			points.put(catName, "{y:" + valueVO.getValue() + ptAttr + "}");
		    } else {
			points.put(catName, valueVO.getValue());
		    }

		    seriePoints.put(valueVO.getSerieName(), points);
		}
	    }
	    HashMap seriesMap = new HashMap();
	    HighChartData serieVO;
	    if (series != null) {
		it = series.iterator();
		while (it.hasNext()) {
		    serieVO = (HighChartData) it.next();
		    seriesMap.put(serieVO.getName(), serieVO);
		}
	    }
	    // verifying if all series was included in the HighChartData list
	    for (Iterator itSer = seriePoints.entrySet().iterator(); itSer.hasNext();) {
		String serieName = (String) ((Map.Entry) itSer.next()).getKey();
		if (seriesMap.get(serieName) == null) {
		    seriesMap.put(serieName, new HighChartData(serieName));
		}
	    }
	    // points still holds the map of the last value row's series, so named categories come from
	    // that series alone and are assumed to match every other series.
	    if (points != null) {
		categories = points.keySet().toArray();
	    }
	    // With named categories the array is written here once. For week and numeric axes it stays
	    // empty because the x values are carried in each point.
	    if (!isWeek && !isNb) {
		if (points != null) {
		    catgHTML.append(toJsStringArray(points.keySet(), "','"));
		}
	    } else {
		catgHTML.append("[];");
	    }
	    // Series are emitted in HashMap order. Each one looks up its axis index in a page variable
	    // named chartId + "_chartOppositeAxis", keyed by its y-axis id.
	    for (Iterator itSer = seriesMap.values().iterator(); itSer.hasNext();) {
		serieVO = (HighChartData) itSer.next();
		seriesHTML.append("{");
		seriesHTML.append("name: '" + jsEscape(translate(dict, serieVO.getName(), menuVar)) + "', yAxis: "
			+ chartId + "_chartOppositeAxis['" + jsEscape(serieVO.getYAxisId()) + "'].index, " + "color:'"
			+ jsEscape(serieVO.getColor()) + "', "
			+ (serieVO.getType() != null ? "type:'" + jsEscape(serieVO.getType()) + "', " : ""));

		if (serieVO.getBorderColor() != null) {
		    seriesHTML.append(" borderColor: '" + jsEscape(serieVO.getBorderColor()) + "', ");
		}
		HashMap serieValues = (LinkedHashMap) seriePoints.get(serieVO.getName());
		if (serieValues == null) {
		    serieValues = new HashMap();
		}
		// the categories are taken as equal for all series
		if ((categories == null) || isWeek || isNb) {
		    categories = serieValues.keySet().toArray();

		    if (!isWeek && !isNb) {
			catgHTML.append(toJsStringArray(serieValues.keySet(), "',' "));
		    }
		}

		if (serieValues.size() > 0) {
		    seriesHTML.append(" data: ");
		    // Week and numeric points are rewritten from the map's toString into x,y pairs: {a=1,
		    // b=2} becomes [a=1, b=2], then [a=1],[b=2], then [a,1],[b,2], and is wrapped as
		    // [[a,1],[b,2]].
		    if (isNb || isWeek) {
			seriesHTML.append("["
				+ serieValues.toString().replace("{", "[").replace("}", "]").replace(", ", "],[")
					.replace("=", ",") + "]");
		    } else {
			seriesHTML.append(serieValues.values().toString());
		    }
		} else {
		    // A series without points drops the comma of its trailing ", " so the object ends
		    // cleanly before the closing brace.
		    seriesHTML.deleteCharAt(seriesHTML.length() - 2);
		}

		seriesHTML.append("},");
	    }
	    // The empty object absorbs the comma left after the last series.
	    seriesHTML.append("{}");
	    seriesHTML.append("];");
	    catgHTML.append(seriesHTML);

	    // add plotbands to the chart
	    catgHTML.append("\nvar " + chartId + "_hPlotBands = null;");
	    catgHTML.append("\nvar " + chartId + "_vPlotBands = null;");
	    if (plotBands != null) {
		PlotBands band;
		Iterator itSer = plotBands.iterator();
		String hBands = "", vBands = "", currentBand;
		while (itSer.hasNext()) {
		    band = (PlotBands) itSer.next();

		    // Vertical bands are converted to x positions, and the caller's PlotBands objects are
		    // modified in place. Horizontal bands and numeric-axis bands keep their from and to as
		    // given.
		    if (!band.isHorizontal()) {
			if (isWeek) { // for weeks
			    dt2 = new Date(Integer.parseInt(band.getFrom().substring(0, 4)) - 1900, 0, 1, 0, 0, 0);
			    int weekNb = Integer
				    .parseInt(Long.toString((dt2.getTime() - dt1.getTime()) / 86400000 / 7));
			    weekNb = weekNb + Integer.parseInt(band.getFrom().substring(4)) - 1; // adds the week of the year
			    band.setFrom(String.valueOf(weekNb));

			    dt2 = new Date(Integer.parseInt(band.getTo().substring(0, 4)) - 1900, 0, 1, 0, 0, 0);
			    weekNb = Integer
				    .parseInt(Long.toString((dt2.getTime() - dt1.getTime()) / 86400000 / 7));
			    weekNb = weekNb + Integer.parseInt(band.getTo().substring(4)) - 1; // adds the week of the year
			    band.setTo(String.valueOf(weekNb));
			} else if (!isNb) { // for named categories
			    boolean foundFrom = false;
			    int i;
			    // from becomes the index of its category and to the index of the first later
			    // match, so with categories [A,B,C,D] a band from B to D gives from 1, to 3. If to
			    // is not found after from, the loop runs out and the band is skipped.
			    for (i = 0; i < categories.length; i++) {
				if (categories[i].equals(band.getFrom())) {
				    band.setFrom(Integer.toString(i));
				    foundFrom = true;
				} else if (foundFrom && categories[i].equals(band.getTo())) {
				    band.setTo(Integer.toString(i));
				    break;
				}
			    }
			    if (i == categories.length) // skips the band when its 'to' category was not found
			    {
				continue;
			    }
			}
		    }

		    // Each band becomes {from, to, color} with an optional label holding text and an
		    // optional style of color and size. Every band ends with "},", and the final comma of
		    // each list is cut below.
		    currentBand = " {from:" + band.getFrom() + ", to:" + band.getTo() + ", color:'"
			    + jsEscape(band.getColor()) + "'";
		    if (band.getLabelText() != null) {
			currentBand += ", label:{text:'" + jsEscape(band.getLabelText()) + "'";
			if (band.getLabelColor() != null || band.getLabelSize() != null) {
			    currentBand += ", style:{";
			    if (band.getLabelColor() != null) {
				currentBand += " color:'" + jsEscape(band.getLabelColor()) + "',";
			    }
			    if (band.getLabelSize() != null) {
				currentBand += " size:" + band.getLabelSize() + ",";
			    }
			    // removes comma
			    currentBand = currentBand.substring(0, currentBand.length() - 1);
			    currentBand += "}";
			}
			currentBand += "}";
		    }
		    currentBand += "},";

		    if (band.isHorizontal()) {
			hBands += currentBand;
		    } else {
			vBands += currentBand;
		    }
		}
		if (!"".equals(hBands)) {
		    hBands = hBands.substring(0, hBands.length() - 1);
		    catgHTML.append("\n" + chartId + "_hPlotBands = [").append(hBands).append("];");
		}
		if (!"".equals(vBands)) {
		    vBands = vBands.substring(0, vBands.length() - 1);
		    catgHTML.append("\n" + chartId + "_vPlotBands = [").append(vBands).append("];");
		}
	    }

	    if (log.isLoggable(5))
		log.exiting(catgHTML);
	} catch (Exception e) {
	    // Any exception is logged, and the JavaScript built so far, possibly partial, is returned.
	    e.printStackTrace();
	    log.error(e, "ERROR in HTMLHighChartSupport.printHighChart");
	}
	return catgHTML.toString();

    }

}
