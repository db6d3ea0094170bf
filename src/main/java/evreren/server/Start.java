package evreren.server;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Scanner;

import javax.sql.DataSource;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.postgresql.ds.PGSimpleDataSource;

import com.evreren.common.util.SoftSuiteProperties;

/**
 * Starts the web application of src/main/webapp at the root context of an embedded Jetty.
 * The classes and SS.properties come from the JVM's class path. Settings (system properties):
 * http.port (8080), db.url, db.user and db.password of the DataSource java:comp/env/SoftUsm
 * (the local PostgreSQL database test, user postgres, no password).
 */
public class Start {

	/** The database scripts run at the start, in this order, when they are on the class path. */
	private static final String[] SCRIPTS = { "usmdba.sql", "stubs.sql" };

	public static void main(String[] args) throws Exception {
		Server server = createServer(Integer.getInteger("http.port", 8080));
		server.start();
		server.join();
	}

	/**
	 * @param port the HTTP port, 0 for any free one
	 * @return the server, not started, with the web application as its handler
	 */
	public static Server createServer(int port) throws Exception {
		Server server = new Server(port);
		Configuration.ClassList.setServerDefault(server).addAfter(
				"org.eclipse.jetty.webapp.FragmentConfiguration",
				"org.eclipse.jetty.plus.webapp.EnvConfiguration",
				"org.eclipse.jetty.plus.webapp.PlusConfiguration");

		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		// JSP pages
		webapp.setAttribute("org.eclipse.jetty.containerInitializers",
				Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new ServletContainerInitializersStarter(webapp), true);

		DataSource dataSource = createDataSource();
		initDatabase(dataSource);
		new Resource(webapp, "SoftUsm", dataSource);

		String repository = SoftSuiteProperties.getInstance().getServerRepository();
		if (repository != null) {
			new File(repository).mkdirs();
		}
		server.setHandler(webapp);
		return server;
	}

	/**
	 * @return the DataSource of the settings db.url, db.user and db.password
	 */
	public static DataSource createDataSource() {
		PGSimpleDataSource dataSource = new PGSimpleDataSource();
		dataSource.setURL(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/test"));
		dataSource.setUser(System.getProperty("db.user", "postgres"));
		dataSource.setPassword(System.getProperty("db.password", ""));
		return dataSource;
	}

	/**
	 * Runs the database scripts (each creates what is missing and keeps what is there).
	 */
	public static void initDatabase(DataSource dataSource) throws Exception {
		for (String script : SCRIPTS) {
			InputStream in = Start.class.getClassLoader().getResourceAsStream(script);
			if (in == null) {
				continue;
			}
			try (Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A");
					Connection con = dataSource.getConnection();
					Statement stmt = con.createStatement()) {
				stmt.execute(text.next());
			}
		}
	}
}
