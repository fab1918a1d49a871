/*
 * Spring MVC controller with five JSON endpoints under /data/analysis that parse text or Excel
 * files, either sent in the request or stored earlier and found by id. Each handler first calls
 * RequestUtil.getLoginUser with true, then passes its arguments to IAnalysisService and wraps the
 * result in a BaseObjectResponse. Any exception, including one from the login call, is caught,
 * logged with its stack trace and turned into the response from BaseResponse.buildFailuaResponse
 * rather than leaving the handler.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.data.service.IAnalysisService;
import com.garralin.server.permission.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文本/Excel解析，生成上传数据(spatial/address/region)使用的uploadKey
 */
@Controller
@RequestMapping("/data/analysis")
public class AnalysisAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(AnalysisAction.class);

    /**
     * Field-injected by Spring; every handler depends on it.
     */
    @Autowired
    IAnalysisService analysisService;

    /**
     * text.do takes the file from the multipart request. sepType has no annotation, so it is
     * optional and reaches the service as null when absent, while encoding defaults to UTF-8.
     */
    @RequestMapping(value = "/text.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse text(HttpServletRequest request, @RequestParam(value = "file", required = true) MultipartFile file,
                             Integer sepType, @RequestParam(defaultValue = "UTF-8") String encoding) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user id returned here is not used. The /file endpoints, by contrast, pass it on
            // to the service.
            RequestUtil.getLoginUser(request, true);
            response.setData(analysisService.text(file, sepType, encoding));
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * sheets.do passes only the uploaded multipart file to analysisService.sheets.
     */
    @RequestMapping(value = "/sheets.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sheets(HttpServletRequest request, @RequestParam(value = "file", required = true) MultipartFile file) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            RequestUtil.getLoginUser(request, true);
            response.setData(analysisService.sheets(file));
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * excel.do works on an earlier upload named by uploadKey and accepts GET as well as POST.
     * sheet defaults to 0, but encoding has no default and may reach the service as null.
     */
    @RequestMapping(value = "/excel.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse excel(HttpServletRequest request, @RequestParam(required = true) String uploadKey,
                              @RequestParam(defaultValue = "0") Integer sheet, String encoding) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            RequestUtil.getLoginUser(request, true);
            response.setData(analysisService.excel(uploadKey, sheet, encoding));
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 解析已上传的文件数据(txt/csv)
     */
    @RequestMapping(value = "/file/text.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse fileText(HttpServletRequest request, @RequestParam(required = true) Long id, Integer sepType,
                                 @RequestParam(defaultValue = "UTF-8") String encoding) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike text.do, this keeps the user id and passes it, together with the stored file
            // id, to a separate overload of analysisService.text.
            Long userId = RequestUtil.getLoginUser(request, true);
            response.setData(analysisService.text(id, sepType, encoding, userId));
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 已上传的文件数据(xls/xlsx)的sheet列表
     */
    @RequestMapping(value = "/file/sheets.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse fileSheets(HttpServletRequest request, @RequestParam(required = true) Long id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user id goes to analysisService.sheets with the stored file id. This is a
            // different overload from the multipart one used by sheets.do.
            Long userId = RequestUtil.getLoginUser(request, true);
            response.setData(analysisService.sheets(id, userId));
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
