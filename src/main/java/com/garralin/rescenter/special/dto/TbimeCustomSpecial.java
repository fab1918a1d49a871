/*
 * JPA entity for a thematic style row in TBIME_CUSTOM_SPECIAL. It holds a generated id, display
 * name, serviceName, thumbnail, description, status, zoom and center, the style JSON in
 * stylecontent, and the owner's user id. The class keeps the JSON as plain text without parsing it
 * and sets no timestamps itself.
 */
package com.garralin.rescenter.special.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/** A thematic (special) style served under serviceName; stylecontent is the style JSON. */
@Entity
@Table(name = "TBIME_CUSTOM_SPECIAL")
public class TbimeCustomSpecial {
    /**
     * Hibernate's uuid generator fills a null id on persist.
     */
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    private String id;
    @Column(name = "F_NAME")
    private String name;
    @Column(name = "F_SERVICE_NAME")
    private String serviceName;
    @Column(name = "F_THUMB")
    private String thumb;
    @Column(name = "F_DESCRIPTION")
    private String description;
    @Column(name = "F_CREATE_TIME")
    private Date createTime;
    @Column(name = "F_UPDATE_TIME")
    private Date updateTime;
    /**
     * An Integer code with no named constants in this class.
     */
    @Column(name = "F_STATUS")
    private Integer status;
    @Column(name = "F_ZOOM")
    private Integer zoom;
    @Column(name = "F_CENTER")
    private String center;
    /**
     * A plain String column with no user type, unlike TbresResourcesClassify.metaData, so the JSON
     * text is stored and returned verbatim.
     */
    @Column(name = "F_STYLECONTENT")
    private String stylecontent;
    /**
     * A Long user id, the same type as CustomServiceFields.userid.
     */
    @Column(name = "F_USERID")
    private Long userid;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public Date getUpdateTime() { return updateTime; }
    public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }
    public Integer getZoom() { return zoom; }
    public void setZoom(Integer zoom) { this.zoom = zoom; }
    public String getCenter() { return center; }
    public void setCenter(String center) { this.center = center; }
    public String getStylecontent() { return stylecontent; }
    public void setStylecontent(String stylecontent) { this.stylecontent = stylecontent; }
    public Long getUserid() { return userid; }
    public void setUserid(Long userid) { this.userid = userid; }
}
