/*
 * Base class for data-access objects: it holds injected handles to a default SQL map client, a map
 * of named clients, a Hibernate SessionFactory and a MyBatis SqlSessionTemplate, and builds SQL
 * fragments that differ by database. The vendor is found by upper-casing the DBVendor driver name
 * and checking whether it contains "ORACLE" or "POSTGRE". The fragment builders catch every
 * exception, log it and return whatever text was built before the failure, which is "" when no
 * DBVendor was set. The handles must be set through their setters before the methods that use them
 * run.
 */
package com.evreren.common.base;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.mybatis.spring.SqlSessionTemplate;

import evreren.util.logging.Log;

public class BaseDAO {
    
    /**
     * Matched as substrings of the upper-cased driver name, so a driver class such as
     * org.postgresql.Driver becomes "ORG.POSTGRESQL.DRIVER" and matches the PostgreSQL check.
     */
    private static final String dbOracle = "ORACLE";
    private static final String dbPostgres = "POSTGRE";

    protected static Log log = Log.getInstance();

    /**
     * Default client, returned by getSqlMap() and getSqlSession(); named clients are kept
     * separately in sqlMaps.
     */
    protected IbatisSqlMapClient sqlMap = null;
    /**
     * Raw map from map name to client; values are cast on lookup, so a value of another type makes
     * getSqlMap(String) throw ClassCastException.
     */
    private Map sqlMaps;
    private boolean includeMainframeInTransaction;
    private boolean includeDSDInTransaction;
    private DBVendor dbVendor;
    /**
     * Starting values only; both getters recompute and overwrite these fields on every call.
     */
    private String minusKeywords = "MINUS";
    private String recursiveKeywords = "";

    private SessionFactory sessionFactory;
    
    private SqlSessionTemplate sqlSessionTemplate;
    
   
    /** Alternative getter for SQLMap
     * @return IbatisSqlMapClient
     */
    public IbatisSqlMapClient getSqlSession() {
        return sqlMap;
    }

    public IbatisSqlMapClient getSqlSession(String mapName) {
        return getSqlMap(mapName);
    }



    /**
     * @return IbatisSqlMapClient the sqlMap
     */
    public IbatisSqlMapClient getSqlMap() {
        return sqlMap;
    }

    /**
     * @param mapName The map to get
     * @return IbatisSqlMapClient
     */
    public IbatisSqlMapClient getSqlMap(String mapName) {
        // Returns null both when no name map was injected and when the name is unknown, but only
        // the unknown-name case is logged.
        IbatisSqlMapClient map = null;
        if (sqlMaps != null) {
            Object value = sqlMaps.get(mapName);
            if (value != null) {
                map = (IbatisSqlMapClient) value;
            } else {
                if (log.isLoggable(1)) {
                    log.warning("Invalid sql-map [" + mapName + "]");
                }
            }
        }
        return map;
    }

    public Map getSqlMaps() {
        return sqlMaps;
    }

    /**
     * @param sqlMap The sqlMap to set.
     */
    public void setSqlMap(IbatisSqlMapClient sqlMap) {
        this.sqlMap = sqlMap;
    }

    public void setSqlMaps(Map sqlMaps) {
        this.sqlMaps = sqlMaps;
    }

    /**
     * @return the includeMainframeInTransaction
     */
    public boolean isIncludeMainframeInTransaction() {
        return includeMainframeInTransaction;
    }

    /**
     * @param includeMainframeInTransaction the includeMainframeInTransaction to set
     */
    public void setIncludeMainframeInTransaction(boolean includeMainframeInTransaction) {
        this.includeMainframeInTransaction = includeMainframeInTransaction;
    }

    /**
     * @return the includeDSDInTransaction
     */
    public boolean isIncludeDSDInTransaction() {
        return includeDSDInTransaction;
    }

    /**
     * @param includeDSDInTransaction the includeDSDInTransaction to set
     */
    public void setIncludeDSDInTransaction(boolean includeDSDInTransaction) {
        this.includeDSDInTransaction = includeDSDInTransaction;
    }

    /**
     * @return the dbVendor
     */
    public DBVendor getDbVendor() {
        return dbVendor;
    }

    /**
     * @param dbVendor the dbVendor to set
     */
    public void setDbVendor(DBVendor dbVendor) {
        this.dbVendor = dbVendor;
    }

    /**
     * @return the minusKeywords
     */
    public String getMinusKeywords() {
        // Oracle spells set difference MINUS and others EXCEPT; nothing is caught here, so a
        // missing DBVendor reaches the caller as an exception.
        minusKeywords = getDbVendor().getDriverName().toUpperCase().indexOf(dbOracle) > -1 ? "MINUS" : "EXCEPT";
        return minusKeywords;
    }

    /**
     * @return the recursiveKeywords
     */
    public String getRecursiveKeywords() {
        // Oracle accepts a recursive WITH clause without a keyword, while other vendors need WITH
        // RECURSIVE, so the keyword is "" only for Oracle.
        recursiveKeywords = getDbVendor().getDriverName().toUpperCase().indexOf(dbOracle) > -1 ? "" : "RECURSIVE";
        return recursiveKeywords;
    }
    
    /**
     * @return the sessionFactory
     */
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * @param sessionFactory the sessionFactory to set
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Delegates to the factory's current-session lookup, so sessionFactory must be set first.
     */
    public Session getCurrentSession() {
        return getSessionFactory().getCurrentSession();
    }

    /**
     * @return the sqlSessionTemplate
     */
    public SqlSessionTemplate getSqlSessionTemplate() {
        return sqlSessionTemplate;
    }

    /**
     * @param sqlSessionTemplate the sqlSessionTemplate to set
     */
    public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
        this.sqlSessionTemplate = sqlSessionTemplate;
    }

    
    
    /**
     * On PostgreSQL "BEGIN;" is a standalone statement, while on Oracle "BEGIN" opens a block;
     * other vendors get "". The no-argument generateEndBlock returns "END; \n" for every vendor.
     */
    public String generateDeclareBlock() {
        String declareBlock = "";
        try {
            DBVendor dbv = getDbVendor();
            String rdbms = dbv.getDriverName();
            rdbms = rdbms.toUpperCase();
            if (rdbms.contains(dbOracle)) {
                declareBlock += "BEGIN \n";
            } else if (rdbms.contains(dbPostgres)) {
                declareBlock += "BEGIN; \n";
            }
        } catch (Exception e) {
            log.error("generateDeclareBlock(): error [ " + e.getMessage() + " ]");
        }
        return declareBlock;
    }
    
    public String generateEndBlock(){
        return "END; \n";
    }
    
    /**
     * Builds the opening of an anonymous block. With an empty or null map, only "BEGIN \n" is
     * produced ("DO $$ BEGIN \n" on PostgreSQL). With no DBVendor set, the error is logged and "" is returned.
     */
    public String generateDeclareBlock(HashMap declaration){
        String declareBlock = "";
        try{
            DBVendor dbv = getDbVendor();
            String rdbms = dbv.getDriverName();
            rdbms = rdbms.toUpperCase();
            // Example on Oracle with {"v_name"->"O'Brien", "v_id"->5}: "DECLARE \n", then "v_name
            // VARCHAR2(30000) := 'O''Brien'; \n" and "v_id INTEGER := 5; \n" in HashMap order,
            // then "BEGIN \n". Keys go in unescaped, and values that are neither String nor
            // Integer are skipped. For an unknown vendor no DECLARE header or String entries are
            // written, but Integer entries still are.
            if(declaration != null && declaration.size() > 0){
                if(rdbms.contains(dbOracle)){
                    declareBlock += "DECLARE \n";
                }else if(rdbms.contains(dbPostgres)){
                    declareBlock += "DO $$ DECLARE \n";
                }
                Iterator it = declaration.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry entry = (Map.Entry) it.next();
                    if(entry.getValue() instanceof String){
                        String literal = escapeLiteral((String) entry.getValue());
                        if(rdbms.contains(dbOracle)){
                            declareBlock += entry.getKey() + " VARCHAR2(30000) := '" + literal + "'; \n";
                        }else if(rdbms.contains(dbPostgres)){
                            declareBlock += entry.getKey() + " VARCHAR(30000) := '" + literal + "'; \n";
                        }
                    }else if(entry.getValue() instanceof Integer){
                        declareBlock += entry.getKey() + " INTEGER := " + entry.getValue() + "; \n";
                    }
                }
            }else if(rdbms.contains(dbPostgres)){
                // PostgreSQL runs an anonymous block only inside DO $$ ... $$, so the prefix is
                // needed even when nothing is declared.
                declareBlock += "DO $$ ";
            }
            declareBlock += "BEGIN \n";
        }catch(Exception e){
            log.error("generateDeclareBlock(HashMap): error [ " + e.getMessage() + " ]");
        }
        return declareBlock;
    }
    /**
     * Closes the text opened by generateDeclareBlock(HashMap): "END $$; \n" ends the DO $$ body on
     * PostgreSQL. The declaration argument is not read.
     */
    public String generateEndBlock(HashMap declaration){
        String endBlock = "";
        try{
            DBVendor dbv = getDbVendor();
            String rdbms = dbv.getDriverName();
            rdbms = rdbms.toUpperCase();
            if(rdbms.contains(dbOracle)){
                endBlock += "END; \n";
            }else if(rdbms.contains(dbPostgres)){
                endBlock += "END $$; \n";
            }
        }catch(Exception e){
            log.error("generateEndBlock: error [ " + e.getMessage() + " ]");
        }
        return endBlock;
    }
    //LISTAGG ( measure_expr [, 'delimeter']) WITHIN GROUP (order_by_clause) [OVER query_partition_clause]
    public String generareListAggFunction(String expression, String separator, String orderBy){
        return generareListAggFunction(expression, separator, orderBy, false);
    }
    /**
     * With noQuote the separator is pasted in as a raw SQL expression; otherwise it is quoted and
     * escaped. Example ("name", ",", null): PostgreSQL gives "STRING_AGG(cast(name as varchar),
     * ',')", and Oracle or any other vendor gives "listagg(name, ',')  within GROUP ( order by
     * 1)".
     */
    public String generareListAggFunction(String expression, String separator, String orderBy, boolean noQuote){
        String listAgg = "";
        try{
            DBVendor dbv = getDbVendor();
            String rdbms = dbv.getDriverName();
            rdbms = rdbms.toUpperCase();
            if(rdbms.contains(dbPostgres)){
                if(noQuote) {
                    // The cast to varchar lets non-text expressions be passed to STRING_AGG; the
                    // ORDER BY is placed inside the call only when given.
                    listAgg = "STRING_AGG(cast(" + expression + " as varchar), " + separator;
                } else {
                    listAgg = "STRING_AGG(cast(" + expression + " as varchar), '" + escapeLiteral(separator) + "'";
                }
                
                if(orderBy != null && !orderBy.equals("")){
                    listAgg += " order by " + orderBy;
                }
                listAgg += ")";
            }else if(rdbms.contains(dbOracle)){
                // LISTAGG requires a WITHIN GROUP ordering, so an empty or null orderBy falls back
                // to "1".
                if(orderBy == null || "".equals(orderBy)){
                    orderBy = "1";
                }
                if(noQuote) {
                    listAgg = "listagg(" + expression + ", " + separator + ") " +
                        " within GROUP ( order by " + orderBy + ")";
                } else {
                    listAgg = "listagg(" + expression + ", '" + escapeLiteral(separator) + "') " +
                        " within GROUP ( order by " + orderBy + ")";
                }
                
                
            }else{
                if(orderBy == null || "".equals(orderBy)){
                    orderBy = "1";
                }
                if(noQuote) {
                    listAgg = "listagg(" + expression + ", " + separator + ") " +
                        " within GROUP ( order by " + orderBy + ")";
                } else {
                    listAgg = "listagg(" + expression + ", '" + escapeLiteral(separator) + "') " +
                        " within GROUP ( order by " + orderBy + ")";
                }
            }
        }catch(Exception e){
            log.error("generareListAggFunction: error [ " + e.getMessage() + " ]");
        }
        return listAgg;
    }
    
    public String generateTableSplit(String param){
        return generateTableSplit(param, ",");
    }
    /**
     * Other vendors get "". The separator is a regular expression on PostgreSQL, so characters
     * such as "|" or "." act as pattern syntax there.
     */
    public String generateTableSplit(String param, String separator){
        String tableSplit = "";
        try{
            DBVendor dbv = getDbVendor();
            String rdbms = dbv.getDriverName();
            rdbms = rdbms.toUpperCase();
            if(rdbms.contains(dbPostgres)){
                // The COLUMN_VALUE alias gives the split rows the same column name that Oracle
                // uses for a TABLE() collection, so outer SQL can refer to one name on both
                // vendors.
                tableSplit = "regexp_split_to_table(" + param + ", '" + escapeLiteral(separator) + "') COLUMN_VALUE";
            }else if(rdbms.contains(dbOracle)){
                tableSplit = "TABLE(SPLIT(" + param + ", '" + escapeLiteral(separator) + "'))";
            }
        }catch(Exception e){
            log.error("generateTableSplit: error [ " + e.getMessage() + " ]");
        }
        return tableSplit;
    }

    /**
     * Doubles single quotes so the value cannot end the surrounding SQL string literal early; null
     * is passed through unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     *  Various selects with mybatis
     * @param statementId the mapped statement id
     * @param parameter the statement parameter
     * @return list of objects.
     */
    public List selectList(String statementId, Object parameter) {
        // Requires sqlSessionTemplate to be set; the statement id must name a mapped MyBatis
        // statement.
        return sqlSessionTemplate.selectList(statementId, parameter);
    }

    /**
     *  Select list with offset and limit
     * @param statementId the mapped statement id
     * @param parameter the statement parameter
     * @param offset number of rows to skip
     * @param limit maximum number of rows
     * @return list of objects.
     */
    public List selectList(String statementId, Object parameter, int offset, int limit) {
        // MyBatis applies RowBounds by skipping offset rows of the result and stopping after limit
        // rows, without changing the SQL; offset 20 and limit 10 return rows 21 to 30.
        RowBounds rowBounds = new RowBounds(offset, limit);
        return sqlSessionTemplate.selectList(statementId, parameter, rowBounds);
    }
    
    
    
    
}
