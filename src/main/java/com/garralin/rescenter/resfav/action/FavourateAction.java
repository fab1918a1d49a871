/*
 * Exposes add, delete and list endpoints for favourites under /favourate, each answering GET or
 * POST with JSON. Every handler reads the login user id from the request, passes the raw parameter
 * and that id to IFavourateService, and wraps the result in a BaseObjectResponse. Any exception,
 * including one raised while resolving the user, is logged with its stack trace and turned into a
 * failure response. Add and delete carry operation logging annotations.
 */
package com.garralin.rescenter.resfav.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resfav.bean.query.BaseFavourateQueryBean;
import com.garralin.rescenter.resfav.dto.TbresFavourate;
import com.garralin.rescenter.resfav.service.IFavourateService;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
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
@RequestMapping("/favourate")
public class FavourateAction {
    private final Logger logger = LoggerFactory.getLogger(FavourateAction.class);

    @Autowired
    IFavourateService favourateService;

    /**
     * 添加收藏
     * 
     * @param request
     * @param json
     * @return
     */
    @OperationLog(operation = "添加收藏",  project=OperationProject.rescenter)
    @RequestMapping(value = "/add.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody BaseResponse add(HttpServletRequest request, String json) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user id comes from the request's login data and is passed to the service
            // separately from the JSON body.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            TbresFavourate fav = favourateService.add(json, userid);
            response.setData(fav);
            response.setMessage("添加成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The success response built above is discarded here; the failure response is built
            // from the exception alone.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 取消收藏
     * 
     * @param request
     * @param ids
     * @return
     */
    @OperationLog(operation = "删除收藏",  project=OperationProject.usercenter)
    @RequestMapping(value = "/delete.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public @ResponseBody BaseResponse delete(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // ids is passed to the service exactly as received, and the response carries only a
            // message, with no data.
            favourateService.delete(ids, userid);
            response.setMessage("取消成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 收藏列表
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
            // The servlet context path is passed along with the filter and the user id, and the
            // map the service returns becomes the response data.
            String ctxPath = request.getContextPath();
            Map<String, Object> result = favourateService.list(filter, ctxPath, userid);
            response.setData(result);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
