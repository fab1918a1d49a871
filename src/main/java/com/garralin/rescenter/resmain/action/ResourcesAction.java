/*
 * Serves HTTP endpoints under /resources/base to register, remove, shelve and unshelve resources,
 * to query, group and grid them, and to export and restore resource data. Most handlers read the
 * logged-in user id from the request, hand the work to the injected resource service, and turn any
 * caught exception into a failure response instead of letting it escape. The export and restore
 * flows span several calls that share state through the HTTP session: rsFileSuccess stores the
 * export uuid that downloadRsFile later reads, and decompressionRsFile stores the unpacked folder
 * that recoverRsData later reads. Restore progress is polled through a static flag on the service
 * implementation, which recoverRsDataSuccess resets once it has reported completion.
 */
package com.garralin.rescenter.resmain.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.context.SpringContextHolder;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.rescenter.resmain.bean.ResourcesMetaBean;
import com.garralin.rescenter.resmain.bean.query.BaseResourcesQueryBean;
import com.garralin.rescenter.resmain.context.ResourceContext;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.service.IBaseResourceService;
import com.garralin.rescenter.resmain.service.impl.BaseResourceServiceImpl;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/resources/base")
public class ResourcesAction {
    private final Logger logger = LoggerFactory.getLogger(ResourcesAction.class);
    /**
     * Injected by Spring. Every endpoint that does real work delegates to it, so this class holds
     * no business rules of its own.
     */
    @Autowired
    IBaseResourceService baseResourceService;

    /**
     * 注册资源
     * 
     * @param request
     * @param json
     * @param nodeId
     * @return
     */
    @RequestMapping(value = "/register.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse register(HttpServletRequest request, String json, String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The cast assumes the login helper returns a Long. If it returns anything else, the
            // ClassCastException lands in the catch below. This call and the others pass false,
            // while puton and putoff pass true.
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            // The second argument is null here, whereas multRegister passes
            // TbresResources.UN_PUBLISHED in the same position. The registered entity comes back
            // as the response data.
            TbresResources res = baseResourceService.register(json, null, nodeId, userid);
            response.setData(res);
            response.setMessage("注册成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any exception, whether from the login lookup, the cast or the service, is logged
            // with its stack trace and sent back as a failure response.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 批量注册
     * @param request
     * @param json
     * @param nodeId
     * @return
     */
    @RequestMapping(value = "/register/mult.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse multRegister(HttpServletRequest request, String json, String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            // The service returns a summary string, which becomes the response message. No data
            // object is set.
            String mString = baseResourceService.multRegister(json, TbresResources.UN_PUBLISHED, nodeId, userid);
            response.setMessage(mString);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 批量逆注册（删除资源）
     * @param request
     * @param ids
     *            资源ids，逗号分隔
     * @return
     */
    @OperationLog(operation = "删除资源", project = OperationProject.resmanager)
    @RequestMapping(value = "/unregister.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse unregister(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            ids.split(",");
            // The context is fetched from the Spring container by bean name on every call rather
            // than held as a field. batchInit must run before the service receives it. The request
            // is attached so the service can use it.
            ResourceContext ctx = (ResourceContext) SpringContextHolder.getBean("resourceContext");
            // ids is passed on as the raw comma-separated string. A null ids already throws a
            // NullPointerException at the split above, and the catch turns it into a failure
            // response.
            ctx.batchInit(ids, userid);
            ctx.setRequest(request);
            baseResourceService.unregister(ctx);
            response.setMessage("删除成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 上架目录里的资源集合
     * 
     * @param request
     * @param nodeId
     *            目录id
     * @param resIds
     *            资源ids
     * @return
     */
    @OperationLog(operation = "上架资源", project = OperationProject.resmanager)
    @RequestMapping(value = "/puton.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse puton(HttpServletRequest request, String nodeId, String resIds) {
        try {
            // Missing or empty parameters are rejected before the login lookup or any service
            // call.
            if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resIds)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // Any positive count adds a note saying resources already on the node were filtered
            // out. For example, 2 gives "上架成功！已过滤掉该节点上已有资源", while 0 leaves only "上架成功！".
            int count = baseResourceService.puton(nodeId, resIds, userid);
            String msg = "";
            if (count > 0) {
                msg = "已过滤掉该节点上已有资源";
            }
            return BaseResponse.buildSuccessResponse("上架成功！" + msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 从目录里删除资源集合
     * 
     * @param request
     * @param nodeId
     *            目录id
     * @param resIds
     *            资源ids
     * @return
     */
    @OperationLog(operation = "下架资源", project = OperationProject.resmanager)
    @RequestMapping(value = "/putoff.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse putoff(HttpServletRequest request, String nodeId, String resIds) {
        try {
            if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resIds)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // Unlike puton, this passes the servlet request itself to the service.
            baseResourceService.putoff(request, nodeId, resIds, userid);
            return BaseResponse.buildSuccessResponse("下架成功！");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取资源元信息
     * 
     * @param request
     * @param id
     *            资源id
     * @param withApply
     *            过滤掉不在应用集合里的：true：过滤 ；false：不过滤
     * @param useTransmit
     *            默认为true
     * @param ignoreAuth
     *            默认为false
     * @return
     */
    @RequestMapping(value = "/detail.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse detail(HttpServletRequest request, String id, @RequestParam(value = "withApply", defaultValue = "false") Boolean withApply, @RequestParam(required = false, defaultValue = "true") Boolean useTransmit,
            @RequestParam(required = false, defaultValue = "false") Boolean ignoreAuth) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            // The same by-name lookup as in unregister. Here init takes a single id, and the
            // request is attached before the service call.
            ResourceContext ctx = (ResourceContext) SpringContextHolder.getBean("resourceContext");
            ctx.init(id, userid);
            ctx.setRequest(request);
            String ctxPath = request.getContextPath();
            // The context path, the three flags and the user id all go to the service. Their
            // defaults come from the @RequestParam declarations: false, true and false.
            ResourcesMetaBean res = baseResourceService.detail(ctx, withApply, useTransmit, ignoreAuth, ctxPath, userid);
            String access = res.getAccess();
            // The access field is parsed as a JSON object. Text that is not a JSON object makes
            // the parse fail, and the catch returns a failure.
            JSONObject jAccess = JSON.parseObject(access);
            // 屏蔽数据资源接口给出的用户名和密码
            if (jAccess.containsKey("user")) {
                jAccess.put("user", "");
                jAccess.put("password", "");

                // Access text is re-serialised only in the masked case. Text without a "user" key
                // is returned exactly as stored.
                res.setAccess(jAccess.toJSONString());
            }
            response.setData(res);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 根据条件查询资源
     *
     * @param request
     * @param httpResponse
     * @param filter
     */
    @RequestMapping(value = "/list.do", method = { RequestMethod.POST, RequestMethod.GET })
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public void list(HttpServletRequest request, HttpServletResponse httpResponse, BaseResourcesQueryBean filter) {
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            String ctxPath = request.getContextPath();
            Map<String, Object> res = baseResourceService.list(filter, ctxPath, userid);
            // The result map is converted with fastjson and written as a gzip body, with dates
            // formatted to the given pattern. Nothing is returned from the method.
            GzipResponse.buildSuccessGzipResponse(httpResponse, JSON.toJSON(res), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure the error is also written through the gzip helper, so clients always get
            // the same encoding.
            GzipResponse.buildFailuaGzipResponse(httpResponse, e);
        }
    }

    /**
     * 新的查询方法
     *
     * @param request
     * @param httpResponse
     * @param filter
     */
    @RequestMapping(value = "/list/new.do", method = { RequestMethod.POST, RequestMethod.GET })
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public void getResList(HttpServletRequest request, HttpServletResponse httpResponse, BaseResourcesQueryBean filter) {
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            // Same flow as list, except that no context path is passed to the service.
            Map<String, Object> res = baseResourceService.getResList(filter, userid);
            GzipResponse.buildSuccessGzipResponse(httpResponse, JSON.toJSON(res), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            GzipResponse.buildFailuaGzipResponse(httpResponse, e);
        }
    }

    /**
     * 获取图幅号集合
     * 
     * @param request
     * @param tName
     * @param mapNum
     * @param wkt
     * @return
     */
    @RequestMapping(value = "/mapnum.do", method = { RequestMethod.POST, RequestMethod.GET })
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public BaseResponse getMapNumList(HttpServletRequest request, String tName, String mapNum, String wkt) {
        BaseObjectResponse objectResponse = new BaseObjectResponse();
        try {
            // No login lookup happens here. All three parameters pass straight to the service, and
            // the list of strings becomes the data.
            List<String> mapNums = baseResourceService.getMapNumList(tName, mapNum, wkt);
            objectResponse.setData(mapNums);
            return objectResponse;
        } catch (Exception e) {
            logger.error("获取图幅号失败：" + e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 根据条件查询资源，返回分组统计结果
     * 
     * @param request
     * @param filter
     * @return
     */
    @RequestMapping(value = "/group.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public BaseResponse group(HttpServletRequest request, BaseResourcesQueryBean filter) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            String ctxPath = request.getContextPath();
            // Same inputs as list, but the result goes back as ordinary JSON data instead of a
            // gzip body.
            Map<String, Object> res = baseResourceService.group(filter, ctxPath, userid);
            response.setData(res);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 网格查询接口
     * 
     * @param request
     *            请求
     * @param filter
     * @param queryByMS
     *            是否根据节点查询
     * @return
     */
    @RequestMapping(value = "/grid.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public BaseResponse getGrid(HttpServletRequest request, BaseResourcesQueryBean filter, Boolean queryByMS) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            String ctxPath = request.getContextPath();
            // queryByMS is a boxed Boolean with no default, so it reaches the service as null when
            // the request omits it.
            Object result = baseResourceService.getGrid(filter, queryByMS, ctxPath, userid);
            response.setData(result);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Builds its own query rather than binding one from the request: page 0, the given type, and
     * rows defaulting to 5. It calls list with a null user id, so no login is read.
     */
    @RequestMapping(value = "/newest.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getNewestRes(HttpServletRequest request, Integer type, Integer rows) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            String ctxPath = request.getContextPath();
            BaseResourcesQueryBean filter = new BaseResourcesQueryBean();
            filter.setRows(rows == null ? 5 : rows);
            filter.setPageIndex(0);
            filter.setType(type);
            Map<String, Object> res = baseResourceService.list(filter, ctxPath, null);
            response.setData(res);
            return response;
        } catch (Exception e) {
            // Failures are printed to standard error rather than the class logger, then returned
            // as a failure response.
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 批量构建
     *
     * @param request
     * @param type
     * @param rows
     * @return
     */
    @RequestMapping(value = "/batchBuild.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse batchBuild(HttpServletRequest request, Integer type, Integer rows) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // The service call takes no arguments, and its result map becomes the response data.
            Map<String, Object> res = baseResourceService.batchBuild();
            response.setData(res);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 同步服务地址信息
     * 
     * @param request
     * @return
     */
    @RequestMapping(value = "/synchronize.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse synchServiceInfo(HttpServletRequest request) {
        BaseResponse response = new BaseResponse();
        try {
            // The returned count is built into the message. For example, 3 gives "3条服务地址已同步成功".
            int count = baseResourceService.synchServiceInfo();
            response.setMessage(count + "条服务地址已同步成功");
            return response;
        } catch (Exception e) {
            logger.error("服务同步失败", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 更改创建时间和修改时间
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/updateTime.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateTime(HttpServletRequest request) {
        try {
            // The service call returns nothing. Success is reported whenever it completes without
            // throwing.
            baseResourceService.updateTime();
            return BaseResponse.buildSuccessResponse("更新完成");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Returns the file name produced by the service as data. On error the exception is only
     * logged, and the same response is returned without data.
     */
    @RequestMapping(value = "/resourcesExport.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse rsExport(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String rsFileName = baseResourceService.getResourcesFileName();
            response.setData(rsFileName);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return response;
    }

    /**
     * Polling endpoint for an export. It reports "已完成" once the zip for the given uuid exists in
     * the temp directory, and "正在写入" otherwise.
     */
    @RequestMapping(value = "/rsFileSuccess.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse rsFileSuccess(HttpServletRequest request, String uuid) {
        BaseObjectResponse response = new BaseObjectResponse();
        String prefixPathName = System.getProperty("java.io.tmpdir") + File.separator;
        // The path is the temp directory, then the uuid, then ".zip". For example, uuid "abc" maps
        // to <tmpdir>/abc.zip.
        String rsFilePath = prefixPathName + uuid + ".zip";
        File rsZipFile = new File(rsFilePath);
        // The containment check runs first. A uuid such as "../x", whose canonical path leaves the
        // temp directory, is reported as still writing even if that file exists.
        if (isInsideFolder(new File(prefixPathName), rsZipFile) && rsZipFile.exists()) {
            response.setData("已完成");
            // The uuid is stored in the session only once the file is ready. downloadRsFile
            // depends on this call having succeeded earlier in the same session.
            request.getSession().setAttribute("downloadRsFileFlag", uuid);
        } else {
            response.setData("正在写入");
        }
        return response;
    }

    /**
     * Resolves both paths canonically, which removes ".." segments and follows symbolic links,
     * then tests the prefix. The trailing separator stops a sibling such as /tmp2/x from matching
     * /tmp. An IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @RequestMapping(value = "/downloadRsFile.do", method = { RequestMethod.POST, RequestMethod.GET })
    public void downloadRsFile(HttpServletRequest request, HttpServletResponse response) {
        String prefixPathName = System.getProperty("java.io.tmpdir") + File.separator;
        // The uuid comes from the session, not the request. If rsFileSuccess never stored it,
        // string concatenation yields "null.zip", the open fails, and the 404 branch runs.
        String rsFilePath = prefixPathName + request.getSession().getAttribute("downloadRsFileFlag") + ".zip";
        File rsFile = new File(rsFilePath);
        try {
            // The header has to be set before any body bytes are copied, or it may no longer reach
            // the client. The file name is URL-encoded as UTF-8.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(rsFile.getName(), "UTF-8"));
            // try-with-resources closes the file stream even when the copy fails midway.
            try (FileInputStream in = new FileInputStream(rsFile)) {
                IOUtils.copy(in, response.getOutputStream());
            }
            response.flushBuffer();
        } catch (Exception e) {
            // Any failure, including a missing file, is reported as 404 with the exception message
            // as the body.
            response.setStatus(404);
            response.setContentType("application/json; charset=UTF-8");
            try {
                response.getOutputStream().write(e.getMessage().getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @RequestMapping(value = "/decompressionRsFile.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse decompressionRsFile(HttpServletRequest request, @RequestParam("file") MultipartFile rsFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service returns the folder where the upload was unpacked. It is kept in the
            // session for recoverRsData to read.
            request.getSession().setAttribute("rsFolder", baseResourceService.decompressionRsFile(rsFile));
            response.setMessage("解压文件成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    @RequestMapping(value = "/recoverRsData.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse recoverRsData(HttpServletRequest request) {
        BaseResponse response = new BaseResponse();
        File rsFile = null;
        File otherFile = null;
        // The folder comes from the session set by decompressionRsFile. The call relies on that
        // upload having happened earlier in the same session.
        String rsFolder = (String) request.getSession().getAttribute("rsFolder");
        try {
            // Expects rs.txt and rs.json directly inside that folder. rs.txt is restored first,
            // then rs.json.
            rsFile = new File(rsFolder + "/rs.txt");
            otherFile = new File(rsFolder + "/rs.json");
            baseResourceService.rsRecover(rsFile);
            baseResourceService.otherRecover(otherFile);
            response.setMessage("恢复数据成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        } finally {
            if (rsFile != null) {
                rsFile.delete();
            }
            if (otherFile != null) {
                otherFile.delete();
            }
        }
        return response;
    }

    @RequestMapping(value = "/recoverRsDataSuccess.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse recoverRsDataSuccess(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The flag is a static field shared by all sessions. A value of 1 means the restore
            // finished, and resetting it to 0 means only the first poll after completion sees
            // "已完成".
            if (BaseResourceServiceImpl.recoverFlag == 1) {
                response.setData("已完成");
                BaseResourceServiceImpl.recoverFlag = 0;
            } else {
                response.setData("正在写入");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return response;
    }

    @RequestMapping(value = "/resExportLog.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse resExportLog(HttpServletRequest request, int pageIndex, int rows) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Converts the page number into a row offset. For example, pageIndex 2 with rows 10
            // becomes offset 20. Errors are only logged, and the response is returned without
            // data.
            Map<String, Object> map = baseResourceService.getResExportLog(pageIndex * rows, rows);
            response.setData(map);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return response;
    }
}
