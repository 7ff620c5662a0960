/*
 * Runs BaseSqlMapClientTemplate through its BaseDao interface against the database set up by
 * sql-map-config.xml, covering insert, load, update, exist, delete and paged query on one article
 * table. setUp rebuilds the schema before each test, so every test starts from an empty table and
 * a new sequence.
 */
package com.lantabex.cms.manager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.lantabex.cms.common.PaginateInfo;

public class BaseSqlMapClientTemplateTest {

    /**
     * Extends PaginateInfo so one object serves as both row and query criteria: page size and
     * number go in, and the data count comes back out.
     */
    public static class Article extends PaginateInfo {
        private int id;
        private String title;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
    }

    private BaseDao<Article> dao;

    private static Article article(int id, String title) {
        Article article = new Article();
        article.setId(id);
        article.setTitle(title);
        return article;
    }

    @Before
    public void setUp() throws Exception {
        BaseSqlMapClientTemplate<Article> template = new BaseSqlMapClientTemplate<Article>();
        template.setSqlMapClient(SqlMapClientBuilder.buildSqlMapClient(
                Resources.getResourceAsReader("com/lantabex/cms/manager/dao/sql-map-config.xml")));
        template.afterPropertiesSet();
        // The JdbcTemplate uses the template's own data source, so the schema it creates is the
        // one the DAO sees.
        JdbcTemplate jdbc = new JdbcTemplate(template.getDataSource());
        // Dropping every object first discards whatever an earlier test inserted before the
        // sequence and table are created again.
        jdbc.execute("drop all objects");
        jdbc.execute("create sequence article_seq");
        jdbc.execute("create table article (id int primary key, title varchar(50))");
        dao = template;
    }

    @Test
    public void insertLoadUpdateExistAndDelete() {
        // The id passed in is 0, and the returned id is 1 on the freshly built schema.
        int id = dao.insert(article(0, "first"));
        assertEquals(1, id);
        assertEquals("first", dao.load(article(id, null)).getTitle());
        assertTrue(dao.exist(article(0, "first")));

        assertTrue(dao.update(article(id, "\u6539\u540d")));
        assertEquals("\u6539\u540d", dao.load(article(id, null)).getTitle());
        assertFalse(dao.exist(article(0, "first")));
        // update and delete report false when no row matches, as for id 99 here and for the second
        // delete below.
        assertFalse(dao.update(article(99, "none")));

        assertTrue(dao.delete(article(id, null)));
        assertNull(dao.load(article(id, null)));
        assertFalse(dao.delete(article(id, null)));
    }

    @Test
    public void queryCountsAndReturnsOnePage() {
        for (int i = 1; i <= 5; i++) {
            dao.insert(article(0, "t" + i));
        }
        Article criteria = article(0, null);
        // Five rows at 2 per page give 3 pages, and page 2 holds the third and fourth rows, t3 and
        // t4.
        criteria.setPageSize(2);
        criteria.setPageNo(2);
        List<Article> page = dao.query(criteria);
        assertEquals(5, criteria.getDataCount());
        assertEquals(3, criteria.getPageCount());
        assertEquals(2, page.size());
        assertEquals("t3", page.get(0).getTitle());
        assertEquals("t4", page.get(1).getTitle());

        // Page 7 is past the end and comes back as the last page, whose single row is t5.
        criteria.setPageNo(7);
        page = dao.query(criteria);
        assertEquals(1, page.size());
        assertEquals("t5", page.get(0).getTitle());
    }
}
