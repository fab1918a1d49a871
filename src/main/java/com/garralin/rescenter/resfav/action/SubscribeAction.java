/*
 * Exposes add, delete and list endpoints for subscriptions under /subscribe. It follows the
 * favourite controller but calls ISubscribeService and has no operation logging. Each handler
 * takes the login user id from the request, passes it with the raw parameter to the service, and
 * wraps the outcome in a BaseObjectResponse. Any exception is logged and returned as a failure
 * response built from it. Listing reuses the favourite query bean as its filter.
 */
package com.garralin.rescenter.resfav.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resfav.bean.query.BaseFavourateQueryBean;
import com.garralin.rescenter.resfav.dto.TbresSubscribe;
import com.garralin.rescenter.resfav.service.ISubscribeService;
import com.garralin.server.permission.utils.RequestUtil;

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
@RequestMapping("/subscribe")
public class SubscribeAction {
    private final Logger logger = LoggerFactory.getLogger(SubscribeAction.class);

    @Autowired
    ISubscribeService subscribeService;

    /**
     * 添加订阅
     * 
     * @param request
     * @param json
     * @return
     */
    @RequestMapping(value = "/add.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody BaseResponse add(HttpServletRequest request, String json) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The subscription returned by the service becomes the response data, along with a
            // success message.
            TbresSubscribe fav = subscribeService.add(json, userid);
            response.setData(fav);
            response.setMessage("添加成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 取消订阅
     * 
     * @param request
     * @param ids
     * @return
     */
    @RequestMapping(value = "/delete.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody BaseResponse delete(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The ids string is passed to the service unparsed, together with the user id, and the
            // response carries only a message.
            subscribeService.delete(ids, userid);
            response.setMessage("取消成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 订阅列表
     * 
     * @param request
     * @param filter
     * @return
     */
    @RequestMapping(value = "/list.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody BaseResponse list(HttpServletRequest request, BaseFavourateQueryBean filter) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // Unlike the favourite list, no context path is passed here; the service gets only the
            // filter and the user id.
            Map<String, Object> result = subscribeService.list(filter, userid);
            response.setData(result);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
