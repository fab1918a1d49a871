/*
 * Maps the ownership row of a style in TBIME_CUSTOM_STYLEINFO. Its id is the caller-assigned id of
 * the matching TBIME_VTILE_STYLE row, so both rows have to be written with the same value. It
 * stores owner, visibility, source, type and the thematic tree text without checks.
 */
package com.garralin.rescenter.style.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 样式归属信息；id 与 TBIME_VTILE_STYLE 的行相同（由调用方指定）
 */
@Entity
@Table(name = "TBIME_CUSTOM_STYLEINFO")
public class TbimeCustomStyleInfo {
    /**
     * PUBLIC 1 and PRIVATE 0 are codes for isPublic; setIsPublic takes any Integer, so other
     * values are not rejected.
     */
    public final static Integer PUBLIC = 1;
    public final static Integer PRIVATE = 0;

    @Id
    @Column(name = "F_ID")
    protected String id;
    //系统样式为-1
    @Column(name = "F_USERID")
    protected Long userid;
    @Column(name = "F_IS_PUBLIC")
    protected Integer isPublic;
    /**
     * source and type are raw Integer codes with no constants here, and null is stored as given.
     */
    @Column(name = "F_SOURCE")
    protected Integer source;
    @Column(name = "F_TYPE")
    protected Integer type;
    //专题树（JSON文本）
    @Column(name = "F_THEMATIC_TREE")
    protected String thematicTree;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    /**
     * A Long wrapper, so -1 must be boxed; comparing two boxed Longs with == is not a value
     * comparison.
     */
    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getThematicTree() {
        return thematicTree;
    }

    public void setThematicTree(String thematicTree) {
        this.thematicTree = thematicTree;
    }
}
