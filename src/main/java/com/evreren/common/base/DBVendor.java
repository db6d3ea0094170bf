/*
 * Reads and holds the database product name and version and the JDBC driver name and version,
 * taken from the metadata of one connection opened in the constructor. The DataSource is either
 * passed in or found by JNDI name through getDataSource, which caches each successful lookup in a
 * static map shared by all instances. The connection is closed in the constructor's finally block,
 * so afterwards the object holds only the four strings. Failures are printed or swallowed rather
 * than thrown, and any field not yet read stays null.
 */
package com.evreren.common.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

public class DBVendor {

    private String vendorName;
    private String version;
    private String driverName;
    
    private String driverVersion;
	// cache of looked-up data sources
	private static Map dataSources = Collections.synchronizedMap(new HashMap());

    public String getVendorName() {
        return vendorName;
    }
    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    
    public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getDriverVersion() {
		return driverVersion;
	}
	public void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}
	 	 	
	public DBVendor(DataSource dataSource) {
        Connection connection = null;
        try {
        	connection = dataSource.getConnection();
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            DBVendorInformation(databaseMetaData);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
        	// Runs on success and on failure, so the connection opened for the metadata read is
        	// always closed.
        	closeConnection(connection);
        }
	}
	
	public DBVendor(String name) {
        Connection connection = null;
        try {
        	DataSource dataSource = getDataSource(name);
            connection = dataSource.getConnection();
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            DBVendorInformation(databaseMetaData);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
        	closeConnection(connection);
        }
	}
	
	public DataSource getDataSource(String name) {
		// the name is looked up under java:comp/env/ first, then as given
		boolean foundAsGiven = false;
		DataSource ds = null;
		// For jdbc/Main the first key tried is java:comp/env/jdbc/Main; the bare name is checked
		// only when that key is absent.
		String envName = "java:comp/env/" + name;
		// first we make sure that it's not in the Map
		if (dataSources.get(envName) != null)
			return (DataSource) dataSources.get(envName);
		
		//we check if datasoruce has already been added
		if (dataSources.get(name) != null)
			return (DataSource) dataSources.get(name);
			
		// go and get it from JNDI
		try {
			InitialContext ctx = new InitialContext();
			Object objref;
			try {
				objref = ctx.lookup(envName);
			} catch (NamingException e) {
				// A NamingException on the env name counts as not found so the bare name can be
				// tried; a failure there reaches the outer catch, and null is returned with
				// nothing cached.
				objref = null;
			}
			if (objref == null) {
				objref = ctx.lookup(name);
				foundAsGiven = true;
			}

			ds = (DataSource) PortableRemoteObject.narrow(objref, DataSource.class);
			// The cache key matches the name that succeeded, so the next call is answered by the
			// matching early check above.
			if(foundAsGiven)
				dataSources.put(name, ds);
			else
				dataSources.put(envName, ds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ds;
	}

    private void DBVendorInformation(DatabaseMetaData databaseMetaData) {
         try {
            // An exception part-way is not reported; fields already read keep their values and the
            // rest stay null.
            vendorName = databaseMetaData.getDatabaseProductName();
            version = databaseMetaData.getDatabaseProductVersion();
            driverName = databaseMetaData.getDriverName();
            driverVersion = databaseMetaData.getDriverVersion();
         } catch (Exception e) {}
    }
    
    private void closeConnection(Connection conn){
        try {
            // Null and already-closed connections are skipped, and a failing close is ignored.
            if (conn!=null && !conn.isClosed()){
                conn.close();
            }
         } catch (SQLException e) {}
    }
}
