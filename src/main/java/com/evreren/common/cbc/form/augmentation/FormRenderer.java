/*
 * Renders a form's augmented fields as one HTML string for a given page position, reading the form
 * bean the tag names from the page context. The form's augmentation config picks the layout: type
 * "2" places fields in a grid by rowIndex and colIndex, using orderEltsMap, orderRowMap and
 * orderCells, and pads short rows. Any other type lists one field per table row, and type "1" also
 * wraps that list in a fieldset and adds a popup button per field. Each field's security entry
 * decides whether it is hidden or read-only, and its dataType sets the input mode. Any exception
 * is logged, and the markup built so far is returned.
 */
package com.evreren.common.cbc.form.augmentation;

import com.evreren.common.base.BaseForm;
import com.evreren.common.vo.SecurityVO;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.jsp.PageContext;

import evreren.common.RootUtil;
import evreren.taglib.form.SoftSolForm;
import evreren.util.logging.Log;

/**
 * This API contains functions to build and render Augmented Elements Form
 *
 */
public class FormRenderer {

	private static Log log = Log.getInstance();

	/**
	 * Renders the augmented fields into Form or Table based on the configuration
	 * of Augmentation.
	 *
	 * @param tagForm : the tag object
	 * @param eltPosition : the position on which this API is called
	 *
	 * @return HTML of the augmented fields
	 */
	public static String renderAugmentedFieldsForm(SoftSolForm tagForm, String eltPosition) {
		PageContext pageContext = tagForm.getPageContext();
		// findAttribute searches the page, request, session and application scopes in turn, so the
		// bean may come from any of them.
		Object oForm = pageContext.findAttribute(tagForm.getBeanName());
		if ((oForm == null) || !(oForm instanceof BaseForm)) {
			return "";
		}
		StringBuffer sb = new StringBuffer(4096);
		BaseForm bForm = (BaseForm) oForm;
		// Keyed by page position, then field name; each field's detail map holds use, rowIndex,
		// colIndex, label, dataType and dbName.
		Map<String, Map<String, Map<String, String>>> augEltsMap = bForm.getAugEltsMap();
		if(augEltsMap == null || augEltsMap.isEmpty()){
			return "";
		}
		try{
			String augType = bForm.getAugConfig().get("augType");
			String dataSource = bForm.getAugConfig().get("dataSource");
			String divider = bForm.getAugConfig().get("divider");
			HashMap<String, SecurityVO> augSecurityMap = (HashMap<String, SecurityVO>) pageContext.getRequest().getAttribute("augSecurityMap");
			SecurityVO securityVO = null;
			Map<String, Map<String, String>> eltsMap = augEltsMap.get(eltPosition);
			// This runs for every augType, so even list layouts need integer rowIndex and colIndex
			// values. A missing position gives a null eltsMap, and that or a non-numeric index
			// throws here. Nothing has been appended yet, so the catch then returns "".
			Map<Integer, Map<Integer, Map<String, Map<String, String>>>> orderedEltMap = orderEltsMap(eltsMap);
			Iterator it = null;
			Entry<String, Map<String, String>> eltEntry = null;
			Map<String, String> eltDetailMap = null;
			String mode = "varchar";
			String attributes = "";
			String events = "";
			String formlabel = "";
			String elt = "";
			String elStyle = "";
			String txtCls = "";
			String btnCls = "";
			String rowIndex = "";
			String colIndex = "";
			// The widest row's cell count; the grid branch pads every shorter row up to it.
			Integer largestColValue = getLargestColValue(orderedEltMap);
			Integer leftCols = 0;
			boolean use = false;
			// The grid layout sits inside an outer table headed by the divider text; that table is
			// closed after the inner table, further down.
			if("2".equals(augType)){
				sb.append("<TABLE CELLPADDING=\"2\" CELLSPACING=\"2\" WIDTH=\"100%\">")
				.append("<TR>")
				.append("<TD CLASS=\"tilmidel\">")
				.append("<TABLE CELLPADDING=\"\" CELLSPACING=\"0\" WIDTH=\"350\">")
				.append("<TR>")
				.append("<TD WIDTH=\"10\"></TD>")
				.append("<TD CLASS=\"tilmidel\" nowrap=\"nowrap\">")
				.append(divider+"")
				.append("</TD>")
				.append("</TR>")
				.append("</TABLE>")
				.append("</TD>")
				.append("</TR>")
				.append("<TR>")
				.append("<TD>");
			}
			if("1".equals(augType) ){
				sb.append("<fieldset style=\"width:300px\" >")
				.append("<legend>Augementation Fields</legend>");
			}
			// The inner table carries dataSource and type as attributes, escaped so config values
			// cannot break out of the quotes.
			sb.append("<table CELLPADDING=\"2\" CELLSPACING=\"2\" id=\"augTbl\" dataSource=\""+escapeHtml(dataSource)+"\" type=\""+escapeHtml(augType)+"\"  >");
			if ("2".equals(augType)){
				Iterator<Entry<Integer, Map<Integer, Map<String, Map<String, String>>>>> itRow = orderedEltMap.entrySet().iterator();
				Iterator<Entry<Integer, Map<String, Map<String, String>>>> itCell = null;
				String fieldName = "";
				String label = "";
				String dataType = "";
				Entry<Integer, Map<Integer, Map<String, Map<String, String>>>> rowEntry = null;
				Entry<Integer, Map<String, Map<String, String>>> cellEntry = null;
				String dbName = "";

				while (itRow.hasNext()) {
					rowEntry = itRow.next();
					sb.append("<TR>");
					itCell = rowEntry.getValue().entrySet().iterator();
					while (itCell.hasNext()){

						cellEntry = itCell.next();
						for(Map.Entry<String, Map<String, String>> fieldEnt : cellEntry.getValue().entrySet()){
							fieldName = fieldEnt.getKey();
							eltDetailMap = fieldEnt.getValue();
							// A use value of "1" keeps the field visible even when its security
							// entry denies display.
							use = ("1".equals(eltDetailMap.get("use")));
							rowIndex = eltDetailMap.get("rowIndex");
							colIndex = eltDetailMap.get("colIndex");
							label = eltDetailMap.get("label");
							dataType = eltDetailMap.get("dataType");
							elt = "";
							attributes = "";
							events = "";
							elStyle = "";
							txtCls = "";
							btnCls = "";
							mode = "varchar";
							formlabel = "<label class=\'labelm\' >"+escapeHtml(label)+"</label>";
							dbName = eltDetailMap.get("dbName");
							securityVO = RootUtil.getSecurityVO(augSecurityMap, fieldName);
							// Worked cases: display denied and use not "1" gives a hidden field,
							// and readonly is not applied. Display denied, use "1" and modify
							// denied gives a visible read-only field.
							if( !securityVO.canDisplay() && !use){
								elStyle = " style=\"display:none\" ";
							}else if( !securityVO.canModify()  ){
								// txtCls is appended to editElementBlur with no space, so a
								// read-only input gets the single class editElementBlurreadOnly.
								txtCls = "readOnly";
								btnCls = " ;display:none";
								attributes += " readonly='true'";
							}
							// dataType is dereferenced here, so a field with no dataType throws,
							// and the catch returns the markup built so far with its tags left
							// open.
							if (dataType.equals("date")){
								mode = "date";
							}else if (dataType.equals("number")){
								mode = "number";
								attributes += " nbFormat='##,###.###'";
								attributes += " allowNegative='true'";
							}
							elt = "<input type='text'  class='editElementBlur"+txtCls+"' id='"+escapeHtml(fieldName)+"' field='"+escapeHtml(fieldName)+"' mode='"+mode+"'" +
									" label='"+escapeHtml(label)+"' "+events+" dbName='"+escapeHtml(dbName)+"' "+attributes+" isAugElt=\"true\" />";

							// In the grid, elStyle goes on both of the field's cells, so a hidden
							// field drops its label cell and its input cell but leaves the row.
							sb.append("<TD"+elStyle+">").append(formlabel).append("</TD>");
							sb.append("<TD"+elStyle+">").append(elt).append("</TD>");
						}
					}
					// pad shorter rows with empty label/field cells
					if(rowEntry.getValue().size() < largestColValue){
						// Each cell stands for one field, which emits a label cell and an input
						// cell. With a largest count of 3 and a row of 1, leftCols is 2 and four
						// empty cells are added.
						leftCols = largestColValue - rowEntry.getValue().size();
						for (int i = 0; i < leftCols; i++) {
							sb.append("<td></td>");
							sb.append("<td></td>");
						}
					}
					sb.append("</TR>");
				}
			}else{
				// The list layout walks eltsMap in its own iteration order; the sorted
				// orderedEltMap is not used here.
				it = eltsMap.entrySet().iterator();
				while (it.hasNext()) {
					eltEntry = (Entry<String, Map<String, String>>) it.next();
					String fieldName = eltEntry.getKey();
					eltDetailMap = eltEntry.getValue();
					use = ("1".equals(eltDetailMap.get("use")));
					rowIndex = eltDetailMap.get("rowIndex");
					colIndex = eltDetailMap.get("colIndex");
					String label = eltDetailMap.get("label");
					String dataType = eltDetailMap.get("dataType");
					elt = "";
					attributes = "";
					events = "";
					elStyle = "";
					txtCls = "";
					btnCls = "";
					mode = "varchar";
					formlabel = "<label class=\'labelm\' >"+escapeHtml(label)+"</label>";
					String dbName = eltDetailMap.get("dbName");
					securityVO = RootUtil.getSecurityVO(augSecurityMap, fieldName);
					if( !securityVO.canDisplay() && !use){
						elStyle = " style=\"display:none\" ";
					}else if( !securityVO.canModify()  ){
						txtCls = "readOnly";
						btnCls = " ;display:none";
						attributes += " readonly='true'";
					}
					if (dataType.equals("date")){
						mode = "date";
					}else if (dataType.equals("number")){
						mode = "number";
						attributes += " nbFormat='##,###.###'";
						attributes += " allowNegative='true'";
					}
					elt = "<input type='text'  class='editElementBlur"+txtCls+"' id='"+escapeHtml(fieldName)+"' field='"+escapeHtml(fieldName)+"' mode='"+mode+"'" +
							" label='"+escapeHtml(label)+"' "+events+" dbName='"+escapeHtml(dbName)+"' "+attributes+" isAugElt=\"true\" />";

					// Here elStyle is set on the tr, so a hidden field hides its whole row, spacer
					// cells included.
					sb.append("<tr"+elStyle+">")
					.append("<td>").append(formlabel).append("</td>")
					.append("<td style=\"width:20px\"></td>")
					.append("<td>").append(elt).append("</td>")
					.append("<td style=\"width:20px\"></td>");
					if ("1".equals(augType)){
						// For a read-only field, btnCls adds display:none to the style, which
						// hides the popup button.
						sb.append("<td><input type=\"button\" isAugPopupBtn=\"true\" forField=\'"+escapeHtml(fieldName)+"\'  style=\"background-image: url(\'/common/components/form/img/connect_to_database.png\')"+btnCls+"\" /></td>");
					}
					sb.append("</tr>");
				}

			}

			sb.append("</table>");
			if("2".equals(augType)){
				sb.append("</TD>").append("</TR>").append("</TABLE>");
			}
			if("1".equals(augType) ){
				sb.append("</fieldset>");
			}
		}catch(Exception ex){
			// The exception is not rethrown; the caller gets the partial markup.
			log.error(ex, "R&D FormRenderer Components :  Error Occured in FormRenderer API ,Method [renderAugmentedFieldsForm]]");
		}
		return sb.toString();
	}

	/**
	 * Escapes the five HTML-special characters, so O'Brien & Co becomes O&#39;Brien &amp; Co. A
	 * null input gives null back.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * get largest column values of the given form
	 *
	 * @param orderedEltMap : array of elements
	 * @return largest column count
	 */
	private static Integer getLargestColValue(Map<Integer, Map<Integer, Map<String, Map<String, String>>>> orderedEltMap) {
		// Starts at Integer.MIN_VALUE, so an empty map returns that value. The grid then has no
		// rows and never pads.
		Integer colValue = Integer.MIN_VALUE;
		for (Entry<Integer, Map<Integer, Map<String, Map<String, String>>>> rowEntry: orderedEltMap.entrySet()) {
			if(colValue < rowEntry.getValue().size()){
				colValue = rowEntry.getValue().size();
			}
		}
		return colValue;
	}

	/**
	 * Groups the elements by row and orders them; the result is built like below :
	 * 	   ROW INDEX,
	 * 	      COL INDEX,
	 * 			Field Name, Field Details like...
	 *
	 * @param eltsMap  : Elements Map
	 * @return  Map of the elements ordered by row and column index
	 */
	private static Map<Integer, Map<Integer, Map<String, Map<String, String>>>> orderEltsMap(Map<String, Map<String, String>> eltsMap) {
		// A LinkedHashMap, because orderRowMap reorders it by clearing it and reinserting entries,
		// and only insertion order keeps that sort.
		Map<Integer, Map<Integer, Map<String, Map<String, String>>>> groupingOrderedMap = new LinkedHashMap <Integer, Map<Integer, Map<String, Map<String, String>>>>();
		Iterator<Entry<String, Map<String, String>>> it = eltsMap.entrySet().iterator();
		Entry<String, Map<String, String>> cellEntry = null;
		Map<String, Map<String, String>> fieldMap = null;
		Integer rowIndex = 1;
		Integer cellIndex = 1;
		//Row wise grouping
		while (it.hasNext()) {
			cellEntry = it.next();
			// Integer.valueOf throws NumberFormatException for a null or non-numeric index; the
			// exception propagates to the caller's catch.
			rowIndex = Integer.valueOf(cellEntry.getValue().get("rowIndex"));
			cellIndex = Integer.valueOf(cellEntry.getValue().get("colIndex"));
			if( groupingOrderedMap.containsKey(rowIndex) ){
				// Every cell holds a fresh one-field map. If two fields share a row and column,
				// the one met later in eltsMap replaces the earlier one, so only that field is
				// rendered.
				fieldMap = new HashMap<String, Map<String, String>>();
				fieldMap.put(cellEntry.getKey(),cellEntry.getValue());
				groupingOrderedMap.get(rowIndex).put(cellIndex, fieldMap);
			}else{
				fieldMap = new HashMap<String, Map<String, String>>();
				fieldMap.put(cellEntry.getKey(),cellEntry.getValue());
				groupingOrderedMap.put(rowIndex, new LinkedHashMap<Integer, Map<String, Map<String, String>>>());
				groupingOrderedMap.get(rowIndex).put(cellIndex, fieldMap);
			}
		}
		orderRowMap(groupingOrderedMap);
		return groupingOrderedMap;
	}

	/**
	 * Orders the row-grouped elements by row index, and each row's cells by column index
	 *
	 * @param rowMap : Group by Map
	 */
	private static void orderRowMap(Map<Integer, Map<Integer, Map<String, Map<String, String>>>> rowMap) {
		// Row keys are Integers, so the sort is numeric: rows 10 and 2 come out as 2 then 10, not
		// in string order.
		List rowList = new LinkedList(rowMap.entrySet());
		Collections.sort(rowList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Comparable) ((Entry) (o1)).getKey()).compareTo(((Entry) (o2)).getKey());
			}
		});
		// The sorted list holds the entries, so the map can be emptied and refilled in key order.
		// Each row's cells are sorted on the way back in.
		rowMap.clear();
		Entry<Integer, Map<Integer, Map<String, Map<String, String>>>> rowEntry = null;
		Iterator it = rowList.iterator();
		while (it.hasNext()) {
			rowEntry = (Entry<Integer, Map<Integer, Map<String, Map<String, String>>>>) it.next();
			rowMap.put(rowEntry.getKey(), orderCells(rowEntry.getValue()));
		}
	}

	/**
	 * Orders the cells/fields of a row by column index
	 *
	 * @param cellMap : cell element map
	 * @return ordered / sorted map
	 */
	private static Map<Integer, Map<String, Map<String, String>>> orderCells(Map<Integer, Map<String, Map<String, String>>> cellMap) {

		// Unlike orderRowMap, the cells go into a new LinkedHashMap, and the caller stores it in
		// place of the old one.
		Map<Integer, Map<String, Map<String, String>>> orderedCellMap = new LinkedHashMap <Integer, Map<String, Map<String, String>>>();
		List cellList = new LinkedList(cellMap.entrySet());
		Collections.sort(cellList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Comparable) ((Entry) (o1)).getKey()).compareTo(((Entry) (o2)).getKey());
			}
		});
		Entry<Integer, Map<String, Map<String, String>>> cellEntry = null;
		Iterator it = cellList.iterator();
		while (it.hasNext()) {
			cellEntry = (Entry<Integer, Map<String, Map<String, String>>>) it.next();
			orderedCellMap.put(cellEntry.getKey(), cellEntry.getValue());
		}
		return orderedCellMap;
	}

}
