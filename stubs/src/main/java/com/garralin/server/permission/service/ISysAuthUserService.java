// Stand-in for the sign-in service: users by id.
package com.garralin.server.permission.service;

import com.garralin.framework.common.exception.GarralinException;
import com.garralin.server.permission.dto.TbsysUser;

public interface ISysAuthUserService {
    TbsysUser findUser(Long userid) throws GarralinException;
}
