/*
 * Serves /query/refresh.do, which rebuilds the full-text search keys of all resources. The rebuild
 * runs only when the fullTextRetrieval setting is "on"; otherwise the endpoint reports success
 * without doing any work. Any exception, including one from the login lookup, is logged and
 * returned as a failure response.
 */
package com.garralin.rescenter.resquery.action;

import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.resquery.service.IResourcesQueryService;
import com.garralin.server.permission.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * <b>功能描述：资源目录查询  </b>
 */
@SuppressWarnings("deprecation")
@Controller
@RequestMapping("/query")
public class ResourcesQueryAction {
	private final Logger logger= LoggerFactory.getLogger(ResourcesQueryAction.class);
	
	@Autowired
	IResourcesQueryService resourcesQueryService;
	
	@RequestMapping(value = "/refresh.do", method = { RequestMethod.POST,RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	private BaseResponse refreshIndex(HttpServletRequest request) {
		try {
			// Any value other than "on", null included, skips the rebuild but still returns
			// success.
			if("on".equals(ConfigConstants.fullTextRetrieval)) {
				// The returned user is discarded; the call matters only for what it does or throws
				// before the rebuild.
				RequestUtil.getLoginUser(request, true);
				resourcesQueryService.updateIndex();
			}
			return BaseResponse.buildSuccessResponse("同步成功");
		} catch (Exception e) {
			logger.error("重建索引失败：", e);
			return BaseResponse.buildFailuaResponse(e);
		}
	}
}
