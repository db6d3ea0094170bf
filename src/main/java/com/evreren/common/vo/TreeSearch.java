/*
 * Declares read-only access to a node level and a node identifier, both strings.
 */
package com.evreren.common.vo;

public interface TreeSearch {

    public String getNodeLevel();

    public String getNodeId();
}
