/*
 * Generates one source file per database table by filling a Velocity template with that table's
 * metadata. generat asks the configured DB2O for either the single table set by setTableName or
 * every table under tableNamePrefix. For each table it derives a bean name, puts the table and
 * bean descriptions into a fresh context, evaluates the template and writes the result under
 * srcPath in the package's directory. All settings live in fields filled through setters, and
 * db2O, vm, packageName and tableNamePrefix must be set before generat is called.
 */
package com.lantabex.utils.db2o;

import com.lantabex.utils.FileUtils;
import com.lantabex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Bean代码的生成器
 */
public class BeanGenerator implements Generator {
    /**
     * Context keys under which the template reaches the table and bean descriptions, as $table and
     * $bean; renaming them breaks every template that uses them.
     */
    private final String TABLE_DESC = "table";
    private final String BEAN_DESC = "bean";
    /**
     * Appended to the generated file name; main switches it to ".xml" for a sqlmap template.
     */
    private String fileExt=".java";

    //源码根目录
    private String srcPath;
    //Bean类包名
    private String packageName;
    //Velocity模版路径
    private String vmPath;
    //表名前缀
    private String tableNamePrefix;
    //表名
    private String tableName;
    //Velocity模版
    private String vm;
    //数据库连接配置
    DB2O db2O;
    /**
     * The input encoding decodes the template text and is passed to Velocity; the output encoding
     * is passed to Velocity and also used to write the generated file.
     */
    String vmInputEncoding = "GBK";
    String vmOutputEncoding = "GBK";

    public BeanGenerator() {
    }

    /**
     * Stores tableName as given, without the upper-casing that setTableName applies.
     */
    public BeanGenerator(String prefixPackage, String tableName) {
        this.packageName = prefixPackage;
        this.tableName = tableName;
    }

    @Override
    public void generat() throws Exception {
        List<TableDescription> descriptionList = new ArrayList<TableDescription>();
        // A non-null tableName selects single-table mode, and tableNamePrefix is then not used for
        // the lookup.
        if (tableName != null) { //如果指定了表则只执行本表的
            descriptionList.add(db2O.getTableDescription(tableName));
        } else {                 //否则执行配置的前缀下的全部表
            descriptionList = db2O.getAllTableDescription(tableNamePrefix);
        }
        for (TableDescription tableDescription : descriptionList) {
            BeanDesc beanDesc = new BeanDesc();
            // Uses the name returned by the database rather than the configured one, so the prefix
            // is stripped from the dictionary's spelling.
            beanDesc.setBeanName(getBeanName(tableDescription.getTableName()));
            beanDesc.setPackageName(packageName);

            VelocityContext context = new VelocityContext();
            context.put(TABLE_DESC, tableDescription);
            context.put(BEAN_DESC, beanDesc);

            // A new engine is created for each table and must get its encoding properties before
            // init at the end of the block below.
            VelocityEngine engine = new VelocityEngine();
            //读取模版
            String template = "";
            // With no vmPath the template comes from the classpath under /com/lantabex/utils/db2o/vm/.
            // A missing resource gives a null stream, and the reader constructor then throws.
            if (StringUtils.isEmpty(vmPath)) {
                BufferedReader bufferedReader = null;
                StringBuilder builder = new StringBuilder();
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(BeanGenerator.class.getResourceAsStream("/com/lantabex/utils/db2o/vm/" + vm), vmInputEncoding));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine drops line terminators, so each line gets its break back.
                        builder.append(line).append('\n');
                    }
                } finally {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                }
                template = builder.toString();
            } else {
                // With vmPath set, the template is read as a file named vm inside that directory.
                template = FileUtils.readFileToString(new File(vmPath, vm), vmInputEncoding);
            }
            engine.setProperty("input.encoding", vmInputEncoding);
            engine.setProperty("output.encoding", vmOutputEncoding);
            engine.init();
            StringWriter writer = new StringWriter();
            String result;
            try {
                // The class name serves only as the log tag for template errors.
                engine.evaluate(context, writer, BeanGenerator.class.getName(), template);
            } finally {
                // The buffer is read in finally, so result is set even if evaluate throws,
                // although the exception still leaves the method.
                result = writer.getBuffer().toString();
                writer.close();
            }
            // The package becomes nested directories; for example "com.lantabex.cms.manager.dao"
            // gives srcPath/com/lantabex/cms/manager/dao/ followed by the bean class name and
            // fileExt.
            File beanfile = new File(srcPath, dot2Path(packageName) + File.separatorChar + beanDesc.getBeanClassName() + fileExt);
            // Creates any missing package directories so that the write below has a parent
            // directory.
            if (!beanfile.getParentFile().exists()) {
                beanfile.getParentFile().mkdirs();
            }
            System.out.println("beanfile = " + beanfile.getPath());
            FileUtils.writeStringToFile(beanfile, result, vmOutputEncoding);
        }
    }

    /**
     * 根据classname获取分包的存放目录名
     * @param beanName 类名
     * @return  命名规则为：首字母+第一个大写字母之后的部分
     */
    private static String getSubPackage(String beanName) {
        // Takes the first character plus the text between the first and second upper-case letters,
        // lower-cased: "CmsArticle" splits into "", "ms", "rticle", giving "cms". A name with no
        // upper-case letter after its first character makes split return one element, and temp[1]
        // then throws.
        StringBuilder sb = new StringBuilder();
        sb.append(beanName.charAt(0));
        String[] temp = beanName.split("[A-Z]");
        sb.append(temp[1]);
        return sb.toString().toLowerCase();
    }

    //package字符串转目录
    private String dot2Path(String prePackage) {
        return prePackage.replace(".", "/");
    }

    /**
     * 根据表名取得bean名称
     *
     * @param tableName 表名
     * @return bean名称
     */
    private String getBeanName(String tableName) {
        // Removes as many leading characters as the prefix has, without checking that they match
        // it; for example, "CMS_ATTACHMENT_FILE" with "CMS_" becomes "ATTACHMENT_FILE". A null
        // prefix throws here.
        tableName = tableName.substring(tableNamePrefix.length());
        Pattern pattern = Pattern.compile("_(\\w)");
        // After lower-casing, each "_x" becomes "X", so "attachment_file" becomes
        // "attachmentFile". The first letter stays lower-case, and "_1" becomes "1".
        Matcher m = pattern.matcher(tableName.toLowerCase());
        StringBuffer sb = new StringBuffer(tableName.length());
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase());
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Builds a DBCP data source from the db.url, db.driver, db.username and db.password system
     * properties, falling back to built-in defaults. It then generates one XML sqlmap from a
     * template file, using the vmPath and srcPath properties.
     */
    public static void main(String[] args) throws Exception {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setUrl(System.getProperty("db.url", "jdbc:oracle:thin:@db.example:1521:cms2009"));
        dataSource.setDriverClassName(System.getProperty("db.driver", "oracle.jdbc.driver.OracleDriver"));
        dataSource.setUsername(System.getProperty("db.username", "DB_USERNAME"));
        dataSource.setPassword(System.getProperty("db.password", "DB_PASSWORD"));

        OracleDB2OImpl oracleDB2O = new OracleDB2OImpl();
        oracleDB2O.setDataSource(dataSource);
        BeanGenerator beanGenerator = new BeanGenerator();

        beanGenerator.setDb2O(oracleDB2O);
        beanGenerator.setVmPath(System.getProperty("vmPath", "E:\\cms2009\\manager\\java\\src\\vm\\"));
        beanGenerator.setSrcPath(System.getProperty("srcPath", "E:\\cms2009\\manager\\java\\src\\"));
        beanGenerator.setTableNamePrefix("CMS_");
        beanGenerator.setVm("ibatis-sqlmap-nospace.vm");
        beanGenerator.setFileExt(".xml");
        beanGenerator.setPackageName("com.lantabex.cms.manager.dao");
        // setTableName upper-cases this to CMS_ATTACHMENT, which matches how Oracle stores
        // unquoted names in its dictionary.
        beanGenerator.setTableName("cms_attachment"); //如果此字段不为空，则只执行此表
        beanGenerator.generat();
    }

    /******************getter/setter********************************/
    public String getPackageName() {
        return packageName;
    }


    /* Bean类包名 */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * 获取表名
     *
     * @return 指定的表名
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * 设定指定的表名，设定此值后不再执行根据tableNamePrefix获取的表
     *
     * @param tableName 表名
     */
    public void setTableName(String tableName) {
        // Upper-cased so that the dictionary lookup matches; a null argument throws, so this
        // setter cannot switch back to prefix mode.
        this.tableName = tableName.toUpperCase();
    }

    public DB2O getDb2O() {
        return db2O;
    }

    /**
     * 设定DB2O
     *
     * @param db2O DB2O对象
     */
    public void setDb2O(DB2O db2O) {
        this.db2O = db2O;
    }

    public String getVm() {
        return vm;
    }

    /**
     * 设定模版文件名称
     *
     * @param vm 模版
     */
    public void setVm(String vm) {
        this.vm = vm;
    }

    public String getTableNamePrefix() {
        return tableNamePrefix;
    }

    /**
     * 设定表名前缀
     *
     * @param tableNamePrefix 表名前缀
     */
    public void setTableNamePrefix(String tableNamePrefix) {
        this.tableNamePrefix = tableNamePrefix;
    }

    public String getVmPath() {
        return vmPath;
    }

    /**
     * 设定模版所在路径
     *
     * @param vmPath 模版所在路径
     */
    public void setVmPath(String vmPath) {
        this.vmPath = vmPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    /**
     * 设定源码根目录
     *
     * @param srcPath 源码根目录
     */
    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }


    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getVmInputEncoding() {
        return vmInputEncoding;
    }

    public void setVmInputEncoding(String vmInputEncoding) {
        this.vmInputEncoding = vmInputEncoding;
    }

    public String getVmOutputEncoding() {
        return vmOutputEncoding;
    }

    public void setVmOutputEncoding(String vmOutputEncoding) {
        this.vmOutputEncoding = vmOutputEncoding;
    }
}
