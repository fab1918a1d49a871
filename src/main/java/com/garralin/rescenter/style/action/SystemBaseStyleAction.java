/*
 * Serves HTTP endpoints under /style/base/system that save, fetch, list, delete, publish, export
 * and convert system styles, passing storage work to the injected style service. Most handlers
 * wrap the service result in a BaseObjectResponse with a message; on an exception they return
 * BaseResponse.buildFailuaResponse instead. Style content arrives in two encodings: saveByJson
 * gzips a text string, while save receives an int array narrowed to bytes; getStyle gunzips stored
 * bytes back to text. Excel export takes two calls: jsonToExcel writes a file and returns only its
 * name, which downloadExcel then streams from the system temp directory.
 */
package com.garralin.rescenter.style.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.dto.TbimeVtileStyle;
import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;
import com.garralin.rescenter.style.service.IBaseStyleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/style/base/system")
public class SystemBaseStyleAction extends BaseAction {
	/**
	 * Logger is keyed to the runtime class, so a subclass logs under its own name.
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Every stored or read style goes through this service; the handlers only convert parameters
	 * and shape responses.
	 */
	@Autowired
	IBaseStyleService baseStyleService;
	
	/**
	 * 保存样式
	 * @param request
	 * @param meteData
	 * @param styleContent
	 * @param isUpdate
	 * @return
	 */
	@RequestMapping(value = "/saveByJson.do", 
			method = { RequestMethod.POST,RequestMethod.GET }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse saveByJson(HttpServletRequest request,
			String meteData,
			String styleContent, 
			Boolean isUpdate) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Service calls that take a user id get the constant -1 here, not a value read from
			// the request.
			Long userid = (Long) (-1L);
			// The text is gzipped as UTF-8 bytes before storage; getStyle reverses this with
			// GzipUtils.uncompressed.
			byte[] dataArr = GzipUtils.compress(styleContent, "UTF-8");

			// isUpdate is a Boolean bound from the request, so it reaches the service as null when
			// the parameter is absent.
			TbimeCustomStyleInfo styleInfo = baseStyleService.save(meteData, dataArr, userid, isUpdate);
			response.setData(styleInfo);
			response.setMessage("保存成功！");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return BaseResponse.buildFailuaResponse(e);
		}
		return response;
	}
	
	/**
	 * 保存系统样式
	 * @param request
	 * @param meteData	样式元数据
	 * @param styleContent 	样式图layer数组
	 * @param isUpdate	是否是更新
	 * @return
	 */
	@RequestMapping(value = "/save.do", 
			method = { RequestMethod.POST,RequestMethod.GET }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse save(HttpServletRequest request,
			String meteData,
			@RequestParam("styleContent")int[] styleContent, 
			Boolean isUpdate) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			//int数组需要转换为byte类型样式图，http传输是用的int数组
			byte[] dataArr = new byte[styleContent.length];
			for(int i=0;i<styleContent.length;i++){
				dataArr[i] = (byte)styleContent[i];
			}
			
			// Fields come from the metadata JSON, but the content and status set next replace
			// whatever that JSON held for them.
			TbimeVtileStyle style = JSONObject.parseObject(meteData, TbimeVtileStyle.class);
			style.setStylecontent(dataArr);
			// Every save through this endpoint stores the style as a draft, whatever status the
			// client sent.
			style.setStatus(TbimeVtileStyle.DRAFT);
			
			TbimeVtileStyle savedData = baseStyleService.saveSystemStyle(style,isUpdate, true);
			response.setMessage("保存成功！");
			response.setData(savedData);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	
	/**
	 * 获取样式
	 * @param request
	 * @param belongService
	 * @param styleId
	 */
	@RequestMapping(value = "/getStyle.do", 
			method = { RequestMethod.POST,RequestMethod.GET })
	@ResponseBody
	public void getStyle(HttpServletRequest request, HttpServletResponse httpResponse,
			@RequestParam(required=true)String belongService,
			String styleId) {
		
		// The body is written straight to the servlet response by GzipResponse, so this handler
		// returns nothing.
		try {
			Long userid = (Long) (-1L);
			VTbimeCustomStyleInfo style = baseStyleService.getStyle(userid,
					belongService, styleId);
			// Stored content is gzip bytes; it is decoded to a string so the client gets readable
			// JSON text.
			String styleContent = GzipUtils.uncompressed(style.getStylecontent());
			// Serializing with a date pattern and parsing back gives a mutable JSONObject whose
			// dates are already formatted as yyyy-MM-dd HH:mm:ss.
			String styleJson=JSON.toJSONStringWithDateFormat(style,"yyyy-MM-dd HH:mm:ss");
			JSONObject styleObj=JSON.parseObject(styleJson);
			// Replaces the raw byte array under stylecontent with the decoded text.
			styleObj.put("stylecontent", styleContent);
			GzipResponse.buildSuccessGzipResponse(httpResponse, styleObj, "yyyy-MM-dd HH:mm:ss");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Errors are also sent gzip-encoded, so the client reads both outcomes the same way.
			GzipResponse.buildFailuaGzipResponse(httpResponse, ex);
		}
		
	}
	

	/**
	 * 删除样式
	 * @param request
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/delete.do", 
			method = { RequestMethod.GET,RequestMethod.POST }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse delete(HttpServletRequest request,
			String id) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			Long userid = (Long) (-1L);
			baseStyleService.delete(id, userid);
			response.setMessage("删除成功");
		} catch (Exception ex) {
			// Failures here go to standard error rather than the class logger.
			ex.printStackTrace();
			response.setMessage("删除失败");
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	/**
	 * The ids array binds from repeated or comma-separated parameters and goes to the service in a
	 * single call.
	 */
	@RequestMapping(value = "/batchDelete.do", 
			method = { RequestMethod.GET,RequestMethod.POST }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse batchDelete(HttpServletRequest request,
			String[] ids) {
		System.out.println(ids);
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			Long userid = (Long) (-1L);
			baseStyleService.batchDelete(ids, userid);
			response.setMessage("删除成功");
		} catch (Exception ex) {
			ex.printStackTrace();
			response.setMessage("删除失败");
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	/**
	 * 查询列表
	 * @param request
	 * @param filter
	 * @return
	 */
	@RequestMapping(value = "/list.do", 
			method = { RequestMethod.POST,RequestMethod.GET }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse list(HttpServletRequest request,
			BaseStyleQueryBean filter) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			Long userid = (Long) (-1L);
			// queryAll is forced to 1 before listing, overriding any value the client sent in the
			// filter.
			filter.setQueryAll(1);
			Map<String,Object> styles = baseStyleService.list(filter, null, userid);
			response.setData(styles);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	/**
	 * Unlike the other handlers, this one passes no user id: only the new style's id and name and
	 * the source id.
	 */
	@RequestMapping(value = "/addPublicStyle.do", 
			method = { RequestMethod.POST,RequestMethod.GET }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse addPublicStyle(HttpServletRequest request,
			String newStyleId,
			String newStyleName,
			String id) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			baseStyleService.addPublicStyle(newStyleId,newStyleName,id);
			response.setMessage("设置成功");
		} catch (Exception ex) {
			ex.printStackTrace();
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	/**
	 * 设置公开、私有
	 * @param request
	 * @param id
	 * @param isPublic
	 * @return
	 */
	@RequestMapping(value = "/public.do", 
			method = { RequestMethod.GET,RequestMethod.POST }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse setPublic(HttpServletRequest request,
			String id,
			Integer isPublic) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			Long userid = (Long) (-1L);
			// isPublic reaches the service unchanged, including null when the parameter is absent.
			baseStyleService.setPublic(id, isPublic, userid);
			response.setMessage("设置成功");
		} catch (Exception ex) {
			ex.printStackTrace();
			return BaseResponse.buildFailuaResponse(ex);
		}
		return response;
	}
	
	/**
	 * 导出样式文件
	 * @param request
	 * @param response
	 * @param belongService
	 * @param styleId
	 */
	@RequestMapping(value = "/export.do", method = { RequestMethod.GET })
	@ResponseBody
	public void getStyleJsonFile(HttpServletRequest request,HttpServletResponse response,String belongService,String styleId) throws IOException{
		File file=null;
		InputStream input=null;
		try {
			// The service produces a file on disk; it is streamed to the client and then deleted.
			file=baseStyleService.export(belongService,styleId,null);
			input = new FileInputStream(file);
			// The name is URL-encoded so non-ASCII characters survive the header; URLEncoder turns
			// spaces into '+', so "a b.json" is sent as "a+b.json".
			response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
			IOUtils.copy(input, response.getOutputStream());
			response.flushBuffer();
			input.close();
			// The finally block repeats the delete and close so the file is also removed on the
			// error path; a second delete of a removed file just returns false.
			file.delete();
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			// On failure the status becomes 500 and the failure response is written as JSON to the
			// raw output stream.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			BaseResponse failedResponse = BaseResponse.buildFailuaResponse(e);
			response.getOutputStream().write(JSON.toJSONString(failedResponse).getBytes(StandardCharsets.UTF_8));
			response.flushBuffer();
		}finally {
			if(file!=null)file.delete();
			if(input!=null)input.close();
		}
	}
	
	/**
	 * json转换成excel文件
	 * @param belongService 服务名称\英文
	 * @param styleId
	 * @param styleContent 样式图数组
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/excel/export.do", 
			method = { RequestMethod.GET,RequestMethod.POST }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse jsonToExcel(String belongService,String styleId,
			int[] styleContent,HttpServletRequest request){
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Only the file name is returned; the client must pass it to /excel/download.do to
			// fetch the workbook.
			File file = baseStyleService.exportStyle2Excel(belongService,styleId,styleContent);
			response.setData(file.getName());
			response.setMessage("导出完成");
		} catch (Exception e) {
			logger.error("样式文件转excel异常：",e);
			return BaseResponse.buildFailuaResponse(e);
		}
		return response;
	}
	/**
	 * 下载excel文件
	 * @param name 临时文件夹下的文件名
	 * @param request
	 * @param response
	 */
	
	@RequestMapping(value = "/excel/download.do", method = { RequestMethod.GET,RequestMethod.POST })
	public void downloadExcel(String name,HttpServletRequest request,HttpServletResponse response){
		try {
			//文件路径包含分隔符或不是导出的xlsx文件，返回不合法错误
			if(StringUtils.isEmpty(name)||name.contains("/")||name.contains("\\")||!name.endsWith(".xlsx")){
				// Rejected names get status 403 with a plain-text message, and the method returns
				// before touching the file system.
				response.setStatus(403);
				response.getOutputStream().write("参数为空或不合法".getBytes(StandardCharsets.UTF_8));
				response.flushBuffer();
				return;
			}
			// Resolves against java.io.tmpdir, the same directory the name check above assumes.
			File file = new File(System.getProperty("java.io.tmpdir")+File.separator+name);
			if(file.exists()){
				response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
				// try-with-resources closes the input stream before the buffer is flushed.
				try (InputStream input = new FileInputStream(file)) {
					IOUtils.copy(input, response.getOutputStream());
				}
				response.flushBuffer();
			}else{
				// A valid name with no matching file gets 404 and a plain-text message.
				response.setStatus(404);
				response.getOutputStream().write("文件不存在".getBytes(StandardCharsets.UTF_8));
				response.flushBuffer();
			}
		} catch (Exception e) {
			//下载异常，输出异常信息
			logger.error("文件下载异常：",e);
		}
	}

}
