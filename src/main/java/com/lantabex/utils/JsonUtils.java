/*
 * Converts between Java objects and JSON text with json-lib, using one shared CustomJsonConfig for
 * all JSON parsing and serializing, and turns XML into beans or lists through XMLSerializer. The
 * toMap overloads return an empty HashMap when the text cannot be parsed, and the class-aware
 * overload reshapes nested dynamic beans into a target class. A main method fetches a remote XML
 * feed and prints the first property name of the converted bean.
 */
package com.lantabex.utils;

import com.lantabex.cms.common.CustomJsonConfig;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.Morpher;
import net.sf.ezmorph.MorpherRegistry;
import net.sf.ezmorph.bean.BeanMorpher;
import net.sf.ezmorph.bean.MorphDynaBean;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

public final class JsonUtils
{
    /**
     * Shared configuration that is never reassigned and is passed to every fromObject call here.
     */
    private static JsonConfig jsonConfig = new CustomJsonConfig();
    
    public static String toJSONString(Object bean){
    	
        JSONObject jsonObject = JSONObject.fromObject(bean,jsonConfig); 
        return jsonObject.toString();
    }
    
    /**
     * Overloads are picked by static type, so a list held in an Object variable goes to the bean
     * overload instead.
     */
    public static String toJSONString(List beanlist){
    	
        JSONArray jsonObject = JSONArray.fromObject(beanlist,jsonConfig); 
        return jsonObject.toString();
    }

    public static String toJSONString(Map map) {
        JSONObject jsonObject = JSONObject.fromObject(map,jsonConfig);
        return  jsonObject.toString();

    }

    public static Object toBean(String jsonstr,Class clazz) {
        JSONObject jsonObject = JSONObject.fromObject(jsonstr,jsonConfig);
        return  JSONObject.toBean(jsonObject, clazz);
    }
    
    public static List toList(String jsonstr,Class clazz)
    {
       
         
         JSONArray jsonArray  = null;
         // Unparseable text yields an empty list instead of an exception; only JSONException is
         // caught here.
         try
		 {
			 jsonArray = JSONArray.fromObject(jsonstr,jsonConfig);
		 }catch(JSONException e)
		 {
			 return new ArrayList();
		 }
        
         return  (List) JSONArray.toCollection(jsonArray,clazz);          
    }

    /**
     * keymap tells json-lib which class to build for a given property name when it converts nested
     * values.
     */
    public static Map toMap(String jsonstr,Map<String,Class> keymap) {
         JSONObject jsonObject = null;
         // Any parse failure is printed and answered with an empty map.
         try
		 {
			 jsonObject = JSONObject.fromObject(jsonstr,jsonConfig);
		 }catch(Exception e)
		 {
			 e.printStackTrace();
			 return new HashMap();
		 }
        return(Map) JSONObject.toBean(jsonObject,Map.class,keymap);
    }

    public static Map toMap(String jsonstr) {
         JSONObject jsonObject = null;
         try
		 {
			 jsonObject = JSONObject.fromObject(jsonstr,jsonConfig);
		 }catch(Exception e)
		 {
			 e.printStackTrace();
			 return new HashMap();
		 }
        return (Map) JSONObject.toBean(jsonObject,Map.class);
    }

    /**
     * Builds the map with plain dynamic beans first. It then replaces each MorphDynaBean value
     * with a clazz instance and each List with a list of clazz instances; other values are left as
     * they are.
     */
    public static Map toMap(String jsonstr, Class clazz) {
        Morpher dynaMorpher = new BeanMorpher(clazz, JSONUtils.getMorpherRegistry());
        MorpherRegistry morpherRegistry = new MorpherRegistry();
        morpherRegistry.registerMorpher(dynaMorpher);
        JSONObject jsonObject = null;
        try
		 {
			 jsonObject = JSONObject.fromObject(jsonstr,jsonConfig);
		 }catch(Exception e)
		 {
			 e.printStackTrace();
			 return new HashMap();
		 }
        Map mm = (Map)JSONObject.toBean(jsonObject,Map.class);
        // Replacing the values of existing keys leaves the key set's structure unchanged, so the
        // loop can keep iterating.
        for (Object key : mm.keySet()) {
            if(mm.get(key) instanceof MorphDynaBean) {
                mm.put(key,morpherRegistry.morph(clazz, mm.get(key)));
            }else if (mm.get(key) instanceof List){
                mm.put(key,dynaListToObjectList((List) mm.get(key), clazz));
            }
        }
        return mm;

    }

    public static Object xmlToBean(String xmlstr,Class clazz) {

        XMLSerializer xmlSerializer = new XMLSerializer();
        // The cast requires the XML to read as a JSON object; XML that reads as an array fails
        // with ClassCastException.
        JSONObject json = (JSONObject) xmlSerializer.read( xmlstr );
        return  JSONObject.toBean(json, clazz);

    }

    public static List xmlToList(String xml,Class clazz) {
        XMLSerializer xmlSerializer = new XMLSerializer();
        // Here the opposite holds: the XML must read as a JSON array.
        JSONArray jsonArray = (JSONArray) xmlSerializer.read( xml );
        return (List) JSONArray.toCollection(jsonArray,clazz);

    }

    /**
     * Each element is morphed through a fresh registry holding a BeanMorpher for clazz, so the
     * result has the same length and order as the input.
     */
    private static List dynaListToObjectList(List list, Class clazz){
        List l = new ArrayList(list.size());
        for (Object mBean : list) {
            Morpher dynaMorpher = new BeanMorpher(clazz, JSONUtils.getMorpherRegistry());
            MorpherRegistry morpherRegistry = new MorpherRegistry();
            morpherRegistry.registerMorpher(dynaMorpher);
            Object o = morpherRegistry.morph(clazz, mBean);
            l.add(o);
        }
        return l;
    }

    /**
     * Fetches the XML feed at the system property feed.url, decoded as GBK, and prints the first
     * property name of the converted bean.
     */
    public static void main( String[] args ) throws InvocationTargetException, IllegalAccessException, IOException {

        HttpClient httpclient = new HttpClient();
        HttpClientParams httpClientParams = new HttpClientParams();
        httpClientParams.setContentCharset("gbk");
        httpclient.setParams(httpClientParams);
        GetMethod getMethod = new GetMethod(System.getProperty("feed.url", "http://www.portal.example/index.xml"));
        httpclient.executeMethod(getMethod);
        String xml = getMethod.getResponseBodyAsString();
        // The connection is released once the body has been read into a string, before parsing
        // starts.
        getMethod.releaseConnection();

        XMLSerializer xmlSerializer = new XMLSerializer();
        JSONObject jsonObject = (JSONObject)xmlSerializer.read( xml );
        // With no target class, json-lib returns a MorphDynaBean, and its first dynamic property
        // is printed.
        MorphDynaBean o = (MorphDynaBean)JSONObject.toBean(jsonObject);
        System.out.println("o = " + o.getDynaClass().getDynaProperties()[0].getName());
    }

    /**
     * Sample XML in json-lib's typed format: the class and type attributes tell XMLSerializer to
     * read e as an object and its children as numbers or strings.
     */
    private static  final  String xmlstr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<a>\n" +
            "    <e class=\"object\">\n" +
            "        <areaid type=\"number\">0</areaid>\n" +
            "        <author type=\"string\">jdoe</author>\n" +
            "        <brandid type=\"number\">0</brandid>\n" +
            "        <cid type=\"number\">0</cid>\n" +
            "    </e>\n" +
            "</a>";

}
