package com.lantabex.utils;

import java.io.UnsupportedEncodingException;

public final class StringUtils
{
    private StringUtils( )
    {
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * Reads the bytes of s in the decoding charset back as text in the encoding charset. A null s
     * gives null, and a null or empty charset leaves s unchanged.
     */
    public static String encode(String s, String decoding, String encoding)
    {
        if (s == null || isEmpty(decoding) || isEmpty(encoding))
        {
            return s;
        }
        try
        {
            return new String(s.getBytes(decoding), encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
