package com.evreren.common.util.spring;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.evreren.common.beantransform.DefaultDataTransformer;

import evreren.server.WebAppTestCase;

/**
 * Beans of the running application's root context, looked up from a request.
 */
public class SpringUtilTest extends WebAppTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startServer();
		runServer();
	}

	@Test
	public void beanOfTheRootContext() {
		MockHttpServletRequest request = new MockHttpServletRequest(webapp.getServletContext());
		assertTrue(SpringUtil.getBean(request, "dataTransformer") instanceof DefaultDataTransformer);
		assertNull(SpringUtil.getBean(request, "noSuchBean"));
	}
}
