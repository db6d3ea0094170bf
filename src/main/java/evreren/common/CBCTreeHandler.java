package evreren.common;

/**
 * Hook for per-node tree data. The class holds no state of its own.
 */
public abstract class CBCTreeHandler {
    /**
     * The developer should implement this method to hook into the CBC Tree.
     * @param nodeId   id of the node
     * @param nodeType type of the node
     * @param data     any object that the developer would like to use for custom data. ex. row
     */
    public abstract TreeData getNodeAttributes(String nodeId, String nodeType, Object data);
}
