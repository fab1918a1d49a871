/*
 * Exposes catalog maintenance under /catalog as JSON endpoints that accept GET or POST and
 * delegate to ICatalogService. The save, status and delete handlers first resolve the logged-in
 * user id through RequestUtil and pass it, with the request, to the service. They also turn any
 * exception into a failure response, and so does list. The sort handler does neither: it calls the
 * service directly and lets exceptions propagate to Spring.
 */
package com.garralin.rescenter.rescatalog.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.rescatalog.dto.TbresCatalog;
import com.garralin.rescenter.rescatalog.service.ICatalogService;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/catalog")
public class CatalogAction {
	
	/**
	 * The single collaborator that every handler delegates to.
	 */
	@Autowired
	private ICatalogService catalogService;
	
	/**
	 * The operation label and the resmanager project tag are read by OperationLog processing; the
	 * handler itself does not use them.
	 */
	@OperationLog(operation = "新增/更新目录",project = OperationProject.resmanager)
	@RequestMapping(value = "/save.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse save(HttpServletRequest request,String json) throws IOException{
		try {
			// The cast expects a Long; any other returned type throws ClassCastException, and the
			// catch turns it into a failure response.
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			catalogService.save(request,json,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure built from the exception replaces the thrown error, so callers always
			// receive a JSON body.
			return BaseResponse.buildFailuaResponse(e);
		}
		
	}
	
    /**
     * List is the only endpoint in this class open to any origin, and browsers may cache the
     * preflight answer for 3600 seconds.
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
	@RequestMapping(value = "/list.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getCatalog(HttpServletRequest request,Boolean isUsing) throws IOException{
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// No login lookup happens here, so listing works without resolving a user.
			List<TbresCatalog> catalogList = catalogService.getCatalog(isUsing);
			response.setData(catalogList);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@OperationLog(operation = "修改目录可见性",project = OperationProject.resmanager)
	@RequestMapping(value = "/status.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse setStatus(HttpServletRequest request,String id,Integer status) throws IOException{
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			catalogService.setStatus(request,id,status,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@OperationLog(operation = "删除目录",project = OperationProject.resmanager)
	@RequestMapping(value = "/delete.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse deleteCatalog(HttpServletRequest request,String ids){
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			catalogService.deleteCatalog(request,ids,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@OperationLog(operation = "设置目录顺序",project = OperationProject.resmanager)
	@RequestMapping(value = "/sort.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse catalogSort(HttpServletRequest request,String catalogId,Integer flag){
		catalogService.catalogSort(catalogId,flag);
		
		return BaseResponse.buildSuccessResponse();
	}
}
