/*
 * Checks OracleDB2OImpl reading table and column descriptions from an in-memory H2 database, which
 * the INIT script in URL loads on connect. DB_CLOSE_DELAY=-1 keeps that database alive for the
 * life of the JVM, so these tests and BeanGeneratorTest share it. runMain sets the given
 * name/value pairs plus the db.* connection settings as system properties, captures what a class's
 * main prints as UTF-8, and clears the same properties afterwards.
 */
package com.lantabex.utils.db2o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class OracleDB2OImplTest {
    /** H2 in memory, with the stand-in for Oracle's dictionary from stubs/. */
    static final String URL = "jdbc:h2:mem:cms;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/oracle-dictionary.sql'";

    static OracleDB2OImpl db2o() {
        OracleDB2OImpl db2o = new OracleDB2OImpl();
        // A new data source is made per call, but every connection to this URL reaches the same
        // named database.
        db2o.setDataSource(new DriverManagerDataSource(URL, "sa", ""));
        return db2o;
    }

    /** Runs a main with the data source properties set, and gives what it printed. */
    static String runMain(String className, String... properties) throws Exception {
        // properties must hold name/value pairs, so its length must be even.
        List<String> all = new ArrayList<String>(Arrays.asList(properties));
        all.addAll(Arrays.asList("db.driver", "org.h2.Driver", "db.url", URL, "db.username", "sa", "db.password", ""));
        for (int i = 0; i < all.size(); i += 2) {
            System.setProperty(all.get(i), all.get(i + 1));
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // main is looked up by reflection and invoked as a static method on a null target. The
            // array is cast to Object so it is passed as the single argument rather than spread as
            // varargs.
            Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
            // Only the properties this call set are cleared, including those the caller passed in.
            for (int i = 0; i < all.size(); i += 2) {
                System.clearProperty(all.get(i));
            }
        }
        return printed.toString("UTF-8");
    }

    @Test
    public void describesATableWithItsColumnsAndComments() {
        TableDescription table = db2o().getTableDescription("CMS_ATTACHMENT");
        assertEquals("CMS_ATTACHMENT", table.getTableName());
        assertEquals("\u9644\u4ef6", table.getComments());
        List<ColumnDescription> columns = table.getColumns();
        // The four columns come in table order, with FILE_NAME third at index 2.
        assertEquals(4, columns.size());
        assertEquals("ID", columns.get(0).getColumnName());
        ColumnDescription fileName = columns.get(2);
        assertEquals("FILE_NAME", fileName.getColumnName());
        assertEquals("CMS_ATTACHMENT", fileName.getTableName());
        // The type is H2's own name for it, and the length is 255. The column is NOT NULL, so it
        // reports not nullable, while the fourth column allows null.
        assertEquals("CHARACTER VARYING", fileName.getDataType());
        assertEquals(255, fileName.getDataLength());
        assertFalse(fileName.isNullable());
        assertEquals("\u6587\u4ef6\u540d", fileName.getComments());
        assertTrue(columns.get(3).isNullable());
    }

    @Test
    public void describesEveryTableUnderAPrefix() {
        // A table outside the prefix is added so the result shows the filter excluding it; "if not
        // exists" keeps the shared database usable on repeated runs.
        new JdbcTemplate(db2o().getDataSource()).execute("create table if not exists NEWS_ITEM (ID int)");
        List<String> names = new ArrayList<String>();
        for (TableDescription table : db2o().getAllTableDescription("CMS_")) {
            names.add(table.getTableName());
            assertFalse(table.getColumns().isEmpty());
        }
        // The names are sorted because the test does not rely on the order in which tables are
        // returned.
        Collections.sort(names);
        assertEquals("[CMS_ARTICLE, CMS_ATTACHMENT]", names.toString());
    }

    @Test
    public void mainPrintsTheArticleTable() throws Exception {
        // With no properties beyond the connection, main must print the article table's name, one
        // of its columns and its comment.
        String printed = runMain("com.lantabex.utils.db2o.OracleDB2OImpl");
        assertTrue(printed, printed.contains("CMS_ARTICLE") && printed.contains("CREATE_TIME")
                && printed.contains("\u6587\u7ae0"));
    }
}
