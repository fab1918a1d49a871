/*
 * Exposes HTTP endpoints under /data/vector that hand vector data registration, upload processing,
 * address and region matching, unmatched-row queries, export, download and connection checks to
 * IVectorService. Most JSON endpoints follow one shape: they look up the logged-in user id from
 * the request, call the service, and wrap the result and a message in a BaseObjectResponse. Any
 * exception is logged and turned into a failure response, so errors reach the client as a response
 * body rather than propagating to Spring. Export and download form a pair: export returns a string
 * key, and download passes a key to the service to get a File, which it streams and then deletes.
 */
package com.garralin.rescenter.data.action;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.bean.query.DetailDataQueryBean;
import com.garralin.rescenter.data.service.IVectorService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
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
@RequestMapping("/data/vector")
public class VectorAction {
    private final Logger logger = LoggerFactory.getLogger(VectorAction.class);

    /**
     * The service that every endpoint here delegates to; the controller itself only adapts
     * requests and responses.
     */
    @Autowired
    IVectorService vectorService;

    @Autowired
    JdbcTemplate jdbcTemplate;


    /**
     * The raw json request parameter is passed through unparsed; any parsing or validation happens
     * in the service.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/register.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse register(HttpServletRequest request, HttpServletResponse httpresponse,String json) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            // The user lookup passes false here, as export does, whereas spatial, address and
            // region pass true. The cast sits inside the try, so a non-Long value surfaces as a
            // failure response rather than an uncaught error.
            Long userId=(Long) RequestUtil.getLoginUser(request,false);
            TbimeCustomData data=vectorService.register(json,userId);
            response.setData(data);
            response.setMessage("注册成功！");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Same flow as register, plus an uploadKey parameter that goes to the service alongside the
     * json.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/spatial.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse spatial(HttpServletRequest request,String uploadKey,String json) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            TbimeCustomData data=vectorService.spatial(uploadKey,json,userId);
            response.setData(data);
            response.setMessage("上传成功！");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Address and region matching share the same shape and reply message, differing only in the
     * service method they call.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/address.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse address(HttpServletRequest request,String uploadKey,String json) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            TbimeCustomData data=vectorService.address(uploadKey,json,userId);
            response.setData(data);
            response.setMessage("正在匹配...");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Mirrors address, delegating to the region variant of the service.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/region.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse region(HttpServletRequest request,String uploadKey,String json) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            TbimeCustomData data=vectorService.region(uploadKey,json,userId);
            response.setData(data);
            response.setMessage("正在匹配...");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 地址匹配未成功数据
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/address/notMatch.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getAddressNotMatchData(HttpServletRequest request, @RequestParam(required = true) Long id, DetailDataQueryBean filter) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            Map<String, Object> result = vectorService.getAddressNotMatchData(id, filter, userId);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error("查询数据列表出错", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Because id is required, a request without it is rejected by Spring's parameter binding
     * before this body runs, so the catch block never sees that case. The filter bean is bound
     * from the remaining request parameters.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/region/notMatch.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getRegionNotMatchData(HttpServletRequest request, @RequestParam(required = true) Long id, DetailDataQueryBean filter) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userId=(Long) RequestUtil.getLoginUser(request,true);
            Map<String, Object> result = vectorService.getRegionNotMatchData(id, filter, userId);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error("查询数据列表出错", ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * id is not marked required, so it may reach the service as null. The key the service returns
     * is sent back as the response data.
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/export.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse export(HttpServletRequest request,HttpServletResponse httpresponse, Long id) throws IOException {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid=(Long) RequestUtil.getLoginUser(request,false);
            String key = vectorService.export(id,userid);
            response.setData(key);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * Writes the body directly to the servlet response, so nothing is returned. The key is handed
     * to the service, which resolves it to the File that is streamed.
     */
    @RequestMapping(value = "/download.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/octet-stream")
    @ResponseBody
    public void download(HttpServletRequest request,HttpServletResponse response,String key) throws IOException {
        InputStream input = null;
        File file = null;
        try {
            file = vectorService.download(key);
            input = new FileInputStream(file);
            // The client-side file name is a fresh UUID with its dashes removed plus ".zip", for
            // example 32 hex digits followed by ".zip". It has no link to the key or the server
            // file name, and URL-encoding leaves those characters unchanged.
            response.setHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode(UUID.randomUUID().toString().replaceAll("-","") + ".zip", "UTF-8"));
            IOUtils.copy(input, response.getOutputStream());
            response.flushBuffer();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            BaseResponse failed=BaseResponse.buildFailuaResponse(e);
            // On failure the content type is switched to JSON, and the failure response is
            // serialised with fastjson and written as UTF-8 bytes to the same output stream.
            response.setContentType("application/json;charset=UTF-8");
            response.getOutputStream().write(JSON.toJSONString(failed).getBytes(StandardCharsets.UTF_8));
            response.flushBuffer();
        }finally {
            // The file is deleted on both success and failure paths. If the service call itself
            // threw, file is still null and nothing is deleted.
            if(file!=null){
                file.delete();
            }
            if(input!=null){
                input.close();
            }
        }
    }

    /**
     * The only endpoint here that does not look up the logged-in user. Success is signalled only
     * by the message with no data, and a failed check is expected to arrive as an exception from
     * the service.
     */
    @RequestMapping(value = "/isValid.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse isValid(HttpServletRequest request,HttpServletResponse httpresponse,String json) throws IOException{
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            vectorService.isValid(json);
            response.setMessage("连接成功！");
            return response;
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }


}
