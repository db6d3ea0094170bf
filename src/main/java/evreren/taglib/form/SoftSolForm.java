package evreren.taglib.form;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.taglib.TagUtils;
import org.apache.struts.taglib.html.FormTag;

import com.evreren.common.cbc.form.augmentation.FormRenderer;

/**
 * The form tag of the screens (WEB-INF/softsol-form.tld): Struts' html:form, with the augmented
 * fields of its form bean (BaseForm.setFieldsXML) rendered by FormRenderer at the top of the form
 * (position "top") and at its bottom (position "btm").
 */
public class SoftSolForm extends FormTag {

	/**
	 * @return the page context of the JSP the tag is in
	 */
	public PageContext getPageContext() {
		return pageContext;
	}

	/**
	 * Writes the form element, then the augmented fields of the top (after the form bean is in
	 * its scope).
	 */
	public int doStartTag() throws JspException {
		int result = super.doStartTag();
		TagUtils.getInstance().write(pageContext, FormRenderer.renderAugmentedFieldsForm(this, "top"));
		return result;
	}

	/**
	 * Writes the augmented fields of the bottom, then ends the form.
	 */
	public int doEndTag() throws JspException {
		TagUtils.getInstance().write(pageContext, FormRenderer.renderAugmentedFieldsForm(this, "btm"));
		return super.doEndTag();
	}
}
