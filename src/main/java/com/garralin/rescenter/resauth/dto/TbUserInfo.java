/*
 * Maps one row of the user info table with the user's name, unit and token, keyed by the numeric
 * ID column. The key has no generator, so it must be assigned before the row is saved, and there
 * are no relations to other entities.
 */
package com.garralin.rescenter.resauth.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户信息
 */
@Entity
@Table(name = "TB_USER_INFO")
public class TbUserInfo {
    @Id
    @Column(name = "ID")
    protected Long id;
    @Column(name = "USERNAME")
    protected String username;
    @Column(name = "UNIT")
    protected String unit;
    @Column(name = "TOKEN")
    protected String token;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
