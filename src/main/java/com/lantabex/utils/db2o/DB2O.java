package com.lantabex.utils.db2o;

import java.util.List;

/**
 * 表数据映射接口
 */
public interface DB2O {
    /**
     * 根据tableName得到数据表的描述和数据表下面字段的信息
     * @param tableName 表名称
     * @return 数据表描述对象
     */
    public TableDescription getTableDescription(String tableName) ;

    /**
     * 根据表名前缀取得表对象
     * @param tableNamePrefix 表名前缀
     * @return  表对象
     */
    public List<TableDescription> getAllTableDescription(String tableNamePrefix);
}
