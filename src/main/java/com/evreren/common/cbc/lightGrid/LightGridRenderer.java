/*
 * Serializes a page of beans as grid JSON and writes it to the HTTP response. generateJSONObj
 * reads the column definitions from the request through LightHead. It passes them, with the row
 * iterator and paging numbers, to generateJson and prints the result. Any failure is logged and
 * nothing is written. Each column's property is read from every bean by reflection and emitted as
 * a quoted, escaped string.
 */
package com.evreren.common.cbc.lightGrid;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.json.simple.JSONValue;

import evreren.util.StringUtil;
import evreren.util.logging.Log;

public class LightGridRenderer {

	public void generateJSONObj(HttpServletRequest request,
			HttpServletResponse response, Iterator iterator,
			Integer totalNumberOfPages, Integer currentPageNumber,Integer totalNumberOfRecords ) {

		try {
			LightHead head = new LightHead(request);
			List<LightHeadCell> headCellList = head.getHeadCellList();

			// When the iterator is null, generateJson returns null, and PrintWriter.print then
			// writes the text null.
			String jsonString = generateJson(iterator, headCellList, totalNumberOfPages, currentPageNumber, totalNumberOfRecords);
			response.getWriter().print(jsonString);
			response.getWriter().flush();

		} catch (Exception ex) {
			Log.getInstance().error(ex, "");
		}

	}

	/**
	 * Output shape, e.g. columns name and age with two beans:
	 * {"total":3,"page":1,"records":25,"rows":[{"name":"Ann","age":"30"},{"name":"Bob","age":"41"}]};
	 * numeric bean values still appear as strings.
	 */
	private String generateJson(Iterator it, List<LightHeadCell> headCellList, Integer totalNumberOfPages, Integer currentPageNumber, Integer totalNumberOfRecords) {
		Date startDate = new Date();
		if (it == null)
			return null;
		StringBuffer sb = new StringBuffer();
		try {
			String q = "\"";

			sb.append("{");
			
			sb.append(q).append("total").append(q).append(":")
					.append(totalNumberOfPages).append(",");

			sb.append(q).append("page").append(q).append(":")
					.append(currentPageNumber).append(",");

			sb.append(q).append("records").append(q).append(":")
					.append(totalNumberOfRecords).append(",");

			sb.append(q).append("rows").append(q).append(":").append("[");
			

			LightHeadCell cell = null;
			Object bean = null;
			while (it.hasNext()) {
				bean = it.next();
				sb.append("{");
				for (int i = 0; i < headCellList.size(); i++) {
					cell = headCellList.get(i);

					sb
							.append(q)
							.append(cell.getProperty())
							.append(q)
							.append(":")
							.append(q)
							.append(
									JSONValue.escape(StringUtil
											.nullToEmpty(PropertyUtils
													.getProperty(
															bean,
															cell
																	.getProperty()))))
							.append(q);

					// The comma goes only between cells, not after the last one, so each row
					// object stays valid JSON.
					if (i != headCellList.size() - 1) {
						sb.append(",");
					}

				}
				sb.append("}");

				// Checked after the row is closed, so rows are separated without a trailing comma.
				if (it.hasNext()) {
					sb.append(",");
				}

			}

			sb.append("]}");
		} catch (Exception e) {
			// no half-built rows: the caller logs the failure and prints nothing
			throw new IllegalStateException(e);
		}
		// Prints elapsed seconds to standard output, e.g. 1500 ms between the two dates gives 1.5
		// S.
		System.out
				.println("generation in : "
						+ ((Double.parseDouble(String.valueOf((new Date())
								.getTime())) - Double
								.parseDouble(String.valueOf(startDate.getTime()))) / 1000)
						+ " S");

		return sb.toString();
	}

}
