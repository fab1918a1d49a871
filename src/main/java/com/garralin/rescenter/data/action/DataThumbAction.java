/*
 * Controller that writes a thumbnail, produced by the thumb service from query filter parameters,
 * as raw bytes to the response body.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.rescenter.data.bean.query.BaseDataQueryBean;
import com.garralin.rescenter.data.service.IThumbDataService;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据
 *
 */
@Controller
@RequestMapping("/data/thumb")
public class DataThumbAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(DataThumbAction.class);

    @Autowired
    IThumbDataService thumbService;

    /**
     * 产生矢量缩略图
     */
    @RequestMapping(value = "/thumb.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void list(HttpServletRequest request,
                                    HttpServletResponse response, BaseDataQueryBean filter, Boolean needCheck) throws IOException {
        OutputStream out = null;
        try {
            // The bytes are fetched before the output stream is opened, so a failing service call
            // writes nothing to the body. Its exception is only printed, and the method returns
            // normally.
            byte[] thumb = thumbService.thumb(filter);
            out = response.getOutputStream();
            out.write(thumb);
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            // The stream is closed only if it was obtained. An IOException from close propagates,
            // as the method's throws clause allows.
            if (out != null) {
                out.close();
            }
        }
    }


}
