/*
 * Implements BaseDao on top of Spring's iBATIS SqlMapClientTemplate, taking each statement name
 * from the model's class. The namespace is the decapitalized short class name, so a NewsItem model
 * runs statements such as newsItem.insert or newsItem.query_count, and the SQL maps must define
 * them.
 */
package com.lantabex.cms.manager.dao;

import com.lantabex.cms.common.PaginateInfo;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.orm.ibatis.SqlMapClientTemplate;
import org.springframework.util.ClassUtils;

public class BaseSqlMapClientTemplate<T extends PaginateInfo> extends SqlMapClientTemplate implements BaseDao<T> {
	protected final Logger logger = Logger.getLogger(getClass());

    private final String OP_INSERT = ".insert";
    private final String OP_DELETE = ".delete";
    private final String OP_UPDATE = ".update";
    private final String OP_LOAD = ".load";
    private final String OP_QUERY = ".query";
    private final String OP_QUERY_COUNT = ".query_count";
    private final String OP_EXIST = ".exist";
    

	@SuppressWarnings("unchecked")
	public int insert(T model) {
        // A null generated key gives 0, and a key that is not an Integer fails the cast.
        String statementName = getNamespace(model) + OP_INSERT;
		Object key = super.insert(statementName, model);
		int ret = 0;
		if (key != null) {
			ret = ((Integer) key).intValue();
		}
		return ret;
    }
    
    public boolean delete(T model) {
        String statementName = getNamespace(model) + OP_DELETE;
        // True only when at least one row was affected; update works the same way.
        return super.delete(statementName, model) > 0;
    }
    
    public boolean update(T model) {
        String statementName = getNamespace(model) + OP_UPDATE;
        return super.update(statementName, model) > 0;
    }

    @SuppressWarnings("unchecked")
    public T load(T model) {
        String statementName = getNamespace(model) + OP_LOAD;
        return (T) super.queryForObject(statementName, model);
    }

    @SuppressWarnings("unchecked")
    public List<T> query(T model) {
        String statementName = getNamespace(model) + OP_QUERY;
        String countStatementName = getNamespace(model) + OP_QUERY_COUNT;
        // The count runs first and is stored on the model through setDataCount before that same
        // model is passed to the list statement.
        int count = (Integer) queryForObject(countStatementName, model);
        model.setDataCount(count);
        return queryForList(statementName, model);
    }
    
    public boolean exist(T obj) {
        String statementName = getNamespace(obj) + OP_EXIST;
        // The exist statement must return an Integer, and any count above zero means true.
        return ((Integer) super.queryForObject(statementName, obj)).intValue() > 0;
    }
    
    private String getNamespace(T model) {
    	return ClassUtils.getShortNameAsProperty(model.getClass());
    }
}
