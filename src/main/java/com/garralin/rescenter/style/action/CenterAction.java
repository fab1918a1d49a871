/*
 * Spring MVC controller for style records under /style/center, covering a paged query, export,
 * import of an uploaded .dat file, submission for review, renaming the linked service, and file
 * download. Each handler first resolves the logged-in user id with RequestUtil.getLoginUser and
 * then delegates to the shared ICenterService. The query writes its result as a gzip body straight
 * to the servlet response, and most other handlers return a BaseResponse serialized as JSON.
 * Exceptions are logged and turned into failure responses, except in the download handler, which
 * rethrows them. Import relies on call order: the service first parses the file, and its output is
 * the input to the import step.
 */
package com.garralin.rescenter.style.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.style.service.ICenterService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/style/center")
public class CenterAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(CenterAction.class);
    /**
     * Injected by Spring and shared by every handler; all business logic and storage access go
     * through it.
     */
    @Autowired
    ICenterService centerService;


    /**
     * 分页查询样式列表
     *
     * @param request
     * @param httpResponse
     */
    @RequestMapping(value = "/getStyle.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void getMyData(HttpServletRequest request, HttpServletResponse httpResponse
            , String key, String time, Integer source, String topic, Integer status, Integer index, Integer size) {
        try {
            // The login lookup runs before any service call, and its result is cast to Long, so a
            // lookup failure or a non-Long value throws into the catch below and no query runs.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);

            // A missing page index is treated as 0, so the service always receives a non-null
            // index; size is passed through as received and may be null.
            if (index == null) index = 0;
            Map<String, Object> result = centerService.getStyle(request, userid, key, time, source, topic, status, index, size);
            // The body is written gzip-compressed directly to the servlet response, which is why
            // the method returns void despite @ResponseBody.
            GzipResponse.buildSuccessGzipResponse(httpResponse, result);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Any exception, including one from the login lookup, is reported to the client as a
            // gzip failure body rather than an HTTP error status.
            GzipResponse.buildFailuaGzipResponse(httpResponse, ex);
        }
    }


    @RequestMapping(value = "/exportStyle.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse exportStyle(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userId = (Long) RequestUtil.getLoginUser(request, true);
            // The service returns a URL string for the exported styles, and the client receives it
            // as the response data.
            String url = centerService.exportStyle(ids, userId);
            response.setData(url);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    @RequestMapping(value = "/importStyle.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse importStyle(HttpServletRequest request, @RequestParam(value = "file", required = true) MultipartFile file) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userId = (Long) RequestUtil.getLoginUser(request, true);

            String fileOrgName = file.getOriginalFilename();
            // The check only needs ".dat" to appear somewhere in the lowercased name, so
            // "Styles.DAT" passes and "styles.txt" is rejected; the IOException becomes a failure
            // response through the catch below.
            if (fileOrgName.toLowerCase().lastIndexOf(".dat") == -1)
                throw new IOException("不支持非dat格式的文件");
            // Parsing has to come first because importStyle takes the resulting map of string
            // lists, not the raw upload.
            Map<String, List<String>> map = centerService.parseStyleFile(file);
            Map<String, Object> results = centerService.importStyle(map, userId);
            // A non-null "message" entry in the service result means the import failed, so it is
            // reported as status FAILURE with that text; otherwise the whole result map is
            // returned as data.
            if (results.get("message") != null) {
                response.setStatus("FAILURE");
                response.setMessage(results.get("message").toString());
            } else {
                response.setData(results);
            }
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 提交审核
     *
     * @param request
     * @param ids
     * @return
     */
    @RequestMapping(value = "/commitStyle.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse commitStyle(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userId = (Long) RequestUtil.getLoginUser(request, true);
            // The service returns nothing here, so reaching the next line without an exception is
            // what counts as success.
            centerService.commitStyle(ids, userId);
            response.setMessage("提交成功");
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 编辑对应的服务名称
     *
     * @param request
     * @param ids
     * @param name
     * @return
     */
    @RequestMapping(value = "/editService.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse editService(HttpServletRequest request, String ids, String name) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userId = (Long) RequestUtil.getLoginUser(request, true);
            // The boolean outcome is always returned as data, but the success message is set only
            // when it is true; a false result comes back with data false and no message.
            boolean success = centerService.editService(ids, name);
            response.setData(success);
            if (success) {
                response.setMessage("服务修改成功");
            }
            BaseResponse.buildSuccessResponse();
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    @RequestMapping(value = "/downloadStyleFile.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/zip")
    @ResponseBody
    public void downloadStyleFile(HttpServletRequest request, HttpServletResponse response, @RequestParam(required = true) String key) {
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The service supplies the file for this key and user; the handler streams it and then
            // removes it.
            File file = centerService.downloadData(key, userid);
            InputStream input = new FileInputStream(file);
            // The file name is URL-encoded as UTF-8 so non-ASCII names survive in the header;
            // URLEncoder turns spaces into "+".
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
            IOUtils.copy(input, response.getOutputStream());
            response.flushBuffer();
            input.close();
            // Deletion happens only after the stream is closed, so the file exists on disk just
            // for the duration of this request.
            file.delete();

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // This handler rethrows the exception with only its message and sends no failure body,
            // so the error reaches the servlet container.
            throw new RuntimeException(ex.getMessage());
        }
    }
}
