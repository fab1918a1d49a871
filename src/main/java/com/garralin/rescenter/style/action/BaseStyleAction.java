/*
 * Spring MVC controller for user styles under /style/base. It saves, fetches, lists, counts,
 * deletes, publishes and exports styles as a file or an Excel workbook, and it downloads that
 * workbook. Every handler first resolves the logged-in user id through RequestUtil, then passes
 * the request data to the injected IBaseStyleService. Style bytes arrive from the client as an int
 * array and are narrowed to bytes on save. On fetch they are gzip-decompressed into text before
 * being returned. Excel export replies only with a file name, which the client then passes to the
 * download endpoint to fetch the file from the JVM temp directory.
 */
package com.garralin.rescenter.style.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;
import com.garralin.rescenter.style.service.IBaseStyleService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/style/base")
public class BaseStyleAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(BaseStyleAction.class);
    @Autowired
    IBaseStyleService baseStyleService;

    @RequestMapping(value = "/custom/save.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse save(HttpServletRequest request, String meteData, @RequestParam("styleContent") int[] styleContent, Boolean isUpdate) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The client sends raw bytes as ints. The (byte) cast keeps only the low 8 bits, so
            // 200 becomes -56 and 255 becomes -1, and the original bit pattern is preserved.
            byte[] dataArr = new byte[styleContent.length];
            for (int i = 0; i < styleContent.length; i++) {
                dataArr[i] = (byte) styleContent[i];
            }
            // isUpdate is an optional Boolean and is passed through unchanged, so it may be null
            // here.
            TbimeCustomStyleInfo styleInfo = baseStyleService.save(meteData, dataArr, userid, isUpdate);
            response.setData(styleInfo);
            response.setMessage("保存成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception is logged first and then turned into a failure response, so the client
            // never sees a raw stack trace.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 根据style id 获取样式内容
     *
     * @param request
     * @param httpResponse
     * @param styleId
     * @param belongService
     */
    @RequestMapping(value = "/getStyle.do", method = {RequestMethod.POST,
            RequestMethod.GET})
    @ResponseBody
    public void getMyData(HttpServletRequest request, HttpServletResponse httpResponse
            , @RequestParam(required = true) String belongService
            , String styleId, Boolean isCheck) {
        try {
            // Unlike list, this endpoint gives isCheck no default, so the value is forwarded
            // exactly as the client sent it.
            Long userid = (Long) RequestUtil.getLoginUser(request, isCheck);
            VTbimeCustomStyleInfo style = baseStyleService.getStyle(userid, belongService, styleId);
            // The stored content is gzip-compressed, so it is decompressed to a string before it
            // is placed in the reply.
            String styleContent = GzipUtils.uncompressed(style.getStylecontent());
            // The bean is serialized with a fixed date pattern and reparsed into a JSONObject.
            // This lets the stylecontent entry be overwritten with the decompressed text, so the
            // put must come after the parse.
            String styleJson = JSON.toJSONStringWithDateFormat(style, "yyyy-MM-dd HH:mm:ss");
            JSONObject styleObj = JSON.parseObject(styleJson);
            styleObj.put("stylecontent", styleContent);
            // The success reply is sent through GzipResponse with the same date pattern used for
            // serialization.
            GzipResponse.buildSuccessGzipResponse(httpResponse, styleObj, "yyyy-MM-dd HH:mm:ss");
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Failures also go out through the gzip path, so the client decodes both outcomes the
            // same way.
            GzipResponse.buildFailuaGzipResponse(httpResponse, ex);
        }
    }


    /**
     * list数据
     *
     * @param request
     * @param filter
     * @param isCheck
     * @return
     */
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse list(HttpServletRequest request, BaseStyleQueryBean filter, Boolean isCheck) {
        // Omitting isCheck behaves the same as sending true.
        if (isCheck == null) {
            isCheck = true;
        }
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, isCheck);
            // The second service argument is passed as null and the filter is forwarded as bound
            // from request parameters.
            Map<String, Object> styles = baseStyleService.list(filter, null, userid);
            response.setData(styles);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    @RequestMapping(value = "/count.do", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse count(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            Long count = baseStyleService.count(userid);
            response.setData(count);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/delete.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The caller's user id is passed along with the style id, so the service receives both
            // to act on.
            baseStyleService.delete(id, userid);
            response.setMessage("删除成功");
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/public.do", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setPublic(HttpServletRequest request, String id, Integer isPublic) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // isPublic is forwarded as an Integer without range checks and may be null if the
            // parameter is absent.
            baseStyleService.setPublic(id, isPublic, userid);
            response.setMessage("设置成功");
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }


    @RequestMapping(value = "/export.do", method = {RequestMethod.GET})
    @ResponseBody
    public void getStyleJsonFile(HttpServletRequest request, HttpServletResponse response, String belongService, String styleId)
            throws IOException {
        // These are declared outside the try so that the finally block can still delete the file
        // and close the stream when any step fails.
        File file = null;
        InputStream input = null;
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The service produces a file for the style that is removed after streaming, so each
            // export creates a fresh, short-lived file.
            file = baseStyleService.export(belongService, styleId, userid);
            input = new FileInputStream(file);
            // The file name is URL-encoded so non-ASCII characters survive in the header.
            // URLEncoder turns spaces into '+'.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
            IOUtils.copy(input, response.getOutputStream());
            response.flushBuffer();
            input.close();
            file.delete();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure the status is set to 500 and the failure response is written as UTF-8
            // JSON straight to the output stream.
            response.setStatus(500);
            BaseResponse failed = BaseResponse.buildFailuaResponse(e);
            response.getOutputStream().write(JSON.toJSONString(failed).getBytes(StandardCharsets.UTF_8));
            response.flushBuffer();
        } finally {
            // The finally block runs on both the success and failure paths, so the exported file
            // is deleted even when the copy throws.
            if (file != null) {
                file.delete();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    @RequestMapping(value = "/excel/export.do", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse exportStyle2Excel(String belongService, String styleId, int[] styleContent, HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // Only the generated file name is returned. The client must then call
            // /excel/download.do with that name to fetch the workbook.
            File file = baseStyleService.exportStyle2Excel(belongService, styleId, styleContent);
            response.setData(file.getName());
            response.setMessage("导出完成");
            return response;
        } catch (Exception e) {
            logger.error("样式文件转excel异常：", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/excel/download.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void downloadExcel(String name, HttpServletRequest request, HttpServletResponse response) {
        try {
            // The returned user is not used. The call is made so that only logged-in requests
            // reach the file lookup.
            RequestUtil.getLoginUser(request, true);
            // Empty names, names containing the platform separator and names not ending in .xlsx
            // are rejected with 403. For example, on Unix "x/../a.xlsx" fails the separator check.
            if (StringUtils.isEmpty(name) || name.contains(File.separator) || !name.endsWith(".xlsx")) {
                response.setStatus(403);
                response.getOutputStream().write("参数为空或不合法".getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
                return;
            }
            // The temp directory is canonicalized so the parent comparison below compares resolved
            // real paths.
            File baseDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
            File file = new File(System.getProperty("java.io.tmpdir") + File.separator + name);
            // The candidate's canonical parent must equal the temp directory exactly. On Windows
            // the separator is a backslash, so "sub/a.xlsx" passes the first check, but its parent
            // resolves to tmp\sub and the request is rejected here.
            if (!baseDir.equals(file.getCanonicalFile().getParentFile())) {
                response.setStatus(403);
                response.getOutputStream().write("参数为空或不合法".getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
                return;
            }
            if (file.exists()) {
                response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
                // try-with-resources closes the file stream once the copy finishes or throws.
                try (FileInputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, response.getOutputStream());
                }
                response.flushBuffer();
            } else {
                // A well-formed name that does not exist in the temp directory gets 404 with a
                // plain text message.
                response.setStatus(404);
                response.getOutputStream().write("文件不存在".getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
            }
        } catch (Exception e) {
            // Exceptions are only logged. This branch writes no status or body, so the client
            // receives whatever had already been sent.
            logger.error("文件下载异常：", e);
        }
    }
}
