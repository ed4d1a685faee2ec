/*
 * Holds one to-do item as a Serializable bean with a full constructor, an empty one, and plain
 * getters and setters that store values unchecked.
 */
package com.dalranix.blocklist.common.data;

import java.io.Serializable;

/**
 * greenDAO entity; status 0 is not done, 1 done.
 */
public class Todo implements Serializable {
    /**
     * Boxed Long, so id, the times and categoryId stay null until set.
     */
    private Long id;
    private Long createdTime;
    private Long modifiedTime;
    private Long categoryId;
    /**
     * A primitive int, so status can't be null and starts at 0.
     */
    private int status;
    private String content;

    public Todo(Long id, Long createdTime, Long modifiedTime, Long categoryId, int status, String content) {
        this.id = id;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.categoryId = categoryId;
        this.status = status;
        this.content = content;
    }

    /**
     * Leaves every Long and content null and status 0, so a new item counts as not done.
     */
    public Todo() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCreatedTime() { return createdTime; }
    public void setCreatedTime(Long createdTime) { this.createdTime = createdTime; }
    public Long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(Long modifiedTime) { this.modifiedTime = modifiedTime; }
    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
