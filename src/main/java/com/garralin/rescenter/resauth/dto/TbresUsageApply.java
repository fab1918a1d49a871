/*
 * Writable entity for usage-apply rows, taking its columns from UsageApplyFields and adding a
 * string key generated by Hibernate's uuid strategy; the status codes it uses are declared here as
 * constants.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资源利用申请，每个资源一条
 */
@Entity
@Table(name = "TBRES_USAGE_APPLY")
public class TbresUsageApply extends UsageApplyFields {
    /**
     * Boxed Integer constants; compare them with equals against getStatus(), which may return
     * null.
     */
    public static final Integer NOT_REVIEW_STATUS = 0;//待审核
    public static final Integer PASS_STATUS = 1;//通过
    public static final Integer REJECT_STATUS = 2;//驳回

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
