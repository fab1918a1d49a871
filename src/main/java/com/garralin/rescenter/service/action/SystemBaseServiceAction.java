/*
 * Serves the service catalogue operations under /service/base/system, using the same
 * IBaseServiceService as the user-facing controller. Each handler resolves the logged-in user id,
 * calls one service method, and wraps the outcome in a JSON response; any exception becomes the
 * framework's failure response. Registration differs: it parses the posted JSON, fills in a map
 * URL from the configured default map server and a fixed label map, then serializes it again
 * before handing it on. The default and status handlers have no counterpart in the user-facing
 * controller.
 */
package com.garralin.rescenter.service.action;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.service.bean.ServiceMetaBean;
import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.service.IBaseServiceService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/service/base/system")
public class SystemBaseServiceAction extends BaseAction {
    private final Logger logger = LoggerFactory.getLogger(SystemBaseServiceAction.class);

    @Autowired
    IBaseServiceService baseService;


    /**
     * Same flow as the user-facing list: the page comes from data, and the total from count, which
     * must be a Long, in the returned map.
     */
    @RequestMapping(value = "/list.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse list(HttpServletRequest request, BaseServiceQueryBean filter, Boolean needCheck){
        BasePagerResponse response = new BasePagerResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            String ctxPath = request.getContextPath();
            Map<String, Object> map = baseService.list(filter, ctxPath, userid);
            response.setResults(map.get("data"));
            response.setTotalCount((Long) map.get("count"));
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/detail.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse detail(HttpServletRequest request, String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // The first lookup uses the true flag and its result is discarded; only the second
            // lookup, with false, supplies the id passed to detail.
            RequestUtil.getLoginUser(request, true);
            String ctxPath = request.getContextPath();
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            ServiceMetaBean service = baseService.detail(id, ctxPath, userid);
            response.setData(service);
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @RequestMapping(value = "/register.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse register(HttpServletRequest request, String json){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // A null user id is replaced by -1, so register here always receives a non-null id;
            // every other handler passes the id on as returned.
            if(userid == null) userid = -1L;
            // The JSON is parsed into the entity with fastjson so that the url and label map can
            // be set on typed fields before it is turned back into a string.
            TbimeCustomService service = JSON.parseObject(json, TbimeCustomService.class);
            // The URL is built by concatenation: with defaultMapServer S, serviceName roads and
            // styleId 7 it becomes S/vmap/roads/getMap?styleId=7; a null name or style id appears
            // as the literal text null.
            service.setUrl(ConfigConstants.defaultMapServer + "/vmap/" + service.getServiceName() + "/getMap" +
                    "?styleId=" + service.getStyleId());
            // Every registration through this endpoint gets the constant label map from
            // TbimeCustomService, overriding any value in the posted JSON.
            service.setLabelmap(TbimeCustomService.LABEL_MAP);
            // The re-serialized JSON, not the caller's original string, is what reaches
            // baseService.register.
            baseService.register(JSON.toJSONString(service), userid);
            response.setMessage("注册成功");
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Follows the same path as the user-facing delete but has no OperationLog annotation.
     */
    @RequestMapping(value = "/delete.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse deleteService(HttpServletRequest request, String ids){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            baseService.delete(ids, userid);
            response.setMessage("删除成功");
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * The id, isDefault and the user id are forwarded without a range check, so any Integer,
     * including null, reaches baseService.setDefault.
     */
    @RequestMapping(value = "/default.do",method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse setDefault(HttpServletRequest request, String id, Integer isDefault){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            baseService.setDefault(id, isDefault, userid);
            response.setMessage("设置成功");
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Works like setDefault: status is forwarded unchecked, so null or any integer reaches
     * baseService.setStatus.
     */
    @RequestMapping(value = "/status.do", method = {RequestMethod.GET,RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public @ResponseBody
    BaseResponse setStatus(HttpServletRequest request, String id, Integer status){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            baseService.setStatus(id, status, userid);
            response.setMessage("设置成功");
            return response;
        }catch (Exception ex){
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
