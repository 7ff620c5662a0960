/*
 * Wraps an HttpServletRequest so that ordinary and multipart/form-data submissions are read
 * through one set of typed getters. The constructor decides the mode. A plain request is left to
 * the container, and every getter delegates to it. A multipart request has its parameter map
 * copied and its body parsed line by line into two tables keyed by field name: one for text values
 * and one for uploaded files. The typed getters (numbers, dates, booleans, arrays and delimited
 * lists) all build on getParameter, getParameterValues or the request itself, and setProperty
 * fills a form object from those same getters by reflection.
 */
package com.lantabex.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;

/**
 * <p>Title: RequestUtils</p>
 *
 * <p>Description: 对request请求信息进行封装<br>
 * 增加文件上传的支持
 * </p>
 */
public class RequestUtils {
    /**
     * Multipart only: maps a field name to a Vector of String values, filled first from the
     * container's parameter map and then from parsed text parts; null for other requests.
     */
    private Hashtable fields;
    /**
     * Multipart only: maps a field name to a Vector of UpFileStructure, one entry per file part
     * with that name, in body order.
     */
    private Hashtable files;
    /**
     * ISO-8859-1 maps every byte to exactly one char, so a decoded line's length equals its byte
     * count; the boundary length checks and substring offsets in doUpload rely on that.
     */
    private String stringEncode = "ISO-8859-1";

    /**
     * Set once in _init; every getter reads it to choose between the parsed tables and the raw
     * request.
     */
    private boolean isMultipart = false;

    private HttpServletRequest request;

    /**
     * Passed together with encoding to StringUtils.encode; both stay null when the one-argument
     * constructor is used.
     */
    String decoding;
    String encoding;

    /**
     * 默认构造函数
     */
    protected RequestUtils() {
    }

    /**
     * 返回是否是文件上传的提交 因为如果不是文件上传的提交 将不再解析request，直接返回request.getParemeter格式数据
     * @return boolean
     */
    public boolean isMultipart() {
        return isMultipart;
    }

    /**
     * 构造函数
     * @param request HttpServletRequest 请求的 HttpServletRequest对象
     */
    public RequestUtils(HttpServletRequest request) {
        this.request = request;
        // _init must run after request is assigned, because it reads the content type and the body
        // from it.
        _init();

    }

    //  构造函数
    public RequestUtils(HttpServletRequest request, String decoding, String encoding) {
        this.request = request;
        this.decoding = decoding;
        this.encoding = encoding;
        _init();
    }

    /**
     * 初始化对request的一些设置 如果是文件上传提交的对内容进行解析
     */
    private void _init() {
        // The test is case-sensitive and needs the semicolon after the type, so
        // "multipart/form-data; boundary=..." qualifies while a bare "multipart/form-data" does
        // not; any other request leaves fields and files null and isMultipart false.
        if (request.getContentType() == null ||
            !request.getContentType().startsWith("multipart/form-data;")) {
          //如果不是文件上传的提交，将不再解析request
        } else {
            //如果是文件上传的提交
            fields = new Hashtable();
            files = new Hashtable();
            isMultipart = true;

            // Values the container already exposes are copied first, each through
            // StringUtils.encode; values parsed later from the body are appended to the same
            // Vectors without that conversion.
            Map map = request.getParameterMap();
            if (map.size() > 0) {
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String[]values = request.getParameterValues(key);
                    Vector v = new Vector();
                    if(values!=null && values.length>0){
                        for(int i=0,length=values.length;i<length;i++){
                            v.addElement(StringUtils.encode(values[i],this.decoding,this.encoding));
                        }
                    }

                    fields.put(key, v);
                }
            }
            // The body is parsed here and nowhere else, so the tables are complete as soon as the
            // constructor returns.
            doUpload(request);
        }
    }

    /**
     * 销毁对象，释放对象占用的资源空间
     */
    public void destroy() {
        // Drops both tables and the request; destroy is meant as the last call on the instance,
        // since the getters read these references.
        if (fields != null) {
            fields.clear();
            fields = null;
        }

        if (files != null) {
            files.clear();
            files = null;
        }

        request = null;
    }


    /**
     * 得到上传文件的文件名
     * @param s String 带文件名的语句
     * @return filename String 文件名
     * 若request不是 multipart/form-date类型或者 字符串s的内容为空 则返回null
     */
    private String getFilename(String s) {
        if (!isMultipart) {
            return null;
        }
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        String filename = "";
        try {
            // Takes everything after filename=" up to the last character, which the caller has
            // made the closing quote by cutting the CRLF, then keeps only what follows the last
            // backslash: filename="C:\docs\a.txt" gives a.txt, and filename="a.txt" gives a.txt
            // unchanged; without filename=" the result is the empty string.
            int pos = s.indexOf("filename=\"");
            if (pos != -1) {
                String filepath = s.substring(pos + 10, s.length() - 1);
                pos = filepath.lastIndexOf("\\");
                if (pos != -1) {
                    filename = filepath.substring(pos + 1);
                }
                else {
                    filename = filepath;
                }
            }
        } catch (Exception e) {}
        return filename;
    }

    /**
     * 得到上传文件的类型
     * @param s String 带文件类型的语句
     * @return filename String 文件类型
     * 若request不是 multipart/form-date类型或者 字符串s的内容为空 则返回null
     */
    private String getContentType(String s) {
        if (!isMultipart) {
            return null;
        }
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        String contentType = null;
        try {
            // Takes the text after the first colon-space and trims it, which also drops the CRLF:
            // "Content-Type: image/png\r\n" gives image/png; a line without colon-space gives
            // null.
            int pos = s.indexOf(": ");
            if (pos != -1) {
                contentType = s.substring(pos + 2, s.length()).trim();
            }
        } catch (Exception e) {}
        return contentType;
    }

    /**
     * 文件上传解析函数
     * @param request HttpServletRequest
     * 对multipart/form-data 类型的request进行对文件和数据域进行解析
     * 数据域 放入到filelds变量
     * 文件 放入到 files变量
     */

    private void doUpload(HttpServletRequest request) {
        if (!isMultipart) {
            return;
        }
        try {
            int bytesRead = 0;
            ServletInputStream in = request.getInputStream();
            // A line longer than 4096 bytes comes back over several readLine calls, and each piece
            // is then handled as a line of its own.
            byte[] line = new byte[4096];

            /** 使用ServletInputStream readLine(byte[] buffer,int offset, int maxSize)方法
             * 每次读取以\n结尾的一行内容到buffer中，返回的bytesRead是读取的内容长度
             * 遇到stream结束时，返回-1
             */
            bytesRead = in.readLine(line, 0, line.length);

            //保证第一次读取时没有发生错误,InputStream的available()方法在web端不准
            if (bytesRead < 3) {
                // Fewer than three bytes cannot hold a boundary plus CRLF, so the body is treated
                // as empty and the tables keep only what _init copied.
                return;
            }
            // The first line is the boundary followed by CRLF; dropping those two bytes leaves the
            // boundary, e.g. a 42-byte first line gives a 40-byte boundary that every later
            // separator line starts with.
            int boundaryLength = bytesRead - 2;
            /**boundary是定义在每一个form对象里参数、文件、其他属性之间分割符，
             * 在接下来的内容里每一个boundary
             * 分割出来的内容对应于一个对象，如: MIME-Version: 1.0\r\n
             * -----------------------29f1643202be\r\n
             * Content-Disposition: form-data; name="f1"\r\n
             * \r\n
             * string1\r\n
             * -----------------------7d329c18200b\r\n
             *
             *...-------------------------7d329c18200b--\r\n
             */
            String boundary = new String(line, 0, boundaryLength);


            /**两个连续boundary之间分割出来的内容以\r\n分割，然后从分割出来的新行中解析域，
             * 例如是属于参数域还是文件上传域
             */
            String newLine;
            //循环至数据流结束，见上面对该方法返回值的描述
            bytesRead = in.readLine(line, 0, line.length);
            // Each pass looks at one line; only part header lines are acted on, and each branch
            // consumes its part up to and including the next boundary line, so the read at the
            // bottom lands on the next part's header.
            while (bytesRead != -1) {
                newLine = new String(line, 0, bytesRead, stringEncode);
                //检测是否为新的表单域头
                if (newLine.startsWith(
                        "Content-Disposition: form-data; name=\"")) {

                    //判断该对象是否是文件上传域
                    if (newLine.indexOf("filename=\"") != -1) {
                        try {
                            // The field name lies between name=" and the next quote:
                            // Content-Disposition: form-data; name="pic"; filename="a.png" gives
                            // pic.
                            int pos = newLine.indexOf(" name=\"");
                            int posend = newLine.indexOf("\"", pos + 7);
                            String fieldName = newLine.substring(pos + 7,
                                    posend);
                            int start = 0;
                            ByteArrayOutputStream filecontents = new ByteArrayOutputStream();

                            //创建一个UpFileStructure对象用于封装上传文件的信息
                            UpFileStructure fileStructure = new
                                    UpFileStructure();

                             //从newLine中解析出文件名
                            fileStructure.filename = getFilename(new String(line, 0, bytesRead - 2,stringEncode));
                            // 在下一次newLine中可以获得content type
                             newLine = new String(line, 0,
                                                  in.readLine(line, 0,
                                    line.length), stringEncode);
                            fileStructure.contentType = getContentType(
                                    newLine);

                            // 忽略一行
                            bytesRead = in.readLine(line, 0, line.length);
                            bytesRead = in.readLine(line, 0, line.length);
                            newLine = new String(line, 0, bytesRead,
                                                 stringEncode);

                            //一直读取到下一个boundary出现，即该对象结束
                            while (bytesRead != -1 &&!newLine.startsWith(boundary)) {
                                filecontents.write(line, 0, bytesRead);
                                start += bytesRead;
                                bytesRead = in.readLine(line, 0, line.length);
                                newLine = new String(line, 0, bytesRead,
                                                     stringEncode);
                            }

                            //由于读取到了下一个boundary，当前对象结束
                            fileStructure.filesize = start - 2;
                            fileStructure.content = new byte[fileStructure.
                                    filesize];
                            // Only the first filesize bytes of the buffer are kept, which leaves
                            // the trailing CRLF behind.
                            System.arraycopy(filecontents.toByteArray(), 0,
                                             fileStructure.content, 0,
                                             fileStructure.filesize);

                            //获取Hashtable files中这个名字域表示的所有数据信息
                            Vector fileinfo = (Vector) files.get(fieldName);
                            if (fileinfo == null) {
                                fileinfo = new Vector();
                                files.put(fieldName, fileinfo);
                            }
                            fileinfo.addElement(fileStructure);

                        } catch (Exception e) {
                            // A part that fails to parse is reported on standard output and
                            // skipped, and parsing goes on with the next line.
                            e.printStackTrace(System.out);
                        }
                    }

                    //是参数域
                    else {
                        try {
                            // Cutting the last three characters removes the closing quote and the
                            // CRLF: name="f1"\r\n gives f1.
                            int pos = newLine.indexOf("name=\"");
                            //去掉行尾的 "\r\n
                            String fieldName = newLine.substring(pos + 6,
                                    newLine.length() - 3);
                            //忽略掉一行
                            bytesRead = in.readLine(line, 0, line.length);
                            bytesRead = in.readLine(line, 0, line.length);
                            newLine = new String(line, 0, bytesRead,
                                                 stringEncode);
                            StringBuffer fieldValue = new StringBuffer(line.
                                    length);

                            while (bytesRead != -1 &&
                                   ! (newLine.startsWith(boundary))) {
                                // Reads one line ahead, so the current line's CRLF can be dropped
                                // when it turns out to be the last line of the value.
                                bytesRead = in.readLine(line, 0, line.length);

                                // A line of boundary length plus 2 or plus 4 bytes may be the next
                                // boundary or the closing one with its two dashes; only when it
                                // really starts with the boundary is the current line's CRLF
                                // removed, so lines "a\r\n" and "b\r\n" before the boundary give
                                // "a\r\nb".
                                if ( (bytesRead != (boundaryLength + 2)) &&
                                    (bytesRead != (boundaryLength + 4))) {
                                    fieldValue.append(newLine);
                                } else if (new String(line, 0,
                                        bytesRead).startsWith(boundary)) {
                                    fieldValue.append(newLine.substring(0,
                                            newLine.length() - 2));
                                } else {
                                    fieldValue.append(newLine);
                                }
                                newLine = new String(line, 0, bytesRead,
                                                     stringEncode);
                            }

                            //把上传数据加入到fields中
                            Vector postedValues = (Vector) fields.get(
                                    fieldName);
                            if (postedValues == null) {
                                postedValues = new Vector();
                                fields.put(fieldName, postedValues);
                            }
                            postedValues.addElement(fieldValue.toString());
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                        }
                    }
                }
                // Moves past lines that are not part headers and, after a part, to the line that
                // follows its boundary.
                bytesRead = in.readLine(line, 0, line.length);
            }
        } catch (Exception e) {}
    }

    /**
     * 得到文件上传的文件名
     * @param name String 唯一标示一个文件的标志 只对文件上传才有效
     * @return String
     */
    public String getPostFileName(String name) {
        // Index 0 is the first file sent under this name.
        return getPostFileName(name, 0);
    }


    /**
      *得到文件上传的文件名
      * @param name String 唯一标示一个名文件的标志 只对文件上传才有效
      * @param num int   表示是该标志下的第几个文件
      * @return String
      */

    public String getPostFileName(String name, int num) {
        // Any failed lookup is turned into null by the catch, whether the name has no files (a
        // null Vector) or num is past the end.
        if ((files == null) || (files.size() == 0)) {
            return null;
        } else {
            try {
                return ( (UpFileStructure) ( (Vector) files.get(name)).
                        elementAt(num)).filename;
            } catch (Exception e) {
                return null;
            }
        }
    }
    /**
     * 得到上传文件的扩展名
     * @param name String 标志一个文件上传域的唯一标志
     */
    public String getPostFileExtName(String name) {
      return getPostFileExtName(name, 0);
    }

    /**
     * 得到上传文件的扩展名
     * @param name String 标志一个文件上传域的唯一标志
     * @param num int 同一标示下的第N个文件
     * @return String
     */
    public String getPostFileExtName(String name, int num) {
      String fileName = getPostFileName(name, num);
      String result = null;
      if(!StringUtils.isEmpty(fileName)){
        // Takes the text after the last dot: photo.tar.gz gives gz; a name without a dot, or no
        // such file, gives null.
        int idx = fileName.lastIndexOf(".");
        if(idx > -1){
          result = fileName.substring(idx + 1);
        }
      }
      return result;
    }

    /**
     * 得到上传文件的大小
     * @param name String 标示一个文件上传域的唯一标志
     * @return int
     */
    public int getPostFileSize(String name) {
        return getPostFileSize(name, 0);
    }

    /**
     * 得到上传文件的大小
     * @param name String 标示一个文件上传域的唯一标志
     * @param num int   表示是该标志下的第几个文件
     * @return int
     */
    public int getPostFileSize(String name, int num) {
        // -1 stands for no such file: a plain request, no uploads, an unknown name or an index out
        // of range.
        if ((files == null) || (files.size() == 0)) {
            return -1;
        } else {
            try {
                return ( (UpFileStructure) ( (Vector) files.get(name)).
                        elementAt(num)).filesize;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * 得到上传文件的类型
     * @param name String 标示一个文件上传域的唯一标志
     * @return String
     */
    public String getPostFileContentType(String name) {
        return getPostFileContentType(name, 0);
    }

    /**
     *得到文件上传的文件类型
     * @param name String 唯一标示一个名文件的标志 只对文件上传才有效
     * @param num int   表示是该标志下的第几个文件
     * @return String
     */
    public String getPostFileContentType(String name, int num) {
        if ((files == null) || (files.size() == 0)) {
            return null;
        } else {
            try {
                return ( (UpFileStructure) ( (Vector) files.get(name)).
                        elementAt(num)).contentType;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 得到文件内容的二进制数据
     * @param name String 标示一个文件的唯一标志
     * @return byte[]
     */
    public byte[] getPostFileContent(String name) {
        return getPostFileContent(name, 0);
    }


    /**
     * 得到文件内容的二进制数据
     * @param name String 标示一个文件的唯一标志
     * @param num int 第num个文件
     * @return byte[]
     */
    public byte[] getPostFileContent(String name, int num) {
        if ((files == null) || (files.size() == 0)) {
            return null;
        } else {
            try {
                // The array held in the table is returned directly, and its length equals
                // getPostFileSize for the same file.
                return ( (UpFileStructure) ( (Vector) files.get(name)).
                        elementAt(num)).content;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 将上传的数据以文件的形式保存到本地硬盘
     * @param name String 文件上传时的唯一标志
     * @param fileName String 文件上传到硬盘时的完整路径
     * @throws Exception
     */
    public void postFileSaveAs(String name, String fileName) throws
            Exception {
        postFileSaveAs(name, fileName, 0);
    }

    /**
     * 将上传的数据以文件的形式保存到本地硬盘
     * @param name String 文件上传时的唯一标志
     * @param fileName String 文件上传到硬盘时的完整路径
     * @param num int  第num个文件
     * @throws Exception
     */
    public void postFileSaveAs(String name, String fileName, int num) throws
            Exception {
        // An empty or missing table throws here; an unknown name fails on the null Vector and a
        // bad num on elementAt, and neither failure is caught in this method.
        if ( (files == null) || (files.size() == 0)) {
            throw new Exception("filed not found!");
        } else {
            UpFileStructure fileStructure = (UpFileStructure) ( (Vector) files.
                    get(name)).elementAt(num);
            // A zero-size upload writes nothing and creates no file.
            if (fileStructure.filesize > 0) {
                File fileTemp = null;
                FileOutputStream fileoutputstream = null;
                try {
                    fileTemp = new File(fileName);
                    // Missing parent directories are created first, so fileName may point into a
                    // new folder tree; an existing file at that path is overwritten by
                    // FileOutputStream.
                    if (!fileTemp.getParentFile().isDirectory()) {
                        fileTemp.getParentFile().mkdirs();
                    }
                    fileoutputstream = new FileOutputStream(fileTemp);

                    fileoutputstream.write(fileStructure.content, 0,
                                           fileStructure.filesize);
                    fileoutputstream.flush();
                } finally {
                    // The stream is closed even when the write fails, and the write error still
                    // propagates to the caller.
                    if (fileoutputstream != null) {
                        fileoutputstream.close();
                    }
                }
            }
            return;
        }
    }

    /**
     * 返回对应的name标示下上传的文件数
     * @param name     String
     * @return int
     */
    public int getFileArraylength(String name) throws Exception {
        int length = 0;
        // Returns 0 for plain requests and for names that have no file parts.
        if (isMultipart && (this.files != null)) {
            Vector fileinfo = (Vector) files.get(name);
            if (fileinfo != null) {
                length = fileinfo.size();
            }
        }
        return length;
    }

    /**
     * Returns the value of a request parameter as a String
     * @param name String 参数名称
     * @return String 内容
     */
    public String getParameter(String name) {
        // Plain requests go straight to the container, without the StringUtils.encode step that
        // getString applies.
        if (!isMultipart) {
            return request.getParameter(name);
        }
        if (fields == null || name == null) {
            return null;
        }

        try {
            // Only the first value is returned; an empty first value reads as null, and so does an
            // unknown name, because the null Vector fails into the catch.
            String parameterValue = (String) ( ( (Vector) fields.get(name)).
                                              elementAt(0));
            if (parameterValue.equals("")) {
                return null;
            } else {
                return parameterValue;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * In multipart mode these are text field names only; file field names come from getFileNames.
     */
    public Enumeration getParameterNames() {
        if (isMultipart) {
            return fields.keys();
        } else {
            return request.getParameterNames();
        }
    }

    /**
     * Returns an Enumeration of String objects containing
     * the names of the files contained in this request object.
     * The elements of the enumeration are unordered.
     * If the request has no files, this method returns an empty Enumeration.
     *
     * @return	an Enumeration of String objects, each String
     *		containing the name of a file parameter;
     *          or an empty Enumeration if the request has no files
     */

    public Enumeration getFileNames() {
        // files is null for plain requests, so an empty enumeration is returned instead.
        if (files == null) {
            return new Vector().elements();
        }
        return files.keys();
    }

    /**
    * Returns the values of the parameter with the given
    * <code>name</code> as an array
    * of Strings, or <code>null</code> if the parameter does not exist.
    *
    * @param name     a String specifying the name of the parameter
    *
    * @return         a String array of values of the parameter
    */

    public String[] getParameterValues(String name) {
        if (!isMultipart) {
          return request.getParameterValues(name);
        }

        try {
            // Builds a new array from the stored Vector; an absent name or an empty Vector gives
            // null.
            Vector values = (Vector) fields.get(name);
            if (values == null || values.size() == 0) {
                return null;
            }

            String[] valuesArray = new String[values.size()];
            values.copyInto(valuesArray);
            return valuesArray;
        } catch (Exception e) {
            return null;
        }

    }

  public String getString(String key, String defaultValue) {
    String tmp = null;
    if (isMultipart) {
      tmp = this.getParameter(key);
    } else {
      tmp = request.getParameter(key);
      // Plain values pass through StringUtils.encode with this instance's decoding and encoding;
      // multipart values are returned as stored.
      tmp = StringUtils.encode(tmp,this.decoding,this.encoding);
    }

    // Both null and the empty string become defaultValue.
    if (tmp == null || tmp.compareTo("") == 0) {
      return defaultValue;
    } else {
      return tmp;
    }

  }

  public String getString(String key) {
    String tmp = null;
    if (isMultipart) {
      tmp = this.getParameter(key);
    } else {
      tmp = request.getParameter(key);
      tmp = StringUtils.encode(tmp,this.decoding,this.encoding);
    }
    if (tmp == null || tmp.compareTo("") == 0) {
      return null;
    } else {
      return tmp;
    }

  }

  public int getInt(String key) {
    // -1 doubles as the default, so a parameter sent as -1 cannot be told apart from a missing or
    // malformed one.
    return getInt(key, -1);
  }

  public int getInt(String key, int defaultValue) {
    int result = -1;
    try {
      String tmp = null;

      if (isMultipart) {
        tmp = this.getParameter(key);
      } else {

        tmp = request.getParameter(key);
      }
      // A null, empty or non-numeric value makes parseInt throw, and the default is returned: "12"
      // gives 12, while " 12" and "1.5" give the default.
      result = Integer.parseInt(tmp);
    }
    catch (Exception e) {
      result = defaultValue;
    }
    return result;
  }

  public byte getByte(String key) {
    return getByte(key, (byte) -1);
  }

  public byte getByte(String key, byte defaultValue) {
    byte result = -1;
    try {
      String tmp = null;

      if (isMultipart) {
        tmp = this.getParameter(key);
      } else {

        tmp = request.getParameter(key);
      }
      // Values outside -128..127 fail to parse too, so "200" gives defaultValue.
      result = Byte.parseByte(tmp);
    }
    catch (Exception e) {
      result = defaultValue;
    }
    return result;
  }

  public short getShort(String key) {
    return getShort(key, (short) -1);
  }

  public short getShort(String key, short defaultValue) {
    short result = -1;
    try {
      String tmp = null;

      if (isMultipart) {
        tmp = this.getParameter(key);
      } else {

        tmp = request.getParameter(key);
      }
      // Same scheme within the short range, so "40000" gives the default.
      result = Short.parseShort(tmp);
    }
    catch (Exception e) {
      result = defaultValue;
    }
    return result;
  }

  public float getFloat(String key,float defaultValue) {
   float result = -1f;
   try {
     String tmp = null;

     if (isMultipart) {
       tmp = this.getParameter(key);
     } else {

       tmp = request.getParameter(key);
     }
     // Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3", unlike the
     // integer getters.
     result = Float.parseFloat(tmp);
   }
   catch (Exception e) {
     result = defaultValue;
   }
   return result;

  }

  public float getFloat(String key) {
   return getFloat(key,-1f);
  }

  public double getDouble(String key,double defaultValue){
    double result = -1.d;
    try{
      String tmp = null;

      if (isMultipart) {
        tmp = this.getParameter(key);
      } else {
        tmp = request.getParameter(key);
      }
      // Same rules as getFloat, in double precision.
      result = Double.parseDouble(tmp);
    }catch(Exception e){
      result = defaultValue;
    }
    return result;
  }

  public double getDouble(String key){
    return getDouble(key,-1.d);
  }

  public long getLong(String key, long defaultValue) {
    long result = -1L;
    try {
      String tmp = null;

      if (isMultipart) {
        tmp = this.getParameter(key);
      } else {

        tmp = request.getParameter(key);
      }
      // "9999999999" parses here, though getInt would fall back to its default for it.
      result = Long.parseLong(tmp);
    }
    catch (Exception e) {
      result = defaultValue;
    }
    return result;
  }

  public long getLong(String key) {
    return getLong(key, -1L);
  }

  /**
   * 从请求中取多个 参数
   * @param key String
   * @return String[]
   */
  public String[] getStringArray(String key) {
    String[] result;
    if (this.isMultipart) {
      result = this.getParameterValues(key);
    }
    else {
      // Plain values are re-encoded one by one, each element being replaced in the array the
      // request returned.
      result = request.getParameterValues(key);
      if(result!=null && result.length>0){
        for(int i=0;i<result.length;i++){
            String s = result[i];
            result[i] = StringUtils.encode(s,this.decoding,this.encoding);
        }
      }
    }
    return result;
  }

  public String[] getStringArray(String key, String delim) {
    String[] result = null;
    String tmp1 = null;
    if (isMultipart) {
      tmp1 = this.getParameter(key);
    } else {
      tmp1 = request.getParameter(key);
      tmp1 = StringUtils.encode(tmp1,this.decoding,this.encoding);
    }
    // null only when the parameter is absent, or in multipart mode when its first value is empty.
    if (tmp1 == null) {
      return result;
    } else {
      // StringTokenizer skips empty tokens: "a,,b" with "," gives [a, b], and a value made only of
      // delimiters gives an empty array.
      java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
          tmp1, delim);
      int i = 0;
      result = new String[tokenizer.countTokens()];
      while (tokenizer.hasMoreTokens()) {
        result[i++] = tokenizer.nextToken();
      }
    }
    return result;

  }

  public int[] getIntArray(String key) {
    int[] result = new int[0];
    String[] s;
    if (isMultipart) {
      s = this.getParameterValues(key);
    } else {
      s = request.getParameterValues(key);
    }

    // No parameter gives an empty array, never null; otherwise every value gets a slot, and values
    // that fail to parse keep 0, so ["3","x","5"] gives [3, 0, 5].
    if (s == null) {
      return result;
    } else {
      result = new int[s.length];
      for (int i = 0; i < s.length; i++) {
        try {
          result[i] = Integer.parseInt(s[i]);
        }
        catch (Exception ex) {
          // nothing to do, 0 = default value
        }
      }
    }
    return result;
  }

  /**
   * 从请求中取int的数组
   * @param key String
   * @param delim String 分隔符
   * @return int[]
   */
  public int[] getIntArray(String key, String delim) {
    int[] result = null;
    String tmp1 = null;
    if (isMultipart) {
      tmp1 = this.getParameter(key);
    } else {
      tmp1 = request.getParameter(key);
    }
    result = new int[0];
    // An absent or empty value gives an empty array.
    if (tmp1 == null || tmp1.length() <= 0) {
      return result;
    } else {
      java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(tmp1,
          delim);
      if (tokenizer == null) {
        return result;
      } else {
        result = new int[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
          try {
            // i++ is evaluated before parseInt, so a bad token still advances the index and leaves
            // its slot 0: "1,a,3" gives [1, 0, 3].
            result[i++] = Integer.parseInt(tokenizer.nextToken());
          }
          catch (NumberFormatException nfei) {
            // nothing to do, 0 = default value
          }
        }
        tokenizer = null;
      }
    }
    return result;

  }

  /**从请求中取long的数组
    * @param key String
    * @return long[]
    */
  public long[] getLongArray(String key) {
   long[] result = new long[0];
   String[] s;
   if (isMultipart) {
     s = this.getParameterValues(key);
   } else {
     s = request.getParameterValues(key);
   }

   // Same slot-per-value rule as getIntArray, using long parsing.
   if (s == null) {
     return result;
   } else {
     result = new long[s.length];
     for (int i = 0; i < s.length; i++) {
       try {
         result[i] = Long.parseLong(s[i]);
       }
       catch (Exception ex) {
         // nothing to do, 0 = default value
       }
     }
   }
   return result;
  }


  /**
  * 从请求中取多个long数
  * @param key String
  * @param delim String 分隔符
  * @return long[]
  */
  public long[] getLongArray(String key, String delim) {
   String tmp1 = null;
   if (isMultipart) {
     tmp1 = this.getParameter(key);
   } else {
     tmp1 = request.getParameter(key);
   }
   long[] result = new long[0];
   if (tmp1 == null || tmp1.length() <= 0) {
     return result;
   } else {
     //取得分割token的tokenizer，以便于从中取得long的数组
     java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(tmp1,
         delim);
     if (tokenizer == null) {
       return result;
     } else {
       result = new long[tokenizer.countTokens()];
       int i = 0;
       while (tokenizer.hasMoreTokens()) {
         try {
           // As in getIntArray(key, delim), a bad token leaves 0 in its slot without shifting
           // later tokens.
           result[i++] = Long.parseLong(tokenizer.nextToken());
         }
         catch (NumberFormatException nfei) {
           // nothing to do, 0 = default value
         }
       }
       tokenizer = null;
     }
   }
   return result;

  }

  public float[] getFloatArray(String key){
    String[] tmp1;
    if (isMultipart) {
      tmp1 = this.getParameterValues(key);
    } else {
      tmp1 = request.getParameterValues(key);
    }
    float[] result = new float[0];
    // An absent parameter gives an empty array here, whereas getDateArray and getBooleanArray
    // return null.
    if(tmp1 != null){
      result = new float[tmp1.length];
      for(int i=0;i<tmp1.length;i++){
        try {
          result[i] = Float.parseFloat(tmp1[i]);
        }
        catch (Exception e) {
          // nothing to do, 0 = default value
        }
      }
    }
    return result;
  }


  public float[] getFloatArray(String key,String flag){
   String tmp1 = null;
   if (isMultipart) {
     tmp1 = this.getParameter(key);
   } else {
     tmp1 = request.getParameter(key);
   }
   float[] result = new float[0];
   if (tmp1 == null || tmp1.length() <= 0) {
     return result;
   } else {
     //取得分割token的tokenizer，以便于从中取得float的数组
     java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(tmp1,
         flag);
     if (tokenizer == null) {
       return result;
     } else {
       result = new float[tokenizer.countTokens()];
       int i = 0;
       while (tokenizer.hasMoreTokens()) {
         try {
           result[i++] = Float.parseFloat(tokenizer.nextToken());
         }
         catch (NumberFormatException nfei) {
           // nothing to do, 0 = default value
         }
       }
       tokenizer = null;
     }
   }
   return result;

  }

  public Date getDate(String key){
    String tmp = null;
    if(this.isMultipart){
      tmp = this.getParameter(key);
    }else{
      tmp = request.getParameter(key);
    }
    // DateUtils.parse gets the raw string, or null for an absent parameter, and its handling of
    // both decides the result.
    return DateUtils.parse(tmp);
  }

  public Date[] getDateArray(String key){
    String[] tmp;
    if(this.isMultipart){
      tmp = this.getParameterValues(key);
    }else{
      tmp = request.getParameterValues(key);
    }
    // null rather than an empty array when nothing was sent; each element is parsed on its own.
    Date[] result = null;
    if(tmp!=null && tmp.length>0){
      int length = tmp.length;
      result = new Date[length];
      for(int i=0;i<length;i++){
        String s = tmp[i];
        result[i] = DateUtils.parse(s);
      }
    }
    return result;
  }

  public boolean getBoolean(String key,String comparedValue){
    String s;
    if (isMultipart) {
      s = this.getParameter(key);
    } else {
      s = request.getParameter(key);
    }
    // Exact, case-sensitive match; an absent parameter yields false.
    return s!=null && s.equals(comparedValue);
  }

  public boolean getBoolean(String key){
    String temp;
    if(this.isMultipart){
      temp = this.getParameter(key);
    }else{
      temp = request.getParameter(key);
    }
    boolean result = false;
    if(!StringUtils.isEmpty(temp)){
        // Only true and yes in any case, or exactly 1, count as true; "on", "0" or an absent value
        // give false.
        if("true".equalsIgnoreCase(temp)||"1".equals(temp)||"yes".equalsIgnoreCase(temp)){
            result = true;
        }
    }
    return result;
  }

  public boolean[] getBooleanArray(String key){
    String[] temp ;
    if(this.isMultipart){
      temp = this.getParameterValues(key);
    }else{
      temp = request.getParameterValues(key);
    }
    // null when nothing was sent; otherwise one slot per value, false unless the value is true,
    // yes or 1 as in getBoolean.
    boolean[] result = null;
    if(temp!=null && temp.length>0){
        int length = temp.length;
        result = new boolean[length];
        for(int i=0;i<length;i++){
            String s = temp[i];
            if(!StringUtils.isEmpty(s)){
                if("true".equalsIgnoreCase(s)||"1".equals(s)||"yes".equalsIgnoreCase(s)){
                    result[i] = true;
                }
            }
        }
    }
    return result;
  }

  public static void main(String[] args) {
  }
/**
   * 设置属性 针对向Action中传各数据到Actionfomr，要求实例化Form中存在的字段与request中封装的request数据是一致的
   * 对对array类型及像 List类型的字段针对如下做了实验
   * <input type=text id="a" name="a" value ="aaa"/>
   * <input type=text id="a" name="a" value ="aaa1"/>
   * <input type=text id="b" name="b" value ="bbb"/>
   * <input type=text id="b" name="b" value ="bbb1"/>
   * 将使用生成的xxxForm中的String a[];
   * String b[];进行测试
   * 对array,list,map等对象中传参数时应当进行数据的一一对应，即保证其数据的整体性，而不是独立性
   * 实际上，request.getParamterMap返回的类型本身就是map。
   *
   * @param cls Class
   * @return Object
   * @throws Exception
   */
  public Object setProperty(Class cls) throws Exception {
    Object ret_object = null;
    if(cls!=null){
      // cls needs an accessible no-argument constructor, and any exception from newInstance
      // reaches the caller.
      ret_object = cls.newInstance();
      // Only fields declared in cls itself are considered, not inherited ones.
      Field[] fields = cls.getDeclaredFields();
      if(fields!=null && fields.length>0){
        // A multipart body's fields are only in the parsed table.
        Map requestParamMap = isMultipart ? this.fields : request.getParameterMap();

        for(int i=0;i<fields.length;i++){
          Field field = fields[i];
          String fieldName = field.getName();
          // A field is set only when its exact name is among the request parameter names, and the
          // others keep their constructor values; file field names are not in the multipart table.
          if(requestParamMap.containsKey(fieldName)){
            int modify = field.getModifiers();
            //其属性为final或static则不进行设置
            if (Modifier.isFinal(modify) || Modifier.isStatic(modify) ) {
              continue;
            }

            if(field.getName().equalsIgnoreCase("cssFiles")){
              System.out.println("declaredField = "+field);
            }

            // Array fields take every value under the name, e.g. two inputs named a give String[]
            // {aaa, aaa1}.
            if(field.getType().isArray()){//该类型为Array
              setArrayValue(field,fieldName,ret_object,cls);
              continue;
            }
            // Only a field declared exactly as List qualifies; a raw List falls through to
            // setSingleValue, which sets nothing for that type.
            if(field.getType() == List.class){
             //该类型为List
             if(field.getGenericType() instanceof ParameterizedType){
               ParameterizedType type = (ParameterizedType)field.getGenericType();
               Type[] t_Types = type.getActualTypeArguments();
               if(t_Types.length==1){
                 // The cast expects the type argument to be a plain class, as in List<ItemForm>; a
                 // wildcard or nested generic ends in ClassCastException.
                 Class listGenericType = (Class)t_Types[0];
                 //listGenericType表明List<XXXForm>中XXXForm的类类型
                 setListValue(field,ret_object,listGenericType);
                 continue;
               }
             }
            }
            //如果不是List,不是Array
            setSingleValue(field,ret_object,cls);
          }
        }
      }
    }
    return ret_object;
  }

  /**
   * 实现对传进的数据为List<XXXForm>类型的封装
   * 充分利用apache封装后的类
   * @param field Field
   * @param ret_object Object
   * @param listGenericType Class
   * @throws IllegalAccessException
   * @throws InstantiationException
   * @throws InvocationTargetException
   */
  private void setListValue(Field field,Object ret_object,Class listGenericType) throws IllegalAccessException, InstantiationException, InvocationTargetException {
    // Builds one element per index from parallel request arrays: each declared field of the
    // element class reads all values sent under its own name, and element i receives value i of
    // every array.
    Field[] fields = listGenericType.getDeclaredFields();
    HashMap hashMap = new HashMap();
    int fieldSize = 0;
    // Types other than long, int, boolean, float, Date and String, or arrays of them, are skipped;
    // fieldSize ends as the length of the last non-empty array in declaration order, so every
    // array must have at least that length or Array.get throws.
    for(Field tField:fields){
       Class cls = tField.getType().isArray() ? tField.getType().getComponentType() : tField.getType();
       String fieldName = tField.getName();
       if(cls.equals(long.class)){
         long[] longs = this.getLongArray(fieldName);
         if(longs!=null && longs.length>0){
           hashMap.put(fieldName,longs);
           fieldSize = longs.length;
         }
       }else if(cls.equals(int.class)){
         int[] ints = this.getIntArray(fieldName);
         if(ints!=null && ints.length >0){
           hashMap.put(fieldName,ints);
           fieldSize = ints.length;
         }
       }else if(cls.equals(boolean.class)){
         boolean[] bools = this.getBooleanArray(fieldName);
         if(bools!=null && bools.length>0){
           hashMap.put(fieldName,bools);
           fieldSize = bools.length;
         }
       }else if(cls.equals(float.class)){
         float[] floats = this.getFloatArray(fieldName);
         if(floats!=null && floats.length>0){
           hashMap.put(fieldName,floats);
           fieldSize = floats.length;
         }
       }else if(cls.equals(Date.class)){
         Date[] dates = this.getDateArray(fieldName);
         if(dates!=null && dates.length>0){
           hashMap.put(fieldName,dates);
           fieldSize = dates.length;
         }
       }else if(cls.equals(String.class)){
         String[] strings = this.getStringArray(fieldName);
         if(strings!=null && strings.length>0){
           hashMap.put(fieldName,strings);
           fieldSize = strings.length;
         }
       }
    }

    // Example: inputs name=x,y and qty=1,2 for an element class with String name and int qty give
    // two elements, {x,1} and {y,2}.
    if(fieldSize>0){
      List list = new ArrayList();
      for(int i=0;i<fieldSize;i++){
      Object listObject = listGenericType.newInstance();
        for(Field tField:fields){
          // Arrays of primitives are read through Array; a field absent from the request stays unset.
          Object tArray = hashMap.get(tField.getName());
          if(tArray!=null)
            BeanUtils.setProperty(listObject,tField.getName(),Array.get(tArray,i));
        }
        list.add(listObject);
      }
      // BeanUtils.setProperty goes through the property setter of ret_object; nothing is set when
      // no array had values.
      BeanUtils.setProperty(ret_object,field.getName(),list);
    }
  }

  private void setArrayValue(Field field,String fieldName,Object ret_object,Class cls)
      throws
      IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    final String methodPrefix = "set";

    // The getter is picked by component type; any other component type leaves the field untouched.
    Class cls_comp = field.getType().getComponentType();
    boolean isPublic = Modifier.isPublic(field.getModifiers());
    // The setter name is the field name with its first letter upper-cased: ids gives setIds.
    // getMethod finds only public methods, so a non-public field with no public setter of the
    // exact array type raises NoSuchMethodException.
    String methodName = methodPrefix+fieldName.substring(0,1).toUpperCase()+fieldName.substring(1);
    if(cls_comp.equals(long.class)){
      long[] longValue = this.getLongArray(fieldName);
      if(isPublic){
        // A public field is written directly; an absent value gives empty arrays for long, int and
        // float, and null for boolean, Date and String.
        field.set(ret_object,longValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        // Wrapping the array in Object[] makes invoke treat it as the single argument instead of
        // spreading a String[] or Date[] across parameters.
        method.invoke(ret_object,new Object[]{longValue});
      }
    }else if(cls_comp.equals(int.class)){
      int[] intValue = this.getIntArray(fieldName);
      if(isPublic){
        field.set(ret_object,intValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Object[]{intValue});
      }
    }else if(cls_comp.equals(boolean.class)){
      boolean[] booleanValue = this.getBooleanArray(fieldName);
      if(isPublic){
        field.set(ret_object,booleanValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Object[]{booleanValue});
      }
    }else if(cls_comp.equals(float.class)){
      float[] floatValue = this.getFloatArray(fieldName);
      if(isPublic){
        field.set(ret_object,floatValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Object[]{floatValue});
      }
    }else if(cls_comp.equals(Date.class)){
      Date[] dateValue = this.getDateArray(fieldName);
      if(isPublic){
        field.set(ret_object,dateValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Object[]{dateValue});
      }
    }else if(cls_comp.equals(String.class)){
      String[] stringValue = this.getStringArray(fieldName);
      if(isPublic){
        field.set(ret_object,stringValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Object[]{stringValue});
      }
    }
  }
  /**
   * 设置Object的单属性
   *
   * @param field Field
   * @param ret_object Object
   * @param cls Class
   * @throws IllegalAccessException
   * @throws NoSuchMethodException
   * @throws InvocationTargetException
   */
  private void setSingleValue(Field field,Object ret_object,Class cls) throws
      IllegalAccessException,
      NoSuchMethodException, InvocationTargetException {
    final String methodPrefix = "set";
    String fieldName = field.getName();

    String methodName = methodPrefix+fieldName.substring(0,1).toUpperCase()
                        +fieldName.substring(1);
    boolean isPublic = Modifier.isPublic(field.getModifiers());
    // Missing or unparsable values arrive as the getters' defaults: -1 for numbers, false for
    // boolean, null for String, and whatever DateUtils.parse returns for Date; wrapper types such
    // as Integer are not set.
    if(field.getType().equals(long.class)){
      long longValue = this.getLong(fieldName);
      if(isPublic){
        field.setLong(ret_object,longValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        // The primitive is boxed because invoke takes objects, and reflection unboxes it to match
        // the long parameter.
        method.invoke(ret_object,new Long(longValue));
      }
    }else if(field.getType().equals(int.class)){
      int intValue = this.getInt(fieldName);
      if(isPublic){
        field.setInt(ret_object,intValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Integer(intValue));
      }
    }else if(field.getType().equals(boolean.class)){
      boolean booleanValue = this.getBoolean(fieldName);
      if(isPublic){
        field.setBoolean(ret_object,booleanValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Boolean(booleanValue));
      }
    }else if(field.getType().equals(byte.class)){
      byte byteValue = this.getByte(fieldName);
      if(isPublic){
        field.setByte(ret_object,byteValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Byte(byteValue));
      }
    }else if(field.getType().equals(short.class)){
      short shortValue = this.getShort(fieldName);
      if(isPublic){
        field.setShort(ret_object,shortValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Short(shortValue));
      }
    }else if(field.getType().equals(float.class)){
      float floatValue = this.getFloat(fieldName);
      if(isPublic){
        field.setFloat(ret_object,floatValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Float(floatValue));
      }
    }else if(field.getType().equals(double.class)){
      double doubleValue = this.getDouble(fieldName);
      if(isPublic){
        field.setDouble(ret_object,doubleValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,new Double(doubleValue));
      }
    }else if(field.getType().equals(Date.class)){
      Date dateValue = this.getDate(fieldName);
      if(isPublic){
        field.set(ret_object,dateValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,dateValue);
      }
    }else if(field.getType().equals(String.class)){
      // getString turns an empty value into null, so an empty input sets the field to null.
      String stringValue = this.getString(fieldName);
      if(isPublic){
        field.set(ret_object,stringValue);
      }else{
        Method method = cls.getMethod(methodName,field.getType());
        method.invoke(ret_object,stringValue);
      }
    }
  }

/**
 * 对xxxx.xml?proid=${proid}&ssss=${roomid}进行格式化成为具体代码,
 * 格式化标准符号为 :${xxxxx},之后对内容使用request.getParameter(xxxxx)方法
 * 获取数据，对于getParameter获取失败时直接抛掉，不做处理。
 * @param xmlurl String
 * @return String
 */
  public String combileXmlParam(String xmlurl) {
   // Placeholders have the form ${name}, where name is made of word characters: proid=${proid}
   // with proid=7 becomes proid=7.
   Pattern pattern = Pattern.compile("\\$\\{(\\w+)\\}");
   Matcher m = pattern.matcher(xmlurl);
   StringBuffer buffer = new StringBuffer();
   String	value;
   while(m.find()){
     // When this step throws, nothing is appended, and the next appendReplacement or appendTail
     // copies the placeholder unchanged.
     try{
       // A missing parameter becomes the empty string, and quoteReplacement keeps $ and \ in the
       // value literal instead of treating them as group references.
       value = this.getString(m.group(1),"");
       m.appendReplacement(buffer,Matcher.quoteReplacement(value));
     }catch(Exception e){

     }
   }
   // Copies the text that follows the last match.
   m.appendTail(buffer);
   return buffer.toString();
 }

   /**
    * request表单上传的文件结构体
    */
    class UpFileStructure {
        /**
         * The part of the client path after its last backslash; the empty string when the header's
         * filename value is empty.
         */
        public String filename;
        /**
         * Text after the colon-space on the line that follows the part header, or null when that
         * line has none.
         */
        public String contentType;
        /**
         * Exactly filesize bytes, without the CRLF that comes before the next boundary.
         */
        public byte[] content;
        public int filesize;
    }
}
