package evreren.util;

import com.evreren.common.util.SoftSuiteProperties;
import com.veracode.annotation.FilePathCleanser;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import evreren.util.logging.Log;

import weblogic.common.T3ServicesDef;
import weblogic.io.common.T3File;
import weblogic.io.common.T3FileSystem;

/**
 * Fiche technique
 * Cette classe à le but de manipuler des fichiers.
 */
 public class FileUtil
 {
 	/**
 	 * Reads TheReport.html from the JVM working directory and returns its text. Nothing is
 	 * written.
 	 */
 	public String setDeliveryNotification()
	{
		
		String dir = System.getProperty("user.dir");
		String filename ="/TheReport.html";
		
		return saveFile(dir, filename);
		
	}
	
	/**
	 * Reads the whole file and decodes it with the platform charset. On any error it prints the
	 * stack trace and returns "".
	 */
	public String saveFile(String dir, String filename)
	{
					 			
		String path = dir + filename;			
		// Only dot segments are removed here. The path is not required to lie inside the
		// repository.
		File file = new File(FileUtil.escapePathTraversalNoRepo(path));			
		
		FileInputStream fis;
		String content = "";
		try {
			fis = new FileInputStream(file);
			byte[] bytes = StreamUtil.getInputStreamAsBytes(fis);
			fis.close();
			content = new String(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * This method return a string of Url path from shared repository
	 * 
	 * @param name
	 * @return string representing File Url
	 */
	public static String getFileURLByName(String name) {
		Log.getInstance().debug(
				"Going into getFileURLByName with repository name:" + name);
		// Tries each source in turn and the first match wins: the configured server repository,
		// then WebSphere (wsadmin.properties on the system class path), then the "softsol."+name
		// system property, then catalina.home, and finally WebLogic. Any exception is logged and
		// returns "".
		try {			
			SoftSuiteProperties properties = SoftSuiteProperties.getInstance();
			String serverRep = properties.getServerRepository(); //disponible en java seulement
			if ((serverRep != null) && !"".equals(serverRep)) {				
				return serverRep;
			}
			 			
			// Test websphere
			URL classes = ClassLoader.getSystemClassLoader().getResource(
					"wsadmin.properties");
			// check for peculiar property ending with repository
			String ssProp = System.getProperty("softsol." + name);
			if (classes != null) {
				Log.getInstance().debug(
						"getFileURLByName detected Websphere server");
				URL zurl = (URL) getObjectByName(name, URL.class);
				return zurl.getFile();
			} else if (ssProp != null) {
				Log.getInstance().debug(
						"getFileURLByName detected an softsol."
								+ "repository value:" + ssProp);
				return ssProp;
			} else if(System.getProperties().getProperty("catalina.home") != null) {
				InitialContext  context = new InitialContext();
				// This branch looks up a fixed JNDI entry, whatever name was passed.
				return (String) context.lookup("java:comp/env/repository");
			} else {
				Log.getInstance().debug(
						"getFileURLByName detected Weblogic server");
				T3ServicesDef zt3s = (T3ServicesDef) getObjectByName(
						"weblogic.common.T3Services", T3ServicesDef.class);

				T3FileSystem zsfile = zt3s.io().getFileSystem(name);
				// An empty file name refers to the root of the named file system.
				T3File zfile = zsfile.getFile("");
				return zfile.getAbsolutePath();
			}
		} catch (Exception ex) {
			Log.getInstance().error(
					ex,
					"[FileUtil] Error caught while calling method "
							+ "getFileURLByName(" + name + ")");
			return "";
		}
	}

	/**
	 * This method is used to get a portable remote object depending on the name
	 * passed in
	 * 
	 * @param name
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static Object getObjectByName(String name, Class clazz)
			throws Exception {
		InitialContext context = new InitialContext();
		// narrow converts the looked-up reference to clazz and throws ClassCastException when it
		// cannot.
		Object objref = context.lookup(name);
		// Narrow must be used.
		return (PortableRemoteObject.narrow(objref, clazz));
	}
	
	@FilePathCleanser
	public static String escapePathTraversal(String path)
	{
		String res = path;
		// Each listed sequence is removed once, in list order. For example, "/repo/../x" becomes
		// "/repo/x" on a "/" file system.
		List<String> blackList = Arrays.asList(
				File.separator + ".." 
				, ".." + File.separator
				, File.separator + "." 
				, "." + File.separator
				, "%2E%2E%2F" 
				, "%2F%2E%2E" 
				, "%2E%2F"
				, "%2F%2E");
		
		for(String s : blackList)
		{
			res = res.replace(s, "");
		}
		// Paths that do not lie in the repository folder (or are not the folder itself) come back
		// as null, so callers must handle null.
		String repository = FileUtil.getFileURLByName("repository");
		if(!(res + File.separator).startsWith(repository.endsWith(File.separator) ? repository : repository + File.separator))
		{
			res=null;
		}
		return res;
	}
	
	@FilePathCleanser
	public static String escapePathTraversalNoRepo(String path)
	{
		String res = path;
		List<String> blackList = Arrays.asList(
				File.separator + ".." 
				, ".." + File.separator
				, File.separator + "." 
				, "." + File.separator
				, "%2E%2E%2F" 
				, "%2F%2E%2E" 
				, "%2E%2F"
				, "%2F%2E");
		
		for(String s : blackList)
		{
			res = res.replace(s, "");
		}
		// Same removal as escapePathTraversal, but with no repository check, so it never returns
		// null for a non-null path.
		return res;
	}

}
