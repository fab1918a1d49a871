/*
 * Serves the /auth endpoints that list, save, batch-save and delete catalog node roles. Each
 * handler resolves the login user id with RequestUtil.getLoginUser(request, false) and passes the
 * raw request, its parameters and that id to ICatalogNodeRoleService. It returns data or a success
 * response, and any exception is logged and turned into a failure response.
 */
package com.garralin.rescenter.resauth.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resauth.dto.TbresCatalogNodeRole;
import com.garralin.rescenter.resauth.service.ICatalogNodeRoleService;
import com.garralin.rescenter.resauth.service.IUserService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/auth")
public class UserAction {
  /**
   * Records each caught exception with its stack trace before the failure response is built.
   */
  private final Logger logger = LoggerFactory.getLogger(UserAction.class);

  @Autowired IUserService userService;
  
  @Autowired
  ICatalogNodeRoleService cuService;

  /**
   * Returns in data the role entries the service finds for nodeId.
   */
  @RequestMapping(value = {"/resrole/list.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
  @ResponseBody
  public BaseResponse getResRoles(HttpServletRequest request, String nodeId) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      // Called with false here, unlike the true used in UsageAuthAction; the result is cast to
      // Long, and a ClassCastException lands in the catch below.
      Long userid = (Long) RequestUtil.getLoginUser(request, false);
      List<TbresCatalogNodeRole> result = this.cuService.getResRoles(request, nodeId, userid);
      response.setData(result);
      return response;
    } catch (Exception ex) {
      this.logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  /**
   * Spring binds the request parameters onto one TbresCatalogNodeRole, which is saved as given
   * together with the login user id.
   */
  @RequestMapping(value = {"/resrole/save.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
  @ResponseBody
  public BaseResponse saveResRoles(HttpServletRequest request, TbresCatalogNodeRole roles) {
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, false);
      this.cuService.saveResRoles(request, roles, userid);
      return BaseResponse.buildSuccessResponse();
    } catch (Exception ex) {
      this.logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  /**
   * Batch save: roles arrives as one string and is handed to the service unparsed, so its format
   * is set by mutliSaveResRoles.
   */
  @RequestMapping(value = {"/resrole/mutli/save.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
  @ResponseBody
  public BaseResponse mutliSaveResRoles(HttpServletRequest request, String roles) {
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, false);
      this.cuService.mutliSaveResRoles(request, roles, userid);
      return BaseResponse.buildSuccessResponse();
    } catch (Exception ex) {
      this.logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  /**
   * The ids string is forwarded whole to the service, and a fixed deletion text is returned on
   * success.
   */
  @RequestMapping(value = {"/resrole/delete.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
  @ResponseBody
  public BaseResponse deleteResRoles(HttpServletRequest request, String ids) {
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, false);
      this.cuService.deleteResRoles(request, ids, userid);
      return BaseResponse.buildSuccessResponse("删除成功");
    } catch (Exception ex) {
      this.logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }


}
