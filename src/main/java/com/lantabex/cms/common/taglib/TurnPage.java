/*
 * JSP tag that renders previous, next and page-number links for a PaginateInfo supplied through
 * setPageinfo, merging them into a Velocity template from WEB-INF/classes/vm. It reads the page
 * count and page number as they stand, so calculate must already have run on that PaginateInfo,
 * for example through setDataCount. Every other request parameter, including each value of a
 * multi-valued one, is appended to the links.
 */
package com.lantabex.cms.common.taglib;

import com.lantabex.cms.common.PaginateInfo;

import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.springSupport.utils.VelocityUtil;

public class TurnPage extends TagSupport {
	private static final long serialVersionUID = -7513520176673637741L;
	/**
	 * Starts null, so setPageinfo must run before doEndTag or before any setter that delegates to
	 * it.
	 */
	private PaginateInfo pageinfo;
	private String pageNoName = "pageNo";
	private String perPageSizeName = "perPageSize";

	public int doEndTag() throws JspTagException {
		System.out.println(pageinfo);
		int totalPage = pageinfo.getPageCount();
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		int pageNo = pageinfo.getPageNo();
		StringBuilder urlBuilder = new StringBuilder();
		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("pageinfo", pageinfo);
		velocityContext.put("dataCount", pageinfo.getDataCount());
		velocityContext.put("totalPage", totalPage);
		velocityContext.put("pageNoName", pageNo);
		
		int first = 1;
        int pre = ((pageNo-1>0)?pageNo-1:1);
        // Next is clamped to totalPage, so on the last page it equals the current page.
        int next = ((pageNo+1<totalPage)?pageNo+1:totalPage);
        int end = totalPage;
        Map<String,String[]> params = new HashMap<String,String[]>(request.getParameterMap());
        System.out.println(".........."+params.size());
		if(params.containsKey(pageNoName))
			params.remove(pageNoName);
		if(params.containsKey(perPageSizeName))
			params.remove(perPageSizeName);
		
		for(Iterator<String> iterator = params.keySet().iterator();iterator.hasNext();){
			String key = iterator.next();
			String[] _values = params.get(key);
			String _value = "";
			// 多值参数用占位符连接，编码后再还原为 &key= 形式
			for (int i = 0; i < _values.length; i++) {
				if (i > 0)
					_value += "9797979797" + key + "9898989898"
					+ _values[i];
				else
					_value = _values[0];
			}
			String _key = key;
            try {
            	// The single-argument encode uses the platform default charset.
            	_value=URLEncoder.encode(_value);
            	_key=URLEncoder.encode(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
            try
			{
				// Example: key k with values a and b is joined as a, marker, k, marker, b. The
				// digit-only markers pass through URL encoding unchanged and are replaced here,
				// giving a&k=b.
				_value = _value.replace("9797979797", "&");
				_value = _value.replace("9898989898", "=");
			}
			catch (Exception e)
			{
			}
			urlBuilder.append("&").append(_key).append("=").append(_value);
		}  
		String _params = urlBuilder.toString();
		// A trailing ampersand is appended only when other parameters were collected.
		if(!"".equals(_params))
			_params += "&";
        String preUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + pageNoName+"=" + pre+ "&" + _params;
        String nextUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + pageNoName+"=" + next+ "&" + _params;
        // Ends with the page-number name and an equals sign so the template can append the page
        // number.
        String pageNoUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + _params+ pageNoName+"=";
		velocityContext.put("preUrl",preUrl);
        velocityContext.put("nextUrl",nextUrl);
        velocityContext.put("pageNoUrl",pageNoUrl);
        String rootpath = request.getSession().getServletContext().getRealPath("/WEB-INF/classes/vm/");
        try{
            // GBK is passed for both encoding arguments. Any failure is printed, and the page
            // still continues.
            Template template = VelocityUtil.getVelocityUtil(rootpath, "GBK", "GBK").getTemplate(vm);
        	Writer writer = pageContext.getOut();
        	template.merge(velocityContext,writer);
        
        }catch(Exception e){
        	e.printStackTrace();
        }
        
		return TagSupport.EVAL_PAGE; 
	}
	
	public void setVm(String vm) {
		this.vm = vm;
	}
	private String vm = "turnPage.vm";

	public void setDataCount(int totalCount) {
		pageinfo.setDataCount(totalCount);
	} 
	public void setPerPageSize(int perPageSize) {
		pageinfo.setPageSize(perPageSize);
	} 
	public void setPageNoName(String pageNoName) {
		this.pageNoName = pageNoName;
	}
	public void setPageinfo(PaginateInfo pageinfo) {
		this.pageinfo = pageinfo;
	}

	public PaginateInfo getPageinfo()
	{
		return pageinfo;
	}

	public String getPageNoName() {
		return pageNoName;
	}
	public void setPageNo(int pageNo) {
		pageinfo.setPageNo(pageNo);
	}
	public String getPerPageSizeName() {
		return perPageSizeName;
	}
	public void setPerPageSizeName(String perPageSizeName) {
		this.perPageSizeName = perPageSizeName;
	}
}
