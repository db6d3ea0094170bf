package com.evreren.common.util.refelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Methods called and properties read by name.
 */
public class ReflectionUtilTest {

	public static class Menu {
		private Menu pref;
		private String prefData;

		public Menu getPref() {
			return pref;
		}

		public void setPref(Menu pref) {
			this.pref = pref;
		}

		public String getPrefData() {
			return prefData;
		}

		public void setPrefData(String prefData) {
			this.prefData = prefData;
		}

		public Menu fields(String code, Integer user) {
			Menu result = new Menu();
			result.setPref(new Menu());
			result.getPref().setPrefData(code + "/" + user);
			return result;
		}
	}

	@Test
	public void methodsAndPropertiesByName() throws Exception {
		Menu menu = new Menu();
		Object fields = ReflectionUtil.invokeMethod(menu, "fields", "M1", 7);
		assertEquals("M1/7", ReflectionUtil.getProperty(fields, "pref.prefData"));
		ReflectionUtil.invokeMethod(menu, "setPrefData", "x");
		assertEquals("x", ReflectionUtil.invokeMethod(menu, "getPrefData"));
		assertNull(ReflectionUtil.invokeMethod(menu, "fields", "M1"));
		assertEquals("fields", ReflectionUtil.getMethod(menu, "fields", 2).getName());
		assertNull(ReflectionUtil.getMethod(menu, "toString", 0));
		assertEquals(Object.class, ReflectionUtil.getMethod(menu, "toString", new Class[0]).getDeclaringClass());
	}
}
