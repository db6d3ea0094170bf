/*
 * Value object holding a service name and two ordered lists of method names, one to expose and one
 * to hide.
 */
package com.evreren.ws.dwg.core;

import java.util.ArrayList;
import java.util.List;

public class WebserviceVO {

    private String serviceName;

    /**
     * Both lists are created on the first add, so their getters return null until then; duplicates
     * are kept and the getters hand out the live lists.
     */
    private List exposedMethods = null;

    private List hidedMethods = null;

    public WebserviceVO() {}


    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }


    /**
     * @param serviceName
     *            the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void addMethodToExpose(String methodName) {
        if (exposedMethods == null) exposedMethods = new ArrayList();

        exposedMethods.add(methodName);
    }

    public void addMethodToHide(String methodName) {
        if (hidedMethods == null) hidedMethods = new ArrayList();

        hidedMethods.add(methodName);
    }

    public List getExposedMethods() {
        return exposedMethods;
    }

    public List getHiddenMethods() {
        return hidedMethods;
    }
}
