/*
 * Writable entity for the publish-apply table, taking all business columns from
 * PublishApplyFields, which the publish-approve view entity also uses. It adds only the string
 * F_ID key, generated by Hibernate's uuid strategy.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 资源发布申请
 */
@Entity
@Table(name = "TBRES_PUBLISH_APPLY")
public class TbresPublishApply extends PublishApplyFields {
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
