/*
 * Stand-in for a file of a WebLogic T3 file system.
 */
package weblogic.io.common;

public interface T3File {

	String getAbsolutePath();
}
