/*
 * Fetches a URL over HTTP with commons-httpclient and returns the body as text, or reads the first
 * non-blank line of the body as an int. Overloads fill in 15000 ms connect and read timeouts and
 * an absent charset. They all end in the four-argument getHttpRemoteContents, which sends
 * browser-like headers and returns null for any non-200 status or failure.
 */
package com.lantabex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

public final class UrlUtils
{
    private UrlUtils( )
    {
    }
    
    
    static public int getHttpRemoteNumber(String url)
    {
        final int defaultConnectTimeout = 15000;
        final int defaultReadTimeout = 15000;
        return getHttpRemoteNumber(url, defaultConnectTimeout, defaultReadTimeout);
    }
    
    /**
     * Null contents make the StringReader constructor throw, and the catch turns that into
     * Integer.MIN_VALUE.
     */
    static public int getHttpRemoteNumber(String url, int connectTimeout, int readTimeout)
    {
        String contents = getHttpRemoteContents(url, connectTimeout, readTimeout);
        BufferedReader bufferedReader = null;
        String line = null;
        try
        {
            bufferedReader = new BufferedReader(new StringReader(contents));
            while ((line = bufferedReader.readLine()) != null)
            {
                if (line.trim().length() > 0)
                {
                    // The untrimmed line is parsed, so a body of " 42" has a non-blank line yet
                    // fails parsing and yields Integer.MIN_VALUE.
                    return Integer.parseInt(line);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace(System.err);
                }
            }
        }
        // Integer.MIN_VALUE stands for an empty, blank or unparseable body and for a failed
        // request alike, so it cannot be told apart from a fetched value of that number.
        return Integer.MIN_VALUE;
    }
    
    static public String getHttpRemoteContents(String url)
    {
        final int defaultConnectTimeout = 15000;
        final int defaultReadTimeout = 15000;
        return getHttpRemoteContents(url, defaultConnectTimeout, defaultReadTimeout);
    }
    
    static public String getHttpRemoteContents(String url, int connectTimeout, int readTimeout)
    {
        return getHttpRemoteContents(url, connectTimeout, readTimeout,null);
    }
    
    static public String getHttpRemoteContents(String url, int connectTimeout, int readTimeout,String charSet)
    {
        HttpMethod httpMethod = null;
        String responseBodyAsString = null;
        
        HttpClientParams params = new HttpClientParams();
        HttpClient httpClient = new HttpClient(params);
        
        try
        {
            // The connect timeout goes on the connection manager's parameters, and the read
            // timeout goes on the client's parameters.
            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectTimeout);
            params.setSoTimeout(readTimeout);
            
            int index = url.lastIndexOf('/');
            String refer;
            if (index > -1)
            {
                refer = url.substring(0, index + 1);
            }
            else
            {
                refer = url;
            }
            
            String host = null;
            int start = url.indexOf("//");
            int end = url.indexOf("/", start + 2);
            if ((end > start) && (start > 0))
            {
                host = url.substring(start + 2, end);
            }
            
            httpMethod = new GetMethod(url);
            httpMethod.addRequestHeader("Accept", "*/*");
            httpMethod.addRequestHeader("Referer", refer);
            httpMethod.addRequestHeader("Accept-Language", "zh-cn,zh;q=0.5");
            httpMethod.addRequestHeader("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            if (host != null)
            {
                httpMethod.addRequestHeader("Host", host);
            }
            // Connection: Close asks the server to drop the connection after this single response.
            httpMethod.addRequestHeader("Connection", "Close");
            
            httpClient.executeMethod(httpMethod);
            int httpStatus = httpMethod.getStatusCode();
            // Any status other than 200 is printed to standard output, and the method returns
            // null.
            if (httpStatus == HttpStatus.SC_OK)
            {
                // With no charset the library decodes the body itself; with one, the raw stream is
                // decoded in that charset in 4096-char chunks.
                if(StringUtils.isEmpty(charSet)){
                    responseBodyAsString = httpMethod.getResponseBodyAsString();
                }else{
                    StringBuffer sb = new StringBuffer();
                    char[] buffer = new char[4096];
                    int read;
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream(),charSet));
                     // The body is read whole, so its line breaks stay as they were sent.
                     while((read=br.read(buffer))!=-1){
                         sb.append(buffer, 0, read);
                     }
                     br.close();
                     responseBodyAsString = sb.toString();                       
                }
            }
            else
            {
               System.out.println("httpStatus : " + httpStatus);
            }
        }
        catch (Exception e)
        {
            // Any exception, including an unknown charset or a timeout, is printed and leaves the
            // result null.
            e.printStackTrace(System.err);
        }
        finally
        {
            if (httpMethod != null)
            {
                try
                {
                    // The connection is returned to the client whether the request succeeded or
                    // not.
                    httpMethod.releaseConnection();
                }
                catch (Exception e)
                {
                    e.printStackTrace(System.err);
                }
            }
        }
        
        return responseBodyAsString;
    }
}
