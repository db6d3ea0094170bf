/*
 * Exercises FileUtil against the file system and process-wide state: where the repository folder
 * is found, how dot segments are stripped from paths, and how a report file is read back. The
 * tests change the settings singleton, system properties, a JNDI naming context and user.dir. Each
 * test restores what it changed in a finally block, so later tests see the defaults again.
 */
package evreren.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import com.evreren.common.util.SoftSuiteProperties;

import weblogic.common.T3Services;

/**
 * The repository folder, from each place in turn, path cleansing and reading a report file.
 */
public class FileUtilTest {

	@Test
	public void repositoryFromEachPlaceInTurn() throws Exception {
		SoftSuiteProperties settings = SoftSuiteProperties.getInstance();
		assertEquals("target/repository", FileUtil.getFileURLByName("repository"));
		// a server whose SS.properties names no repository
		settings.setServerRepository(null);
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		try {
			// With the settings value cleared, the lookup moves on to other sources; each one is
			// set alone and removed before the next is tried, so every assertion sees a single
			// source.
			System.setProperty("softsol.repository", "/srv/softsol");
			assertEquals("/srv/softsol", FileUtil.getFileURLByName("repository"));
			System.clearProperty("softsol.repository");

			System.setProperty("catalina.home", "/opt/tomcat");
			jndi.bind("java:comp/env/repository", "/srv/tomcat");
			assertEquals("/srv/tomcat", FileUtil.getFileURLByName("repository"));
			System.clearProperty("catalina.home");

			File folder = Files.createTempDirectory("t3").toFile();
			jndi.bind("weblogic.common.T3Services", new T3Services(Collections.singletonMap("repository", folder.getPath())));
			// The bound map holds the temp folder's path and the lookup returns it as an absolute
			// path; a name absent from the map gives the empty string.
			assertEquals(folder.getAbsolutePath(), FileUtil.getFileURLByName("repository"));
			assertEquals("", FileUtil.getFileURLByName("other"));
		} finally {
			// Puts back the settings value that the first assertion expects, so the order in which
			// tests run does not matter.
			jndi.deactivate();
			settings.setServerRepository("target/repository");
		}
	}

	@Test
	public void pathsLoseTheirDotSegments() {
		// The .. and . segments are dropped rather than resolved, so the result stays under the
		// repository folder; a path outside it, or one that only shares its prefix, gives null.
		assertEquals("target/repository/x/y.csv", FileUtil.escapePathTraversal("target/repository/../x/./y.csv"));
		assertNull(FileUtil.escapePathTraversal("/etc/passwd"));
		assertNull(FileUtil.escapePathTraversal("target/repositoryX/y.csv"));
		// Percent-encoded dots and slash are decoded before the segments are removed, leaving
		// /a/etc/passwd.
		assertEquals("/a/etc/passwd", FileUtil.escapePathTraversalNoRepo("/a/%2E%2E%2Fetc/../passwd"));
	}

	@Test
	public void reportFileReadWhole() throws Exception {
		File dir = Files.createTempDirectory("report").toFile();
		char[] text = new char[9000];
		Arrays.fill(text, 'r');
		Files.write(new File(dir, "TheReport.html").toPath(), new String(text).getBytes());
		String userDir = System.getProperty("user.dir");
		// The no-argument read below relies on user.dir, which is pointed at the temp folder
		// holding TheReport.html and restored afterwards.
		System.setProperty("user.dir", dir.getPath());
		try {
			// All 9000 characters must come back, not just a first chunk; a file that does not
			// exist gives the empty string.
			assertArrayEquals(text, new FileUtil().setDeliveryNotification().toCharArray());
			assertEquals("", new FileUtil().saveFile(dir.getPath(), "/missing.html"));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
