/*
 * Read-only JPA mapping of the V_TBIME_CUSTOM_DATA view. It adds id, owner name, publish state,
 * deletion flag and text to the fields inherited from BaseCustomData. Because of @Immutable,
 * Hibernate does not write back changes made through setters on a loaded row.
 */
package com.garralin.rescenter.data.dto;

import com.garralin.dataserver.mvc.dto.BaseCustomData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/** Read-only row of the view V_TBIME_CUSTOM_DATA: a data item with owner name and publish state. */
@Entity
@Immutable
@Table(name = "V_TBIME_CUSTOM_DATA")
public class VTbimeCustomData extends BaseCustomData {
    /**
     * VID serves as the identity, so rows sharing a VID come back as one instance within a
     * session.
     */
    @Id
    @Column(name = "VID")
    private Long id;
    /**
     * This is a Long, whereas DataMetaBean declares sourceId as a String.
     */
    @Column(name = "F_SOURCE_ID")
    private Long sourceId;
    @Column(name = "F_USERNAME")
    private String username;
    @Column(name = "F_PUBLISH_STATUS")
    private Integer publishStatus;
    @Column(name = "F_IS_RES_DEL")
    private Integer isResDel;
    @Column(name = "F_TEXT")
    private String text;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getSourceId() { return sourceId; }
    public void setSourceId(Long sourceId) { this.sourceId = sourceId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public Integer getPublishStatus() { return publishStatus; }
    public void setPublishStatus(Integer publishStatus) { this.publishStatus = publishStatus; }
    public Integer getIsResDel() { return isResDel; }
    public void setIsResDel(Integer isResDel) { this.isResDel = isResDel; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
