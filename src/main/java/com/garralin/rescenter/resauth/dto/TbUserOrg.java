/*
 * Maps the user organization table with only its OID key, so a loaded row carries nothing beyond
 * that id.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户机构
 */
@Entity
@Table(name = "TB_USER_ORG")
public class TbUserOrg {
    @Id
    @Column(name = "OID")
    protected Long oid;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }
}
