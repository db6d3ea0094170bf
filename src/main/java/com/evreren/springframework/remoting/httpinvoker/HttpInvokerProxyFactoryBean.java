/*
 * HTTP invoker proxy factory bean that, during initialization, prefixes its service URL with a
 * host built from the shared SoftSuite server location and port.
 */
package com.evreren.springframework.remoting.httpinvoker;

import com.evreren.common.util.SoftSuiteProperties;

import java.io.Serializable;
import java.util.Properties;

public class HttpInvokerProxyFactoryBean extends org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean
		implements Serializable {

	private String hostUrl = null;
	static Properties softSuite;
	
	@Override
	public void afterPropertiesSet() {
		super.afterPropertiesSet();
	    SoftSuiteProperties softSuite = SoftSuiteProperties.getInstance();
	    setHostUrl(softSuite.getServerLocation()+":"+softSuite.getServerPort());
	    
		if (hostUrl != null) {
			setServiceUrl(hostUrl + getServiceUrl());
		}
	}

	/**
	 * @return the hostUrl
	 */
	public String getHostUrl() {
		return hostUrl;
	}

	/**
	 * @param hostUrl
	 *            the hostUrl to set
	 */
	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}
}
