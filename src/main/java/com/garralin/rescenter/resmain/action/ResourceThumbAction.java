/*
 * Spring MVC controller that serves a resource's thumbnail. It asks the thumbnail service for the
 * bytes of the given id and writes them straight to the servlet response's output stream, logging
 * any failure instead of propagating it.
 */
package com.garralin.rescenter.resmain.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.rescenter.resmain.service.IResourceThumbService;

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
 * 资源缩略图
 *
 */
@Controller
@RequestMapping("/resources/thumb")
public class ResourceThumbAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(ResourceThumbAction.class);

    @Autowired
    IResourceThumbService thumbService;

    /**
     * 资源缩略图，无缩略图时为默认图片
     */
    @RequestMapping(value = "/thumb.do", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public void thumb(HttpServletRequest request, HttpServletResponse response, String id) throws IOException {
        OutputStream out = null;
        try {
            // The bytes are fetched before the stream is opened. If the service throws, nothing is
            // written; the exception is only logged, not rethrown, and no error status is set
            // here.
            byte[] thumb = thumbService.thumb(id);
            out = response.getOutputStream();
            out.write(thumb);
            // Flushing pushes the bytes to the client before the stream is closed in the finally
            // block.
            out.flush();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        } finally {
            // The stream is closed only if it was obtained; close can throw IOException itself,
            // which is why the method declares that exception.
            if (out != null) {
                out.close();
            }
        }
    }
}
