/*
 * JSP tag that renders a pager. At the end tag it recalculates the PaginateInfo filled through its
 * attribute setters and builds first, previous, next, last and page-number links that carry the
 * current request's other parameters. It then merges these into a Velocity template written to the
 * page output. The page-size and page-number parameters are dropped from the request copy and put
 * back at the front of each link, and paramX comes from the tag attribute rather than the request.
 * Template errors are printed and swallowed, and the rest of the page is always evaluated.
 */
package com.lantabex.cms.common.page;

import com.lantabex.cms.common.PaginateInfo;

import java.io.UnsupportedEncodingException;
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
private PaginateInfo pageinfo = new PaginateInfo();
	private String pageNoName = "pageNo";//页码参数名
	private String perPageSizeName = "perPageSize";//每页记录数参数名
	private String functionName;
	private String paramX;
	private String paramY;
	private int num;
	
	public int doEndTag() throws JspTagException {
		// Recalculating here makes the result independent of the order in which the container
		// calls setDataCount, setPerPageSize and setPageNo.
		pageinfo.calculate();
		int totalPage = pageinfo.getPageCount();
		int pageNo = pageinfo.getPageNo();
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		/**
		 * 页码url构造
		 */
		StringBuilder urlBuilder = new StringBuilder();
		VelocityContext velocityContext = new VelocityContext();
		velocityContext.put("pageinfo", pageinfo);
		velocityContext.put("dataCount", pageinfo.getDataCount());
		velocityContext.put("totalPage", totalPage);
		velocityContext.put("pageNoName", pageNo);
		if(functionName != null)
			velocityContext.put("functionName", functionName);
		if(paramX != null)
			velocityContext.put("paramX", paramX);
		if(paramY != null)
			velocityContext.put("paramY", paramY);
		velocityContext.put("num", num);                  
		int first = 1;//首页页码
        int pre = ((pageNo-1>0)?pageNo-1:1);//前一页
        // Next is clamped to the last page; for page 3 of 3 both next and end are 3.
        int next = ((pageNo+1<totalPage)?pageNo+1:totalPage);//后一页
        int end = totalPage;//尾页页码
        // Copies the parameter map so entries can be removed without touching the request's own
        // map.
        Map<String,String[]> params = new HashMap<String,String[]>(request.getParameterMap());//获取页面请求参数
        //pageNo,perPageSize参数需重新赋值,所以此处先将其移除
		if(params.containsKey(pageNoName))
			params.remove(pageNoName);
		if(params.containsKey(perPageSizeName))
			params.remove(perPageSizeName);
		 
		for(Iterator<String> iterator = params.keySet().iterator();iterator.hasNext();){
			String key = iterator.next();
			System.out.println(key);
			String[] _values = params.get(key);
			String _value = "";
			 
			// Only the first value of a multi-valued parameter is kept, and a parameter with no
			// values contributes an empty value.
			if(_values.length>0)
				_value = _values[0];
			
			 
			System.out.println("_value = " + _value);
			String _key = key;
	        try {
				_value = URLEncoder.encode(_value,"UTF-8");
				_key = URLEncoder.encode(key,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        
	        // The request's own paramX is skipped because every link adds paramX from the tag
	        // attribute instead.
	        if("paramX".equals(key))
				continue;
	        
			urlBuilder.append("&").append(_key).append("=").append(_value);
		}  
		//除了页码，每页记录数以及查询关键参数外，其他所有请求参数url
		String _params = urlBuilder.toString();
		// A trailing ampersand is added only when at least one other parameter was collected.
		if(!"".equals(_params))
			_params += "&";
		// paramX is encoded like the other values; an unset paramX gives an empty value.
		String _paramX = "";
		try {
			if(paramX != null)
				_paramX = URLEncoder.encode(paramX,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String firstUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + pageNoName+"=" + first+ "&" + "paramX="+_paramX+ _params;
        String preUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + pageNoName+"=" + pre+ "&" + "paramX="+_paramX+ _params;
        String nextUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + pageNoName+"=" + next+ "&" + "paramX="+_paramX+ _params;
        String endUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + pageNoName+"=" + end+ "&" + "paramX="+_paramX+_params;
        // Ends with the page-number parameter name and an equals sign so the template can append
        // any page number.
        String pageNoUrl = "?" + perPageSizeName+"=" +pageinfo.getPageSize()+ "&" + "paramX="+_paramX+ _params+ "&" + pageNoName+"=";
		velocityContext.put("firstUrl",firstUrl);
        velocityContext.put("preUrl",preUrl);
        velocityContext.put("nextUrl",nextUrl);
        velocityContext.put("endUrl",endUrl);
        velocityContext.put("pageNoUrl",pageNoUrl);
        //		获取项目路径
        String rootpath = request.getSession().getServletContext().getRealPath("/");
System.out.println(rootpath);
        // Loads the template named by vm through VelocityUtil, given the web application's real
        // root path.
        try{
            VelocityUtil.getVelocityEngine();
            Template template = VelocityUtil.getVelocityUtil(rootpath).getTemplate(vm);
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
	/**
	 * Template file name, defaulting to turnPage.vm and replaceable through the vm attribute.
	 */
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
	public void setParamX(String paramX) {
		this.paramX = paramX;
	}
	public void setParamY(String paramY) {
		this.paramY = paramY;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	public void setNum(int num) {
		this.num = num;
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
