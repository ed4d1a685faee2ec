/*
 * Holds one cached image's url, which is the table's primary key, and the time it was stored. Both
 * start null, and ImageCacheDao reads and writes them.
 */
package com.dalranix.blocklist.common.data;

/**
 * greenDAO entity keyed by its url.
 */
public class ImageCache {
    private String url;
    private Long createdTime;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Long getCreatedTime() { return createdTime; }
    public void setCreatedTime(Long createdTime) { this.createdTime = createdTime; }
}
