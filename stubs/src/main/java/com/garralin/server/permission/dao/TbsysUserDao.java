// Stand-in for the sign-in service's user store: TBSYS_USER by id or by token.
package com.garralin.server.permission.dao;

import com.garralin.server.permission.dto.TbsysUser;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbsysUserDao extends JpaRepository<TbsysUser, Long> {
    TbsysUser findByToken(String token);
}
