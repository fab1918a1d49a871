/*
 * Handles catalog nodes under /node: saving, child lookup, several tree views, deletion, ordering,
 * visibility, per-node metadata and moving resources between nodes. Every handler delegates to
 * ICatalogNodeService and catches every Exception, returning a failure response instead. Read
 * handlers wrap the service result in a BaseObjectResponse data field. Save, delete, sort, status
 * and metadata-save resolve the logged-in user id first and pass it, with the request, to the
 * service. Metadata is held as a JSON array string: one endpoint returns it as NodeMetaData
 * objects, and another turns the same objects into XML text.
 */
package com.garralin.rescenter.rescatalog.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.rescatalog.bean.NodeMetaData;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.json.XML;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/node")
public class CatalogNodeAction {
	
	/**
	 * The single collaborator behind every endpoint in this controller.
	 */
	@Autowired
	private ICatalogNodeService nodeService;
	
	
	/**
	 * Only save, delete, status and move carry an OperationLog label; children, the tree views,
	 * sort, the meta endpoints and the move list do not.
	 */
	@OperationLog(operation = "新增/更新目录节点",project = OperationProject.resmanager)
	@RequestMapping(value = "/save.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse saveCatalogNode(HttpServletRequest request,String json) {
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			nodeService.save(request,json,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@RequestMapping(value = "/children.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getNodesByPid(HttpServletRequest request,String pid) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// pid is passed as given, even if null or empty, so its handling is left to the
			// service.
			List<TbresCatalogNode> nodeList = nodeService.getNodesByPid(pid);
			response.setData(nodeList);
			
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	/**
	 * Tree is the only endpoint here open to any origin, with a preflight cache of 3600 seconds.
	 */
	@CrossOrigin(origins = "*", maxAge = 3600)
	@RequestMapping(value = "/tree.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getNodeTree(HttpServletRequest request,String menuId,Integer levels,Boolean onlyUsing) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			JSONArray nodeList = nodeService.getNodeTree(menuId,levels,onlyUsing);
			response.setData(nodeList);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@RequestMapping(value = "/tree/using.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse geUsingNodeTree(HttpServletRequest request) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			List<Map<String,Object>> nodeList = nodeService.geUsingNodeTree();
			response.setData(nodeList);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@RequestMapping(value = "/tree/all.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getAllNodeTree(HttpServletRequest request) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			JSONArray nodeList = nodeService.getAllNodeTree();
			response.setData(nodeList);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@OperationLog(operation = "删除目录节点",project = OperationProject.resmanager)
	@RequestMapping(value = "/delete.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse deleteNode(HttpServletRequest request,String ids) {
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			nodeService.deleteNode(request,ids,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@RequestMapping(value = "/sort.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse sort(HttpServletRequest request,Integer type,String id) {
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			nodeService.sort(request,type,id,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@OperationLog(operation = "设置目录节点可见性",project = OperationProject.resmanager)
	@RequestMapping(value = "/status.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse setStatus(HttpServletRequest request,String id,Integer status) {
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			nodeService.setStatus(request,id,status,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@RequestMapping(value = "/meta/list.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getMeta(HttpServletRequest request,String id) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			String meta = nodeService.getMeta(id);
			// The stored meta string must be a JSON array matching NodeMetaData; an object or
			// malformed text makes parseArray throw, and the catch reports it as a failure.
			List<NodeMetaData> json = JSON.parseArray(meta,NodeMetaData.class);
			response.setData(json);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@RequestMapping(value = "/meta/xml.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getMetaXML(HttpServletRequest request,String id) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			String meta = nodeService.getMeta(id);
			List<NodeMetaData> json = JSON.parseArray(meta,NodeMetaData.class);
			
			// Rebuilding as an org.json array lets XML.toString wrap each element in its own
			// <meta> tag. Two entries give two sibling <meta> elements with no enclosing root.
			org.json.JSONArray array=new org.json.JSONArray(json);
			String xml = XML.toString(array,"meta");
			// The XML is returned as a string inside the JSON response, not as an XML content
			// type.
			response.setData(xml);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@RequestMapping(value = "/meta/save.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse saveMeta(HttpServletRequest request,String id,String meta) {
		try {
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			// meta is stored as sent; getMeta later parses it, so malformed text only fails on
			// reading.
			nodeService.saveMeta(request,id,meta,userid);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	@RequestMapping(value = "/move/list.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse getMoveList(HttpServletRequest request,String nodeId) {
		try {
			BaseObjectResponse response = new BaseObjectResponse();
			// isEmpty is true for both null and "", and either case returns the
			// incomplete-parameter message before the service is called.
			if (StringUtils.isEmpty(nodeId)) {
				return BaseResponse.buildFailuaResponse("请求参数不完整");
			}
			
			List<Map<String,Object>> list = nodeService.getMoveList(nodeId);
			response.setData(list);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	@OperationLog(operation = "移动资源",project = OperationProject.resmanager)
	@RequestMapping(value = "/resources/move.do", method = { RequestMethod.POST, RequestMethod.GET }, produces = {MediaType.APPLICATION_JSON_VALUE+";charset=UTF-8"})
	@ResponseBody
	public BaseResponse moveRes(HttpServletRequest request,String nodeId,String resId,String newNodeId) {
		try {
			// All three ids are required; if any is null or empty, the handler returns before the
			// login lookup or the move runs.
			if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resId) || StringUtils.isEmpty(newNodeId)) {
				return BaseResponse.buildFailuaResponse("请求参数不完整");
			}
			// The login lookup runs before the move, so a failure here stops the binding and is
			// reported as a failure response.
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			// The fourth argument is fixed to true for this endpoint; its effect lies inside the
			// service.
			nodeService.bindResNode(nodeId,resId,newNodeId,true);
			return BaseResponse.buildSuccessResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return BaseResponse.buildFailuaResponse(e);
		}
	}
	
	
	
}
