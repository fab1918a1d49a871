/*
 * Serves the /auth/usage endpoints through which logged-in users apply for resource usage rights,
 * approvers approve single or grouped applications, and clients list, count, delete and download
 * those applications. Each handler takes its parameters from the request and usually resolves the
 * login user id through RequestUtil.getLoginUser. It then delegates to IUsageAuthService, or to
 * IApplyLogService for logs, and wraps the outcome in a BaseResponse. Every handler catches its
 * own exceptions: most return buildFailuaResponse, the two role lookups return a message of -1,
 * and download writes the error text with status 404.
 */
package com.garralin.rescenter.resauth.action;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;
import com.garralin.rescenter.resauth.bean.query.BaseApplyQueryBean;
import com.garralin.rescenter.resauth.dto.VTbresApplyLog;
import com.garralin.rescenter.resauth.service.IApplyLogService;
import com.garralin.rescenter.resauth.service.IUsageAuthService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/auth/usage")
public class UsageAuthAction {
  /**
   * Used by delete, count and sendMsg to log failures with their stack trace; the other handlers
   * print the stack trace instead.
   */
  private final Logger logger = LoggerFactory.getLogger(UsageAuthAction.class);

  /**
   * Field-injected service behind every endpoint except logs.
   */
  @Autowired IUsageAuthService usageService;
  
  /**
   * Used only by getLogs to page through application log entries.
   */
  @Autowired IApplyLogService logService;

  /**
   * Submits a group application: the json string is passed to the service unparsed, together with
   * the login user id, so its format is whatever IUsageAuthService.applyByGroup expects.
   */
  @RequestMapping(value = "/group/apply.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse applyByGroup(HttpServletRequest request, String json) {
    try {
      // The login user is cast to Long; any other type throws ClassCastException, which the catch
      // below turns into a failure response.
      Long userId = (Long) RequestUtil.getLoginUser(request, true);
      usageService.applyByGroup(json, userId);
      return BaseResponse.buildSuccessResponse();
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }
  
  /**
   * Approves one group application, forwarding id, msg and result as raw strings, so the service
   * decides how result is read.
   */
  @RequestMapping(value = "/group/approve.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse approveByGroup(HttpServletRequest request,String id,String msg,String result) {
    try {
      Long userId = (Long) RequestUtil.getLoginUser(request, true);
      usageService.approveByGroup(id, msg, result);
      return BaseResponse.buildSuccessResponse();
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }
  
  /**
   * Batch form: the whole ids string and a numeric status go to the two-argument service overload,
   * which receives no message.
   */
  @RequestMapping(value = "/group/mutil/approve.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse approveByGroups(HttpServletRequest request,String ids,Integer status) {
    try {
      Long userId = (Long) RequestUtil.getLoginUser(request, true);
      usageService.approveByGroup(ids, status);
      return BaseResponse.buildSuccessResponse();
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }
  
  /**
   * Reports in the message field the preview scope of resId for a userId taken from request
   * parameters, not from the session. "-1" covers three cases: no userId, a null result from the
   * service, or an exception.
   */
  @RequestMapping(value = "/userPreviewRole.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse userPreviewRole(HttpServletRequest request,String resId, Long userId) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      // A missing userId returns status "false" and message "-1" without calling the service.
      if(userId==null) {
        response.setStatus("false");
        response.setMessage("-1");
        return response;
      }
      String previewRegion = usageService.userPreviewRole(resId, userId);
      response.setMessage(previewRegion != null? previewRegion: "-1");
      return response; 
    } catch (Exception e) {
      e.printStackTrace();
      response.setMessage("-1");
      return response;
    }
  }
  
  /**
   * Same contract as userPreviewRole, but for the download scope. A null userId is not checked
   * here and goes to the service as is.
   */
  @RequestMapping(value = "/userDownloadRole.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse userDownloadRole(HttpServletRequest request,String resId, Long userId) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      String downloadRegion = usageService.userDownloadRole(resId, userId);
      response.setMessage(downloadRegion != null? downloadRegion: "-1");
      return response; 
    } catch (Exception e) {
      e.printStackTrace();
      response.setMessage("-1");
      return response;
    }
  }

  /**
   * Deletes an application, passing the login user id along with applyId; on success a fixed
   * confirmation text is returned as the message.
   */
  @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse delete(HttpServletRequest request, String applyId) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      this.usageService.delete(applyId, userid);
      response.setMessage("删除成功！");
      return response;
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  /**
   * Spring binds request parameters into ApplyQueryBean, and the service builds the whole
   * response, paging included.
   */
  @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse getAllAuthList(HttpServletRequest request, ApplyQueryBean query) {
    try {
      return this.usageService.list(query);
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }
  
  /**
   * Grouped counterpart of list.do; the same query bean is handed to getGroupList.
   */
  @RequestMapping(value = "/group/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse getAuthGroupList(HttpServletRequest request, ApplyQueryBean query) {
    try {
      return this.usageService.getGroupList(query);
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  /**
   * Returns application logs as a pager response built from a Spring Data Page.
   */
  @RequestMapping(value = "/logs.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse getLogs(HttpServletRequest request, BaseApplyQueryBean query) {
    try {
      BasePagerResponse response = new BasePagerResponse();
      // The leading 0 is passed to getList as given. The page content becomes results and
      // getTotalElements becomes totalCount, so a page of 10 rows out of 37 logs gives 10 results
      // and totalCount 37.
      Page<VTbresApplyLog> pages = this.logService.getList(0, query);
      response.setResults(pages.getContent());
      response.setTotalCount(Long.valueOf(pages.getTotalElements()));
      return response;
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  /**
   * Returns the service's JSONObject for the application id in the data field.
   */
  @RequestMapping(value = "/detail.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse getDetail(HttpServletRequest request, String id) {
    try {
      BaseObjectResponse response = new BaseObjectResponse();
      JSONObject usage = this.usageService.detail(id);
      response.setData(usage);
      return response;
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  /**
   * Approves one application with the given status and message.
   */
  @RequestMapping(value = "/approve.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse approve(HttpServletRequest request, String id, Integer status, String msg) {
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      this.usageService.approve(id, status, msg);
      return BaseResponse.buildSuccessResponse();
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }
  
  
  /**
   * Splits ids on commas and approves each id in order with an empty message. For example, "3,7"
   * calls approve("3", status, "") and then approve("7", status, ""). An exception stops the loop,
   * so ids before the failing one have already been sent to the service while the rest are not,
   * and the caller sees a failure.
   */
  @RequestMapping(value = "/mutil/approve.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse approve(HttpServletRequest request, String ids, Integer status) {
    try {
      String[] split = ids.split(",");
      for (String id : split) {
        this.usageService.approve(id, status,"");
      }
      
      return BaseResponse.buildSuccessResponse();
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  /**
   * Passes the application id and the login user id to the service and returns a fixed success
   * text as the message.
   */
  @RequestMapping(value = "/achieve.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse achieve(HttpServletRequest request, String id) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      this.usageService.achieve(id, userid);
      response.setMessage("获取成功！");
      return response;
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  /**
   * Returns in data the count the service computes for the login user and the given type.
   */
  @RequestMapping(value = {"/count.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
  @ResponseBody
  public BaseResponse publish(HttpServletRequest request, String type) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      Long count = this.usageService.count(userid, type);
      response.setData(count);
      return response;
    } catch (Exception ex) {
      this.logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  @RequestMapping(value = "/download.do", method = RequestMethod.GET)
  public void download(HttpServletRequest request, HttpServletResponse response, String applyId, String resId) {
    File file = null;
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      file = this.usageService.downloadApplyPdf(applyId, resId, userid);

      // The file name is URL-encoded as UTF-8 so non-ASCII names fit in the header; URLEncoder
      // turns spaces into "+".
      response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
      // Try-with-resources closes the input stream before the finally block deletes the file.
      try (FileInputStream in = new FileInputStream(file)) {
        IOUtils.copy(in, response.getOutputStream());
      }
      response.flushBuffer();
    } catch (Exception e) {
      // On any failure the client gets status 404 and the exception message as a UTF-8 body.
      response.setStatus(404);
      response.setContentType("application/json; charset=UTF-8");
      try {
        response.getOutputStream().write(e.getMessage().getBytes(StandardCharsets.UTF_8));
        response.flushBuffer();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    } finally {
      // Runs after success and failure alike; file stays null when the service call threw, so
      // nothing is deleted then.
      if (file != null) {
        file.delete();
      }
    }
  }

  /**
   * Forwards id and msg to the service and returns a fixed success text.
   */
  @RequestMapping(value = {"/sendMsg.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
  @ResponseBody
  public BaseResponse sendMsg(HttpServletRequest request, String id, String msg) {
    try {
      Long userid = (Long) RequestUtil.getLoginUser(request, true);
      this.usageService.sendMsg(id, msg);
      return BaseResponse.buildSuccessResponse("发送成功");
    } catch (Exception ex) {
      this.logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

}
