/*
 * Serves /query/vector/list.do, which returns filtered, paged rows of a vector data resource. It
 * reads the login user, then passes that user id, the resource id and a filter bound from request
 * parameters to the vector data service. The result map is wrapped in an object response, and any
 * exception is logged and returned as a failure response.
 */
package com.garralin.rescenter.resquery.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resquery.service.IVectorDataService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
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
@Controller
@RequestMapping("/query/vector")
public class VectorDataQueryAction {
	private final Logger logger= LoggerFactory.getLogger(VectorDataQueryAction.class);
	
	@Autowired
	IVectorDataService vectorDataService;

	// 数据列表，分页
	@RequestMapping(value = "/list.do", method = { RequestMethod.POST,RequestMethod.GET }, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse list(HttpServletRequest request, String id, DataDetailQueryBean filter) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The login user is cast to Long for the service; a value of another type throws
			// ClassCastException, which the catch below handles.
			Long userid = (Long) RequestUtil.getLoginUser(request, false);
			// Spring MVC binds id and the filter fields from request parameters, so either may
			// arrive null or empty.
			Map<String,Object>result = vectorDataService.list(id,filter,userid);
			response.setData(result);
			return response;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
}
