/*
 * Generic data-access contract in which each operation takes one PaginateInfo model as its data or
 * its criteria.
 */
package com.lantabex.cms.manager.dao;

import com.lantabex.cms.common.PaginateInfo;

import java.util.List;

public interface BaseDao<T extends PaginateInfo> {
    
    public int insert(T obj);
    
    public boolean delete(T obj);
    
    public boolean update(T obj);
    
    public T load(T obj);
    
    public List<T> query(T obj);
    
    public boolean exist(T obj);

}
