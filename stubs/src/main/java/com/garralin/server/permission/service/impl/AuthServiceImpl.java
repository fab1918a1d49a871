// Stand-in for the sign-in service: users from TBSYS_USER; also the static holder RequestUtil reaches the database through.
package com.garralin.server.permission.service.impl;

import com.garralin.framework.common.exception.GarralinException;
import com.garralin.server.permission.dao.TbsysUserDao;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.IAuthService;
import com.garralin.server.permission.service.ISysAuthUserService;
import com.garralin.server.permission.utils.RequestUtil;
import org.springframework.stereotype.Service;

import javax.servlet.http.HttpServletRequest;

@Service
public class AuthServiceImpl implements IAuthService, ISysAuthUserService {
    private static TbsysUserDao users;

    public AuthServiceImpl(TbsysUserDao dao) {
        users = dao;
    }

    public static TbsysUser findByToken(String token) {
        return users.findByToken(token);
    }

    @Override
    public TbsysUser findUser(Long userid) throws GarralinException {
        TbsysUser user = userid == null ? null : users.findById(userid).orElse(null);
        if (user == null) {
            throw new GarralinException("用户" + userid + "不存在");
        }
        return user;
    }

    @Override
    public TbsysUser getUserInfo(HttpServletRequest request) throws GarralinException {
        return findUser(RequestUtil.getLoginUser(request, true));
    }

    @Override
    public TbsysUser getBaseUserInfo(HttpServletRequest request) throws GarralinException {
        return getUserInfo(request);
    }
}
