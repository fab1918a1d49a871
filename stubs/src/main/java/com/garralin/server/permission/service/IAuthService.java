// Stand-in for the sign-in service: the user of the current request.
package com.garralin.server.permission.service;

import com.garralin.framework.common.exception.GarralinException;
import com.garralin.server.permission.dto.TbsysUser;

import javax.servlet.http.HttpServletRequest;

public interface IAuthService {
    TbsysUser getUserInfo(HttpServletRequest request) throws GarralinException;

    TbsysUser getBaseUserInfo(HttpServletRequest request) throws GarralinException;
}
