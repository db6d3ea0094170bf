package com.evreren.ws.dwg.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to hold information regarding a webservice
 */
public class Webservice {

    /**
     * Status codes. A new instance starts as UNEXPOSED, and setStatus accepts any int without
     * checking it.
     */
    public static final int VALID = 1;

    public static final int INVALID = 2;

    public static final int UNEXPOSED = 3;

    private String name;

    private String description;

    private String businessObjecName;

    /**
     * Calls keyed by call name. The map stays null until the first call is added.
     */
    private Map webserviceCalls;

    private int status = UNEXPOSED;

    
    public Webservice() {}

    public void addWebserviceCall(WebserviceCall call) {
        if (webserviceCalls == null) webserviceCalls = new HashMap();

        // A call whose name is already present replaces the earlier one.
        webserviceCalls.put(call.getName(), call);
    }

    public Map getWebserviceCalls() {
        // Returns null when no call was added. Otherwise it returns the internal map, so changes
        // made by callers affect this object.
        return webserviceCalls;
    }

    /**
     * @return Returns the businessObjecName.
     */
    public String getBusinessObjecName() {
        return businessObjecName;
    }

    /**
     * @param businessObjecName
     *            The businessObjecName to set.
     */
    public void setBusinessObjecName(String businessObjecName) {
        this.businessObjecName = businessObjecName;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the webserviceName.
     */
    public String getName() {
        return name;
    }

    /**
     * @param webserviceName
     *            The webserviceName to set.
     */
    public void setName(String webserviceName) {
        this.name = webserviceName;
    }

    /**
     * @return Returns the status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status
     *            The status to set.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
