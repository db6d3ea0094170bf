package com.evreren.springframework.remoting.httpinvoker;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

import com.evreren.common.util.SoftSuiteProperties;
import com.evreren.ws.infoSearch.IndexationUpdates;
import com.sun.net.httpserver.HttpServer;

/**
 * A client of a Spring HTTP invoker service on the server of the settings (SS.properties).
 */
public class HttpInvokerProxyFactoryBeanTest {

	@Test
	public void callsTheServiceOnTheSettingsServer() throws Exception {
		final List<Object> calls = new ArrayList<Object>();
		SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setServiceInterface(IndexationUpdates.class);
		exporter.setService(new IndexationUpdates() {
			public void setUpdateDate(String indexName, Date date) {
				calls.add(indexName);
				calls.add(date);
			}
		});
		exporter.afterPropertiesSet();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/remoting/indexation", exporter);
		server.start();
		// the settings' location (http://localhost), on the port of this server
		SoftSuiteProperties settings = SoftSuiteProperties.getInstance();
		Field port = SoftSuiteProperties.class.getDeclaredField("serverPort");
		port.setAccessible(true);
		port.set(settings, String.valueOf(server.getAddress().getPort()));
		try {
			HttpInvokerProxyFactoryBean client = new HttpInvokerProxyFactoryBean();
			client.setServiceInterface(IndexationUpdates.class);
			client.setServiceUrl("/remoting/indexation");
			client.afterPropertiesSet();
			assertEquals("http://localhost:" + server.getAddress().getPort() + "/remoting/indexation", client.getServiceUrl());

			Date date = new Date(1714979289000L);
			((IndexationUpdates) client.getObject()).setUpdateDate("products", date);
			assertEquals(2, calls.size());
			assertEquals("products", calls.get(0));
			assertEquals(date, calls.get(1));
		} finally {
			server.stop(0);
		}
	}
}
