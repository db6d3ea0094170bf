package com.evreren.common.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import evreren.server.JndiDataSource;

public class GridParamsSCImplTest {

	@Test
	public void pagingAndVendorKeywords() throws Exception {
		JndiDataSource.bind();
		GridParamsSCImpl sc = new GridParamsSCImpl();
		assertEquals("EXCEPT|RECURSIVE", sc.getMinusKeywords() + "|" + sc.getRecursiveKeywords());
		sc.setNbRec(20);
		sc.setFlip(3);
		assertEquals("40|60|40|20", sc.getRecToSkip() + "|" + sc.getRecTo() + "|" + sc.getRowBounds().getOffset() + "|" + sc.getRowBounds().getLimit());
		// the page asked by the export wins over the flip
		sc.setFlipPage(1);
		assertEquals(0, sc.getRowBounds().getOffset());
	}
}
