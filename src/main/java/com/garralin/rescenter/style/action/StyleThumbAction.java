/*
 * Spring MVC controller that serves style thumbnails under /style/thumb through
 * IThumbStyleService. One endpoint writes raw thumbnail bytes straight to the servlet response,
 * and the other returns a thumbnail string wrapped in a JSON BaseObjectResponse. In both, Spring
 * binds the BaseStyleQueryBean filter from the request parameters before calling the service.
 */
package com.garralin.rescenter.style.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;
import com.garralin.rescenter.style.service.IThumbStyleService;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/style/thumb")
public class StyleThumbAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(StyleThumbAction.class);
    @Autowired
    IThumbStyleService thumbStyleService;

    @RequestMapping(value = "/thumb.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void list(HttpServletRequest request, HttpServletResponse response, BaseStyleQueryBean filter, Boolean needCheck) {
        try {
            // The service returns the whole thumbnail as a byte array, which is written in one
            // call and then the stream is closed.
            byte[] thumb = thumbStyleService.thumb(filter);
            OutputStream out = response.getOutputStream();
            out.write(thumb);
            out.flush();
            out.close();
        } catch (Exception ex) {
            // On failure the stack trace only goes to standard error and no error body or status
            // is set, so the client receives whatever was already written.
            ex.printStackTrace();
        }
    }

    @RequestMapping(value = "/generate.do", method = {RequestMethod.GET,}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getThumb(HttpServletRequest request, BaseStyleQueryBean filter, String center, Integer level, @RequestParam(defaultValue = "false") Boolean isProject) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // isProject falls back to false when the parameter is absent; center and level are
            // passed through and may be null.
            String thumb = thumbStyleService.getThumb(filter, center, level, isProject);
            response.setData(thumb);
            return response;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
