/*
 * Reads the grid column definitions sent in the JHeads request parameter, a JSON array, and turns
 * each object into a LightHeadCell with label, property and width.
 */
package com.evreren.common.cbc.lightGrid;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import evreren.util.StringUtil;

public class LightHead {

	private String _jHeads;

	public LightHead(HttpServletRequest request) {
		_jHeads = request.getParameter("JHeads");

	}

	public List<LightHeadCell> getHeadCellList() throws ParseException {

		// Null is returned both when the parameter is absent and, below, when the array is empty;
		// invalid JSON throws ParseException, and a non-object element throws ClassCastException.
		if (_jHeads == null)
			return null;
		
		JSONParser jsonParser = new JSONParser();
		JSONArray array = (JSONArray) jsonParser.parse(_jHeads);

		if (array.size() == 0)
			return null;

		List<LightHeadCell> list = null;

		JSONObject jsonObject = null;
		LightHeadCell cell = null;

		for (int i=0;i< array.size();i++) {
			if (list == null) {
				list = new ArrayList<LightHeadCell>();
			}
			// e.g. {"label":"Name","property":"name","width":"100"} becomes one cell; null
			// elements are skipped, so a non-empty array still returns a list.
			jsonObject = (JSONObject) array.get(i);
			if (jsonObject != null) {
				cell = new LightHeadCell();
				cell.setLabel(StringUtil.nullToEmpty(jsonObject.get("label")));
				cell.setProperty(StringUtil.nullToEmpty(jsonObject
						.get("property")));
				cell.setWidth(StringUtil
						.nullToEmpty(jsonObject.get("width")));

				list.add(cell);
			}
		}

		return list;
	}

}
