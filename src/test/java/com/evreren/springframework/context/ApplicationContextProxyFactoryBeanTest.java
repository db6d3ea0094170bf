package com.evreren.springframework.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;

/**
 * A bean of the context exposed under another name.
 */
public class ApplicationContextProxyFactoryBeanTest {

	@Test
	public void exposesTheReferencedBean() {
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("target", ArrayList.class);
		context.registerSingleton("alias", ApplicationContextProxyFactoryBean.class,
				new MutablePropertyValues().add("beanRef", "target"));
		context.refresh();
		assertSame(context.getBean("target"), context.getBean("alias"));
		assertEquals(2, context.getBeansOfType(ArrayList.class).size());
	}
}
