/*
 * Exposes one endpoint that returns map display parameters from the injected map config service,
 * wrapped in a JSON object with data, success and message keys.
 */
package com.garralin.rescenter.config.action;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.config.service.IMapConfigService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 地图配置参数
 *
 */
@Controller
@RequestMapping("/mapconfig")
public class MapConfigAction {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    IMapConfigService mapConfigService;

    @RequestMapping(value = "/getMapParams.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public JSONObject genMapConfig(HttpServletRequest request,
                                   String belongService) {
        // Any exception from the service is logged, and the method then falls through to return
        // null, so no success flag or message is sent in that case.
        try {
            JSONObject res = new JSONObject();

            // The belongService request parameter is handed to the service unchanged, and whatever
            // it returns becomes the data value.
            res.put("data", mapConfigService.getMapParams(belongService));
            res.put("success", true);
            res.put("message", "OK");
            return res;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
