/*
 * Holds three raw lists, initially empty, named for added, modified and deleted entries; each
 * getter returns the live list, so callers fill it directly.
 */
package com.evreren.common.vo;

import java.util.ArrayList;

public class GridUpdates {
    private ArrayList lstAdd = new ArrayList();

    private ArrayList lstModify = new ArrayList();

    private ArrayList lstDelete = new ArrayList();

    public ArrayList getLstAdd() {
        return this.lstAdd;
    }

    public ArrayList getLstModify() {
        return this.lstModify;
    }

    public ArrayList getLstDelete() {
        return this.lstDelete;
    }


}
