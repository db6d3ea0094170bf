/*
 * Stand-in for WebLogic's T3 services (weblogic.jar, not served by a public registry): only the
 * part that evreren.util.FileUtil.getFileURLByName calls, the named file systems.
 */
package weblogic.common;

import weblogic.io.common.IOServicesDef;

public interface T3ServicesDef {

	IOServicesDef io();
}
