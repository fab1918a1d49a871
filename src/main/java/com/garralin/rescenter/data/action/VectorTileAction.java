/*
 * Exposes POST-only HTTP endpoints under /data/vectortile that start a tile cache run, publish
 * data as a service, stop a cache run and read a cache task's log, all through IVectorTileService.
 * Each endpoint looks up the logged-in user from the request inside its try block. Cache and
 * servitization pass that user id on to the service. Every exception is logged and converted into
 * a failure response body.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.service.IVectorTileService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/vectortile")
public class VectorTileAction {
    private final Logger logger = LoggerFactory.getLogger(VectorTileAction.class);

    @Autowired
    IVectorTileService vectorTileService;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * start and end are optional Integers and may be null; isNew falls back to true when the
     * parameter is absent. All six values, including the user id, go to the service in one call.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/cache.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cache(HttpServletRequest request, Long id, String json, Integer start,Integer end,@RequestParam(defaultValue = "true") Boolean isNew) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            TbimeCustomData data=vectorTileService.cache(id,json,start,end,isNew,userId);
            response.setData(data);
            response.setMessage("正在缓存");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Unlike cache, the service result is typed as Object and placed in the response as-is.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/servitization.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse servitization(HttpServletRequest request, Long id, String json) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            Object data=vectorTileService.servitization(id,json,userId);
            response.setData(data);
            response.setMessage("服务化成功！");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Builds its reply with buildSuccessResponse and a message instead of a BaseObjectResponse, so
     * no data is returned. layerId and type go to the service unchanged.
     */
    @RequestMapping(value = "/stopCache.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse stopCache(HttpServletRequest request, String layerId,String type) throws IOException{
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            vectorTileService.stopCache(layerId,type);
            return BaseResponse.buildSuccessResponse("停止成功");
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Here start and end are Strings, unlike the Integer range taken by cache. The log text the
     * service returns is sent back as the response data.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/cache/log.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getCacheLog(HttpServletRequest request, String taskId,String start,String end) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            String result=vectorTileService.getCacheLog(taskId,start,end);
            response.setData(result);
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }


}
