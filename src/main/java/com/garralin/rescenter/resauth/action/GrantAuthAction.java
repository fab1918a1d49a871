/*
 * Spring MVC controller mapped under the /auth/grant path prefix. It declares only a logger and no
 * request handler methods.
 */
package com.garralin.rescenter.resauth.action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @ClassName: GrantAuthAction
 * rescenter-resauth
 * @Description: 授权接口
 */
@Controller
@RequestMapping(value={"/auth/grant"})
public class GrantAuthAction {
    private final Logger logger = LoggerFactory.getLogger(GrantAuthAction.class);
}
