package com.lantabex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils
{
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private DateUtils( )
    {
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". Null, empty or unparseable text gives null.
     */
    public static Date parse(String s)
    {
        if (StringUtils.isEmpty(s))
        {
            return null;
        }
        for (String pattern : PATTERNS)
        {
            try
            {
                return new SimpleDateFormat(pattern).parse(s);
            }
            catch (ParseException e)
            {
                // try the next pattern
            }
        }
        return null;
    }
}
