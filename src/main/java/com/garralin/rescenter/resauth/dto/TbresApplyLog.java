/*
 * Maps an approval log row whose columns come from ApplyLogFields, which it shares with the log
 * view entity. This class adds only the F_ID key, a string that Hibernate's uuid generator fills
 * on insert.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 审批日志：applyType 0 利用 1 发布；source 1 审批 0 公开资源快速获取
 */
@Entity
@Table(name = "TBRES_APPLY_LOG")
public class TbresApplyLog extends ApplyLogFields {
    @Id
    @Column(name = "F_ID")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    @GeneratedValue(generator = "system-uuid")
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
