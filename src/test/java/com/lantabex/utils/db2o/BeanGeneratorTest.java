/*
 * Exercises BeanGenerator against the H2 database that OracleDB2OImplTest sets up. One test runs
 * main with srcPath set and an empty vmPath, then loads the SQL map it wrote into an iBATIS
 * client. It drives insert, update, load, exist, a paged query and delete through
 * BaseSqlMapClientTemplate. The other test supplies its own Velocity template and the CMS_ prefix,
 * then checks the source written for each matching table.
 */
package com.lantabex.utils.db2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.lantabex.cms.manager.dao.Attachment;
import com.lantabex.cms.manager.dao.BaseSqlMapClientTemplate;
import com.lantabex.utils.FileUtils;

public class BeanGeneratorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every attachment belongs to article 7; callers pass a null file name where only the id
     * serves as the key.
     */
    private static Attachment attachment(int id, String fileName) {
        Attachment attachment = new Attachment();
        attachment.setId(id);
        attachment.setArticleId(7);
        attachment.setFileName(fileName);
        return attachment;
    }

    @Test
    public void mainWritesASqlMapThatIbatisRuns() throws Exception {
        File src = folder.getRoot();
        // srcPath points main at the temporary folder, which is where the map is then looked for.
        OracleDB2OImplTest.runMain("com.lantabex.utils.db2o.BeanGenerator", "vmPath", "", "srcPath", src.getPath());
        File sqlMap = new File(src, "com/lantabex/cms/manager/dao/Attachment.xml");
        // The map is read as GBK and must contain the table name followed by the table's comment.
        assertTrue(FileUtils.readFileToString(sqlMap, "GBK").contains("CMS_ATTACHMENT: \u9644\u4ef6"));

        // This config turns statement namespaces on, connects through the H2 driver with
        // auto-commit, and loads the generated map by its file URI.
        String config = "<!DOCTYPE sqlMapConfig PUBLIC \"-//ibatis.apache.org//DTD SQL Map Config 2.0//EN\""
                + " \"http://ibatis.apache.org/dtd/sql-map-config-2.dtd\"><sqlMapConfig>"
                + "<settings useStatementNamespaces=\"true\"/><transactionManager type=\"JDBC\"><dataSource type=\"SIMPLE\">"
                + "<property name=\"JDBC.Driver\" value=\"org.h2.Driver\"/>"
                + "<property name=\"JDBC.ConnectionURL\" value=\"" + OracleDB2OImplTest.URL + "\"/>"
                + "<property name=\"JDBC.Username\" value=\"sa\"/><property name=\"JDBC.Password\" value=\"\"/>"
                + "<property name=\"JDBC.DefaultAutoCommit\" value=\"true\"/></dataSource></transactionManager>"
                + "<sqlMap url=\"" + sqlMap.toURI() + "\"/></sqlMapConfig>";
        BaseSqlMapClientTemplate<Attachment> dao = new BaseSqlMapClientTemplate<Attachment>();
        dao.setSqlMapClient(SqlMapClientBuilder.buildSqlMapClient(new StringReader(config)));

        for (int id = 1; id <= 3; id++) {
            dao.insert(attachment(id, "f" + id + ".txt"));
        }
        // update returns true when a row changed, and the load that follows sees the new name with
        // the article id kept.
        assertTrue(dao.update(attachment(2, "renamed.txt")));
        Attachment loaded = dao.load(attachment(2, null));
        assertEquals("renamed.txt", loaded.getFileName());
        assertEquals(7, loaded.getArticleId());
        assertTrue(dao.exist(attachment(3, null)));

        // Id 0 with page size 2 and page 2: of the three rows, the second page holds only the
        // third, f3.txt. The query also sets dataCount to the full count of 3.
        Attachment criteria = attachment(0, null);
        criteria.setPageSize(2);
        criteria.setPageNo(2);
        List<Attachment> page = dao.query(criteria);
        assertEquals(3, criteria.getDataCount());
        assertEquals(1, page.size());
        assertEquals("f3.txt", page.get(0).getFileName());

        // Each delete returns true, after which load gives null and exist gives false.
        for (int id = 1; id <= 3; id++) {
            assertTrue(dao.delete(attachment(id, null)));
        }
        assertNull(dao.load(attachment(2, null)));
        assertFalse(dao.exist(attachment(3, null)));
    }

    @Test
    public void generatesEveryTableUnderThePrefixFromVmPath() throws Exception {
        File vmPath = folder.newFolder("vm");
        File src = folder.newFolder("src");
        // The template writes the package line and then each column name on its own line. The ##
        // line is a Velocity comment and produces no output.
        Files.write(new File(vmPath, "bean.vm").toPath(),
                "## columns, one a line\npackage ${bean.packageName};\n#foreach($c in $table.columns)$c.columnName\n#end".getBytes("GBK"));
        BeanGenerator generator = new BeanGenerator();
        generator.setDb2O(OracleDB2OImplTest.db2o());
        generator.setVmPath(vmPath.getPath());
        generator.setVm("bean.vm");
        generator.setSrcPath(src.getPath());
        generator.setPackageName("com.example.model");
        // Only tables starting with CMS_ are generated, and each file is named from its table with
        // the prefix dropped, for example CMS_ARTICLE becomes Article.java under the package's
        // folders.
        generator.setTableNamePrefix("CMS_");
        generator.generat();

        // Columns appear in table order, one per line, each followed by a newline.
        assertEquals("package com.example.model;\nID\nTITLE\nCONTENT\nCREATE_TIME\n",
                FileUtils.readFileToString(new File(src, "com/example/model/Article.java"), "GBK"));
        assertEquals("package com.example.model;\nID\nARTICLE_ID\nFILE_NAME\nFILE_SIZE\n",
                FileUtils.readFileToString(new File(src, "com/example/model/Attachment.java"), "GBK"));
    }
}
