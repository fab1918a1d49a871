/*
 * Spring MVC controller under /auth/publish for the resource publish-and-approve workflow. It
 * handles publishing, cancelling and deleting applications, listing them, reading one application,
 * reading approval logs, single and batch approval, and counting the current user's applications
 * by type. Each handler is a thin wrapper: where the operation is tied to a user, it reads the
 * login user id from the request, then calls IPublishAuthService or IApplyLogService. It logs any
 * exception and turns it into a failure response. The controller keeps no state between calls and
 * checks no input itself; parameters go to the services unchanged.
 */
package com.garralin.rescenter.resauth.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;
import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.dto.VTbresApplyLog;
import com.garralin.rescenter.resauth.service.IApplyLogService;
import com.garralin.rescenter.resauth.service.IPublishAuthService;
import com.garralin.server.permission.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: PublishAuthAction
 * rescenter-resauth
 * @Description: 发布接口
 */
@Controller
@RequestMapping(value={"/auth/publish"})
public class PublishAuthAction {
    private final Logger logger = LoggerFactory.getLogger(PublishAuthAction.class);

    // Service that performs publish, cancel, delete, list, detail, approve and count.
    @Autowired
    IPublishAuthService publishAuthService;

    // Service that supplies the paged approval log records for getLogs.
    @Autowired
    IApplyLogService logService;

    /**
     * @Description: 发布
     * @param request
     * @param json
     * @param nodeId
     * @return com.garralin.application.framework.core.response.BaseResponse
     */
    @RequestMapping(value = "/publish.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse publish(HttpServletRequest request,String json,String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The login user id is read with the flag true, unlike the false that
            // BaseApplyAction.list passes. The cast needs the stored value to be a Long; otherwise
            // the ClassCastException ends in a failure response.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            publishAuthService.publish(json,nodeId,userid);
            // Success is reported only through this message; any value the service call returns is
            // not used.
            response.setMessage("发布成功！请等待管理员审核！");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 取消发布
     * @param request
     * @param resId 资源id
     * @return
     */
    @RequestMapping(value = "/cancel.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancel(HttpServletRequest request, String resId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same wrapper as publish, with resId in place of the JSON body and node id.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            publishAuthService.cancelPublish(resId, userid);
            response.setMessage("取消成功！");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 删除申请
     * @param request
     * @param applyId
     * @return
     */
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, String applyId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // applyId is passed as the raw string, together with the caller's id.
            publishAuthService.delete(applyId, userid);
            response.setMessage("删除成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * @Description:  获取申请列表
     * @param request
     * @param query
     * @return com.garralin.application.framework.core.response.BaseResponse
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getApplyList(HttpServletRequest request, ApplyQueryBean query) {
        try {
            // The service builds the whole response object itself. No login user is read here, so
            // this handler applies no filtering by caller.
            return publishAuthService.getApplyList(query);
        } catch (Exception ex) {
            logger.error("获取申请列表出错：", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    // Always calls the log service with the fixed first argument 1, then copies the page content
    // and the total element count into a pager response.
    @RequestMapping(value = "/logs.do", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getLogs(HttpServletRequest request, BaseApplyQueryBean query){
        try {
            BasePagerResponse response = new BasePagerResponse();
            Page<VTbresApplyLog> pages = logService.getList(1, query);
            response.setResults(pages.getContent());
            response.setTotalCount(pages.getTotalElements());
            return response;
        } catch (Exception ex) {
            logger.error( "获取审批日志出错：", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * @Description:    获取单个申请详情
     * @param request
     * @param id
     * @return com.garralin.application.framework.core.response.BaseResponse
     */
    @RequestMapping(value = "/detail.do", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getDetail(HttpServletRequest request, String id)       {
        try {
            BaseObjectResponse  response     = new BaseObjectResponse();
            // Whatever detail returns for the raw id string becomes the response data.
            response.setData(publishAuthService.detail(id));
            return response;
        } catch (Exception ex) {
            logger.error("获取申请详情出错：", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * @Description: 发布时审核
     * @param request
     * @param nodeId
     * @param id
     * @param status
     * @param msg
     * @param authType
     * @param previewAble
     * @return com.garralin.application.framework.core.response.BaseResponse
     */
    @RequestMapping(value = "/approve.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse approveAuth(HttpServletRequest request, String nodeId, String id, Integer status, String msg, Integer authType, Integer previewAble) {
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The raw request is handed to the service along with every review field. status,
            // authType and previewAble are boxed Integers, so a missing parameter arrives as null
            // rather than 0.
            publishAuthService.approve(request, nodeId,id, status, msg, authType, previewAble,userid);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            logger.error("审批出错：", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * @Description:  批量审核
     * @param request
     * @param ids
     * @param status  审核状态
     * @return com.garralin.application.framework.core.response.BaseResponse
     */
    @RequestMapping(value = "/mutil/approve.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse approveAuth(HttpServletRequest request, String ids, Integer status) {
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            publishAuthService.mutilApprove(request, ids, status,userid);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            logger.error("批量审批出错：", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 查询当前用户某一类型的申请数量
     * @param request
     * @param type
     */
    @RequestMapping(value = "/count.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse publish(HttpServletRequest request,String type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            Long count = publishAuthService.count(userid,type);
            response.setData(count);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
