// Stand-in for the sign-in service's request helper: the user is named by the token in header HaiYi-Access-Token (or parameter token), matched against TBSYS_USER.F_TOKEN.
package com.garralin.server.permission.utils;

import com.garralin.framework.common.exception.GarralinException;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.impl.AuthServiceImpl;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {
    public static Long getLoginUser(HttpServletRequest request, Boolean required) throws GarralinException {
        String token = request.getHeader("HaiYi-Access-Token");
        if (token == null || token.isEmpty()) {
            token = request.getParameter("token");
        }
        TbsysUser user = token == null || token.isEmpty() ? null : AuthServiceImpl.findByToken(token);
        if (user != null) {
            return user.getId();
        }
        if (Boolean.FALSE.equals(required)) {
            return null;
        }
        throw new GarralinException("未登录或登录已失效，请重新登录");
    }
}
