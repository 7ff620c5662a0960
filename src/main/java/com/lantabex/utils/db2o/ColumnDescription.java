/*
 * Carries one table column's metadata as plain get/set properties: owning table, name, type,
 * length, nullability, default and comment. toString prints every field except tableName, and
 * TableDescription prints its own table name once before its list of columns.
 */
package com.lantabex.utils.db2o;

/**
 * 字段描述
 */
public class ColumnDescription {
    private String tableName;
    private String columnName;
    private String dataType;
    /**
     * A primitive int, so a length that was never set reads as 0 rather than null.
     */
    private int dataLength;
    /**
     * Likewise false until set, so an unset column reads as not nullable.
     */
    private boolean nullable;
    private String dataDefault;
    private String comments;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getDataDefault() {
        return dataDefault;
    }

    public void setDataDefault(String dataDefault) {
        this.dataDefault = dataDefault;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public String toString() {
        // The default and the comments are quoted even when null, which prints as 'null' in the
        // output.
        return "ColumnDescription{columnName='" + columnName + "', dataType='" + dataType + "', dataLength=" + dataLength
                + ", nullable=" + nullable + ", dataDefault='" + dataDefault + "', comments='" + comments + "'}";
    }
}
