// Stand-in for the sign-in service's user record: one row of TBSYS_USER.
package com.garralin.server.permission.dto;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "TBSYS_USER")
public class TbsysUser {
    @Id
    @Column(name = "F_USERID")
    private Long id;
    @Column(name = "F_USERNAME")
    private String name;
    @Column(name = "F_UNIT")
    private String unit;
    @Column(name = "F_TOKEN")
    private String token;
    @Column(name = "F_IS_ADMIN")
    private boolean isAdmin;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getToken() {
        return token;
    }

    public boolean getIsAdmin() {
        return isAdmin;
    }
}
