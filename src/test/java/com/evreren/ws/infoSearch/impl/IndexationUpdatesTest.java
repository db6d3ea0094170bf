package com.evreren.ws.infoSearch.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.apache.ws.security.message.token.UsernameToken;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.evreren.common.exception.SoftSolException;
import com.evreren.usm.bo.util.InfoSearchBO;

import evreren.server.Start;
import evreren.server.WebAppTestCase;

/**
 * The web service IndexationUpdates of the running application, behind its WS-Security
 * UsernameToken check (server-config.wsdd), with users of the securityBO stand-in.
 */
public class IndexationUpdatesTest extends WebAppTestCase {

	private static final String SELECT_DATE = "select to_char(update_date, 'YYYY-MM-DD HH24:MI:SS')"
			+ " from stubs.usm_search_index where index_name = ?";

	private static JdbcTemplate db;
	private static String login;
	private static final String PASSWORD = "ws-pass";

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		runServer();
		db = new JdbcTemplate(Start.createDataSource());
		int userCode = (int) (System.nanoTime() % 1000000000);
		login = "ws" + userCode;
		db.update("insert into stubs.usm_user (user_code, login, ws_password) values (?, ?, ?)",
				userCode, login, PASSWORD);
	}

	/**
	 * @return the reply to setUpdateDate(index, 2024-05-06T07:08:09Z) sent with a UsernameToken
	 */
	private static Reply setUpdateDate(String user, String password, boolean digest, String index) throws Exception {
		String nonce = Base64.getEncoder().encodeToString(Long.toString(System.nanoTime()).getBytes());
		String created = "2024-05-06T07:00:00Z";
		String type = digest ? "PasswordDigest" : "PasswordText";
		String envelope = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Header>"
				+ "<wsse:Security s:mustUnderstand='1' xmlns:wsse='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'"
				+ " xmlns:wsu='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd'>"
				+ "<wsse:UsernameToken><wsse:Username>" + user + "</wsse:Username>"
				+ "<wsse:Password Type='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#" + type + "'>"
				+ (digest ? UsernameToken.doPasswordDigest(nonce, created, password) : password) + "</wsse:Password>"
				+ "<wsse:Nonce>" + nonce + "</wsse:Nonce><wsu:Created>" + created + "</wsu:Created>"
				+ "</wsse:UsernameToken></wsse:Security></s:Header><s:Body><setUpdateDate>"
				+ "<indexName>" + index + "</indexName><date>2024-05-06T07:08:09.000Z</date>"
				+ "</setUpdateDate></s:Body></s:Envelope>";
		return request("POST", "/services/IndexationUpdates", envelope.getBytes(StandardCharsets.UTF_8),
				"Content-Type", "text/xml; charset=utf-8", "SOAPAction", "\"\"");
	}

	@Test
	public void validTokenStoresTheIndexDate() throws Exception {
		String index = "index-" + System.nanoTime();
		Reply r = setUpdateDate(login, PASSWORD, true, index);
		assertEquals(r.text(), 200, r.status);
		// stored as the time of day of this JVM's zone
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1714979289000L));
		assertEquals(Arrays.asList(date), db.queryForList(SELECT_DATE, String.class, index));
	}

	@Test
	public void failedUpdateIsNotReportedAsDone() throws Exception {
		IndexationUpdatesWS ws = new IndexationUpdatesWS();
		ws.setInfoSearchBO(new InfoSearchBO() {
			public void updateSearchIndex(String indexName, Date date) throws SoftSolException {
				throw new SoftSolException("index unknown");
			}
		});
		try {
			ws.setUpdateDate("i", new Date());
			fail();
		} catch (IllegalStateException e) {
			assertEquals("index unknown", e.getMessage());
		}
	}

	@Test
	public void refusedTokensStoreNothing() throws Exception {
		String index = "index-" + System.nanoTime();
		Reply[] replies = { setUpdateDate(login, "wrong", true, index), setUpdateDate("nobody-" + index, PASSWORD, true, index),
				// a plain-text password is not checked by the callback: refused, even the right one
				setUpdateDate(login, PASSWORD, false, index) };
		for (Reply r : replies) {
			assertEquals(500, r.status);
			assertTrue(r.text(), r.text().contains("The security token could not be authenticated"));
		}
		assertEquals(Collections.emptyList(), db.queryForList(SELECT_DATE, String.class, index));
	}
}
