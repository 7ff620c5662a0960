package com.lantabex.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the layout region, the div marked layoutarea="true", in template HTML.
 */
public class TemplateUtils {
	
    public static final String prefix = "<div";
    public static final String suffix = "</div>";
    public static final String contentStartReg = "<div[^><]+layoutarea\\s*=\\s*\"true\"[^><]*>";
    
    
    // Returns the element starting at start, matching nested prefix/suffix pairs in any case, or
    // "" when it is not closed.
    public static String getHtmlElementStr(String source,String prefix, String suffix,int start)
    {
    	List<String> queue = new ArrayList<String>();
    	String eleStr = "";
    	int pos=start, prePos=0, sufPos=0;
    	String lowerSource = source.toLowerCase(Locale.ENGLISH);
    	String lowerPrefix = prefix.toLowerCase(Locale.ENGLISH);
    	String lowerSuffix = suffix.toLowerCase(Locale.ENGLISH);
    	
    	while(pos < source.length()){
    		prePos = lowerSource.indexOf(lowerPrefix,pos);
    		sufPos = lowerSource.indexOf(lowerSuffix,pos);
    		if(sufPos == -1)
    			break;
    		
    		if( prePos<sufPos && prePos!=-1 ){
    			queue.add(prefix);
        		pos = prePos + prefix.length();
    		}else{
    			queue.remove(queue.size()-1);
        		pos = sufPos + suffix.length();
    		}

    		if(queue.size() == 0)
    		{
    			eleStr = source.substring(start, pos);
    			break;
    		}
    	}
    	return eleStr;
    }
    
	/**
	 * For "ab<div layoutarea=\"true\">X</div>cd", the match starts at 2 and the tag is 23 long, so
	 * the inner start is 25. The element is 30 long, so the inner end is 2+30-6 = 26, which holds
	 * exactly "X".
	 */
	public static LayoutObject getOutLayout(String content) 
	{
        Pattern contentStart = Pattern.compile(contentStartReg,Pattern.CASE_INSENSITIVE);        
        Matcher m = contentStart.matcher(content);
        
        String layoutHtml;
        if(m.find()){
        	layoutHtml = getHtmlElementStr(content,prefix,suffix, m.start());
        	// An unclosed layout div is no layout region.
        	if(layoutHtml.length() == 0)
        		return null;
        	return new LayoutObject(null,layoutHtml,m.start()+m.group().length(),
        			m.start()+layoutHtml.length()-suffix.length(),-1);
        }else{
        	return null;
        }
	}

	/**
	 * Returns null for null content or when there is no closed layout div. The head runs through the
	 * opening tag, and the tail starts at its closing tag.
	 */
	public static String[] getLayoutHeadTail(String content) 
	{
		if(content == null)
			return null;
		
        LayoutObject layout = getOutLayout(content);
        if(layout != null)
        {
        	return new String[]{ content.substring(0,layout.getStartPos()),content.substring(layout.getEndPos())};
        }else{
        	return null;
        }
	}

}
