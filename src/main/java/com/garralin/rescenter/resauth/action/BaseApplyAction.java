/*
 * Spring MVC controller under /auth/base for resource apply records, offering a list endpoint and
 * a two-step Excel export. exportExcel asks the service to write the file and stores only its bare
 * name in the HTTP session under excelFileName. downloadExcel later reads that name back, streams
 * the file from the temp directory and deletes it. A download must therefore follow an export in
 * the same session, and an exported file can be fetched only once, because the finally block
 * deletes it on every outcome once the path was built.
 */
package com.garralin.rescenter.resauth.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.service.IBaseApplyService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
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
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @ClassName: BaseApplyAction
 * rescenter-resauth
 * @Description: 资源申请控制层
 */
@Controller
@RequestMapping(value={"/auth/base"})
public class BaseApplyAction {
    private final Logger logger = LoggerFactory.getLogger(BaseApplyAction.class);
    @Autowired
    IBaseApplyService baseApplyService;


    // Reads the logged-in user id and passes it, with the filter Spring binds from request
    // parameters, to the service; the returned map becomes the response data. Any exception,
    // including a ClassCastException if the login value is not a Long, is logged and turned into a
    // failure response.
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse list(HttpServletRequest request, BaseApplyQueryBean filter) {

        BaseObjectResponse<Object> response = new BaseObjectResponse<>();
        try {
            Long userid =(Long)  RequestUtil.getLoginUser( request , false);
            Map<String,Object> result = baseApplyService.list(filter, userid);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * @Description: 导出申请记录为excel文件
     * @param request
     * @param ids
     * @return com.garralin.application.framework.core.response.BaseResponse
     */
    @RequestMapping(value = "/exportExcel.do", method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse exportExcel(HttpServletRequest request, String[] ids ){

        BaseObjectResponse<Object> response = new BaseObjectResponse<>();
        try{
            File excelFile = baseApplyService.getApplyDataToExcelFile(ids);
            // Only the bare file name is kept, in the user's session; downloadExcel rebuilds the
            // full path under java.io.tmpdir.
            request.getSession().setAttribute("excelFileName", excelFile.getName());
            // The same name is sent back to the client, but the download reads it from the
            // session, not from a request parameter.
            response.setData(excelFile.getName());
            response.setMessage("导出完成");
            return response;
        }catch (Exception e){
            logger.error("资源申请记录转excel异常：", e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }



    @RequestMapping(value = "/excel/download.do", method = {RequestMethod.GET, RequestMethod.POST})
    public void downloadExcel(HttpServletRequest request, HttpServletResponse response) {
        File file = null;
        try {
            // The name comes only from the session. A null or empty name, or one containing
            // File.separator, is refused with 403 before any File is built, so file stays null and
            // the finally block deletes nothing.
            String excelFileName = (String) request.getSession().getAttribute("excelFileName");
            if (StringUtils.isEmpty(excelFileName) || excelFileName.contains(File.separator)) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.getOutputStream().write("参数为空或不合法".getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
                return;
            }

            // Example: with java.io.tmpdir set to /tmp and the name a.xlsx, this resolves to
            // /tmp/a.xlsx.
            file = new File(System.getProperty("java.io.tmpdir") + File.separator + excelFileName);
            if (file.exists()) {
                // The client always receives the same fixed, UTF-8 URL-encoded download name,
                // whatever the temp file is called.
                response.setHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode("申请资源记录.xlsx", StandardCharsets.UTF_8.name()));
                try (FileInputStream in = new FileInputStream(file)) {
                    IOUtils.copy(in, response.getOutputStream());
                }
                response.flushBuffer();
                // The session entry is cleared only after a successful copy. A later call in the
                // same session then gets 403 instead of looking for a file that has already been
                // deleted.
                request.getSession().removeAttribute("excelFileName");
            } else {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                response.getOutputStream().write("文件不存在".getBytes(StandardCharsets.UTF_8));
                response.flushBuffer();
            }
        } catch (Exception e) {
            // Errors are only logged, and no error body is written, because headers or part of the
            // file may already have been sent.
            logger.error("文件下载异常：", e);
        } finally {
            // This runs after success, after a 404 and after a failed copy alike. After a failed
            // copy the session entry remains, so a retry finds no file and gets 404.
            if (file != null) {
                file.delete();
            }
        }
    }
}
