/*
 * Describes one table by its name, comment and list of ColumnDescription entries. toString nests
 * each column's own toString inside the list's bracketed form.
 */
package com.lantabex.utils.db2o;

import java.util.List;

/**
 * 数据表描述
 */
public class TableDescription {
    private String tableName;
    private String comments;
    /**
     * Stored as given by setColumns, with no copy. It stays null until set, and toString then
     * prints columns=null.
     */
    private List<ColumnDescription> columns;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<ColumnDescription> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnDescription> columns) {
        this.columns = columns;
    }

    @Override
    public String toString() {
        return "TableDescription{tableName='" + tableName + "', comments='" + comments + "', columns=" + columns + "}";
    }
}
