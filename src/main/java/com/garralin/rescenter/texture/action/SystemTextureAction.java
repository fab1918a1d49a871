/*
 * Manages system textures under /texture/system: upload, delete, move, rename and lookup. Every
 * handler except getTexturesByIds passes the fixed user id -1 to ITextureService. Upload and
 * listing also set TbimeCustomTexture.DEFAULT on the query bean before calling the service.
 * Single-result handlers return a BaseObjectResponse with a message, or a failure response built
 * from the logged exception. The two lookup handlers write gzip-compressed results into the
 * servlet response.
 */
package com.garralin.rescenter.texture.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.texture.bean.query.TextureQueryBean;
import com.garralin.rescenter.texture.dto.TbimeCustomTexture;
import com.garralin.rescenter.texture.dto.VTbimeCustomTexture;
import com.garralin.rescenter.texture.service.ITextureService;

import java.util.List;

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
@RequestMapping("/texture/system")
public class SystemTextureAction extends BaseAction {
  private final Logger logger = LoggerFactory.getLogger(SystemTextureAction.class);

  @Autowired
  private ITextureService textService;

  @RequestMapping(value = "/add.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse addTexture(HttpServletRequest request, String content, String iconType,
      String name, TextureQueryBean filter) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (long) -1;
      // The flag is set on the bound filter before add, so any value the client sent for it is
      // overridden.
      filter.setIsDefault(TbimeCustomTexture.DEFAULT);
      textService.add(request, content, iconType, name, filter, userid);
      response.setMessage("上传成功");
      // Returning inside the try means the success message is sent only when add completes without
      // throwing.
      return response;
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse deleteTexture(HttpServletRequest request, String ids) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (long) -1;
      // ids goes to the service as a single string, and the service does any splitting of it.
      textService.delete(ids, userid,request);
      response.setMessage("删除成功");
      return response;
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  @RequestMapping(value = "/move.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse removeUserTextures(HttpServletRequest request, String ids, String groupId) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (long) -1;
      // ids and groupId are passed through as given, together with the request.
      textService.move(ids, groupId, userid,request);
      response.setMessage("移动成功");
      return response;
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
  }

  @RequestMapping(value = "/rename.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  @ResponseBody
  public BaseResponse saveUserTextures(HttpServletRequest request, String id, String name) {
    BaseObjectResponse response = new BaseObjectResponse();
    try {
      Long userid = (long) -1;
      textService.rename(id, name, userid, request);
      response.setMessage("修改成功");
      BaseResponse.buildSuccessResponse();
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      return BaseResponse.buildFailuaResponse(ex);
    }
    // Unlike the other write handlers, this one returns after the try, a point reached only when
    // rename succeeds.
    return response;
  }

  @RequestMapping(value = "/getTextures.do", method = {RequestMethod.POST, RequestMethod.GET},
      produces = "application/json;charset=UTF-8")
  public void getSystemTextures(HttpServletRequest request, HttpServletResponse response,
      TextureQueryBean filter) {
    try {
      Long userid = (long) -1;
      // As in addTexture, the DEFAULT flag is forced here, so the query carries that value
      // whatever the request supplied.
      filter.setIsDefault(TbimeCustomTexture.DEFAULT);
      List<VTbimeCustomTexture> result = textService.getTextures(filter,userid);
      GzipResponse.buildSuccessGzipResponse(response, result);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      GzipResponse.buildFailuaGzipResponse(response, e);
    }
  }

  @RequestMapping(value = "/getTexturesByIds.do",
      method = {RequestMethod.GET, RequestMethod.POST},
      produces = "application/json;charset=UTF-8")
  public void getTexturesByIds(HttpServletRequest request, HttpServletResponse response,
      String ids) {
    try {
      // The only handler with no user id: textures are looked up by ids alone, with no DEFAULT
      // flag set.
      List<TbimeCustomTexture> result = textService.getTexturesByIds(ids);
      GzipResponse.buildSuccessGzipResponse(response, result);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      GzipResponse.buildFailuaGzipResponse(response, e);
    }
  }
}
