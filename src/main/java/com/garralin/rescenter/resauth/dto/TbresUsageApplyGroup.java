/*
 * Writable entity for a usage-apply group that names several resources in one comma-separated
 * resIds column inherited from UsageApplyGroupFields. It adds a string key generated by
 * Hibernate's uuid strategy.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资源利用申请组（resIds 逗号分隔）
 */
@Entity
@Table(name = "TBRES_USAGE_APPLY_GROUP")
public class TbresUsageApplyGroup extends UsageApplyGroupFields {
    /**
     * The only status constant declared for groups; compare it with equals.
     */
    public static final Integer STATUS_APPROVED = 1;//已审批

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
