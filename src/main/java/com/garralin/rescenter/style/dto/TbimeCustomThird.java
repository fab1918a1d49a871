/*
 * Maps TBIME_CUSTOM_THIRD through JPA with only its F_ID primary key, which has no generator and
 * so is assigned by the caller.
 */
package com.garralin.rescenter.style.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 第三方地图（仅注入其DAO，未使用字段）
 */
@Entity
@Table(name = "TBIME_CUSTOM_THIRD")
public class TbimeCustomThird {
    @Id
    @Column(name = "F_ID")
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
