/*
 * Exposes an HTTP endpoint that saves a thematic style for the logged-in user. The handler narrows
 * the int array of style image data to bytes, then passes it to the injected service with the
 * server info, metadata and update flag. It returns the saved style info in a JSON response, or a
 * failure response built from any exception.
 */
package com.garralin.rescenter.style.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;
import com.garralin.rescenter.style.service.IThematicStyleService;
import com.garralin.server.permission.utils.RequestUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/style/thematic")
public class ThematicStyleAction extends BaseAction {
	private final Logger logger = LoggerFactory.getLogger(ThematicStyleAction.class);
	
	@Autowired
	IThematicStyleService thematicService;
	
	
	/**
	 * 保存专题样式
	 * @param request
	 * @param serverInfo
	 * @param meteData
	 * @param styleContent
	 * @param isUpdate
	 * @return
	 */
	@RequestMapping(value = "/saveThematic.do", 
			method = { RequestMethod.POST,RequestMethod.GET }, 
			produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse saveThematic(HttpServletRequest request,
			@RequestParam(required=true) String serverInfo,
			@RequestParam(required=true) String meteData,
			@RequestParam("styleContent")int[] styleContent, 
			Boolean isUpdate){
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// The cast to Long is inside the try, so a lookup or cast failure becomes a failure
			// response.
			Long userid = (Long) RequestUtil.getLoginUser(request,true);
			//int数组需要转换为byte类型样式图，http传输是用的int数组
			byte[] dataArr = new byte[styleContent.length];
			for(int i=0;i<styleContent.length;i++){
				// The cast keeps only the low 8 bits, so 200 becomes -56 and 256 becomes 0.
				dataArr[i] = (byte)styleContent[i];
			}
			// isUpdate is passed as received and can be null when the parameter is absent, since
			// it is not marked required.
			TbimeCustomStyleInfo styleInfo = thematicService.saveThematic(serverInfo,meteData,dataArr,userid, isUpdate);
			response.setData(styleInfo);
			response.setMessage("保存成功！");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Logging happens before the failure response is returned, so the stack trace is kept
			// server-side.
			return BaseResponse.buildFailuaResponse(e);
		}
		
		return response;
		
	}

	
	

}
