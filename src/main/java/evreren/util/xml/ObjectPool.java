/*
 * Pool contract: hand out an object, take it back, trim idle ones.
 */
package evreren.util.xml;

public interface ObjectPool {
    public Object acquireObject();
    public void releaseObject(Object usedObject);
    public void shrink();
}
