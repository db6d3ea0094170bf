/*
 * Spring factory bean that exposes another bean from the same application context, looked up by
 * the name given in beanRef. The container injects the context and properties first. Then
 * afterPropertiesSet fetches the target once and keeps it, so getObject and getObjectType only
 * give meaningful answers after that step.
 */
package com.evreren.springframework.context;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import evreren.util.logging.Log;

class ApplicationContextProxyFactoryBean implements ApplicationContextAware, FactoryBean, InitializingBean {

    protected Log log = Log.getInstance();

    private String beanRef;

    private boolean singleton = false;

    /**
     * Stays null until afterPropertiesSet runs, and getObjectType calls getClass on it, so the
     * lookup has to have happened before the type is asked for.
     */
    private Object beanRefObj = null;

    private ApplicationContext applicationContext = null;
    
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public Object getObject() {
        return beanRefObj;
    }

    public Class getObjectType() {
        return beanRefObj.getClass();
    }

    public boolean isSingleton() {
        return singleton;
    }

    public void afterPropertiesSet() {
        beanRefObj = applicationContext.getBean(beanRef);
    }

    public void setBeanRef(String beanRef) {
        this.beanRef = beanRef;
    }

    public void setSingleton(boolean singleton) {
        this.singleton = singleton;
    }

	public String getBeanRef() {
		return beanRef;
	}

}
