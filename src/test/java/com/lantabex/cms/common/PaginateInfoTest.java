/*
 * Checks PaginateInfo's paging arithmetic: the page count from data count and page size, clamping
 * of the page number, and the start and end record bounds derived from them.
 */
package com.lantabex.cms.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PaginateInfoTest {

    private static PaginateInfo paginate(int pageSize, int pageNo, int dataCount) {
        PaginateInfo info = new PaginateInfo();
        info.setPageSize(pageSize);
        info.setPageNo(pageNo);
        info.setDataCount(dataCount);
        return info;
    }

    /**
     * 45 rows at 20 per page give 3 pages. Page 3 starts at 40 (2 × 20), and the end bound is the
     * smaller of 40 + 20 and 45, plus one, giving 46.
     */
    @Test
    public void lastPageOf45RowsAt20() {
        PaginateInfo info = paginate(20, 3, 45);
        assertEquals(3, info.getPageCount());
        assertEquals(3, info.getPageNo());
        assertEquals(40, info.getStartRecord());
        assertEquals(46, info.getEndRecord());
    }

    /**
     * Page 9 is pulled back to the last page, 3. With no rows there is still one page, so page 0
     * becomes 1, with bounds 0 and 1.
     */
    @Test
    public void pageNoIsClampedToTheRange() {
        PaginateInfo past = paginate(20, 9, 45);
        assertEquals(3, past.getPageNo());
        assertEquals(40, past.getStartRecord());
        PaginateInfo empty = paginate(20, 0, 0);
        assertEquals(1, empty.getPageCount());
        assertEquals(1, empty.getPageNo());
        assertEquals(0, empty.getStartRecord());
        assertEquals(1, empty.getEndRecord());
    }

    /**
     * Page size 0 falls back to the default, and page 2 starting at 20 shows that default is 20.
     */
    @Test
    public void pageSizeBelowOneFallsBackToTheDefault() {
        PaginateInfo info = paginate(0, 2, 45);
        assertEquals(PaginateInfo.DEFAULT_PER_PAGE_SIZE, info.getPageSize());
        assertEquals(20, info.getStartRecord());
        assertEquals(41, info.getEndRecord());
    }
}
