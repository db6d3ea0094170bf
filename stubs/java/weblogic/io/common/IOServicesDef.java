/*
 * Stand-in for WebLogic's T3 I/O services: the named file systems of the server.
 */
package weblogic.io.common;

public interface IOServicesDef {

	T3FileSystem getFileSystem(String name);
}
