/*
 * Defines generat as the one call that runs a generator, and it may throw any exception.
 */
package com.lantabex.utils.db2o;

/**
 * 生成器
 */
public interface Generator {
    public  void generat() throws Exception;
}
