/*
 * Maps the read-only view V_TBIME_CUSTOM_STYLEINFO and adds ownership and time columns to the
 * style fields inherited from VtileStyleFields. Only getters are declared here. The inherited
 * fields keep their setters, but @Immutable keeps Hibernate from writing their changes back.
 */
package com.garralin.rescenter.style.dto;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * 样式视图（只读）：TBIME_VTILE_STYLE 与 TBIME_CUSTOM_STYLEINFO
 */
@Entity
@Immutable
@Table(name = "V_TBIME_CUSTOM_STYLEINFO")
public class VTbimeCustomStyleInfo extends VtileStyleFields {
    /**
     * The key column is VID, while TbimeVtileStyle and TbimeCustomStyleInfo key on F_ID.
     */
    @Id
    @Column(name = "VID")
    protected String id;
    @Column(name = "F_CREATE_TIME")
    protected Date createTime;
    @Column(name = "F_UPDATE_TIME")
    protected Date updateTime;
    /**
     * Read from F_USERID, the same column that TbimeCustomStyleInfo writes.
     */
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_IS_PUBLIC")
    protected Integer isPublic;
    @Column(name = "F_SOURCE")
    protected Integer source;
    @Column(name = "F_TYPE")
    protected Integer type;
    @Column(name = "F_THEMATIC_TREE")
    protected String thematicTree;

    public String getId() {
        return id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Long getUserid() {
        return userid;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public Integer getSource() {
        return source;
    }

    public Integer getType() {
        return type;
    }

    public String getThematicTree() {
        return thematicTree;
    }
}
