package com.evreren.common.vo;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class GridCellValueTest {

	@Test
	public void updateCellWithAnEmptyValue() throws Exception {
		GridCellValue cell = new GridCellValue(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<c id='7'><updates><value/></updates></c>"))).getDocumentElement());
		assertEquals("7|", cell.getId() + "|" + cell.getValue());
	}

	@Test
	public void updateRowWithoutTypeIsOfUnknownType() throws Exception {
		GridRowValue row = new GridRowValue(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<update id='7'/>"))).getDocumentElement().getAttributes());
		assertEquals(-1, row.getUpdateType());
	}
}
