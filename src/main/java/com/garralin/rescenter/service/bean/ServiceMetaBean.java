/*
 * Plain bean, not an entity, that carries one service row for lists and details. It inherits each
 * column field of CustomServiceFields; the JPA annotations there have no effect on a class without
 * @Entity. It adds the view's username, publish status and deleted flag, plus metaData, styleName,
 * token and numeric center coordinates. Unlike VTbimeCustomService, each added field has a setter,
 * so a caller can fill it field by field.
 */
package com.garralin.rescenter.service.bean;

import com.garralin.rescenter.service.dto.CustomServiceFields;

/**
 * 服务列表、详情的一行（v_tbime_custom_service）
 */
public class ServiceMetaBean extends CustomServiceFields {
    private String username;
    /**
     * Same codes as TbimeCustomService: 1 PUBLISH, 2 UN_PUBLISH.
     */
    private Integer publishStatus;
    /**
     * Mirrors the view's F_IS_RES_DEL value.
     */
    private Integer isResDel;
    /**
     * Held as a plain String, with no user type, because the class is unmapped.
     */
    private String metaData;
    private String styleName;
    private String token;
    /**
     * Numeric x and y sit beside the inherited WKT center string, and nothing in this class
     * derives one from the other.
     */
    private Double centerX;
    private Double centerY;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(Integer publishStatus) {
        this.publishStatus = publishStatus;
    }

    public Integer getIsResDel() {
        return isResDel;
    }

    public void setIsResDel(Integer isResDel) {
        this.isResDel = isResDel;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Double getCenterX() {
        return centerX;
    }

    public void setCenterX(Double centerX) {
        this.centerX = centerX;
    }

    public Double getCenterY() {
        return centerY;
    }

    public void setCenterY(Double centerY) {
        this.centerY = centerY;
    }
}
