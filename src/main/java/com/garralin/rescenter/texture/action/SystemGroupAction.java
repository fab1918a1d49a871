/*
 * Offers texture-group save, list, delete and count under /texture/group/system without resolving
 * a logged-in user. Each handler passes the fixed id -1 to IGroupService where the user endpoints
 * pass the login id. JSON handlers return a BaseObjectResponse, or a failure built from the caught
 * exception. The two listing handlers write gzip output directly into the servlet response.
 */
package com.garralin.rescenter.texture.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.texture.bean.query.GroupQueryBean;
import com.garralin.rescenter.texture.service.IGroupService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/texture/group/system")
public class SystemGroupAction {
  private final Logger logger = LoggerFactory.getLogger(TextureAction.class);
  @Autowired
  private IGroupService groupService;
  
  @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse saveGroup(HttpServletRequest request,String json) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      // The -1 id is fixed here regardless of the request and is the same in every handler of this
      // class; what it selects is decided inside the service.
      Long userid = (long) -1;
      groupService.save(json,userid, request);
      response.setMessage("保存成功");
      BaseResponse.buildSuccessResponse();
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
    return response;
  }
  
  @RequestMapping(value = "/getGroupsWithTextures.do", method = {RequestMethod.POST,
      RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public void getUserGroups(HttpServletRequest request, HttpServletResponse response,
      GroupQueryBean filter) {
    try {
      Long userid = (long) -1;
      // Groups are fetched with their textures for id -1, narrowed by whatever GroupQueryBean
      // fields were bound from the request.
      Map<String, Object> result = groupService.getGroupsWithTextures(filter,userid);
      GzipResponse.buildSuccessGzipResponse(response, result);

    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      GzipResponse.buildFailuaGzipResponse(response, e);
    }
  }
  
  @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse deletGroups(HttpServletRequest request,GroupQueryBean filter) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (long) -1;
      // A false result gives data false with no message, not a failure; only an exception turns
      // into the failure response.
      boolean success = groupService.deletTextureGroups(filter,userid,request);
      response.setData(success);
      if (success) {
        response.setMessage("删除成功");
      }
      BaseResponse.buildSuccessResponse();
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
    return response;

  }
  
  @RequestMapping(value = "/getGroups.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public void getGroups(HttpServletRequest request, HttpServletResponse response,
      GroupQueryBean filter) {
    try {
      Long userid = (long) -1;
      // The service's group map is gzip-written into the servlet response, and on error the
      // failure is written the same way.
      Map<String, Object> result = groupService.getTextureGroups(filter,userid);
      GzipResponse.buildSuccessGzipResponse(response, result);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      GzipResponse.buildFailuaGzipResponse(response, e);
    }
  }

  @RequestMapping(value = "/count.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse count(HttpServletRequest request) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (long) -1;
      // The service's count for id -1 becomes the response data.
      Long count = groupService.count(userid);
      response.setData(count);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
    return response;
  }
}
