/*
 * Spring MVC controller under /style/manager that lists, searches, adds, edits and deletes service
 * entries through IServiceManagerService. Each handler resolves the logged-in user id with
 * RequestUtil.getLoginUser first, so a failed lookup stops the request before the service is
 * called. The two paged endpoints expect the service to return a map holding "data" for the page
 * rows and "count" for the total, which they copy into a BasePagerResponse. The other handlers
 * send a fixed success message, and every exception is printed to standard error and returned
 * through BaseResponse.buildFailuaResponse.
 */
package com.garralin.rescenter.style.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.style.service.IServiceManagerService;
import com.garralin.server.permission.utils.RequestUtil;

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
@RequestMapping("/style/manager")
public class SysManagerAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(SysManagerAction.class);
    /**
     * Injected by Spring and shared by all handlers; every read and write of service entries goes
     * through it.
     */
    @Autowired
    IServiceManagerService managerService;


    @RequestMapping(value = "/getServerList.json", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getServerList(HttpServletRequest request, Integer status) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The lookup runs for its side effect of rejecting requests without a logged-in user;
            // its value is not passed to the service.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            List<String> results = managerService.getServerList();
            response.setData(results);
            BaseObjectResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/getList.json", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getList(HttpServletRequest request, Integer index, Integer status, String key) {
        BasePagerResponse response = new BasePagerResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The returned map must contain "data" and "count"; index, status and key are passed
            // through unchanged and may be null.
            Map<String, Object> map = managerService.getList(index, status, key);
            response.setResults(map.get("data"));
            // The count is cast to Long, so a count stored as Integer, for example 12, would throw
            // ClassCastException and the catch would turn it into a failure response.
            response.setTotalCount((Long) map.get("count"));
            BasePagerResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/edit.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse editService(HttpServletRequest request, String id, String param, String field, String lon, String lat) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // All values are handed over as the raw request strings; any parsing or validation of
            // id, lon or lat happens inside the service.
            managerService.edit(id, param, field, lon, lat);
            response.setMessage("修改成功");
            BaseObjectResponse.buildSuccessResponse("修改成功");
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    /**
     * 将service的信息添加到表中
     *
     * @param request
     * @param id
     * @param name
     * @param gridBase
     * @param gridUnit
     * @param alias
     * @param lon
     * @param lat
     * @return
     */
    @RequestMapping(value = "/add.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addService(HttpServletRequest request, String id, String name, String gridBase, String gridUnit, String alias, String lon, String lat) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The entry is stored from the request strings as given; an exception from the service
            // is the only way the client sees a failure, otherwise it gets the fixed message.
            managerService.add(id, name, gridBase, gridUnit, alias, lon, lat);
            response.setMessage("添加成功");
            BaseObjectResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/delete.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteService(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // Deletion is by id only; a successful return from the service is what produces the
            // success message.
            managerService.delete(id);
            response.setMessage("删除成功");
            BaseObjectResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/query.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryByKey(HttpServletRequest request, String key, Integer index) {
        BasePagerResponse response = new BasePagerResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // Uses the same map contract as getList, so "data" fills the page results and "count"
            // must again be a Long.
            Map<String, Object> map = managerService.queryByKey(key, index);
            response.setResults(map.get("data"));
            response.setTotalCount((Long) map.get("count"));
            BaseObjectResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
