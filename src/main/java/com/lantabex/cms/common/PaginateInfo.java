/*
 * Holds one list view's paging state: the total row count, the page size and the requested page.
 * From these, calculate derives the page count, a clamped page number and the row bounds of the
 * current page. Only setDataCount triggers that recalculation, so the page size and page number
 * should be set before it. The other setters store raw values. The level code and search keyword
 * are carried alongside for callers to read back.
 */
package com.lantabex.cms.common;

import java.io.Serializable;

public class PaginateInfo implements Serializable {
    private static final long serialVersionUID = 6080031235942359072L;

    // 每页的记录条数
    public static final int PER_PAGE_SIZE_10 = 10; 
    public static final int PER_PAGE_SIZE_20 = 20; 
    public static final int DEFAULT_PER_PAGE_SIZE = PER_PAGE_SIZE_20; 
    
    private int dataCount = 0;// 总的记录条数。
    private int pageSize = DEFAULT_PER_PAGE_SIZE;// 每页的记录条数。
    private int pageNo = 1;// 当前页号。
    private int startRecord = 0;// 当前页的起始数据行。
    private int endRecord = 0;// 当前页的最后一行
    private int pageCount = 0;// 总的页数
    
    private long levelCode;
    private String searchString;//查询关键字

    public long getLevelCode() {
		return levelCode;
	}

	public void setLevelCode(long levelCode) {
		this.levelCode = levelCode;
	}
	
	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	/**
	 * Leaves every field unchanged when dataCount is negative. Example: 45 rows at 20 per page
	 * give 3 pages. A requested page 5 is clamped to 3, startRecord becomes 40, and endRecord
	 * 40+20+1=61 is capped to 46.
	 */
	public void calculate() {
        if (dataCount < 0) {
            return;
        }

        // A size below 1 falls back to the default of 20, which also keeps the divisions below
        // from dividing by zero.
        this.pageSize = (pageSize < 1 ? DEFAULT_PER_PAGE_SIZE : pageSize);

        // An empty result still counts as one page, so pageNo ends at 1, startRecord at 0 and
        // endRecord at 1.
        if (dataCount == 0) {
            this.pageCount = 1;
        } else {
            this.pageCount = (dataCount % pageSize == 0 ? (dataCount / pageSize) : ((dataCount / pageSize) + 1));
        }

        // 检查页是否过小或者过大
        this.pageNo = (this.pageNo < 1 ? 1 : this.pageNo);
        this.pageNo = (this.pageNo > this.pageCount ? this.pageCount : this.pageNo);
        this.startRecord = pageSize * (this.pageNo - 1);
        this.startRecord = this.startRecord > dataCount ? dataCount : this.startRecord;
        this.endRecord = this.startRecord + pageSize + 1;
        this.endRecord = this.endRecord > dataCount ? dataCount + 1 : this.endRecord;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
        calculate();
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getEndRecord() {
        return endRecord;
    }

    public void setEndRecord(int endRecord) {
        this.endRecord = endRecord;
    }

    public int getStartRecord() {
        return startRecord;
    }

    public void setStartRecord(int startRecord) {
        this.startRecord = startRecord;
    }
}
