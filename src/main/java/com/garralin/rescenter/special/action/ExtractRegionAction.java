/*
 * A Spring MVC controller under /region that exposes JSON endpoints for region data, each
 * accepting GET or POST and handing the work to IExtractRegionService. A client can start a
 * collection for the logged-in user, poll its status by that same user id, page through the stored
 * region records, clear them, and list the available tables and their fields. Handlers that need
 * the user resolve it through RequestUtil.getLoginUser(request, true) before calling the service.
 * Any exception is caught and turned into a failure response by BaseResponse.buildFailuaResponse.
 */
package com.garralin.rescenter.special.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.special.service.IExtractRegionService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/region")
public class ExtractRegionAction extends BaseAction {
  private final Logger logger = LoggerFactory.getLogger(SpecialStyleAction.class);

  /**
   * Injected by Spring; every handler delegates its work to this service and keeps no state of its
   * own.
   */
  @Autowired IExtractRegionService extractRegionService;

  /**
   * 为当前登录用户收集区域数据
   */
  @RequestMapping(
    value = "/collectRegioData.do",
      method = {RequestMethod.POST, RequestMethod.GET},
    produces = "application/json;charset=UTF-8"
  )
  public @ResponseBody BaseResponse collectRegioData(
      HttpServletRequest request,
      String data) {


    BasePagerResponse response = new BasePagerResponse();

    try {

      // The cast expects the login lookup to yield a Long user id, which becomes the owner of the
      // collected data.
      Long userid= (Long) RequestUtil.getLoginUser(request,true);
      // The raw request parameter is passed through unparsed; its format is decided by the
      // service.
      extractRegionService.collectRegioData(data, userid);

      BaseResponse.buildSuccessResponse();

    } catch (Exception e) {
      e.printStackTrace();
      // Only the exception message goes into this failure response, while the other handlers pass
      // the whole exception.
      return BaseResponse.buildFailuaResponse(e.getMessage());
    }

    return response;
  }

  @RequestMapping(
    value = "/getRegionList.do",
          method = {RequestMethod.GET,RequestMethod.POST},
    produces ="application/json;charset=UTF-8"
  )
  @ResponseBody
  public BaseResponse getRegionList(
      HttpServletRequest request,
      Integer index,
      Integer rows) {

    BasePagerResponse response = new BasePagerResponse();


    try {
      // The index and rows values are forwarded as bound, so either is null when its parameter is
      // omitted.
      Map<String, Object> map = extractRegionService.getRegionList(index, rows);
      response.setResults(map.get("data"));
      // The service must store the count under "counts" as a Long; any other type throws
      // ClassCastException here, which the catch turns into a failure response.
      response.setTotalCount((Long) map.get("counts"));


      response.buildSuccessResponse();

      return response;

    } catch (Exception ex) {

      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  @RequestMapping(
    value = "/clearRegionData.do",
          method = {RequestMethod.GET,RequestMethod.POST},
    produces ="application/json;charset=UTF-8"
  )
  @ResponseBody
  public BaseResponse clearRegionData(HttpServletRequest request) {
    try {
      // If the login lookup throws, the clear is never reached and the caller gets a failure
      // response.
      Long userid= (Long) RequestUtil.getLoginUser(request,true);

      extractRegionService.clearRegionData();


      return BaseResponse.buildSuccessResponse();

    } catch (Exception e) {

      return BaseResponse.buildFailuaResponse(e);
    }
  }

  @RequestMapping(
    value = "/getTableList.do",
            method = {RequestMethod.GET,RequestMethod.POST},
    produces ="application/json;charset=UTF-8"
  )
  @ResponseBody
  public BaseResponse getTableList(HttpServletRequest request) {
    // The table names are returned in this response's data field.
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid= (Long) RequestUtil.getLoginUser(request,true);
      List<String> tables = extractRegionService.getTableList();

      response.setData(tables);

      response.buildSuccessResponse();

      return response;
    } catch (Exception e) {
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  @RequestMapping(
    value = "/getFieldList.do",
              method = {RequestMethod.GET,RequestMethod.POST},
    produces ="application/json;charset=UTF-8"
  )
  @ResponseBody
  public BaseResponse getColumeList(
      HttpServletRequest request,
      String tableName) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      // This handler does no login lookup, and tableName goes to the service as given, or null if
      // the parameter is absent.
      List<String> columes = extractRegionService.getFieldList(tableName);

      response.setData(columes);

      response.buildSuccessResponse();

      return response;
    } catch (Exception e) {
      return BaseResponse.buildFailuaResponse(e);
    }
  }

  @RequestMapping(
    value = "/getCollectStatus.do",
    method = {RequestMethod.GET,RequestMethod.POST},
    produces ="application/json;charset=UTF-8"
  )
  @ResponseBody
  public BaseResponse isCollectCompleted(HttpServletRequest request) {
    BaseResponse response = new BaseResponse();
    try {
      Long userid= (Long) RequestUtil.getLoginUser(request,true);
      String status = extractRegionService.getCollectStatus(userid);

      // Concatenating with an empty string turns a null status into the text "null" instead of
      // leaving it null.
      response.setStatus(status+"");
      response.buildSuccessResponse();

      return response;
    } catch (Exception e) {
      return BaseResponse.buildFailuaResponse(e);
    }
  }
}
