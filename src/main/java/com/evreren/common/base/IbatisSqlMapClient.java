/*
 * Wraps one iBATIS SqlMapClient so that data-access code sees SoftSolDAOException instead of
 * SQLException. Each method forwards to the client method of the same name and, where that throws
 * SQLException, rethrows it as SoftSolDAOException carrying the original message and cause.
 * Methods that throw no checked exception, such as flushDataCache, openSession and getDataSource,
 * are plain delegations. The boolean-taking variants bundle steps: startBatch(boolean) opens a
 * transaction and a batch, and executeBatch(boolean) runs the batch, commits and ends the
 * transaction, so a batch started with the first is finished with the second. The client must be
 * set through setSqlMapClient before any other call.
 */
package com.evreren.common.base;

import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapSession;
import com.ibatis.sqlmap.client.event.RowHandler;
import com.evreren.common.exception.SoftSolDAOException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class IbatisSqlMapClient {

  /**
   * Null until setSqlMapClient is called; every other method dereferences it and would throw
   * NullPointerException before then.
   */
  private SqlMapClient sqlMapClient = null;

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#commitTransaction()
   */
  public void commitTransaction() throws SoftSolDAOException {
    // In the usual iBATIS sequence this comes between startTransaction and endTransaction.
    try {
      sqlMapClient.commitTransaction();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#delete(java.lang.String, java.lang.Object)
   */
  public int delete(String id, Object parameterObject) throws SoftSolDAOException {
    try {
      return sqlMapClient.delete(id, parameterObject);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#endTransaction()
   */
  public void endTransaction() throws SoftSolDAOException {
    // Closes the transaction whether or not commitTransaction ran, so callers place it in a
    // finally block.
    try {
      sqlMapClient.endTransaction();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#executeBatch()
   */
  public int executeBatch() throws SoftSolDAOException {
    // Only runs the batch; starting and ending any surrounding transaction is up to the caller,
    // unlike executeBatch(boolean). The result is the update count iBATIS reports for the batch.
    try {
      return sqlMapClient.executeBatch();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * Starts a transaction and sets up a batch of SQL statements.
   * 
   * @param isBatch not used
   * @throws SoftSolDAOException
   */
  public void startBatch(boolean isBatch) throws SoftSolDAOException {
    try {

      // The transaction is opened before the batch, so the batched statements run inside it and
      // are committed together by executeBatch(boolean).
      sqlMapClient.startTransaction();

      sqlMapClient.startBatch();
    } catch (SQLException ex) {
      try {

        // If either start fails, the transaction is ended so it does not stay open; an error while
        // ending is ignored so the original exception is the one rethrown.
        sqlMapClient.endTransaction();
      } catch (SQLException e) {

      }
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * Executes the batched SQL, commits and ends the transaction.
   * 
   * @param isBatch not used
   * 
   * @throws SoftSolDAOException
   */
  public int executeBatch(boolean isBatch) throws SoftSolDAOException{
	  // Stays 0 unless the batch runs, and is returned only when execute, commit and end all
	  // succeed.
	  int result = 0;
    try {

        result = sqlMapClient.executeBatch();
        // Commit follows execute so the batched statements are sent before the transaction is
        // committed.
        sqlMapClient.commitTransaction();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    } finally {
      try {
        // Runs on both paths; if it throws, that exception replaces any one already leaving the
        // try block, by Java's finally rules.
        sqlMapClient.endTransaction();

      } catch (SQLException e) {
        throw new SoftSolDAOException(e.getMessage(), e);
      }
    }
    return result;
  }

  /**
   * @see com.ibatis.sqlmap.client.SqlMapClient#flushDataCache(java.lang.String)
   */
  public void flushDataCache(String cacheId) {
    sqlMapClient.flushDataCache(cacheId);
  }

  /**
   * @see com.ibatis.sqlmap.client.SqlMapClient#flushDataCache()
   */
  public void flushDataCache() {
    sqlMapClient.flushDataCache();
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#getCurrentConnection()
   */
  public Connection getCurrentConnection() throws SoftSolDAOException {
    try {
      return sqlMapClient.getCurrentConnection();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#getDataSource()
   */
  public DataSource getDataSource() {
    return sqlMapClient.getDataSource();
  }

  /**
   * Returns the current connection.
   * 
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#getCurrentConnection()
   */
  public Connection getUserConnection() throws SoftSolDAOException {
    try {
      // Same call as getCurrentConnection; both names return the connection of the current
      // transaction.
      return sqlMapClient.getCurrentConnection();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#insert(java.lang.String, java.lang.Object)
   */
  public Object insert(String id, Object parameterObject) throws SoftSolDAOException {
    try {
      return sqlMapClient.insert(id, parameterObject);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @see com.ibatis.sqlmap.client.SqlMapClient#openSession(java.sql.Connection)
   */
  public SqlMapSession openSession(Connection connection) {
    return sqlMapClient.openSession(connection);
  }

  /**
   * @see com.ibatis.sqlmap.client.SqlMapClient#openSession()
   */
  public SqlMapSession openSession() {
    return sqlMapClient.openSession();
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForList(java.lang.String, java.lang.Object,
   * int, int)
   */
  public List queryForList(String id, Object parameterObject, int skip, int max) throws SoftSolDAOException {
    try {
      // skip rows are passed over and at most max are returned, so skip 20 and max 10 give rows 21
      // to 30.
      return sqlMapClient.queryForList(id, parameterObject, skip, max);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForList(java.lang.String, java.lang.Object)
   */
  public List queryForList(String id, Object parameterObject) throws SoftSolDAOException {
    try {
      return sqlMapClient.queryForList(id, parameterObject);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForMap(java.lang.String, java.lang.Object,
   * java.lang.String, java.lang.String)
   */
  public Map queryForMap(String id, Object parameterObject, String keyProp, String valueProp)
      throws SoftSolDAOException {
    try {
      // Each row's keyProp becomes a key and its valueProp the value; the three-argument form
      // below maps each key to the whole row object instead.
      return sqlMapClient.queryForMap(id, parameterObject, keyProp, valueProp);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForMap(java.lang.String, java.lang.Object,
   * java.lang.String)
   */
  public Map queryForMap(String id, Object parameterObject, String keyProp) throws SoftSolDAOException {
    try {
      return sqlMapClient.queryForMap(id, parameterObject, keyProp);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForObject(java.lang.String, java.lang.Object,
   * java.lang.Object)
   */
  public Object queryForObject(String id, Object parameterObject, Object resultObject) throws SoftSolDAOException {
    try {
      // The row is written into the given resultObject rather than into a newly created one.
      return sqlMapClient.queryForObject(id, parameterObject, resultObject);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForObject(java.lang.String, java.lang.Object)
   */
  public Object queryForObject(String id, Object parameterObject) throws SoftSolDAOException {
    try {
      return sqlMapClient.queryForObject(id, parameterObject);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForPaginatedList(java.lang.String,
   * java.lang.Object, int)
   */
  public PaginatedList queryForPaginatedList(String id, Object parameterObject, int pageSize)
      throws SoftSolDAOException {
    try {
      // Rows are loaded pageSize at a time through the returned PaginatedList.
      return sqlMapClient.queryForPaginatedList(id, parameterObject, pageSize);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryWithRowHandler(java.lang.String,
   * java.lang.Object, com.ibatis.sqlmap.client.event.RowHandler)
   */
  public void queryWithRowHandler(String id, Object parameterObject, RowHandler rowHandler)
      throws SoftSolDAOException {
    try {
      // Rows are handed to rowHandler one by one instead of being collected into a list.
      sqlMapClient.queryWithRowHandler(id, parameterObject, rowHandler);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#setUserConnection(java.sql.Connection)
   */
  public void setUserConnection(Connection connection) throws SoftSolDAOException {
    try {
      // Lets the caller supply its own JDBC connection for later calls instead of one from the
      // client's data source.
      sqlMapClient.setUserConnection(connection);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#startBatch()
   */
  public void startBatch() throws SoftSolDAOException {
    try {
      // Unlike startBatch(boolean), no transaction is opened here.
      sqlMapClient.startBatch();
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#startTransaction()
   */
  public void startTransaction() throws SoftSolDAOException {
    try {
      sqlMapClient.startTransaction();

    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapTransactionManager#startTransaction(int)
   */
  public void startTransaction(int transactionIsolation) throws SoftSolDAOException {
    try {
      // transactionIsolation takes the java.sql.Connection isolation constants, such as
      // Connection.TRANSACTION_READ_COMMITTED.
      sqlMapClient.startTransaction(transactionIsolation);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @throws SoftSolDAOException
   * @see com.ibatis.sqlmap.client.SqlMapExecutor#update(java.lang.String, java.lang.Object)
   */
  public int update(String id, Object parameterObject) throws SoftSolDAOException {
    try {
      return sqlMapClient.update(id, parameterObject);
    } catch (SQLException ex) {
      throw new SoftSolDAOException(ex.getMessage(), ex);
    }
  }

  /**
   * @param sqlMapClient The sqlMapClient to set.
   */
  public void setSqlMapClient(SqlMapClient sqlMapClient) {
    // All later calls go through the client given here.
    this.sqlMapClient = sqlMapClient;
  }

  /**
   * @return Returns the sqlMapClient.
   */
  public SqlMapClient getSqlMapClient() {
    return this.sqlMapClient;
  }
}
