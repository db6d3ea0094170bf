package com.evreren.ws.dwg.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold information regading a webservice call.
 */
public class WebserviceCall {

    private String name;

    private String description;

    /**
     * Calls are exposed unless set otherwise.
     */
    private boolean exposed = true;

    /**
     * Return value description. It stays null until set.
     */
    private WebserviceCallParam webserviceReturnValue;

    private List webserviceCallParams = null;

    /**
     * Defaults to the text "void" until a return type is set.
     */
    private String remoteReturnType = "void";

    
    public WebserviceCall() {}


    public void addWebserviceCallParam(WebserviceCallParam webserviceCallParam) {
        if (webserviceCallParams == null) webserviceCallParams = new ArrayList();

        // The list is created on first add. Duplicates are kept, and parameters stay in the order
        // added.
        webserviceCallParams.add(webserviceCallParam);
    }

    public List getWebserviceCallParams() {
        // Returns null when no parameter was added. Otherwise it returns the internal list itself,
        // not a copy.
        return webserviceCallParams;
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
     * @return Returns the nombre.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the webserviceReturnValue.
     */
    public WebserviceCallParam getWebserviceReturnValue() {
        return webserviceReturnValue;
    }

    /**
     * @param webserviceReturnValue
     *            The webserviceReturnValue to set.
     */
    public void setWebserviceReturnValue(WebserviceCallParam webserviceReturnValue) {
        this.webserviceReturnValue = webserviceReturnValue;
    }


    public boolean isExposed() {
        return exposed;
    }


    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }


    /**
     * @return Returns the remoteReturnType.
     */
    public String getRemoteReturnType() {
        return remoteReturnType;
    }


    /**
     * @param remoteReturnType The remoteReturnType to set.
     */
    public void setRemoteReturnType(String remoteReturnType) {
        this.remoteReturnType = remoteReturnType;
    }
}
