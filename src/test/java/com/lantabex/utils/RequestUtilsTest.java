/*
 * Checks RequestUtils over mock servlet requests: typed getters with defaults, date parsing,
 * ${name} substitution, charset re-decoding, filling a bean from parameters, and reading a
 * multipart/form-data body into fields and one uploaded file. Missing or malformed values give the
 * caller's default or a fixed fallback rather than an exception.
 */
package com.lantabex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class RequestUtilsTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the saved
     * upload leaves nothing behind.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Form has setters only. setProperty fills it through them, including a long array, a Date and
     * a list of Row beans, and the tests read the private fields directly.
     */
    public static class Form {
        private String name;
        private int age;
        private long[] ids;
        private Date born;
        private List<Row> rows;

        public void setName(String name) { this.name = name; }
        public void setAge(int age) { this.age = age; }
        public void setIds(long[] ids) { this.ids = ids; }
        public void setBorn(Date born) { this.born = born; }
        public void setRows(List<Row> rows) { this.rows = rows; }
    }

    /**
     * Rows come from parallel parameter values, so the n-th rowId and the n-th label go into the
     * n-th row.
     */
    public static class Row {
        private long rowId;
        private String label;
        private boolean done;

        public void setRowId(long rowId) { this.rowId = rowId; }
        public void setLabel(String label) { this.label = label; }
        public void setDone(boolean done) { this.done = done; }
    }

    @Test
    public void typedGettersFallBackToTheirDefaults() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("n", "42");
        request.addParameter("bad", "4x");
        request.addParameter("f", "1.5");
        request.addParameter("flag", "yes");
        request.addParameter("csv", "1,2,x");
        request.addParameter("day", "2010-01-02");
        request.addParameter("time", "2010-01-02 03:04:05");
        RequestUtils utils = new RequestUtils(request);

        // getInt without a default gives -1 for a missing name, and the two-argument form uses its
        // own default, so "4x" gives 7.
        assertEquals(42, utils.getInt("n"));
        assertEquals(42L, utils.getLong("n"));
        assertEquals(7, utils.getInt("bad", 7));
        assertEquals(-1, utils.getInt("missing"));
        assertEquals(1.5f, utils.getFloat("f"), 0f);
        // The text "yes" reads as true.
        assertTrue(utils.getBoolean("flag"));
        assertEquals("dflt", utils.getString("missing", "dflt"));
        assertArrayEquals(new String[]{"1", "2", "x"}, utils.getStringArray("csv", ","));
        // Each piece after splitting is converted on its own, and a piece that is not a number
        // becomes 0 instead of failing the whole array, so "1,2,x" gives 1, 2, 0.
        assertArrayEquals(new int[]{1, 2, 0}, utils.getIntArray("csv", ","));
        // A missing parameter gives an empty array, not null.
        assertArrayEquals(new long[0], utils.getLongArray("missing", ","));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A date-only value parses to midnight, and "4x" or a missing name gives null.
        assertEquals("2010-01-02 00:00:00", format.format(utils.getDate("day")));
        assertEquals("2010-01-02 03:04:05", format.format(utils.getDate("time")));
        assertNull(utils.getDate("bad"));
        assertNull(utils.getDate("missing"));
        // Each ${name} is replaced by that parameter's value and a missing one by an empty string,
        // so ${n} becomes 42 and ${missing} becomes nothing.
        assertEquals("a.xml?id=42&x=", utils.combileXmlParam("a.xml?id=${n}&x=${missing}"));
    }

    @Test
    public void stringsAreRedecodedWithTheGivenCharsets() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The parameter holds UTF-8 bytes read back as ISO-8859-1. The three-argument constructor
        // reverses this by taking the ISO-8859-1 bytes and reading them as UTF-8.
        request.addParameter("q", new String("\u00e4".getBytes("UTF-8"), "ISO-8859-1"));
        assertEquals("\u00e4", new RequestUtils(request, "ISO-8859-1", "UTF-8").getString("q"));
    }

    @Test
    public void setPropertyFillsTheBeanFromTheRequest() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("name", "ann");
        request.addParameter("age", "30");
        request.addParameter("ids", new String[]{"1", "2"});
        request.addParameter("born", "2000-05-06");
        // One row per value of the row's fields; done is sent for no row.
        request.addParameter("rows", "");
        request.addParameter("rowId", new String[]{"7", "8"});
        request.addParameter("label", new String[]{"a", "b"});
        Form form = (Form) new RequestUtils(request).setProperty(Form.class);
        assertEquals("ann", form.name);
        assertEquals(30, form.age);
        assertArrayEquals(new long[]{1, 2}, form.ids);
        assertEquals("2000-05-06", new SimpleDateFormat("yyyy-MM-dd").format(form.born));
        // Two values each of rowId and label give two rows. The second has rowId 8 and label b,
        // and done stays false.
        assertEquals(2, form.rows.size());
        assertEquals(8L, form.rows.get(1).rowId);
        assertEquals("b", form.rows.get(1).label);
    }

    @Test
    public void multipartBodyGivesFieldsAndFile() throws Exception {
        String body = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
                + "hello\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"note\"\r\n\r\n"
                + "two\r\nlines\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"name\"\r\n\r\n"
                + "ann\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"upload\"; filename=\"C:\\docs\\a.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "line1\r\nline2\r\n"
                + "--XyZ--\r\n";
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
        // The boundary named in the content type, XyZ, is what splits the body below into parts.
        request.setContentType("multipart/form-data; boundary=XyZ");
        // ISO-8859-1 maps each of these characters to one byte, so the body bytes match the text
        // exactly.
        request.setContent(body.getBytes("ISO-8859-1"));
        RequestUtils utils = new RequestUtils(request);

        assertTrue(utils.isMultipart());
        assertEquals("hello", utils.getParameter("title"));
        // Line breaks inside a field value are kept, and only the CRLF before the next boundary is
        // dropped, giving "two\r\nlines".
        assertEquals("two\r\nlines", utils.getParameter("note"));
        // setProperty reads multipart fields too, so the name field fills the bean as a query
        // parameter would.
        assertEquals("ann", ((Form) utils.setProperty(Form.class)).name);
        // The client path C:\docs\a.txt is cut to what follows its last backslash, and the
        // extension is the text after the last dot.
        assertEquals("a.txt", utils.getPostFileName("upload"));
        assertEquals("txt", utils.getPostFileExtName("upload"));
        assertEquals("text/plain", utils.getPostFileContentType("upload"));
        // 12 counts "line1\r\nline2" as 5 + 2 + 5 bytes, without the CRLF that ends the part.
        assertEquals(12, utils.getPostFileSize("upload"));
        assertArrayEquals("line1\r\nline2".getBytes("ISO-8859-1"), utils.getPostFileContent("upload"));
        // A field name not in the body gives null rather than throwing.
        assertNull(utils.getPostFileName("other"));

        File saved = new File(folder.getRoot(), "sub/a.txt");
        // The sub directory does not exist yet, and saving creates it before writing the file.
        utils.postFileSaveAs("upload", saved.getPath());
        assertArrayEquals("line1\r\nline2".getBytes("ISO-8859-1"), Files.readAllBytes(saved.toPath()));
    }
}
