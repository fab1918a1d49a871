/*
 * Exposes the logged-in user's texture groups over HTTP for saving, listing, deleting, counting,
 * publishing and withdrawing. Every handler accepts GET or POST, resolves the user's id from the
 * request through RequestUtil, and passes it to IGroupService along with the raw parameters.
 * Single-result handlers answer with a BaseObjectResponse holding a message or data, turning any
 * caught exception into a failure response after logging it. The two listing handlers write a
 * gzip-compressed body straight into the servlet response.
 */
package com.garralin.rescenter.texture.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.texture.bean.query.GroupQueryBean;
import com.garralin.rescenter.texture.dto.TbimeCustomTextureGroup;
import com.garralin.rescenter.texture.service.IGroupService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/texture/group")
public class GroupAction {
  private final Logger logger = LoggerFactory.getLogger(TextureAction.class);
  @Autowired
  private IGroupService groupService;

  @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse saveGroup(HttpServletRequest request, String json) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      // The lookup result is cast to Long; any exception from the lookup or the cast is caught
      // below and becomes a failure response before the service is reached.
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      groupService.save(json,userid, request);
      response.setMessage("保存成功");
      BaseResponse.buildSuccessResponse();
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
    // Reached only when save returns normally, so the response then carries just the success
    // message.
    return response;
  }

  /**
   * 获取分组及列表筛选的模型
   * 
   * @param request
   * @param response
   * @param filter
   */
  @RequestMapping(value = "/getGroupsWithTextures.do",
      method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public void getGroupsWithTextures(HttpServletRequest request, HttpServletResponse response,
      GroupQueryBean filter) {
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      // The result map is serialized by GzipResponse into the servlet response; on error the
      // failure is written to the same response, since the method returns nothing.
      Map<String, Object> result = groupService.getGroupsWithTextures(filter,userid);
      GzipResponse.buildSuccessGzipResponse(response, result);

    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      GzipResponse.buildFailuaGzipResponse(response, e);
    }
  }

  /**
   * 
   * 删除分组及模型
   * 
   * @param request
   * @param filter
   * @return
   */
  @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse deletGroups(HttpServletRequest request,GroupQueryBean filter) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      // The service's boolean becomes the response data; false still gives a normal response with
      // data false and no message, and only an exception produces a failure.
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
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      // Same flow as getGroupsWithTextures, but the map comes from getTextureGroups.
      Map<String, Object> result = groupService.getTextureGroups(filter,userid);
      GzipResponse.buildSuccessGzipResponse(response, result);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      GzipResponse.buildFailuaGzipResponse(response, e);
    }
  }


  /**
   * 
   * 发布某个分组
   * @param request
   * @param id
   * @param json
   * @return
   */
  @RequestMapping(value = "/publish.do",
      method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse publish(HttpServletRequest request,String id,String json) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      // The published group is returned as data, and the message tells the user it awaits
      // administrator review.
      TbimeCustomTextureGroup group = groupService.publish(id,json,userid);
      response.setMessage("发布成功，请等待管理员审核！");
      response.setData(group);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return BaseResponse.buildFailuaResponse(e);
    }
    return response;
    
  }
  
  /**
   * 
   * 撤销发布
   * @param request
   * @param id
   * @param json
   * @return
   */
  @RequestMapping(value = "/unpublish.do",
      method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse unpublish(HttpServletRequest request,String id,String json) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      groupService.unpublish(id,userid);
      response.setMessage("取消发布成功！");
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return BaseResponse.buildFailuaResponse(e);
    }
    return response;
    
  }
  
  /**
   * 获取用户自定义分组数量
   * @param request
   * @return
   */
  @RequestMapping(value = "/count.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse count(HttpServletRequest request) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      // The service's count for the logged-in user becomes the response data; the system endpoint
      // asks the same service with id -1.
      Long count = groupService.count(userid);
      response.setData(count);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
    return response;
  }

}
