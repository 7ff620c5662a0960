/*
 * Renders the two turnPage tag classes, page and taglib, against mock servlet objects and checks
 * the HTML they write: a link for each page, one pageNo per link, a clamped page number and the
 * request parameters carried into the links. It also parses each TLD under WEB-INF and compares
 * its declared attributes with the tag class's bean setters. render drives a tag through
 * setPageContext, doStartTag and doEndTag, then reads the mock response body.
 */
package com.lantabex.cms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TurnPageTagsTest {

    /** The web root as in the war: WEB-INF/classes holds the compiled resources. */
    private static final MockServletContext CONTEXT = new MockServletContext("src/main/webapp", new FileSystemResourceLoader()) {
        // Paths under /WEB-INF/classes/ resolve to target/classes under the working directory, so
        // /WEB-INF/classes/x.properties becomes the absolute path of target/classes/x.properties.
        // Every other path takes the base resolution under src/main/webapp.
        @Override
        public String getRealPath(String path) {
            if (path.startsWith("/WEB-INF/classes/")) {
                return new File("target/classes", path.substring("/WEB-INF/classes/".length())).getAbsolutePath();
            }
            return super.getRealPath(path);
        }
    };

    private static String render(TagSupport tag, int pageNo) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(CONTEXT);
        // The request carries its own pageNo, a value with a space and a parameter with two
        // values, so the tests can see how links re-encode and repeat the existing parameters.
        request.addParameter("pageNo", String.valueOf(pageNo));
        request.addParameter("q", "a b");
        request.addParameter("tag", new String[]{"x", "y"});
        MockPageContext pageContext = new MockPageContext(CONTEXT, request);
        tag.setPageContext(pageContext);
        tag.doStartTag();
        tag.doEndTag();
        // Flushes the JSP writer into the response so that getContentAsString sees the tag's
        // output.
        pageContext.getOut().flush();
        return ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString();
    }

    /** Every link names the page number once: the request's own pageNo is dropped. */
    private static void assertLinks(String html, String expectedPages) {
        // Each href must contain "pageNo=" exactly once. split with limit -1 keeps trailing empty
        // pieces, so a single occurrence gives two pieces even when it ends the URL.
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        int links = 0;
        while (href.find()) {
            String url = href.group(1);
            assertEquals(url, 1, url.split("pageNo=", -1).length - 1);
            // Every link keeps perPageSize=20 and re-encodes q, with its space written as "+".
            assertTrue(url, url.contains("perPageSize=20") && url.contains("q=a+b"));
            links++;
        }
        assertTrue(links > 0);
        // Pages 1 to 3 each appear as a numbered link ending in their own pageNo, and no link
        // points at page 4, which matches 45 rows at 20 per page.
        for (int i = 1; i <= 3; i++) {
            assertTrue(html, html.contains("pageNo=" + i + "\">" + i + "</a>"));
        }
        assertFalse(html.contains("pageNo=4"));
        assertTrue(html, html.contains(expectedPages));
    }

    private static String link(String html, String label) {
        // Finds the href of the anchor whose text starts with label. label goes into the pattern
        // unescaped, so it must hold no regex metacharacters.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + label + "<").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    @Test
    public void pageTagLinksEveryPage() throws Exception {
        // Fully qualified because both tag classes share the simple name TurnPage.
        com.lantabex.cms.common.page.TurnPage tag = new com.lantabex.cms.common.page.TurnPage();
        tag.setPerPageSize(20);
        tag.setPageNo(2);
        tag.setDataCount(45);
        String html = render(tag, 2);
        assertLinks(html, "45 records, page 2 of 3");
        assertFalse(html, html.contains("null"));
        // Matching "&pageNo=1&" pins pageNo between two other parameters, so pageNo=10 or a
        // trailing value cannot satisfy it.
        assertTrue(link(html, "First").contains("&pageNo=1&"));
        assertTrue(link(html, "Previous").contains("&pageNo=1&"));
        assertTrue(link(html, "Next").contains("&pageNo=3&"));
        assertTrue(link(html, "Last").contains("&pageNo=3&"));
    }

    @Test
    public void pageTagClampsAPageNoPastTheEnd() throws Exception {
        // No page size is set here, yet assertLinks still requires perPageSize=20 in every link,
        // so the tag must supply 20 itself.
        com.lantabex.cms.common.page.TurnPage tag = new com.lantabex.cms.common.page.TurnPage();
        tag.setPageNo(9);
        tag.setDataCount(45);
        // The value has to arrive URL-encoded in UTF-8, with the space as "+" and "&" as %26, so
        // it cannot split the query string.
        tag.setParamX("\u00e4 b&c");
        String html = render(tag, 9);
        assertLinks(html, "page 3 of 3");
        assertTrue(html, link(html, "Next").contains("&paramX=%C3%A4+b%26c&"));
        assertTrue(link(html, "Previous").contains("&pageNo=2&"));
        // On the clamped last page, Next still points at page 3 rather than past it.
        assertTrue(link(html, "Next").contains("&pageNo=3&"));
    }

    @Test
    public void taglibTagLinksEveryPageAndKeepsEveryValue() throws Exception {
        com.lantabex.cms.common.taglib.TurnPage tag = new com.lantabex.cms.common.taglib.TurnPage();
        // Unlike the page tag, this tag is given a PaginateInfo as well as the size, page and
        // count.
        tag.setPageinfo(new PaginateInfo());
        tag.setPerPageSize(20);
        tag.setPageNo(2);
        tag.setDataCount(45);
        String html = render(tag, 2);
        assertLinks(html, "45 records, page 2 of 3");
        assertTrue(link(html, "Previous").contains("&pageNo=1&"));
        assertTrue(link(html, "Next").contains("&pageNo=3&"));
        // A repeated parameter keeps both of its values in order, as tag=x&tag=y.
        assertTrue(html, link(html, "Next").contains("tag=x&tag=y"));
    }

    @Test
    public void tldsNameEveryTagSetter() throws Exception {
        // Each TLD's first tag must be named turnPage and name the matching class. Every attribute
        // must accept runtime expressions, and the set of attribute names must equal the class's
        // writable properties.
        for (String tld : new String[]{"page", "taglib"}) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/webapp/WEB-INF/" + tld + ".tld"));
            Element tag = (Element) doc.getElementsByTagName("tag").item(0);
            assertEquals("turnPage", tag.getElementsByTagName("name").item(0).getTextContent());
            Class<?> tagClass = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
            assertEquals("com.lantabex.cms.common." + tld + ".TurnPage", tagClass.getName());
            Set<String> declared = new HashSet<String>();
            NodeList attributes = tag.getElementsByTagName("attribute");
            for (int i = 0; i < attributes.getLength(); i++) {
                Element attribute = (Element) attributes.item(i);
                declared.add(attribute.getElementsByTagName("name").item(0).getTextContent());
                assertEquals("true", attribute.getElementsByTagName("rtexprvalue").item(0).getTextContent());
            }
            Set<String> setters = new HashSet<String>();
            // Passing TagSupport as the stop class leaves out properties declared there and above,
            // such as pageContext and parent, so only the tag's own setters are compared.
            for (PropertyDescriptor property : Introspector.getBeanInfo(tagClass, TagSupport.class).getPropertyDescriptors()) {
                if (property.getWriteMethod() != null) {
                    setters.add(property.getName());
                }
            }
            assertEquals(setters, declared);
            // getMethod throws NoSuchMethodException instead of returning null, so a missing
            // doEndTag fails the test on this line.
            assertNotNull(tagClass.getMethod("doEndTag"));
        }
    }
}
