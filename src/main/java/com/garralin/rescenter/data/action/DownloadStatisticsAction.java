/*
 * Records a download event over HTTP. The handler reads the logged-in user from the request, then
 * passes the resource id, URL, type and that user id to the download-statistics service. The
 * outcome is wrapped in a BaseResponse.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.data.service.IDownloadStatisticsService;
import com.garralin.server.permission.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/download/statistics")
public class DownloadStatisticsAction {

	@Autowired
	private IDownloadStatisticsService dsService;
	
	private final Logger logger = LoggerFactory.getLogger(getClass());  
	
	@RequestMapping(value = "/addLog.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse addDownloadLog(HttpServletRequest request,String id,String url,Integer type) {
		// Any exception, from the user lookup or from the service, is logged and turned into a
		// failure response, so it does not reach the servlet container.
		try {
			Long userid=RequestUtil.getLoginUser(request, false);
			dsService.addDownloadLog(id, userid, url,type);
			return BaseResponse.buildSuccessResponse("添加成功");
		} catch (Exception e) {
			logger.error("添加下载日志失败:",e);
			return BaseResponse.buildFailuaResponse(e);
		}
	}
}
