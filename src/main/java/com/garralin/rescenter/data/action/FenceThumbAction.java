/*
 * Serves a fence preview image. The handler asks IThumbFenceService for the thumbnail bytes of a
 * fence id and writes them directly to the servlet output stream. It returns nothing, so the body
 * consists only of those raw bytes.
 */
package com.garralin.rescenter.data.action;

import com.garralin.rescenter.data.service.IThumbFenceService;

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
 * 围栏缩略图
 */
@Controller
@RequestMapping("/fence/thumb")
public class FenceThumbAction {

	private final Logger logger = LoggerFactory.getLogger(DataThumbAction.class);
	
	@Autowired
	IThumbFenceService thumbService;
	

	/**
	 * 获取围栏预览图
	 * @param request
	 * @param response
	 * @param id 围栏id
	 * @throws IOException
	 */
	@RequestMapping(value = "/thumb.do", method = { RequestMethod.GET, RequestMethod.POST }, produces = { "text/plain;charset=UTF-8" })
	@ResponseBody
	public void list(HttpServletRequest request, HttpServletResponse response, String id) throws IOException {
		OutputStream out = null;
		try {
			// The bytes are fetched before the output stream is opened, so a service failure
			// leaves the response body untouched.
			byte [] thumb=thumbService.thumb(id);
			out = response.getOutputStream();
	        out.write(thumb);
			out.flush();
		} catch (Exception ex) {
			// Failures are only printed to standard error. The client receives whatever was
			// written before the error, which may be an empty body.
			ex.printStackTrace();
		} finally {
			// The stream is closed only if it was obtained, so a failure inside thumb() skips the
			// close.
			if (out != null)
				out.close();
		}
	}

}
