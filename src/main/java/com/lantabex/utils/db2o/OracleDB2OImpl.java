/*
 * Reads table and column metadata from Oracle's DBA dictionary views through Spring's JdbcTemplate
 * and maps the rows into TableDescription and ColumnDescription objects. getTableDescription runs
 * two queries for one table: one for the table comment, then one for its columns joined with their
 * comments. getAllTableDescription lists the table names under a prefix and calls
 * getTableDescription for each of them. setDataSource must be called before any query, because
 * each call builds a JdbcTemplate over that data source.
 */
package com.lantabex.utils.db2o;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Oracle表-对象映射
 */
public class OracleDB2OImpl implements DB2O {
    /**
     * Used by both lookup methods; it stays null until setDataSource is called.
     */
    DataSource dataSource = null;

    //取得表信息的SQL
    final String tableInfoSql = "select table_name tableName,comments from dba_tab_comments where table_name=?";
    //取得指定前缀下所有表名的SQL
    final String allTableNamesSql = "select table_name tableName from dba_tables where table_name like ?";
    //取得字段信息SQL
    final String fieldInfoSql = "select a.table_name tableName,a.column_name colnumName,a.data_type dataType,a.data_length dataLength," +
            "       a.nullable,a.data_default dataDefault,b.comments \n" +
            "       from dba_tab_columns a,dba_col_comments b \n" +
            "       where a.TABLE_NAME=b.table_name and a.COLUMN_NAME=b.column_name and a.table_name=?";

    /**
     * 根据tableName得到数据表的描述和数据表下面字段的信息
     * @param tableName 表名称
     * @return 数据表描述对象
     */
    @Override
    public TableDescription getTableDescription(String tableName) {
        // A new template is built on every call, and it holds no state beyond the data source.
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // queryForObject needs exactly one row: a name that is absent from dba_tab_comments makes
        // Spring throw instead of returning null. The name is compared exactly, so its case must
        // match the dictionary's.
        TableDescription tableDesc = (TableDescription) jdbcTemplate.queryForObject(tableInfoSql, new String[]{tableName}, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                TableDescription _desc = new TableDescription();
                _desc.setTableName(rs.getString("tableName"));
                _desc.setComments(rs.getString("comments"));
                return _desc;
            }
        });
        // The column aliases in fieldInfoSql, including "colnumName", must match the labels read
        // below. The query has no ORDER BY, so column order is whatever the database returns.
        List<ColumnDescription> columnDescList = jdbcTemplate.query(fieldInfoSql, new String[]{tableName}, new RowMapper() {
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                ColumnDescription _desc = new ColumnDescription();
                _desc.setTableName(rs.getString("tableName"));
                _desc.setColumnName(rs.getString("colnumName"));
                _desc.setDataType(rs.getString("dataType"));
                // getInt returns 0 when data_length is SQL NULL.
                _desc.setDataLength(rs.getInt("dataLength"));
                // Only "Y" means nullable, and any other value maps to false.
                _desc.setNullable(rs.getString("nullable").equals("Y"));
                _desc.setDataDefault(rs.getString("dataDefault"));
                _desc.setComments(rs.getString("comments"));
                return _desc;
            }
        });
        // The column list is attached after both queries, so the returned description is complete.
        tableDesc.setColumns(columnDescList);
        return tableDesc;
    }

    /**
     * 根据表名前缀取得表对象
     * @param tableNamePrefix 表名前缀
     * @return  表对象
     */
    @Override
    public List<TableDescription> getAllTableDescription(String tableNamePrefix) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // In LIKE, the '_' in a prefix such as "CMS_" matches any single character, so tables like
        // "CMSX..." match too; the loop below skips them.
        List<String> tableNames = jdbcTemplate.query(allTableNamesSql, new String[]{tableNamePrefix+"%"}, new RowMapper() {
            // Each row yields a plain table-name string.
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
               return rs.getString("tableName");
            }
        });

        List<TableDescription> tableDescriptions = new ArrayList<TableDescription>();
        // Every kept name costs two further queries in getTableDescription.
        for(String tableName:tableNames){
            if(tableName.startsWith(tableNamePrefix))
                tableDescriptions.add(getTableDescription(tableName));
        }
        return tableDescriptions;
    }


    /**
     * Manual check that loads one table's description with connection settings from system
     * properties and prints it.
     */
    public static void main(String[] args) {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl(System.getProperty("db.url", "jdbc:oracle:thin:@203.0.113.88:1521:mercury"));
        dataSource.setDriverClassName(System.getProperty("db.driver", "oracle.jdbc.driver.OracleDriver"));
        dataSource.setUsername(System.getProperty("db.username", "DB_USERNAME"));
        dataSource.setPassword(System.getProperty("db.password", "DB_PASSWORD"));

        OracleDB2OImpl oracleDB2O = new OracleDB2OImpl();
        oracleDB2O.setDataSource(dataSource);
        TableDescription tableDescription = oracleDB2O.getTableDescription("CMS_ARTICLE");
        System.out.println("tableDescription = " + tableDescription);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
