/*
 * Provides file upload and download endpoints for the logged-in user, each marked for operation
 * logging through @OperationLog. Upload takes the multipart file, an optional JSON string and an
 * optional target user id. It checks that the target matches the login user and hands everything
 * to IFileService, which returns a TbimeCustomData record. Download resolves the user and asks the
 * service for a TbimeCustomFile. It then sets an attachment header from the file name and copies
 * the content out. On failure it writes a JSON failure body into the same response.
 */
package com.garralin.rescenter.data.action;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.utils.PinYinUtils;
import com.garralin.rescenter.data.dto.TbimeCustomFile;
import com.garralin.rescenter.data.service.IFileService;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/data/file")
public class FileAction extends BaseAction {

	private final Logger logger = LoggerFactory.getLogger(FileAction.class);

	@Autowired
	IFileService fileService;

	@Autowired
	JdbcTemplate jdbcTemplate;

	/**
	 * 上传文件
	 * 
	 * @param request
	 * @param httpresponse
	 * @param file
	 * @param json
	 * @param userId 为空时取当前登录用户
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/upload.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	@OperationLog(operation = "上传文件", project = OperationProject.usercenter)
	@ResponseBody
	public BaseResponse uploadDataFile(HttpServletRequest request, HttpServletResponse httpresponse,
			@RequestParam(value = "file", required = true) MultipartFile file, String json,Long userId) throws IOException {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			Long loginUserId = RequestUtil.getLoginUser(request, true);
			// A null userId defaults to the login user, and any other value must equal it. For
			// example, with login user 7 and userId 9, a SecurityException is thrown and becomes a
			// failure response.
			if(userId==null) {
				userId=loginUserId;
			} else if (!userId.equals(loginUserId)) {
				throw new SecurityException("无权为其他用户上传文件");
			}
			TbimeCustomData data = fileService.upload(file, json,userId);
			response.setData(data);
			response.setMessage("上传成功！");
			return response;
		} catch (Exception e) {
			// Every exception, including the SecurityException above, is logged and converted into
			// a failure response. The success message is therefore set only when upload() returned
			// normally.
			logger.error(e.getMessage(), e);
			return BaseResponse.buildFailuaResponse(e);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param request
	 * @param response
	 * @param id
	 * @throws IOException
	 */
	@RequestMapping(value = "/download.do", method = { RequestMethod.POST,
			RequestMethod.GET }, produces = { "application/octet-stream" })
	@OperationLog(operation = "下载数据", project = OperationProject.usercenter)
	@ResponseBody
	public void download(HttpServletRequest request, HttpServletResponse response, Long id)
			throws IOException {
		InputStream input = null;
		try {
			Long userId=RequestUtil.getLoginUser(request, true);
			// The service receives the caller's id together with the file id.
			TbimeCustomFile file = fileService.download(id,userId);
			input = file.getInputStream();
			// The header is set before any body bytes are copied, because headers cannot change
			// once the response is committed. The name is first passed through
			// PinYinUtils.fileNameFilter and then URL-encoded as UTF-8, so a space, for example,
			// becomes '+'.
			response.setHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(PinYinUtils.fileNameFilter(file.getFileName()), "UTF-8"));
			IOUtils.copy(file.getInputStream(), response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// On error the content type is switched to JSON and the failure response is serialised
			// with fastjson into the body. This only reaches the client cleanly if nothing has
			// been flushed yet.
			BaseResponse failed = BaseResponse.buildFailuaResponse(e);
			response.setContentType("application/json;charset=UTF-8");
			response.getOutputStream().write(JSON.toJSONString(failed).getBytes(StandardCharsets.UTF_8));
			response.flushBuffer();
		} finally {
			// The stream stored in input is closed whether or not the copy succeeded.
			if (input != null)
				input.close();
		}
	}
}
