package com.evreren.ws.dwg.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold information regarding a parameter for a webservice call
 */
public class WebserviceCallParam {

    /**
     * Values for type. An unset type is 0, so it reads as JAVA_TYPE.
     */
    public final static int JAVA_TYPE = 0;

    public final static int CUSTOM_TYPE = 1;

    /*****************************
     * Tipo del parametro
     */
    private int type;

    /*************************************************
     * Nombre de la clase si <code>type</code> es menor o igual a
     * <code>CUSTOM_TYPE</code>
     */
    private String className;

    /**
     * Tipos para la invocacion remota.
     */
    private String[] remoteParameters;

    /**
     * Stays null until the first add, then keeps the types in the order added, duplicates
     * included.
     */
    private List remoteParameterTypes = null;

    
    public WebserviceCallParam() {}


    public void addRemoteParameterType(String remoteParameterType) {
        if (remoteParameterTypes == null) remoteParameterTypes = new ArrayList();

        remoteParameterTypes.add(remoteParameterType);
    }

    public List getRemoteParameterTypes() {
        // Returns null when nothing was added.
        return remoteParameterTypes;
    }

    /**
     * @return Returns the remoteParameters.
     */
    public String[] getRemoteParameters() {
        return remoteParameters;
    }

    /**
     * @param remoteParameters
     *            The remoteParameters to set.
     */
    public void setRemoteParameters(String[] remoteParameters) {
        // The array is stored as given, so later changes to it are visible through
        // getRemoteParameters.
        this.remoteParameters = remoteParameters;
    }

    /**
     * @param type
     *            The type to set.
     */
    public void setType(int type) {
        // The value is not checked against JAVA_TYPE or CUSTOM_TYPE.
        this.type = type;
    }

    /**
     * @return Returns the type.
     */
    public int getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
