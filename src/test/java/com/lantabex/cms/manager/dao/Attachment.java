/*
 * Bean with an int id and article id, a file name and a size. Extending PaginateInfo adds page
 * size, page number and data count for paged queries.
 */
package com.lantabex.cms.manager.dao;

import com.lantabex.cms.common.PaginateInfo;

/**
 * The model of CMS_ATTACHMENT, for the sqlMap that BeanGenerator.main writes.
 */
public class Attachment extends PaginateInfo {
    private int id;
    private int articleId;
    private String fileName;
    /**
     * Integer rather than int, so a size that is absent stays null instead of becoming 0.
     */
    private Integer fileSize;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getArticleId() { return articleId; }
    public void setArticleId(int articleId) { this.articleId = articleId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public Integer getFileSize() { return fileSize; }
    public void setFileSize(Integer fileSize) { this.fileSize = fileSize; }
}
