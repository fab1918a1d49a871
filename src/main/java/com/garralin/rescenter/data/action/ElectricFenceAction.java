/*
 * Provides create, list, query and delete endpoints for custom electric fences, plus a
 * point-in-fence check, all under /fence. Each handler delegates straight to IElectricFenceService
 * and adapts the result: a paged list goes into BasePagerResponse and a single value goes into
 * BaseObjectResponse. Every handler catches any exception and returns the failure response built
 * from it, so errors come back as a response body rather than an exception. The handlers share no
 * state apart from the injected service.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.data.dto.TbimeCustomFence;
import com.garralin.rescenter.data.service.IElectricFenceService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 电子围栏管理
 */
@Controller
@RequestMapping("/fence")
public class ElectricFenceAction {
	
	/**
	 * This is the only dependency, and every handler in the class goes through it.
	 */
	@Autowired
	private IElectricFenceService fenceService;
	
	/**
	 * 查询围栏列表
	 * @param request
	 * @param rows
	 * @param page
	 * @return
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse getFenceList(HttpServletRequest request,Integer rows,Integer page) {
		BasePagerResponse response = new BasePagerResponse();
		try {
			// The service takes rows before page and returns a Page. That Page holds both the
			// current slice and the overall element count, which are copied into results and
			// totalCount so the client can build its paging. Null rows or page values are passed
			// through unchanged.
			Page<TbimeCustomFence> result=fenceService.getFenceList(rows, page);
			response.setResults(result.getContent());
			response.setTotalCount(result.getTotalElements());
			return response;
		} catch (Exception e) {
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	/**
	 * 保存围栏
	 * @param request
	 * @param fence 围栏
	 * @return
	 */
	@RequestMapping(value = "/save.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse saveFence(HttpServletRequest request,TbimeCustomFence fence) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The fence returned by the service, not the request-bound object, is what goes back
			// to the client as data.
			TbimeCustomFence result=fenceService.saveFence(fence);
			response.setData(result);
			return response;
		} catch (Exception e) {
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	/**
	 * 查询保存在本地围栏
	 * @param request
	 * @param fenceId 围栏id
	 * @param polygonName 名称
	 * @return
	 */
	@RequestMapping(value = "/query.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse queryFence(HttpServletRequest request, String fenceId,String polygonName) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The service resolves an id string from the fence id and the polygon name. That
			// string is set as data as-is, even when it is null.
			String id = fenceService.queryFence(fenceId, polygonName);
			response.setData(id);
			return response;
		} catch (Exception e) {
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	/**
	 * 删除指定围栏
	 * @param request
	 * @param id 围栏id
	 * @return
	 */
	@RequestMapping(value = "/delete.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse deleteFence(HttpServletRequest request,String id) {
		// On success this default BaseResponse goes back with no data set.
		BaseResponse response = new BaseResponse();
		try {
			fenceService.deleteFence(id);
			return response;
		} catch (Exception e) {
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	/**
	 * 判断点在围栏内
	 * @param request
	 * @param x 经度
	 * @param y 纬度
	 * @param fenceId 围栏
	 * @param featureIds 面图层ids
	 * @return
	 */
	@RequestMapping(value = "/contain.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public BaseResponse deleteFence(HttpServletRequest request, Double x,Double y,String fenceId,String featureIds) {
		// This is a separate overload of deleteFence, mapped to /contain.do. It passes the point
		// (x as longitude, y as latitude), the fence id and the featureIds string to the service,
		// and returns the list of ids the service reports as containing the point.
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			List<String> ids = fenceService.inFence(x, y, fenceId,featureIds);
			response.setData(ids);
			return response;
		} catch (Exception e) {
			return BaseResponse.buildFailuaResponse(e);
		}
	}
}
