/*
 * Servlet-hosted JAX-RPC endpoint that forwards each update-date call to the bean named
 * indexationUpdates in the web application context.
 */
package com.evreren.ws.infoSearch.impl;

import com.evreren.usm.bo.util.InfoSearchBO;
import com.evreren.ws.infoSearch.IndexationUpdates;

import java.util.Date;

import org.springframework.remoting.jaxrpc.ServletEndpointSupport;

public class IndexationUpdatesImpl extends ServletEndpointSupport implements IndexationUpdates {

	private IndexationUpdates indexationUpdates;
	InfoSearchBO infoSearchBO;

	@Override
	protected void onInit() {
		// The delegate is fetched once when the endpoint is initialized, and setUpdateDate relies
		// on it being set by then.
		this.indexationUpdates = (IndexationUpdates) getWebApplicationContext().getBean("indexationUpdates");
	}

	@Override
	public void setUpdateDate(String indexName, Date date) {
		indexationUpdates.setUpdateDate(indexName, date);
	}

	public InfoSearchBO getInfoSearchBO() {
		return infoSearchBO;
	}

	public void setInfoSearchBO(InfoSearchBO infoSearchBO) {
		this.infoSearchBO = infoSearchBO;
	}
	
}
