package evreren.util.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import evreren.util.logging.Log;

/**
 * Runs SQL text on a connection of a JNDI DataSource (java:comp/env/name, else name). The
 * connection is opened by the first statement and kept until freeResources().
 */
public class DbCaller {

	protected static Log log = Log.getInstance();

	private String dataSourceName;
	private Connection connection;
	private Statement statement;
	private ResultSet resultSet;

	/**
	 * @param dataSourceName the JNDI name of the DataSource, without java:comp/env/
	 */
	public DbCaller(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * @return the rows of the query; they stay readable until the next statement or freeResources()
	 */
	public ResultSet executeQuery(String query) throws SQLException, NamingException {
		closeResultSet();
		resultSet = getStatement().executeQuery(query);
		return resultSet;
	}

	/**
	 * @return the number of rows changed
	 */
	public int executeUpdate(String query) throws SQLException, NamingException {
		closeResultSet();
		return getStatement().executeUpdate(query);
	}

	/**
	 * Closes the rows, the statement and the connection.
	 */
	public void freeResources() {
		closeResultSet();
		try {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			log.error(e, "[DbCaller] error while closing the connection of " + dataSourceName);
		}
		statement = null;
		connection = null;
	}

	private Statement getStatement() throws SQLException, NamingException {
		if (statement == null) {
			InitialContext ctx = new InitialContext();
			DataSource ds;
			try {
				ds = (DataSource) ctx.lookup("java:comp/env/" + dataSourceName);
			} catch (NamingException e) {
				ds = (DataSource) ctx.lookup(dataSourceName);
			}
			connection = ds.getConnection();
			statement = connection.createStatement();
		}
		return statement;
	}

	private void closeResultSet() {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
			log.error(e, "[DbCaller] error while closing a result set of " + dataSourceName);
		}
		resultSet = null;
	}
}
