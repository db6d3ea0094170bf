package com.evreren.common.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

/**
 * Extra content of the combo and input XML that CBCHelper builds: attributes of the combo or
 * input element itself, bean properties written on each option as name_ATT / name_PROP
 * attributes, bean properties and fixed values written inside the input's att and prop
 * elements, and the input's description. Lists hold bean property names (nested paths allowed);
 * maps hold name to value.
 */
public class CBCInputParams {

	private Map attributes;
	private List optionAttributes;
	private List optionProperties;
	private List inputBeanAttributes;
	private List inputBeanProperties;
	private Map inputStaticAttributes;
	private Map inputStaticProperties;
	private String description;

	/**
	 * Appends the attributes of the combo or input element, as name='value' (value escaped).
	 * @param sb the element's start tag being written
	 */
	public void prepareAttributes(StringBuffer sb) {
		if (attributes == null)
			return;
		Iterator it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry att = (Map.Entry) it.next();
			sb.append(' ').append(att.getKey()).append("='")
				.append(HtmlUtils.htmlEscape(String.valueOf(att.getValue()))).append("'");
		}
	}

	/**
	 * @param attributes the attributes of the combo or input element, name to value
	 */
	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	public List getOptionAttributes() {
		return optionAttributes;
	}

	public void setOptionAttributes(List optionAttributes) {
		this.optionAttributes = optionAttributes;
	}

	public List getOptionProperties() {
		return optionProperties;
	}

	public void setOptionProperties(List optionProperties) {
		this.optionProperties = optionProperties;
	}

	public List getInputBeanAttributes() {
		return inputBeanAttributes;
	}

	public void setInputBeanAttributes(List inputBeanAttributes) {
		this.inputBeanAttributes = inputBeanAttributes;
	}

	public List getInputBeanProperties() {
		return inputBeanProperties;
	}

	public void setInputBeanProperties(List inputBeanProperties) {
		this.inputBeanProperties = inputBeanProperties;
	}

	public Map getInputStaticAttributes() {
		return inputStaticAttributes;
	}

	public void setInputStaticAttributes(Map inputStaticAttributes) {
		this.inputStaticAttributes = inputStaticAttributes;
	}

	public Map getInputStaticProperties() {
		return inputStaticProperties;
	}

	public void setInputStaticProperties(Map inputStaticProperties) {
		this.inputStaticProperties = inputStaticProperties;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
