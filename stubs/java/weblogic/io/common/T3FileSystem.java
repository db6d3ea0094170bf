/*
 * Stand-in for a WebLogic T3 file system: a named folder of the server.
 */
package weblogic.io.common;

public interface T3FileSystem {

	T3File getFile(String path);
}
