/*
 * Renders tree nodes as an HTML list wrapped in Tree and TreeData elements, for a client-side
 * script object named by the tree context. generateTreeHTML takes nodes from one of three sources:
 * database rows turned into TreeData by a TreeModel, beans read through property names held in the
 * TreeContext, or TreeModel items. It passes each TreeData to generateNode, which writes one li
 * element. The public overloads fix which source is used. Nodes are written flat in source order,
 * and parent links travel only as idParent attributes.
 */
package evreren.util.cbc;

import com.evreren.common.beantransform.NestedPropertyUtils;
import com.evreren.common.beantransform.PropertyUtilsInterface;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

import org.springframework.web.util.HtmlUtils;

import evreren.common.CBCTreeHandler;
import evreren.common.TreeContext;
import evreren.common.TreeData;
import evreren.common.TreeModel;
import evreren.util.StringUtil;
import evreren.util.logging.Log;

public class HTMLTreeSupport {
	private static Log log = Log.getInstance();

	protected static PropertyUtilsInterface pUtil = new NestedPropertyUtils();

	protected static String generateTreeHTML(ResultSet rs, Iterator it, String treeContext, TreeModel handler, boolean forBean, CBCTreeHandler beanHandler,
			ServletRequest request) {
		// Only the exact request value "true" marks a first load, which changes the class given to
		// folder nodes.
		boolean isFirstLoad = "true".equals(request.getParameter("isFirstLoad"));
		StringBuffer sb = new StringBuffer(1024);
		TreeData treeData = null;
		TreeContext tContext = new TreeContext(treeContext);

		try {
			sb.append("<Tree>");
			sb.append("<TreeData><ul>");
			// The ResultSet wins over the iterator when both are given; rows are read until next
			// returns false, which consumes the cursor.
			if (rs != null) {
				while (rs.next()) {
					treeData = handler.getNodeData(rs);
					generateNode(sb, treeData, tContext, isFirstLoad);
				}

			} else if (it != null) {
				if (forBean) {
					Object value = null;
					Object id = null;
					Object pId = null;
					Object children = null;
					Object beanObj = null;
					Object nodeTitle = null;
					TreeData beanTd = null;
					// Children counts must be plain non-negative decimal digits, e.g. "3"; values
					// such as "-1" or "2.0" take the exception branch below.
					Pattern pNum = Pattern.compile("^[0-9]+$");
					while (it.hasNext()) {
						beanObj = it.next();
						value = pUtil.getProperty(beanObj, tContext.getProperty());
						id = pUtil.getProperty(beanObj, tContext.getIdProperty());
						pId = pUtil.getProperty(beanObj, tContext.getPIdProperty());
						if (tContext.getTitleProperty() != null && !tContext.getTitleProperty().equals("")) {
							nodeTitle = pUtil.getProperty(beanObj, tContext.getTitleProperty());
						}
						children = pUtil.getProperty(beanObj, tContext.getChildren());
						if (pNum.matcher(children.toString()).matches()) {
							// A handler builds its own TreeData for each bean; without one, a
							// single TreeData is created once and reset for every following bean.
							if (beanHandler != null) {
								beanTd = beanHandler.getNodeAttributes(id.toString(), pId == null ? null : pId.toString(), beanObj);
							} else if (beanTd == null) {
								beanTd = new TreeData();
							} else {
								beanTd.reset();
							}
							// Bean properties fill only the fields the handler left null, so
							// values set by the handler take precedence.
							if (beanTd.getNodeId() == null && id != null) {
								beanTd.setNodeId((id.toString()));
							}
							if (beanTd.getNodeParentId() == null && pId != null) {
								beanTd.setNodeParentId(pId.toString());
							}
							if (beanTd.getNodeValue() == null && value != null) {
								beanTd.setNodeValue(value.toString());
							}
							if (beanTd.getNodeTitle() == null && nodeTitle != null) {
								beanTd.setNodeTitle(nodeTitle.toString());
							}
							beanTd.setChildren(Integer.parseInt(children.toString()));
							generateNode(sb, beanTd, tContext, isFirstLoad);
						} else {
							// Thrown inside the try, so the catch below logs it and the loop ends,
							// leaving the output without its closing tags.
							throw new NumberFormatException("children value [" + HtmlUtils.htmlEscape(children.toString()) + "] in VoBean["
									+ HtmlUtils.htmlEscape(beanObj.getClass().getName()) + "] must be a number maching [0-9]");
						}
					}
				} else {
					TreeModel tm = null;
					while (it.hasNext()) {
						tm = (TreeModel) it.next();
						treeData = tm.getNodeData(null);
						generateNode(sb, treeData, tContext, isFirstLoad);
					}
				}
			}
			sb.append("</ul></TreeData></Tree>");
		} catch (Exception ex) {
			log.error(ex, "");
		}
		return sb.toString();
	}

	/* For HTML TREE */
	public static String generateTreeHTML(ResultSet rs, String treeContext, TreeModel handler, ServletRequest request) {
		return generateTreeHTML(rs, null, treeContext, handler, false, null, request);
	}

	public static String generateTreeHTML(Iterator it, String treeContext, ServletRequest request) {
		return generateTreeHTML(null, it, treeContext, null, false, null, request);
	}

	public static String generateTreeHTMLFromBeans(Iterator it, String treeContext, CBCTreeHandler beanHandler, ServletRequest request) {
		return generateTreeHTML(null, it, treeContext, null, true, beanHandler, request);
	}

	private static void generateNode(StringBuffer sb, TreeData td, TreeContext treeContext, boolean isFirstLoad) {
		boolean isMoz = treeContext.getIsMoz();
		boolean isChrome = treeContext.getIsChrome();
		boolean isIE10 = treeContext.getIsIE10();
		boolean isIE11 = treeContext.getIsIE11();
		boolean isIE10_P = isIE10 || isIE11;

		boolean multi = treeContext.getIsMultiSelection();
		String treeVarName = treeContext.getTreeVarName();
		// A node is a folder when its child count is positive; this decides its images, the
		// hasChild flag, its class and the open/close handler.
		boolean isFol = td.getChildren() > 0;

		sb.append("<li style='white-space:nowrap;display:block;");
		if (!isFol && td.getLeafImg() != null) {
			sb.append("list-style-image:url(").append(HtmlUtils.htmlEscape(td.getLeafImg())).append(");");
		}
		if (isFol && td.getCollapseFolderImg() != null) {
			sb.append("list-style-image:url(").append(HtmlUtils.htmlEscape(td.getCollapseFolderImg())).append(");");
		}
		sb.append("' ");
		// Extra attributes supplied by TreeData are inserted as given, without escaping.
		sb.append(td.getNodeAttributes());

		if (isFol) {
			if (td.getExpandFolderImg() != null) {
				sb.append("expandImage='").append(HtmlUtils.htmlEscape(td.getExpandFolderImg())).append("' ");
			}
			if (td.getCollapseFolderImg() != null) {
				sb.append("collapseImage='").append(HtmlUtils.htmlEscape(td.getCollapseFolderImg())).append("' ");
			}
		}

		if (td.getNodeTitle() != null) {
			String title = StringUtil.encode(td.getNodeTitle(), "UTF-8");
			sb.append(" nodeTitle='").append(HtmlUtils.htmlEscape(title)).append("' ");
		}
		if (td.getColor() != null) {
			sb.append("color='").append(HtmlUtils.htmlEscape(td.getColor())).append("' ");
		}
		if (td.getBgColor() != null) {
			sb.append("bgColor='").append(HtmlUtils.htmlEscape(td.getBgColor())).append("' ");
		}
		sb.append("Unselectable='on' hasChild='").append(isFol ? "true" : "false").append("' ");

		// A folder on first load gets foldFirstHeader, other folders get foldHeader with a caret
		// icon, and leaves get foldinglist.
		sb.append(" isFirstLoad='").append(isFirstLoad).append("'  class='")
				.append(isFol ? (isFirstLoad ? "foldFirstHeader" : "foldHeader fa fa-caret-right") : "foldinglist").append("' ");

		if (isFol) {
			sb.append("onclick='").append(HtmlUtils.htmlEscape(treeVarName)).append(".openClose(this, event)' ");
		}
		sb.append(" readOnly='").append(td.isReadOnly()).append("' ");
		sb.append("id='").append(HtmlUtils.htmlEscape(td.getNodeId())).append("' idParent='").append(HtmlUtils.htmlEscape(td.getNodeParentId())).append("' ");
		sb.append("isExpanded='false' nodeName=''>\n");
		if (multi) {
			// Checkboxes get the ckInput class only when the tree context reports none of Mozilla,
			// Chrome, IE10 or IE11, and ckInputMOZ otherwise. The chk prefix keeps the checkbox id
			// apart from the li id.
			sb.append("<input type='checkbox' class='").append((!isMoz && !isChrome && !isIE10_P) ? "ckInput" : "ckInputMOZ").append("' id='chk")
					.append(HtmlUtils.htmlEscape(td.getNodeId())).append("' clicked='false' ");
			if (td.isDisabled()) {
				sb.append("disabled='true' ");
			}
			if (td.isSelected()) {
				sb.append("checked='true' ");
			}
			sb.append("onclick='").append(HtmlUtils.htmlEscape(treeVarName)).append(".chbClicked(this , event)'/>\n");
		} else {
			sb.append("<input type='hidden'/>\n");
		}
		sb.append("<font id='").append(HtmlUtils.htmlEscape(td.getNodeId())).append("_FONT' unselectable='on' ondblclick = '")
				.append(HtmlUtils.htmlEscape(treeVarName)).append(".doDbClick(this , event)' ");
		sb.append("onmouseover = '").append(HtmlUtils.htmlEscape(treeVarName)).append(".doHover(this , event)' ");
		sb.append("onmouseout = '").append(HtmlUtils.htmlEscape(treeVarName)).append(".doHover(this , event)' ")
				.append("onClick = '").append(HtmlUtils.htmlEscape(treeVarName)).append(".doClick(this , event,true)' ");

		// Disabled nodes default to grey #9E9E9E when no colour is set and may carry a font
		// weight; enabled nodes get only an explicit colour.
		if (td.isDisabled())

		{
			if (td.getColor() != null) {
				sb.append("color='").append(HtmlUtils.htmlEscape(td.getColor())).append("' ");
			} else {
				sb.append("color='#9E9E9E' ");
			}
			sb.append("disabled='true' ");
			if (td.getFontWeight() != null) {
				sb.append("style='font-weight:").append(td.getFontWeight()).append(";' ");
			}
		} else {
			if (td.getColor() != null) {
				sb.append("color='").append(HtmlUtils.htmlEscape(td.getColor())).append("' ");
			}
		}
		sb.append(">").append(StringUtil.toUnicode(HtmlUtils.htmlEscapeDecimal(td.getNodeValue()))).append("</font></li>");
	}
}
