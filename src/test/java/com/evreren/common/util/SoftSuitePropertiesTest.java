package com.evreren.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The settings of SS.properties, read from the class path.
 */
public class SoftSuitePropertiesTest {

	@Test
	public void settingsFromTheClassPath() {
		SoftSuiteProperties settings = SoftSuiteProperties.getInstance();
		assertEquals("target/repository", settings.getServerRepository());
		// keys the file does not hold keep their defaults
		assertEquals("DEV", settings.getEnvProfile());
		assertFalse(settings.isAllowColDeletion());
	}
}
