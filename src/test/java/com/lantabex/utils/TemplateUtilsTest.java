/*
 * Checks how TemplateUtils finds the layout area, which is the body of the div marked
 * layoutarea="true". getOutLayout reports it as start and end positions, and getLayoutHeadTail
 * returns the strings around it.
 */
package com.lantabex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TemplateUtilsTest {

    @Test
    public void findsTheLayoutAreaOfTheCommentsExample() {
        String content = "ab<div layoutarea=\"true\">X</div>cd";
        LayoutObject layout = TemplateUtils.getOutLayout(content);
        // "ab" is 2 characters and the opening tag is 23, so the area starts at 25, on X. It ends
        // at 26, where </div> begins.
        assertEquals(25, layout.getStartPos());
        assertEquals(26, layout.getEndPos());
        // The head is the text before the start position and the tail is the text from the end
        // position on, so X is in neither.
        assertArrayEquals(new String[]{"ab<div layoutarea=\"true\">", "</div>cd"},
                TemplateUtils.getLayoutHeadTail(content));
    }

    @Test
    public void nestedDivsStayInsideTheLayoutArea() {
        // The inner div has its own closing tag, so the area ends at the second </div>, not the
        // first.
        String content = "<div id=\"o\"><div class=\"m\" layoutarea=\"true\"><div>in</div>X</div>t</div>";
        String[] headTail = TemplateUtils.getLayoutHeadTail(content);
        assertEquals("<div id=\"o\"><div class=\"m\" layoutarea=\"true\">", headTail[0]);
        assertEquals("</div>t</div>", headTail[1]);
    }

    @Test
    public void upperCaseTagsAreFoundAsTheRegexFindsThem() {
        LayoutObject layout = TemplateUtils.getOutLayout("ab<DIV layoutarea=\"true\">X</DIV>cd");
        assertEquals(25, layout.getStartPos());
        assertEquals(26, layout.getEndPos());
    }

    @Test
    public void contentWithoutLayoutAreaGivesNull() {
        // A layout div that never closes, content with no marked div, and null content each give
        // null.
        assertNull(TemplateUtils.getOutLayout("ab<div layoutarea=\"true\"><div>X</div>"));
        assertNull(TemplateUtils.getLayoutHeadTail("<div layoutarea=\"true\">X"));
        assertNull(TemplateUtils.getOutLayout("<div>plain</div>"));
        assertNull(TemplateUtils.getLayoutHeadTail("<div>plain</div>"));
        assertNull(TemplateUtils.getLayoutHeadTail(null));
    }
}
