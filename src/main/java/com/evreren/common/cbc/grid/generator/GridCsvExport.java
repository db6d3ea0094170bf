/*
 * Exports grid records to a downloadable spreadsheet in two ways. The first exportCsv overload
 * builds an .xlsx workbook with Apache POI's streaming workbook from collections already in
 * memory. It writes a header row from the decoded xHeads request parameter, then one row per body
 * record and then one per footer record, each formatted by generateSheet, and streams the
 * temporary file to the response before deleting it. The second overload pages through records
 * fetched from a user action and appends the HTML table rows built by getCSVData to a per-user
 * temp file in the server repository. Both paths resolve each cell the same way: a handler value
 * wins over the bean property, and the column type picks date, number or text formatting.
 */
package com.evreren.common.cbc.grid.generator;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;
import com.evreren.common.cbc.grid.generator.head.Head;
import com.evreren.common.cbc.grid.generator.head.HeadCell;
import com.evreren.common.util.SoftSuiteProperties;
import com.evreren.common.vo.GridParamsSC;
import com.evreren.common.web.grid.CSVGridActionInt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import evreren.common.CBCGridHandler;
import evreren.common.CellData;
import evreren.common.DataHandler;
import evreren.common.GridContext;
import evreren.util.FileUtil;
import evreren.util.NumberUtil;
import evreren.util.StringUtil;
import evreren.util.cbc.HTMLGridSupport;
import evreren.util.logging.Log;

public class GridCsvExport {

	protected static Log log = Log.getInstance();

	/**
	 * Expects the request parameter xHeads to hold the encoded column definitions. lstBodyData
	 * must not be null because its size is read, while lstFooterData may be null. Any exception is
	 * logged and swallowed, so the client may get a partial or empty response.
	 */
	public void exportCsv(ServletRequest request, ServletResponse response, Collection lstBodyData, Collection lstFooterData, CBCGridHandler beanHandler) {
		try {
			// Set before getParameter is first called, so the parameters are read as UTF-8.
			request.setCharacterEncoding("UTF-8");

			// get the head cells list
			String headsStr = request.getParameter("xHeads");

			// The servlet-decoded parameter is decoded once more with StringUtil.
			headsStr = StringUtil.decode(headsStr, "UTF-8");

			Head head = new Head(headsStr, true);
			GridContext ctx = head.getGridContext();
			List heads = head.getHeadCellsList();

			// The export file lives under the repository's downloads folder, which is created on
			// first use.
			String fileDirPath = FileUtil.getFileURLByName("repository");
			String dirExported = fileDirPath + File.separator + "downloads";
			File newFilePath = new File(dirExported);

			if (!newFilePath.exists())
				newFilePath.mkdirs();
			// a file of its own for each export, so exports running at the same time do not share it
			File file = File.createTempFile("ExportGridCSV", ".xlsx", newFilePath);

			// A window of -1 keeps every row in memory. Above 1000 body rows, a 1000-row window is
			// used so older rows are flushed to temporary storage as writing goes on. Footer rows
			// are not counted in this test.
			SXSSFWorkbook wBook = new SXSSFWorkbook(-1);
			if (lstBodyData.size() > 1000)
				wBook = new SXSSFWorkbook(1000);

			String sheetName = "ExportGridCSV";
			Sheet sheet = wBook.createSheet(sheetName);
			generateHeaderSheet(sheet, heads);

			// Four styles are created once per export and shared by every data cell. generateSheet
			// sets their format and alignment on each use, always to the same values for a given
			// style.
			CellStyle style1 = wBook.createCellStyle();
			CellStyle style2 = wBook.createCellStyle();
			CellStyle style3 = wBook.createCellStyle();
			CellStyle style4 = wBook.createCellStyle();
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			// The decimal format takes its group and decimal separators from the grid context, so
			// numbers formatted through it use the grid's separators.
			DecimalFormat df = new DecimalFormat();
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			dfs.setGroupingSeparator(ctx.getGroupSeparator());
			dfs.setDecimalSeparator(ctx.getDecimalSeparator());
			df.setDecimalFormatSymbols(dfs);
			// Left null here. generateSheet replaces its own copy of this parameter with a new
			// NestedPropertyUtils for every record.
			PropertyUtilsInterface pUtil = null;

			System.out.println("\n\n ------------------- START EXPORT CSV");
			long start = System.currentTimeMillis();
			// Row 0 holds the header, so data starts at row 1, and footer rows continue the same
			// counter. For example, 3 body records fill rows 1 to 3 and the first footer row is 4.
			// An AtomicInteger is used because a lambda cannot change a local int.
			AtomicInteger rowNum = new AtomicInteger(1);
			lstBodyData.forEach(theVO -> generateSheet(rowNum.getAndIncrement(), heads, ctx, beanHandler, sheet, theVO, style1, style2, style3, style4, dateFormat, df, pUtil));

			if (lstFooterData != null) {
				lstFooterData.forEach(theVO -> generateSheet(rowNum.getAndIncrement(), heads, ctx, beanHandler, sheet, theVO, style1, style2, style3, style4, dateFormat, df, pUtil));
			}
			long end = System.currentTimeMillis();
			System.out.println("\n Create Excel = " + ((end - start) / 1000) + "sec.");

			// Sizes column indices 0 to heads.size()-1, one per head in the list, after all rows
			// exist.
			autoSizeColumns(sheet, heads);
			end = System.currentTimeMillis();
			System.out.println("\n after autosize = " + ((end - start) / 1000) + "sec.");

			System.out.println("\n\n ------------------- END EXPORT CSV");

			// writing file
			FileOutputStream output_file = new FileOutputStream(file);
			// The workbook is written to the temp file first and then copied to the response in
			// 4096-byte chunks.
			wBook.write(output_file);
			output_file.close();

			// The header names the download ExportGridCSV.xlsx whatever name the temp file was
			// given.
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet;charset=UTF-8");
			((HttpServletResponse) response).setHeader("Content-Disposition", "attachment; filename=\"ExportGridCSV.xlsx\"");

			// writing file to client
			OutputStream out = response.getOutputStream();
			int bytesRead = -1;
			byte[] buffer = new byte[4096];
			FileInputStream fis = new FileInputStream(file);
			while ((bytesRead = fis.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			fis.close();
			out.close();

			// The temp file is removed only when every step above succeeded. If an exception is
			// thrown earlier, it stays in the downloads folder.
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {
			log.error(e, "");
		}
	}

	private void autoSizeColumns(Sheet sheet, List heads) {
	    for (int k = 0; k < heads.size(); k++) {
	        sheet.autoSizeColumn(k);
	    }
	}

	/**
	 * Writes row 0 with one centered label per head. A head with id multiSelection still gets
	 * createCell at index k, but k is not advanced, so the next head's createCell reuses that
	 * index.
	 */
	private void generateHeaderSheet(Sheet sheet, List heads) {
		int k = 0;
		Row row = sheet.createRow(0);
		CellStyle style = sheet.getWorkbook().createCellStyle();
		style.setAlignment(CellStyle.ALIGN_CENTER);
		Iterator itr = heads.iterator();
		while (itr.hasNext()) {
			HeadCell head = (HeadCell) itr.next();

			// A label of exactly &#160; becomes an empty label, and every other label is UTF-8
			// decoded.
			String value = "&#160;".equalsIgnoreCase(head.getValue()) ? "" : StringUtil.decode(head.getValue(), "UTF-8");
			Cell cell = row.createCell(k);
			if (!"multiSelection".equalsIgnoreCase(head.headId)) {
				cell.setCellStyle(style);
				cell.setCellValue(value);
				k++;
			}
		}
	}

	/**
	 * Fills one sheet row from curRec, with one cell per column that is not multiSelection, so the
	 * cell index k can lag the head index. An exception stops the row at the failing column: cells
	 * already created stay, the rest of the row is empty, and the export goes on with the next
	 * record.
	 */
	private void generateSheet(int rowNum, List heads, GridContext ctx, CBCGridHandler beanHandler, Sheet sheet, Object curRec, CellStyle style1, CellStyle style2, CellStyle style3, CellStyle style4, SimpleDateFormat dateFormat, DecimalFormat df, PropertyUtilsInterface pUtil) {
		pUtil = new NestedPropertyUtils();
		String nbFormat = null;
		boolean allowZero = false;
		int zeroType = CellData.DEFALLOWZERO;

		try {

			Row row = sheet.createRow(rowNum);
			// Called once per record, before any getCellAttributes call. Its return value is not
			// used here.
			if (beanHandler != null)

				beanHandler.getRowAttributes(curRec);

			int k = 0;
			Object t = null;
			CellData cd = null;
			Cell cell = null;
			String value = null;
			HeadCell curHead = null;
			String dateMask = null;

			Iterator itr = heads.iterator();
			while (itr.hasNext()) { // for all the columns

				curHead = (HeadCell) itr.next();
				if (curHead.isMultiSelection())
					continue;
				t = null;
				value = null;
				dateMask = null;

				if (beanHandler != null)
					cd = beanHandler.getCellAttributes(curHead.headId, curRec);

				// A column without a property shows only the handler's value, or an empty string
				// when there is none.
				if (curHead.getProperty() == null) {// this column will contain
													// the value returned by
													// beanHandler
					value = (cd != null && cd.getValue() != null ? cd.getValue() : "");
				} else // get the cell value
				{
					// A non-null handler value takes precedence over reading the property path
					// from the record.
					t = (cd != null && cd.getValue() != null ? cd.getValue() : pUtil.getProperty(curRec, curHead.getProperty()));
					// DATE uses the head mask, else the context mask, else dd/MM/yyyy. TIME builds
					// for example hh:mm:ss a with AM/PM and seconds, or HH:mm with neither.
					// DATE_TIME appends the time part to the date mask, giving for example
					// dd/MM/yyyy hh:mm:ssa, with no space before the AM/PM marker.
					if (curHead.hType == HeadCell.DATE || curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME) { // date type, get the date mask
						if (curHead.hType == HeadCell.DATE) {
							dateMask = curHead.getDateMask();
							if (dateMask == null) {
								dateMask = ctx.getDateMask();
								if (dateMask == null)
									dateMask = "dd/MM/yyyy";
							}
						} else if (curHead.hType == HeadCell.TIME) {
							// define pattern
							if (curHead.useAmPm)
								dateMask = "hh:mm";
							else
								dateMask = "HH:mm";
							if (curHead.showSec)
								dateMask += ":ss";
							if (curHead.useAmPm)
								dateMask += " a";

						} else if (curHead.hType == HeadCell.DATE_TIME) {
							dateMask = curHead.getDateMask();
							if (dateMask == null) {
								dateMask = ctx.getDateMask();
								if (dateMask == null)
									dateMask = "dd/MM/yyyy";
							}

							if (curHead.useAmPm)
								dateMask += " hh:mm";
							else
								dateMask += " HH:mm";
							if (curHead.showSec)
								dateMask += ":ss";
							if (curHead.useAmPm)
								dateMask += "a";
						}

						dateFormat.applyPattern(dateMask);
						// A value that is not a Date is read from its string form with dd/MM/yyyy,
						// whatever the column mask. Text that does not parse throws and ends the
						// row.
						if (t != null && t instanceof Date) {
							value = dateFormat.format((Date) t);
						} else if (t != null)
							value = dateFormat.format(new SimpleDateFormat("dd/MM/yyyy").parse(t.toString()));
						else
							value = "";
					}
					else if (curHead.hType == HeadCell.NUMBER || ((curHead.hType == HeadCell.DYN || curHead.hType == HeadCell.LOOKUP) && curHead.nbFormat != null && NumberUtil.isNumber(t))) {
						// A non-default cell setting wins, else a non-default head setting, else
						// zeros are allowed. For example, a cell at DEFALLOWZERO with a head at
						// ALLOWZERO gives allowZero true.
						allowZero = false;
						zeroType = CellData.DEFALLOWZERO;
						if (cd != null) {
							zeroType = cd.getAllowZero();
							if (zeroType != CellData.DEFALLOWZERO)
								allowZero = (zeroType == CellData.ALLOWZERO);
						}
						if (zeroType == CellData.DEFALLOWZERO) {
							if (curHead.getAllowZero() != HeadCell.DEFALLOWZERO)
								allowZero = (curHead.getAllowZero() == HeadCell.ALLOWZERO);
							else
								allowZero = true;
						}
						// A prefix or postfix from the cell attributes is used as given; only the
						// head's values are UTF-8 decoded.
						String postFix = null;
						String preFix = null;

						if (cd != null)
							postFix = cd.getPostFix();
						if (postFix == null) {
							postFix = curHead.getPostFix();
							if (postFix != null)
								postFix = StringUtil.decode(postFix, "UTF-8");
						}

						if (cd != null)
							preFix = cd.getPreFix();
						if (preFix == null) {
							preFix = curHead.getPreFix();
							if (preFix != null)
								preFix = StringUtil.decode(preFix, "UTF-8");
						}
						value = (t == null ? "" : t.toString());

						// expand scientific notation into a plain decimal string
						if (value != null && value.indexOf("E") > 0) {
							// Traced: 1.5E3 gives dec 3, so the mantissa is padded to 1.500 and
							// the point is moved three places, giving 1500. 1.5E-3 is left-padded
							// to 0001.5 and the point is moved three places left, giving 0.0015.
							int dec = Integer.parseInt(value.substring(value.indexOf("E") + 1));
							value = value.substring(0, value.indexOf("E"));
							String sign = "";
							if (value.indexOf("-") == 0) {
								sign = "-";
								value = value.substring(1);
							}
							if (dec > 0) {
								while (value.substring(value.indexOf(".") + 1).length() < dec)
									value += "0";
								// 1.2345E2 keeps a fraction: 1, then 23, then .45 gives 123.45,
								// because its length of 6 exceeds dec + 2.
								value = sign + value.substring(0, value.indexOf(".")) + value.substring(value.indexOf(".") + 1, value.indexOf(".") + 1 + dec) + (value.length() > dec + 2 ? "." + value.substring(value.indexOf(".") + 1 + dec) : "");
							} else {
								dec *= -1;
								while (dec >= value.substring(0, value.indexOf(".")).length()) {
									value = "0" + value;
								}
								value = sign + value.substring(0, value.substring(0, value.indexOf(".")).length() - dec) + "." + value.substring(value.substring(0, value.indexOf(".")).length() - dec, value.indexOf(".")) + value.substring(value.indexOf(".") + 1);
							}

							// Trailing zeros are trimmed only when a point is still present, so
							// 1500 keeps its zeros.
							if (value.indexOf(".") > 0) {
								while (value.substring(value.length() - 1).equals("0")) {
									value = value.substring(0, value.length() - 1);
								}
							}
						}

						// Empty values skip formatting. The cell's number format wins over the
						// head's. Values longer than 16 characters go to formatBigNumber and
						// shorter ones to formatNumber.
						if (!curHead.isNoFormat() && !value.equals("")) {
							// get the number format pattern
							nbFormat = null;
							if (cd != null && cd.getNumberFormat() != null)
								nbFormat = cd.getNumberFormat();
							else
								nbFormat = curHead.nbFormat;

							if (value != null && value.length() > 16)
								value = HTMLGridSupport.formatBigNumber(nbFormat, df, curHead.getRoundNumber(), value, allowZero, postFix, preFix);
							else
								value = HTMLGridSupport.formatNumber(nbFormat, df, curHead.getRoundNumber(), value, allowZero, postFix, preFix);
						}
					}
					else { // text type
						value = (t == null ? "" : t.toString());
					}
				}

				cell = row.createCell(k);

				// The style depends on the characters in the formatted text, not on the grid
				// separators. A comma picks #,##0.00, else a point picks 0.00, else 0 is used. For
				// example, 1,234.50 gets style1 and 42 gets style3.
				if (curHead.hType == HeadCell.NUMBER) {
					if (value.indexOf(",") > -1) {
						style1.setDataFormat(HSSFDataFormat.getBuiltinFormat("#,##0.00"));
						style1.setAlignment(CellStyle.ALIGN_RIGHT);
						cell.setCellStyle(style1);
					} else if (value.indexOf(".") > -1) {
						style2.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00"));
						style2.setAlignment(CellStyle.ALIGN_RIGHT);
						cell.setCellStyle(style2);
					} else {
						style3.setDataFormat(HSSFDataFormat.getBuiltinFormat("0"));
						style3.setAlignment(CellStyle.ALIGN_RIGHT);
						cell.setCellStyle(style3);
					}

					// Group separators are stripped and the decimal separator read as a point before
					// parsing: the grid context's for a formatted value, else commas and a point. If the
					// text is still not a number, for instance because of a prefix or postfix, the cell
					// keeps the string without group separators.
					char groupSepa = curHead.isNoFormat() ? ',' : ctx.getGroupSeparator();
					char decimalSepa = curHead.isNoFormat() ? '.' : ctx.getDecimalSeparator();
					// With group '.' and decimal ',', the text 1.234,50 becomes 1234,50, then
					// 1234.50, and is stored as the number 1234.5.
					try {
						value = value.replace(String.valueOf(groupSepa), "");
						cell.setCellValue(Double.valueOf(Double.parseDouble(value.replace(decimalSepa, '.'))));
					} catch (Exception e) {
						cell.setCellValue(value);
					}
				} else {
					// Every non-number column, dates and times included, is stored as a string
					// cell with the builtin text format.
					style4.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));
					style4.setAlignment(CellStyle.ALIGN_GENERAL);
					cell.setCellStyle(style4);
					cell.setCellValue(value);
				}

				// k advances only for written columns, because multiSelection heads are skipped by
				// the continue above.
				k++;
			}
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Writes the export to a per-user temp file rather than to the response. The out stream stays
	 * null through generateGridCSV, so getCSVData appends to the file stream. userAction must
	 * implement CSVGridActionInt and userSC must be a GridParamsSC; otherwise the casts throw and
	 * the failure is only logged.
	 */
	public void exportCsv(ServletRequest request, ServletResponse response, Object userAction, Object userSC, int totRec, int nbRec, CBCGridHandler beanHandler) {
		RandomAccessFile file = null;
		try {
			request.setCharacterEncoding("UTF-8");

			// get the head cells list
			String headsStr = request.getParameter("xHeads");

			headsStr = StringUtil.decode(headsStr, "UTF-8");

			GridContext ctx = null;
			Head head = new Head(headsStr, true);
			ctx = head.getGridContext();
			HeadCell[] heads = head.getHeadCellsArray();

			// A session without userCode yields the name export_.temp, which every such session
			// shares.
			String userCode = ((String) ((HttpServletRequest) request).getSession().getAttribute("userCode"));
			if (userCode == null)
				userCode = "";

			String repositoryPath = SoftSuiteProperties.getInstance().getServerRepository();

			StringBuffer sb = new StringBuffer();
			// Each user has one fixed temp name, so a new export first deletes the previous file.
			sb.append(repositoryPath).append("/").append("export_").append(userCode).append(".temp");

			File f = new File(FileUtil.escapePathTraversal(sb.toString()));
			if (f.exists())
				f.delete();

			f = new File(FileUtil.escapePathTraversal(sb.toString()));
			FileOutputStream fo = new FileOutputStream(f);
			// leading marker, blanked out once all rows are written
			fo.write(">".getBytes());

			// The head row is written right after the marker byte, through the same stream, before
			// any page is fetched.
			head.generateCSVHeads(null, fo);
			fo.close();

			// Pages are requested from 1 upward, nbRec records each, until totRec records have
			// been read. For example, totRec 250 with nbRec 100 fetches pages 1, 2 and 3 of 100,
			// 100 and 50 records, leaving totRec at 0. A totRec of zero or less fetches no page.
			int count = 1;
			while (totRec > 0) {

				((GridParamsSC) userSC).setFlip(1);
				((GridParamsSC) userSC).setNbRec(nbRec);
				((GridParamsSC) userSC).setFlipPage(count++);

				// The search criteria object is changed in place before each call, so the action
				// reads the current page and size from it.
				Collection lstBodyData = ((CSVGridActionInt) userAction).getGridRecordsForCSV();
				// an empty page ends the export when fewer records remain than counted
				if (lstBodyData.isEmpty())
					break;
				totRec -= lstBodyData.size();
				// The file is reopened in append mode for each page and closed right after it.
				// Clearing the page drops the collection's references before the next fetch.
				fo = new FileOutputStream(f, true);
				generateGridCSV(lstBodyData.iterator(), null, heads, ctx, beanHandler, fo);
				fo.close();
				lstBodyData.clear();
			}

			fo = new FileOutputStream(f, true);
			fo.close();

			// seek(0) followed by a one-byte write replaces the leading > with a space without
			// truncating the file. If an exception is thrown before this point, the file still
			// starts with >.
			file = new RandomAccessFile(repositoryPath + "/" + "export_" + userCode + ".temp", "rw");
			file.seek(0);
			file.write(" ".getBytes());
		} catch (Exception e) {
			log.error(e, "");
		} finally {
			// Closing is attempted even after a failure, and errors from closing are printed
			// rather than logged.
			try {
				if (file != null)
					file.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Hands one page to getCSVData with a null DataHandler. out arrives null from exportCsv, so
	 * the rows go to fo.
	 */
	private void generateGridCSV(Iterator lstData, ServletOutputStream out, HeadCell[] heads, GridContext ctx, CBCGridHandler beanHandler, FileOutputStream fo) {
		try {
			getCSVData(lstData, ctx, out, heads, null, beanHandler, fo);
		} catch (Exception ex) {
			log.error(ex, "");
		}
	}

	/**
	 * Turns each record into one HTML table row: a tr element holding one td per
	 * non-multiSelection column, followed by a newline. The row goes to out when it is given, else
	 * to fo as bytes in the platform default charset. Date, time and formatted number cells carry
	 * an inline mso-number-format style.
	 */
	private void getCSVData(Iterator lstData, GridContext ctx, ServletOutputStream out, HeadCell[] lstHeads, DataHandler cHandler, CBCGridHandler beanHandler, FileOutputStream fo) {
		// define variables
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(ctx.getGroupSeparator());
		dfs.setDecimalSeparator(ctx.getDecimalSeparator());
		df.setDecimalFormatSymbols(dfs);
		PropertyUtilsInterface pUtil = new NestedPropertyUtils();
		HeadCell curHead = null;
		Object curRec = null;
		CellData cd = null;
		Object t = null;
		String dateMask = null;
		String nbFormat = null;
		String msoNbFormat = "";
		boolean allowZero = false;
		int zeroType = CellData.DEFALLOWZERO;

		// Offset added to the whole-day count of the local time to give the serial day number
		// written into date cells.
		long date_const = ((25567) + 2);
		long msec_to_days = 1000 * 60 * 60 * 24;
		// The same divisor as a double, so date-time cells keep the fraction of the day.
		double msec_to_days_dt = 1000 * 60 * 60 * 24;
		StringBuffer sb = new StringBuffer(1);
		// a failing record loses its own row only
		while (lstData.hasNext()) { // for all the rows
			// A fresh buffer per row, so a record that throws part way writes nothing to the
			// output.
			sb = new StringBuffer(4096);
			curRec = lstData.next();
			try { 
				cd = null;
				t = null;

				if (beanHandler != null)
					beanHandler.getRowAttributes(curRec);

				sb.append("<tr>");
				String value = null;
				for (int i = 0; i < lstHeads.length; i++) { // for all the
															// columns
					curHead = lstHeads[i];
					// Reset for each column. This default stays for text columns and for numbers
					// whose head is noFormat.
					msoNbFormat = "\\@";

					if (curHead.isMultiSelection())
						continue;

					value = null;
					dateMask = null;

					if (beanHandler != null)
						cd = beanHandler.getCellAttributes(curHead.headId, curRec);

					if (curHead.getProperty() == null) {// this column will
														// contain the value
														// returned by
														// beanHandler
						value = (cd != null && cd.getValue() != null ? cd.getValue() : "");
					} else // get the cell value
					{
						t = (cd != null && cd.getValue() != null ? cd.getValue() : pUtil.getProperty(curRec, curHead.getProperty()));
						if (curHead.hType == HeadCell.DATE || curHead.hType == HeadCell.DATE_TIME || curHead.hType == HeadCell.TIME) { // date type, get the date mask
							if (curHead.hType == HeadCell.DATE) {
								dateMask = curHead.getDateMask();
								if (dateMask == null) {
									dateMask = ctx.getDateMask();
									if (dateMask == null)
										dateMask = "dd/MM/yyyy";
								}
							} else if (curHead.hType == HeadCell.TIME) {
								// define pattern
								if (curHead.useAmPm)
									dateMask = "hh:mm";
								else
									dateMask = "HH:mm";
								if (curHead.showSec)
									dateMask += ":ss";
								if (curHead.useAmPm)
									dateMask += " a";

							} else if (curHead.hType == HeadCell.DATE_TIME) {
								dateMask = curHead.getDateMask();
								if (dateMask == null) {
									dateMask = ctx.getDateMask();
									if (dateMask == null)
										dateMask = "dd/MM/yyyy";
								}

								if (curHead.useAmPm)
									dateMask += " hh:mm";
								else
									dateMask += " HH:mm";
								if (curHead.showSec)
									dateMask += ":ss";
								if (curHead.useAmPm)
									dateMask += "a";
							}

							dateFormat.applyPattern(dateMask);

							// Date and time cells take their format style from the mask just
							// built.
							msoNbFormat = HTMLGridSupport.getMsoNbFormat(dateMask, false, null, null, null);
							// A string value is parsed with dd/MM/yyyy and the Date is stored back
							// in t, so the DATE and DATE_TIME cells below can cast t to Date.
							if (t != null && t instanceof Date) {
								value = dateFormat.format((Date) t);
							} else if (t != null)
								value = dateFormat.format(t = new SimpleDateFormat("dd/MM/yyyy").parse(t.toString()));
							else
								value = "";
						}
						else if (curHead.hType == HeadCell.NUMBER || ((curHead.hType == HeadCell.DYN || curHead.hType == HeadCell.LOOKUP) && curHead.nbFormat != null && NumberUtil.isNumber(t))) {
							allowZero = false;
							zeroType = CellData.DEFALLOWZERO;
							if (cd != null) {
								zeroType = cd.getAllowZero();
								if (zeroType != CellData.DEFALLOWZERO)
									allowZero = (zeroType == CellData.ALLOWZERO);
							}
							if (zeroType == CellData.DEFALLOWZERO) {
								if (curHead.getAllowZero() != HeadCell.DEFALLOWZERO)
									allowZero = (curHead.getAllowZero() == HeadCell.ALLOWZERO);
								else
									allowZero = true;
							}
							String postFix = null;
							String preFix = null;

							if (cd != null)
								postFix = cd.getPostFix();
							if (postFix == null) {
								postFix = curHead.getPostFix();
								if (postFix != null)
									postFix = StringUtil.decode(postFix, "UTF-8");
							}

							if (cd != null)
								preFix = cd.getPreFix();
							if (preFix == null) {
								preFix = curHead.getPreFix();
								if (preFix != null)
									preFix = StringUtil.decode(preFix, "UTF-8");
							}
							// A null t leaves value null, and it still reaches the formatting
							// calls below unless the head is noFormat.
							value = (t == null ? null : t.toString());

							// expand scientific notation into a plain decimal string
							if (value != null && value.indexOf("E") > 0) {
								int dec = Integer.parseInt(value.substring(value.indexOf("E") + 1));
								value = value.substring(0, value.indexOf("E"));
								String sign = "";
								if (value.indexOf("-") == 0) {
									sign = "-";
									value = value.substring(1);
								}
								if (dec > 0) {
									while (value.substring(value.indexOf(".") + 1).length() < dec)
										value += "0";
									value = sign + value.substring(0, value.indexOf(".")) + value.substring(value.indexOf(".") + 1, value.indexOf(".") + 1 + dec) + (value.length() > dec + 2 ? "." + value.substring(value.indexOf(".") + 1 + dec) : "");
								} else {
									dec *= -1;
									while (dec >= value.substring(0, value.indexOf(".")).length()) {
										value = "0" + value;
									}
									value = sign + value.substring(0, value.substring(0, value.indexOf(".")).length() - dec) + "." + value.substring(value.substring(0, value.indexOf(".")).length() - dec, value.indexOf(".")) + value.substring(value.indexOf(".") + 1);
								}

								if (value.indexOf(".") > 0) {
									while (value.substring(value.length() - 1).equals("0")) {
										value = value.substring(0, value.length() - 1);
									}
								}
							}

							if (!curHead.isNoFormat()) {
								// get the number format pattern
								nbFormat = null;
								if (cd != null && cd.getNumberFormat() != null)
									nbFormat = cd.getNumberFormat();
								else
									nbFormat = curHead.nbFormat;

								// The mso format is computed from the unformatted value, before
								// formatBigNumber or formatNumber replaces it.
								msoNbFormat = HTMLGridSupport.getMsoNbFormat(nbFormat, allowZero, value, postFix, preFix);

								if (value != null && value.length() > 16)
									value = HTMLGridSupport.formatBigNumber(nbFormat, df, curHead.getRoundNumber(), value, allowZero, postFix, preFix);
								else
									value = HTMLGridSupport.formatNumber(nbFormat, df, curHead.getRoundNumber(), value, allowZero, postFix, preFix);
							}
						}
						else { // text type
							value = (t == null ? "" : StringUtil.toUnicode(t.toString()));
						}
					}

					// An empty format gives no style attribute; otherwise, for example, \@ becomes
					// style='mso-number-format:\@'.
					if (!"".equals(msoNbFormat))
						msoNbFormat = "style='mso-number-format:" + msoNbFormat + "'";

					// NUMBER and TIME cells show their formatted text, while DATE and DATE_TIME
					// cells hold formulas computed from t instead of the formatted value.
					if (curHead.hType == HeadCell.NUMBER)
						sb.append("<td align='right' " + msoNbFormat + ">" + escapeString(value) + "</td>");
					else if (curHead.hType == HeadCell.DATE) {
						// written as a spreadsheet serial day number
						sb.append("<td align='right' " + msoNbFormat + ">");
						if (t != null) {
							// Whole local days since the Java epoch: getTimezoneOffset is in
							// minutes, so subtracting it times 60000 shifts to local time before
							// the long division. For example, 86400000 ms with offset 0 gives 1,
							// written as =25570.
							sb.append("=" + (date_const + (((((Date) t).getTime()) - ((Date) t).getTimezoneOffset() * 60000) / msec_to_days)));
						} else
							sb.append("&nbsp;");
						sb.append("</td>");
					}

					else if (curHead.hType == HeadCell.DATE_TIME) {

						String dFormat = dateMask.split(" ")[0];
						String tFormat = dateMask.split(" ")[1];

						if (tFormat.indexOf("a") == tFormat.length() - 1)
							tFormat = tFormat.substring(0, tFormat.length() - 1) + "\\ AM/PM";

						// A width of 150px is added, merged into the existing style attribute when
						// there is one.
						sb.append("<td align='right' " + ("".equals(msoNbFormat) ? "style='width:150px'" : msoNbFormat.replaceFirst("style='", "style='width:150px;")) + ">");
						if (t != null) {
							// serial date-time written as a fraction formula
							String dateTime = ("" + (date_const + (((((Date) t).getTime()) - ((Date) t).getTimezoneOffset() * 60000) / msec_to_days_dt)));
							// The double is rewritten as an exact fraction formula. For example,
							// 43200000 ms with offset 0 gives 25569.5, written as =(255695/10):
							// the digits without the point over 10 to the power of the number of
							// fraction digits.
							sb.append("=(" + (dateTime.substring(0, dateTime.indexOf("."))) + (dateTime.substring(dateTime.indexOf(".") + 1)) + "/" + ((long) Math.pow(10, dateTime.substring(dateTime.indexOf(".") + 1).length())) + ")");
						} else
							sb.append("&nbsp;");
						sb.append("</td>");
					} else if (curHead.hType == HeadCell.TIME)
						sb.append("<td align='right' " + msoNbFormat + ">" + escapeString(value) + "</td>");
					else {
						// Text cells get class strNb, and their inner spaces become &nbsp;.
						sb.append("<td class='strNb'>" + manageSpaces(escapeString(value)) + "</td>");
					}
				}
				sb.append("</tr>");
				sb.append("\n");
				if (out == null) {
					fo.write(sb.toString().getBytes());
				} else
					out.print(sb.toString());

			} catch (Exception ex) {
				log.error(ex, "");
			}
		}
	}

	/**
	 * Newlines become spaces before the trim, so a trailing newline is removed too. Then the four
	 * characters shown are replaced by entities. For example, " a<b" followed by a newline gives
	 * a&lt;b. A null string becomes empty.
	 */
	private String escapeString(String theString) {
		if (theString == null) {
			return "";
		}
		theString = StringUtil.replaceInString(theString, "\n", " ");
		theString = theString.trim();
		theString = StringUtil.replaceInString(theString, "<", "&lt;");
		theString = StringUtil.replaceInString(theString, ">", "&gt;");
		theString = StringUtil.replaceInString(theString, "\"", "&quot;");
		theString = StringUtil.replaceInString(theString, "'", "&#39;");
		return theString;
	}

	private String manageSpaces(String theString) {
		// replace inner spaces with non-breaking spaces
		if (theString == null) {
			return "";
		}
		// Trimming first drops leading and trailing spaces instead of turning them into &nbsp;.
		theString = theString.trim();
		// For example, a b c becomes a&nbsp;b&nbsp;c. The split pass below rejoins with &nbsp; any
		// parts still separated by a space.
		theString = StringUtil.replaceInString(theString, " ", "&nbsp;");
		if (theString.indexOf(" ") > 0) {
			String[] temp = theString.split(" ");
			theString = "";
			for (int i = 0; i < temp.length; i++) {
				if (i == temp.length - 1)
					theString += temp[i];
				else
					theString += temp[i] + "&nbsp;";
			}
			return theString;
		} else
			return theString;
	}
}
