package evreren.server;

import javax.sql.DataSource;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * For tests that run without the web application: the database made as the start makes it,
 * bound in JNDI as java:comp/env/SoftUsm.
 */
public class JndiDataSource {

	public static DataSource bind() throws Exception {
		DataSource dataSource = Start.createDataSource();
		Start.initDatabase(dataSource);
		SimpleNamingContextBuilder builder = new SimpleNamingContextBuilder();
		builder.bind("java:comp/env/SoftUsm", dataSource);
		builder.activate();
		return dataSource;
	}
}
