// Stand-in for the map engine's texture bean: an image (base64) with its id, name, type and size.
package com.northpool.service.config.texture;

import com.northpool.service.config.Constants;

public class TextureBean {

    private String id;
    private String name;
    private Constants.TEXTURE_TYPE type;
    private String content;
    private Long contentLength;
    private Integer width;
    private Integer height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Constants.TEXTURE_TYPE type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentLength(Long contentLength) {
        this.contentLength = contentLength;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
