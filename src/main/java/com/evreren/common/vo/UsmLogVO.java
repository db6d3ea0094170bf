/*
 * Carries the data for logging one action: a hint, a return string, a log or session id, a menu
 * variable, a ten-slot counter array and a list of primary keys. Callers use the public fields
 * directly. The count setters only write fixed slots in updates, and equality depends on hint,
 * logId and menuVariable alone.
 */
package com.evreren.common.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is the Bean for the Log Action, it represents the parameters used
 * to save an action to the log.
 */
public class UsmLogVO implements Serializable {

    /**
     * History parameters
     */
    public Exception e = null;

    public String hint = null;

    public String returnString = null;

    public Integer logId = null;

    public String sessionId = null;

    public String menuVariable = null;

    // counters by index: 0 add, 1 modify, 2 delete, 3 display, 4 print, 8 import, 9 export
    public int[] updates = new int[10];

    public ArrayList Pks = new ArrayList();

    /**
     * Session-based form: logId stays null.
     */
    public UsmLogVO(String sessionId, String menuVariable, String hint) {
        this.hint = hint;
        this.sessionId = sessionId;
        this.menuVariable = menuVariable;
    }

    /**
     * Log-id form: sessionId stays null.
     */
    public UsmLogVO(Integer logId, String menuVariable, String hint) {
        this.hint = hint;
        this.logId = logId;
        this.menuVariable = menuVariable;
    }

    /**
     * Slots 5 to 7 have no setter and stay 0 unless written through the public array.
     */
    public void setModNb(int modNb) {
        this.updates[1] = modNb;
    }

    public void setAddNb(int addNb) {
        this.updates[0] = addNb;
    }

    public void setDelNb(int delNb) {
        this.updates[2] = delNb;
    }

    public void setDisplayNb(int dispNb) {
        this.updates[3] = dispNb;
    }

    public void setImportNb(int impNb) {
        this.updates[8] = impNb;
    }

    public void setExportNb(int expNb) {
        this.updates[9] = expNb;
    }

    public void setPrintNb(int printNb) {
        this.updates[4] = printNb;
    }

    public boolean equals(Object obj) {
        // Because getClass values are compared, a subclass instance never equals a UsmLogVO.
        if ((obj == null) || !getClass().equals(obj.getClass())) {
            return false;
        }

        UsmLogVO that = (UsmLogVO) obj;
        // Two nulls count as a match; sessionId, updates, Pks, e and returnString are ignored.
        if ((hint == null && that.hint == null) || (hint != null && hint.equals(that.hint))) {
            if ((logId == null && that.logId == null) || (logId != null && logId.equals(that.logId))) {
                if ((menuVariable == null && that.menuVariable == null) || (menuVariable != null && menuVariable.equals(that.menuVariable))) {
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        // String concatenation turns null parts into the text null, so equal objects produce the
        // same string; logId 5, hint x and menu M give 5xM.
        return (logId + hint + menuVariable).hashCode();
    }
}
