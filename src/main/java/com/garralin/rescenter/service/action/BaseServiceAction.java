/*
 * Serves the user-facing service catalogue under /service/base as JSON endpoints that accept both
 * GET and POST. Every handler follows the same order: it resolves the logged-in user id from the
 * request through RequestUtil, passes the bound parameters and that id to the injected
 * IBaseServiceService, and wraps the outcome in a pager or object response. If either step throws,
 * the exception is caught and BaseResponse.buildFailuaResponse(ex) is returned, so it never
 * reaches Spring. The register, delete and cancel handlers also carry an OperationLog annotation
 * tagged with the rescenter project.
 */
package com.garralin.rescenter.service.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.rescenter.service.bean.ServiceMetaBean;
import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;
import com.garralin.rescenter.service.dto.VTbimeCustomService;
import com.garralin.rescenter.service.service.IBaseServiceService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/service/base")
public class BaseServiceAction extends BaseAction {

    /**
     * Only the count handler writes to this logger; the other handlers print stack traces to
     * standard error instead.
     */
    private final Logger logger = LoggerFactory.getLogger(BaseServiceAction.class);

    /**
     * Field-injected by Spring; every handler delegates all of its data work to this one service,
     * so none of them reads or writes records itself.
     */
    @Autowired
    IBaseServiceService baseService;


    /**
     * Returns one page of services for the current user, built from the bound filter, the servlet
     * context path and the user id.
     */
    @RequestMapping(value = "/list.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse list(HttpServletRequest request, BaseServiceQueryBean filter, Boolean needCheck){
        BasePagerResponse response = new BasePagerResponse();
        try{
            String ctxPath = request.getContextPath();
            // The lookup result is cast to Long, so it must be a Long id or null; any other type
            // raises ClassCastException, and the catch then returns a failure response without
            // calling the service.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The returned map must carry the page under data and the total under count; a missing
            // data key just sets null results, while a count that is not a Long fails the cast and
            // yields a failure response.
            Map<String, Object> map = baseService.list(filter, ctxPath, userid);
            response.setResults(map.get("data"));
            response.setTotalCount((Long) map.get("count"));
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Runs exactly the same steps as list, with the same filter, context path and user id, so both
     * URLs return the same page for the same input.
     */
    @RequestMapping(value = "/available/list.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse availableList(HttpServletRequest request, BaseServiceQueryBean filter, Boolean needCheck){
        BasePagerResponse response = new BasePagerResponse();
        try{
            String ctxPath = request.getContextPath();
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            Map<String, Object> map = baseService.list(filter, ctxPath, userid);
            response.setResults(map.get("data"));
            response.setTotalCount((Long) map.get("count"));
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Loads the metadata of one service by id and returns it as the response data.
     */
    @RequestMapping(value = "/detail.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse detail(HttpServletRequest request, String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            String ctxPath = request.getContextPath();
            // This is the only handler in this class that passes false rather than true to
            // getLoginUser; whatever id comes back is handed to detail unchanged.
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            ServiceMetaBean service = baseService.detail(id, ctxPath, userid);
            response.setData(service);
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Registers a service from a JSON string posted by the client; the OperationLog annotation
     * tags the call with the rescenter project.
     */
    @OperationLog(operation = "注册服务", project = OperationProject.rescenter)
    @RequestMapping(value = "/register.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse register(HttpServletRequest request, String json){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The success message below is set only after register returns, so a thrown exception
            // produces a failure response and never a partial success.
            baseService.register(json, userid);
            response.setMessage("注册成功");
            BaseResponse.buildSuccessResponse();
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * ids arrives as one raw string and is passed on unchanged; any splitting into separate ids is
     * left to baseService.delete.
     */
    @OperationLog(operation = "删除服务", project = OperationProject.rescenter)
    @RequestMapping(value = "/delete.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse deleteService(HttpServletRequest request, String ids){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            baseService.delete(ids, userid);
            response.setMessage("删除成功");
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Publishes a resource as a service and returns the VTbimeCustomService record from
     * baseService.publish together with a message; unlike register, delete and cancel it carries
     * no OperationLog annotation.
     */
    @RequestMapping(value = "/publish.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse publish(HttpServletRequest request, String id, String resId, String json, String nodeId){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            VTbimeCustomService service = baseService.publish(id, resId, json, nodeId, userid);
            response.setMessage("发布成功，请等待管理员审核！");
            response.setData(service);
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Only resId and the user id reach baseService.cancel, so the published record has to be found
     * from the resource id alone.
     */
    @OperationLog(operation = "取消服务发布", project = OperationProject.rescenter)
    @RequestMapping(value = "/cancel.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse unpublish(HttpServletRequest request, String resId){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            baseService.cancel(resId, userid);
            response.setMessage("取消发布成功！");
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns one Long count for the current user as the response data.
     */
    @RequestMapping(value="/count.do", method = {RequestMethod.POST,RequestMethod.GET},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse count(HttpServletRequest request){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            Long count = baseService.count(userid);
            response.setData(count);
            return response;
        } catch (Exception ex) {
            // Logs the message with the stack trace attached through SLF4J, then returns the
            // failure response like the other handlers.
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
