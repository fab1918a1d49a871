/*
 * Spring MVC controller for a user's data records: listing, detail, edit, delete, publish and
 * cancel, status checks, counts, an access check, and export and download of data files. Each
 * endpoint resolves the logged-in user from the request where it needs one and delegates to
 * IBaseDataService. JSON endpoints wrap the result in a response object and turn exceptions into a
 * failure response instead of propagating them. downloadData rethrows its exceptions instead.
 * Export runs asynchronously on a shared fixed thread pool and answers through a DeferredResult.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.bean.DataMetaBean;
import com.garralin.rescenter.data.bean.query.BaseDataQueryBean;
import com.garralin.rescenter.data.dto.VTbimeCustomData;
import com.garralin.rescenter.data.service.IBaseDataService;
import com.garralin.rescenter.data.task.TaskQueueManager;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.async.DeferredResult;

/**
 * 数据
 *
 */
@Controller
@RequestMapping("/data/base")
public class BaseDataAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(BaseDataAction.class);

    @Autowired
    IBaseDataService baseDataService;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * 查询数据列表
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse list(HttpServletRequest request,
                            BaseDataQueryBean filter) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            String ctxPath = request.getContextPath();
            // The service returns the page as a map, which becomes the response data unchanged.
            Map<String, Object> result = baseDataService.list(filter, ctxPath, userid);
            response.setData(result);

            BaseResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            // Any exception, including one from resolving the login user, is logged and returned
            // as a failure response built from it.
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }

    }

    /**
     * 数据明细
     */
    @RequestMapping(value = "/detail.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request,
                               Long id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike every other getLoginUser call in this controller, detail passes false as the
            // second argument.
            Long userid = RequestUtil.getLoginUser(request, false);
            String ctxPath = request.getContextPath();
            DataMetaBean data = baseDataService.detail(id, ctxPath, userid);
            response.setData(data);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 修改数据
     */
    @RequestMapping(value = "/edit.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse edit(HttpServletRequest request, String json) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            // The record arrives as a raw JSON string and is handed to the service unparsed,
            // together with the user id.
            TbimeCustomData data = baseDataService.edit(json, userid);
            response.setData(data);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    /**
     * 删除数据
     */
    @OperationLog(operation = "删除数据", project = OperationProject.usercenter)
    @RequestMapping(value = "/delete.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, @RequestParam(required = true) String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            // The ids parameter is required, so Spring rejects a request without it before this
            // method runs. It reaches the service as one unsplit string.
            baseDataService.delete(ids, userid);

            response.setMessage("删除成功");
            BaseResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/exportData.do", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DeferredResult<BaseResponse> exportData(HttpServletRequest request, @RequestParam(required = true) Long id){
        BaseObjectResponse response = new BaseObjectResponse();
        // Returns at once with a DeferredResult so the request thread is released. The service
        // call runs on TaskQueueManager's fixed thread pool, and whenCompleteAsync copies the
        // returned response into the DeferredResult.
        DeferredResult<BaseResponse> deferredResult = new DeferredResult<>();
        CompletableFuture.supplyAsync(() -> {
            try {
                String url = baseDataService.exportData(id);
                response.setData(url);
                return response;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                // On failure, the catch block sets the failure response first. The later
                // setResult(null) from whenCompleteAsync is then ignored, because a DeferredResult
                // keeps only the first result it is given.
                deferredResult.setResult(BaseObjectResponse.buildFailuaResponse(e));
                return null;
            }
        }, TaskQueueManager.getFixedThreadPool())
                .whenCompleteAsync((result, throwable) -> deferredResult.setResult(result));
        return deferredResult;
    }

    @RequestMapping(value = "/downloadData.do", method = RequestMethod.GET, produces = "application/zip")
    @ResponseBody
    public void downloadData(HttpServletRequest request, HttpServletResponse response, @RequestParam(required = true) String key){

        try {
            File file = baseDataService.downloadData(key);

            InputStream input = new FileInputStream(file);
            // Full-width and ASCII parentheses and spaces are stripped before URL-encoding, since
            // URLEncoder would turn each space into '+'; for example, "数据 (1).zip" becomes
            // "数据1.zip".
            String fileName = file.getName()
                    .replace("（", "")
                    .replace("）", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace(" ", "");
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
            IOUtils.copy(input, response.getOutputStream());
            response.flushBuffer();
            input.close();
            // The file is deleted only after its contents have been copied and the response
            // flushed.
            file.delete();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Failures are rethrown as a RuntimeException carrying only the message; no
            // BaseResponse is written, because this method returns void and writes the stream
            // directly.
            throw new RuntimeException(ex.getMessage());
        }
    }


    @RequestMapping(value = "/status.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse checkDataStatus(HttpServletRequest request,
                                        @RequestParam(required = true) String ids){

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike most endpoints, this one resolves no login user. The required ids string goes
            // to the service as is, and the list of maps it returns becomes the data.
            List<Map<String, Object>> data = baseDataService.checkDataStatus(ids);
            response.setData(data);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    @OperationLog(operation = "数据发布", project = OperationProject.usercenter)
    @RequestMapping(value = "/publish.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse publish(HttpServletRequest request,
                                Long id, String resId, String nodeId,
                                String json){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            // id, resId, nodeId and json are all optional request parameters and may arrive null.
            // The returned record is sent back with a message saying publishing succeeded and
            // awaits administrator review.
            VTbimeCustomData data = baseDataService.publish(id, resId, nodeId, json, userid);
            response.setMessage("发布成功，请等待管理员审核！");
            response.setData(data);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @OperationLog(operation = "取消数据发布", project = OperationProject.usercenter)
    @RequestMapping(value = "/cancel.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancel(HttpServletRequest request,
                               String resId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            // Only resId and the user id are passed. The response carries a message but no data.
            baseDataService.cancel(resId, userid);

            response.setMessage("取消发布成功！");
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/count.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse count(HttpServletRequest request){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            // The user id is the only input, and the returned Long becomes the response data.
            Long count = baseDataService.count(userid);
            response.setData(count);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/check.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse checkDb(HttpServletRequest request, VectorTileDataAccessBean access) {
        try {
            // VectorTileDataAccessBean is bound from request parameters. Success is an empty
            // BaseResponse. Any exception is printed to standard error rather than the logger and
            // becomes a failure response.
            BaseResponse response = new BaseResponse();
            baseDataService.check(access);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/downloadStatus.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse downloadStatus(HttpServletRequest request,
                               String taskId, Integer downloadtype, Long dataId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = RequestUtil.getLoginUser(request, true);
            // taskId, downloadtype and dataId are optional and are forwarded with the user id; the
            // service's string result is returned as data.
            String result = baseDataService.downloadStatus(userid, taskId, downloadtype, dataId);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


}
