/*
 * Plain bean extending BaseCustomData with an id, owner name, publish state, deletion flag and map
 * center for a data item. All fields are nullable wrappers and start null.
 */
package com.garralin.rescenter.data.bean;

import com.garralin.dataserver.mvc.dto.BaseCustomData;

/** A data item as the list and detail pages show it, with its publish state. */
public class DataMetaBean extends BaseCustomData {
    private Long id;
    /**
     * sourceId is a String here but a Long in VTbimeCustomData. BeanCopyUtil skips properties
     * whose types are not assignable, so copying between the two with it leaves this field unset.
     */
    private String sourceId;
    private String username;
    private Integer publishStatus;
    private Integer isResDel;
    private Double centerX;
    private Double centerY;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public Integer getPublishStatus() { return publishStatus; }
    public void setPublishStatus(Integer publishStatus) { this.publishStatus = publishStatus; }
    public Integer getIsResDel() { return isResDel; }
    public void setIsResDel(Integer isResDel) { this.isResDel = isResDel; }
    public Double getCenterX() { return centerX; }
    public void setCenterX(Double centerX) { this.centerX = centerX; }
    public Double getCenterY() { return centerY; }
    public void setCenterY(Double centerY) { this.centerY = centerY; }
}
