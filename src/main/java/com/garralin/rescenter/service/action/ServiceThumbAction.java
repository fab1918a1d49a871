/*
 * Streams a thumbnail image for a service query straight to the servlet response. The handler
 * binds request parameters into the same query bean the listing endpoints use, asks
 * IThumbServiceService for the image as a byte array, and writes those bytes raw to the output
 * stream, bypassing the JSON response wrappers used elsewhere.
 */
package com.garralin.rescenter.service.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;
import com.garralin.rescenter.service.service.IThumbServiceService;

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

@Controller
@RequestMapping("/service/thumb")
public class ServiceThumbAction extends BaseAction {

    private final Logger logger = LoggerFactory.getLogger(ServiceThumbAction.class);

    @Autowired
    IThumbServiceService thumbService;


    @RequestMapping(value = "/thumb.do", method = {RequestMethod.GET,RequestMethod.POST},
            produces = "text/plain;charset=UTF-8")
    public @ResponseBody
    void list(HttpServletRequest request, HttpServletResponse response, BaseServiceQueryBean filter, Boolean needCheck){
        try{
            GzipResponse gzipResponse = new GzipResponse();
            // The whole image is built in memory before any byte is written; a null result makes
            // out.write throw NullPointerException, which lands in the catch.
            byte[] thumb = thumbService.thumb(filter);
            OutputStream out = response.getOutputStream();
            out.write(thumb);
            out.flush();
            out.close();
        }catch (Exception ex){
            // On failure only a stack trace is printed; the client receives whatever bytes were
            // already written and no error body.
            ex.printStackTrace();
        }

    }
}
