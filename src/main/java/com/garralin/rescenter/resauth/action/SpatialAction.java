/*
 * Spring MVC controller under /auth/spatial that returns map-sheet index data from
 * ISpatialService. Two handlers return full lists for two sheet series, and a third returns
 * details for one sheet chosen by map number and type. Each handler wraps the service result as
 * response data and turns any exception into a logged failure response.
 */
package com.garralin.rescenter.resauth.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resauth.service.ISpatialService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value={"/auth/spatial"})
public class SpatialAction {
    private final Logger logger = LoggerFactory.getLogger(UsageAuthAction.class);

    // Service that supplies the sheet lists and single-sheet details.
    @Autowired
    ISpatialService spatialService;

    // Takes no parameters; the service returns the whole list of rows, each as a string-keyed map.
    @RequestMapping(value = "/region/get5wframe.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse get5wframe(HttpServletRequest request) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            List<Map<String,Object>> result = spatialService.get5wframe();
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error("查询5w接合表数据出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    // Same flow as get5wframe, calling get1wframe instead.
    @RequestMapping(value = "/region/get1wframe.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse get1wframe(HttpServletRequest request) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            List<Map<String,Object>> result = spatialService.get1wframe();
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error("查询5w接合表数据出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/region/getFrameInfo.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getFrameInfo(HttpServletRequest request,String mapnumber,Integer type) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            Map<String,Object> result = spatialService.getFrameInfo(mapnumber,type);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error("查询接合表数据出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
