/*
 * Handles shapefile endpoints under /data/shape: uploading a file with a JSON description, loading
 * a stored record into the database, and converting a shapefile into a WKT string. Each handler
 * accepts POST only, delegates to IShapeService and returns a BaseObjectResponse with a success
 * message, or logs the caught exception and returns a failure response. The class is a @Controller
 * rather than a @RestController, so each handler carries @ResponseBody to have its return value
 * written as JSON.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.service.IShapeService;
import com.garralin.server.permission.utils.RequestUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/data/shape")
public class ShapeAction extends BaseAction
{
    private final Logger logger = LoggerFactory.getLogger(ShapeAction.class);
    
    @Autowired
    IShapeService shapeService;
    
    @Autowired
    JdbcTemplate jdbcTemplate;
    
    /**
     * 上传Shape文件
     * 
     * @param request
     * @param httpresponse
     * @param file 文件
     * @param json 信息
     * @return
     * @throws IOException
     */
    @RequestMapping(value = "/upload.do", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse uploadDataFile(HttpServletRequest request, HttpServletResponse httpresponse,
            @RequestParam(value = "file", required = true) MultipartFile file, String json) throws IOException
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            // The user id from the request goes to the service together with the file and json,
            // and the service returns the resulting TbimeCustomData.
            Long userId = (Long) RequestUtil.getLoginUser(request, false);
            TbimeCustomData data = shapeService.upload(file,json,userId);
            response.setData(data);
            response.setMessage("上传成功！");
            return response;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
    
    @RequestMapping(value = "/dbenter.do", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse dbenter(HttpServletRequest request,Long id, String json)
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            Long userId = (Long) RequestUtil.getLoginUser(request, false);
            // Takes the id of an existing record plus json and returns the TbimeCustomData the
            // service produces, labelled with the load-success message.
            TbimeCustomData data = shapeService.dbenter(id,json,userId);
            response.setData(data);
            response.setMessage("入库成功！");
            return response;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
    
    @RequestMapping(value = "/shp2wkt.do", method = { RequestMethod.POST }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse shp2wkt(HttpServletRequest request,
            @RequestParam(value = "file", required = true) MultipartFile file)
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            // The file part is required, so a request without it is rejected by Spring before this
            // body runs and never reaches the catch below.
            String wkt = shapeService.shp2wkt(file);
            response.setData(wkt);
            response.setMessage("上传成功！");
            return response;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
