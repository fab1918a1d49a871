package com.garralin.dataserver.bean.access;

/** Access of file data: a stored TbimeCustomFile id, or a path (or JSON array of paths). */
public class FileDataAccessBean {
    private String contentId;
    /**
     * Kept as raw text; a JSON array of paths is not parsed here.
     */
    private String url;

    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
