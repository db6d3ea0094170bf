/*
 * Not a stand-in itself: the JDBC shared by the stand-ins of stubs/java, which read their tables
 * (stubs/resources/stubs.sql) through the application's DataSource java:comp/env/SoftUsm.
 */
package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import com.evreren.common.exception.SoftSolException;

public class StubDatabase {

	/**
	 * @return the DataSource java:comp/env/SoftUsm
	 */
	public static DataSource getDataSource() {
		try {
			return (DataSource) new InitialContext().lookup("java:comp/env/SoftUsm");
		} catch (Exception e) {
			throw new IllegalStateException("No DataSource java:comp/env/SoftUsm", e);
		}
	}

	/**
	 * Runs a query whose values are all parameters.
	 * @return the first column of the first row, or null when there is no row
	 */
	public static String queryString(String sql, Object... params) {
		try (Connection con = getDataSource().getConnection();
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (Exception e) {
			throw new IllegalStateException("Query failed: " + sql, e);
		}
	}

	/**
	 * Runs a query whose values are all parameters.
	 * @return each row as the text of its columns, in order
	 */
	public static List<String[]> queryRows(String sql, Object... params) {
		try (Connection con = getDataSource().getConnection();
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<String[]> rows = new ArrayList<String[]>();
			try (ResultSet rs = ps.executeQuery()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int c = 0; c < columns; c++) {
						row[c] = rs.getString(c + 1);
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (Exception e) {
			throw new IllegalStateException("Query failed: " + sql, e);
		}
	}

	/**
	 * Runs an insert, update or delete whose values are all parameters.
	 * @return the number of rows changed
	 */
	public static int update(String sql, Object... params) {
		try (Connection con = getDataSource().getConnection();
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new IllegalStateException("Update failed: " + sql, e);
		}
	}

	/**
	 * Runs a call of a stand-in whose callers handle the SoftSolException that the user management
	 * module's services declare.
	 * @return what the call returns
	 * @throws SoftSolException when the call's database work failed
	 */
	public static <T> T reported(Supplier<T> call) throws SoftSolException {
		try {
			return call.get();
		} catch (IllegalStateException e) {
			throw new SoftSolException(e.getMessage(), e);
		}
	}
}
