/*
 * Stand-in for WebLogic's T3 services object, bound in JNDI under "weblogic.common.T3Services":
 * each named file system is a folder of this machine.
 */
package weblogic.common;

import java.io.File;
import java.util.Map;

import weblogic.io.common.IOServicesDef;
import weblogic.io.common.T3File;
import weblogic.io.common.T3FileSystem;

public class T3Services implements T3ServicesDef {

	private final Map<String, String> fileSystems;

	/**
	 * @param fileSystems the folder of each file system, by name
	 */
	public T3Services(Map<String, String> fileSystems) {
		this.fileSystems = fileSystems;
	}

	public IOServicesDef io() {
		return new IOServicesDef() {
			public T3FileSystem getFileSystem(String name) {
				final String root = fileSystems.get(name);
				if (root == null) {
					throw new IllegalArgumentException("No T3 file system named " + name);
				}
				return new T3FileSystem() {
					public T3File getFile(final String path) {
						return new T3File() {
							public String getAbsolutePath() {
								return new File(root, path).getAbsolutePath();
							}
						};
					}
				};
			}
		};
	}
}
