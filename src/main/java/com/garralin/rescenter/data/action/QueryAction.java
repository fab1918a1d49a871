/*
 * Exposes the /data/query endpoints as thin adapters over IQueryService. Each handler passes its
 * request parameters to one service call and wraps the value it gets back in a BaseObjectResponse
 * or BasePagerResponse. Any exception is logged or printed and turned into a failure response
 * rather than propagated. The query and pickup handlers run their service call on the
 * TaskQueueManager fixed pool and return a DeferredResult, so the servlet thread is freed while
 * the lookup runs. getStatisDatas and getPointDatas skip the response object and write gzip output
 * straight to the servlet response, after setting CORS headers.
 */
package com.garralin.rescenter.data.action;

import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.application.framework.core.response.PostAndGetMapping;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.dto.VTbimeCustomData;
import com.garralin.rescenter.data.service.IQueryService;
import com.garralin.rescenter.data.task.TaskQueueManager;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.async.DeferredResult;

@RestController
@RequestMapping(value = "/data/query")
public class QueryAction extends BaseAction
{
    private final Logger logger = LoggerFactory.getLogger(QueryAction.class);
    
    /**
     * The injected service is the only collaborator every handler delegates to; the class keeps no
     * per-request state of its own.
     */
    @Autowired
    private IQueryService queryService;
    
    /**
     * 元数据查询
     * @param id 元数据id
     * @return
     */
    @PostAndGetMapping(value = "/getMetaData.do")
    public BaseResponse getMetaData(Long id)
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            //1.获取元数据信息
            TbimeCustomData data = this.queryService.getMetaData(id);
            response.setData(data);
            BaseResponse.buildSuccessResponse();
        }
        catch (Exception ex)
        {
            // The exception is logged with its stack trace and turned into a failure response, so
            // the client gets an error payload instead of Spring's default error handling.
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
    
    /**
     * filter is a plain bean parameter, so Spring binds it from request parameters by property
     * name before the id and filter reach the service.
     */
    @PostAndGetMapping(value = "/getData.do")
    public BaseResponse getData(HttpServletRequest request,Long id,DataDetailQueryBean filter)
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            //1.获取数据
            Map<String,Object> result = this.queryService.getData(id, filter);
            response.setData(result);
            BaseResponse.buildSuccessResponse();
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
    
    /**
     * 获取缓存数据列表
     * @param request
     * @param name
     * @return
     */
    @PostAndGetMapping(value = "/getCachedDataList.do")
    public BaseResponse getCachedDataList(HttpServletRequest request,String name,String type 
            ,String orderParam,Integer pno,Integer psize)
    {
        try
        {
            BasePagerResponse response = new BasePagerResponse();
            // Any failure while resolving the login user, including the cast to Long, lands in the
            // catch below and becomes a failure response.
            Long userId = (Long) RequestUtil.getLoginUser(request, true);
            Page<VTbimeCustomData> result = this.queryService.getCachedDataList(userId,name,orderParam,type, pno, psize);
            List<VTbimeCustomData> datas = result.getContent();
            // Items whose type is "1" get geometry type "POLYGON", and every other item keeps what
            // the service set. The change is made on the page's own elements, so the list handed
            // to setResults carries it.
            for(VTbimeCustomData vTbimeCustomData:datas) {
            	if ("1".equals(vTbimeCustomData.getType())) {
            		vTbimeCustomData.setGeometryType("POLYGON");
            	}
            }
            // The total is the count across all pages, while the results hold only the pno/psize
            // slice. For example, 45 matches with psize 20 gives a totalCount of 45 and at most 20
            // results.
            response.setTotalCount(result.getTotalElements());
            response.setResults(datas);
            return response;
        }
        catch (Exception ex)
        {
            logger.error("查询数据列表出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 获取专题库数据列表
     * @param request
     * @param name
     * @return
     */
    @PostAndGetMapping(value = "/getSpecialDataList.do")
    public BaseResponse getSpecialDataList(HttpServletRequest request,String name,String type 
            ,String orderParam,Integer pno,Integer psize)
    {
        try
        {
            BasePagerResponse response = new BasePagerResponse();
            Long userId = (Long) RequestUtil.getLoginUser(request, true);
            // Follows the same paging flow as the cached list but calls getDataList, and it leaves
            // the geometry type as the service returned it.
            Page<VTbimeCustomData> result = this.queryService.getDataList(userId,name,orderParam,type, pno, psize);
            List<VTbimeCustomData> datas = result.getContent();
            response.setTotalCount(result.getTotalElements());
            response.setResults(datas);
            return response;
        }
        catch (Exception ex)
        {
            logger.error("查询数据列表出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 按表名及数据id异步查询
     * @param request
     * @param tableName 表名
     * @param dataids 数据id
     * @return
     */
    @PostAndGetMapping(value = "/query.do")
    public DeferredResult<BaseResponse> query(HttpServletRequest request
            ,String tableName
            ,String dataids) throws Exception
    {
        // Built with no timeout argument, so the MVC default async timeout applies while the pool
        // task runs.
        DeferredResult<BaseResponse> deferredResult = new DeferredResult<BaseResponse>();
        // The response is created on the request thread and filled on the pool thread inside the
        // supplier.
        final BaseObjectResponse response = new BaseObjectResponse();
        CompletableFuture.supplyAsync(() ->  {
            try
            {
                List result = this.queryService.query(tableName,dataids); 
                response.setData(result);
                return response;
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(),e);
                // On failure the error response is published here and null is returned.
                // DeferredResult keeps only the first result set, so the later setResult(null) in
                // the completion stage returns false and leaves this failure in place.
                deferredResult.setResult(BaseResponse.buildFailuaResponse(e));
                return null;
            }
        }, TaskQueueManager.getFixedThreadPool())
        .whenCompleteAsync((result, throwable) -> deferredResult.setResult(result));
        // Returned at once; Spring holds the request open until setResult is called or the timeout
        // expires.
        return deferredResult;
    }   
    
    /**
     * 点选
     * @param request
     * @param httpResponse
     * @param id 数据源id
     * @param point wkt字符串 十进制数形式。POINT(106.4740847782524 29.67329540142854)
     * @return
     * @throws Exception
     */
    @PostAndGetMapping(value = "/pickup.do")
    public DeferredResult<BaseResponse> pickup(HttpServletRequest request,HttpServletResponse httpResponse
            ,Long id
            ,String point
            ,Double buffer
            ,@RequestParam(defaultValue = "false")Boolean withGeometry) throws Exception
    {
        // The CORS headers allow any origin. They are set before the async work starts, so they
        // are already in place on whichever path completes the request.
        httpResponse.setHeader("Access-Control-Allow-Origin", "*");
        httpResponse.setHeader("Access-Control-Allow-Methods", "POST, GET, DELETE, OPTIONS, DELETE");
        httpResponse.setHeader("Access-Control-Allow-Headers", "Content-Type, x-requested-with, X-Custom-Header, HaiYi-Access-Token");
        DeferredResult<BaseResponse> deferredResult = new DeferredResult<BaseResponse>();
        final BaseObjectResponse response = new BaseObjectResponse();
        CompletableFuture.supplyAsync(() ->  {
            try
            {              
                // buffer is passed through unchanged, and withGeometry is false when the caller
                // omits it.
                List<Map<String, Object>> result = this.queryService.pickup(id,point,buffer,withGeometry); 
                response.setData(result);
                return response;
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(),e);
                deferredResult.setResult(BaseResponse.buildFailuaResponse(e));
                return null;
            }
        }, TaskQueueManager.getFixedThreadPool())
        .whenCompleteAsync((result, throwable) -> deferredResult.setResult(result));
        return deferredResult;
    }
    
    /**
     * Returns the metadata map for the id. Failures go to standard error through printStackTrace
     * instead of the class logger.
     */
    @PostAndGetMapping(value = "/getDataSource.do")
    public BaseResponse getDataSource(HttpServletRequest request,Long id) 
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            Map<String, Object> result = this.queryService.getMetaDataById(id);
            response.setData(result);   
            return response;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    @PostAndGetMapping(value = "/getFieldDistinct.do")
    public BaseResponse getFieldDistinct(HttpServletRequest request, Long id, String field) 
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            List<String> result = this.queryService.getFieldDistinct(id,field);   
            response.setData(result);   
            return response;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * This overloads the Java name getFieldDistinct; Spring tells the two handlers apart by path,
     * not by signature.
     */
    @PostAndGetMapping(value = "/getFieldDistinctByLayer.do")
    public BaseResponse getFieldDistinct(HttpServletRequest request, String serverName, String layer ,String field,Integer beginLevel,Integer endLevel) 
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            List<String> result = this.queryService.getFieldDistinctByLayer(serverName,layer,field,beginLevel,endLevel);   
            response.setData(result);   
            return response;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * Unlike the other handlers, this one accepts GET only and declares a JSON content type, and
     * it shares its Java name with the /getFieldLevels.do handler.
     */
    @RequestMapping(value = "/getFieldLevelsByLayer.do", method = {RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getFieldLevels(String serverName, String layer ,String field, Integer num,Integer beginLevel,Integer endLevel) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Map<String, Object> result = this.queryService.getFieldLevelsByLayer(serverName,layer, field, num,beginLevel,endLevel);
            response.setData(result);
            return response;
        } catch (Exception ex) {
            logger.error("获取失败：",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    @PostAndGetMapping(value = "/getFieldValue.do")
    public BaseResponse getFieldValue(HttpServletRequest request, Long id, String field) 
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            List<String> result = this.queryService.getFieldValue(id,field);   
            response.setData(result);   
            return response;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 按图层查询属性字段值
     *@param request
     *@param serverName 服务名
     *@param layer 图层名
     *@param field 查询字段
     *@param beginLevel 开始级别
     *@param endLevel 结束级别
     *@return
     */
    @PostAndGetMapping(value = "/getFieldValueByLayer.do")
    public BaseResponse getFieldValueByLayer(HttpServletRequest request, String serverName, String layer, String field,Integer beginLevel,Integer endLevel) 
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            List<String> result = this.queryService.getFieldValueByLayer(serverName,layer,field,beginLevel,endLevel);   
            response.setData(result);   
            return response;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 属性字段分级查询
     *@param request
     *@param id 数据id
     *@param field 查询字段
     *@param num 查询分级数
     *@return
     */
    @PostAndGetMapping(value = "/getFieldLevels.do")
    public BaseResponse getFieldLevels(HttpServletRequest request, String id, String field, Integer num) 
    {
        BaseObjectResponse response = new BaseObjectResponse();
        try
        {
            // The fourth argument is always null from this endpoint.
            Map<String, Object> result = this.queryService.getFieldLevels(id,field,num,null);   
            response.setData(result);   
            return response;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 行政区级别统计图
     * @param request
     * @param id
     * @param level 行政区级别
     * @return
     */
    @PostAndGetMapping(value = "/getStatisDatas.do")
    public void getStatisDatas(HttpServletRequest request, HttpServletResponse response, String id,Integer level) 
    {
        // The headers are set before the gzip body is written. The method returns void, so the
        // GzipResponse helpers produce the whole output on both the success and the failure path.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, DELETE, OPTIONS, DELETE");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, x-requested-with, X-Custom-Header, HaiYi-Access-Token");
        try
        {
            List<Map<String, Object>> result = this.queryService.getRegionDatasByLevel(id,level);
            GzipResponse.buildSuccessGzipResponse(response, result);
        }
        catch (Exception ex)
        {
            logger.error("查询数据列表出错",ex);
            GzipResponse.buildFailuaGzipResponse(response,ex);
        }
    }
    
    /**
     * 查询统计图级别
     * @param request
     * @param dataid
     * @return
     */
    @PostAndGetMapping(value = "/getStatisLevels.do")
    public BaseResponse getStatisLevels(HttpServletRequest request, String dataid) 
    {
        try
        {
            // Fills only the results list; no total count is set on this pager response.
            BasePagerResponse response = new BasePagerResponse();
            List<Integer> result = this.queryService.getStatisLevelsById(dataid);
            response.setResults(result);
            return response;
        }
        catch (Exception ex)
        {
            logger.error("查询数据列表出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 查询点数据，结果以gzip写出
     * @param request
     * @param response
     * @param dataid
     * @param field
     * @param wkt
     */
    @PostAndGetMapping(value = "/getPointDatas.do")
    public void getPointDatas(HttpServletRequest request, HttpServletResponse response, String dataid, String field, String wkt) 
    {
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, DELETE, OPTIONS, DELETE");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, x-requested-with, X-Custom-Header, HaiYi-Access-Token");
        try
        {
            Map<String, Object> result = this.queryService.getPointDatas(dataid,field,wkt);
            GzipResponse.buildSuccessGzipResponse(response, result);
        }
        catch (Exception ex)
        {
            logger.error("查询数据列表出错",ex);
            GzipResponse.buildFailuaGzipResponse(response,ex);
        }
    }
    
    /**
     * 获取行政区树结构
     * @param request
     * @param levels
     * @return
     */
    @PostAndGetMapping(value = "/region/tree.do")
    public BaseResponse getRegionData(HttpServletRequest request,Integer levels)
    {
        try
        {
            // levels is checked before any service call. For example, levels=0 or a missing value
            // returns the failure message, while levels=2 reaches getRegionData.
            if(levels==null||levels<1) {
                return BaseResponse.buildFailuaResponse("levels不能为空，且大于0");
            }
            BaseObjectResponse response = new BaseObjectResponse();
            List<Map<String, Object>> result = this.queryService.getRegionData(levels);
            response.setData(result);
            return response;
        }
        catch (Exception ex)
        {
            logger.error("查询数据列表出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 获取行政区划名
     * @param request
     * @param code
     * @return
     */
    @PostAndGetMapping(value = "/region/name.do")
    public BaseResponse getRegionName(HttpServletRequest request,String code)
    {
        try
        {
            BaseObjectResponse response = new BaseObjectResponse();
            // isEmpty treats both null and "" as empty; those return data "" without calling the
            // service. A code of " " is not empty and reaches the service.
            if(StringUtils.isEmpty(code)) {
                response.setData("");
            }else {                
                String result = this.queryService.getRegionName(code);
                response.setData(result);
            }
            return response;
        }
        catch (Exception ex)
        {
            logger.error("获取行政区划名出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    
    /**
     * 获取下级行政区
     * @param request
     * @param code
     * @return
     */
    @PostAndGetMapping(value = "/region/children.do")
    public BaseResponse getRegionChildren(HttpServletRequest request,String code)
    {
        try
        {
            BaseObjectResponse response = new BaseObjectResponse();
            // An empty or null code yields the string "" rather than an empty list, so clients see
            // a different data type in that case.
            if(StringUtils.isEmpty(code)) {
                response.setData("");
            }else {                
                List<Map<String, Object>> result = this.queryService.getRegionChildren(code);
                response.setData(result);
            }
            return response;
        }
        catch (Exception ex)
        {
            logger.error("获取行政区划名出错",ex);
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
