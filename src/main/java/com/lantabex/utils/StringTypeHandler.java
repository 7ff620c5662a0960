/*
 * iBATIS type handler callback for strings: results go through a GBK encode-decode round trip,
 * while parameters and the mapping's null-value text pass through unchanged.
 */
package com.lantabex.utils;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class StringTypeHandler implements TypeHandlerCallback{

    
    Logger logger = Logger.getLogger(this.getClass());
    public Object getResult(ResultGetter getter) throws SQLException {
        String temp = null;
        try {
            if(getter.getString()!=null){
                // The text is encoded as GBK bytes and decoded as GBK again, whatever the platform
                // charset. A null column stays null.
                temp = new String(getter.getString().getBytes("GBK"), "GBK");

            }
        } catch (UnsupportedEncodingException e) {
            // If the platform lacks GBK, the error is logged and null is returned, the same result
            // as for a null column.
            logger.error("UnsupportedEncodingException", e);
            
        }
        return temp;
    }

    public void setParameter(ParameterSetter setter, Object value)
            throws SQLException {
        // The value reaches the statement exactly as given, with no re-encoding.
        setter.setObject(value);
    }

    /**
     * iBATIS calls this to turn the mapping's null-value text into a result value, which here is
     * the text itself.
     */
    public Object valueOf(String s) {
        return s;
    }

}
