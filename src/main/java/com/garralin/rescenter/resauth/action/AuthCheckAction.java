/*
 * Spring MVC controller mapped under the /auth/check path prefix. It declares only its own logger
 * and no request handler methods.
 */
package com.garralin.rescenter.resauth.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @ClassName: AuthCheckAction
 * rescenter-resauth
 * @Description: 授权鉴权接口
 */
@Controller
@RequestMapping(value={"/auth/check"})
public class AuthCheckAction {
    private final Logger logger = LoggerFactory.getLogger(AuthCheckAction.class);
}
