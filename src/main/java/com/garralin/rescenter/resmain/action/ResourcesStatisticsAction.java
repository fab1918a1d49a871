/*
 * Spring MVC controller under /statistics that serves aggregate counts about resources: data and
 * service totals, monthly, category and region counts, application counts, hot resources, and
 * management views limited by time range, unit or region. Each handler is a thin pass-through to
 * IResourcesStatisticsService. It builds a BaseObjectResponse, stores the service result as its
 * data, and on any exception prints the stack trace and returns a failure envelope built from that
 * exception. Only applyCount and getHotRes change their inputs, filling in default row counts. The
 * other handlers forward their parameters unchanged, nulls included. Two handlers share the Java
 * name getMgrPublishOrg as overloads, and Spring tells them apart only by their request mappings.
 */
package com.garralin.rescenter.resmain.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resmain.service.IResourcesStatisticsService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/statistics")
public class ResourcesStatisticsAction {

    /**
     * Injected by Spring and used by every handler. The actual counting and filtering happen
     * behind this interface.
     */
    @Autowired
    private IResourcesStatisticsService statisticsService;

    /**
     * 获取资源数据统计
     * @return
     */
    @RequestMapping(value = "/count/data.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse dataCount() {
        try {
            // The envelope is built inside the try block, so a failure returns only the failure
            // response, never a partly filled one.
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(statisticsService.getDataCount());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取资源服务统计
     * @return
     */
    @RequestMapping(value = "/count/service.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse serviceCount() {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(statisticsService.getServiceCount());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取月份统计
     * @return
     */
    @RequestMapping(value = "/count/month.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse monthCount() {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(statisticsService.getMonthCount());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取分类统计
     * @return
     */
    @RequestMapping(value = "/count/classify.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse classifyCount() {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(statisticsService.getClassifyCount());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取分区统计
     * @return
     */
    @RequestMapping(value = "/count/region.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse regionCount(Integer all) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // all is forwarded as a nullable Integer. Its meaning and its default are left
            // entirely to the service.
            response.setData(statisticsService.getRegionCount(all));
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取资源总量统计
     * @return
     */
    @RequestMapping(value = "/count/all.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse allCount() {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            response.setData(statisticsService.getResCount());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取申请统计数据
     * @param resType
     * @param rows
     * @return
     */
    @RequestMapping(value = "/count/apply.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse applyCount(Integer resType, Integer rows) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // Without resType, the no-argument overload runs and rows is ignored. With resType,
            // rows defaults to 10. For example, resType=1 and no rows calls getApplyCount(1, 10).
            if (null == resType) {
                response.setData(statisticsService.getApplyCount());
            } else {
                rows = null == rows ? 10 : rows;
                response.setData(statisticsService.getApplyCount(resType, rows));
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 热点资源统计
     * @param type
     * @param rows
     * @param resType
     * @return
     */
    @RequestMapping(value = "/res/hot.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getHotRes(HttpServletRequest request,
                                  Integer type,
                                  Integer rows,
                                  Integer resType) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // The servlet context path is handed to the service; it is an empty string when the
            // application is deployed at the root.
            String ctxPath = request.getContextPath();
            // rows defaults to 5 when absent. type and resType are forwarded even when null.
            rows = null == rows ? 5 : rows;
            response.setData(statisticsService.getHotRes(ctxPath, type, rows, resType));
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 【管理端】获取服务信息统计
     * @param request
     * @param startTime
     * @param endTime
     * @return
     */
    @RequestMapping(value = "/manager/service.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getMgrServiceCount(HttpServletRequest request,
                                  Long startTime,
                                  Long endTime) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // startTime and endTime are forwarded unchanged and may be null. How an open range is
            // handled is up to the service.
            Map<String, Object> result =  statisticsService.getMgrServiceCount(startTime,endTime);
            response.setData(result);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 【管理端】获取发布资源的单位统计
     * @param request
     * @param org
     * @return
     */
    @RequestMapping(value = "/manager/publishOrg.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getMgrPublishOrg(HttpServletRequest request,
                                               String org,
                                         Long startTime, Long endTime) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // The org filter and the time range pass through untouched, and the service's list of
            // row maps becomes the data.
            List<Map<String, Object>> result =  statisticsService.getMgrPublishOrg(org, startTime, endTime);
            response.setData(result);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 【管理端】获取资源概览
     * @param request
     * @param name
     * @param unit
     * @param type
     * @param startTime
     * @param endTime
     * @param page
     * @param rows
     * @return
     */
    @RequestMapping(value = "/manager/overview.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getMgrPublishOrg(HttpServletRequest request,
                                         String name,
                                         String unit,
                                         Integer type,
                                         String regionCode,
                                         Long startTime, Long endTime,
                                         Integer page, Integer rows) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // page and rows are forwarded even when null. Unlike the paged classification list,
            // the service's result map is returned as the data without any page wrapping.
            Map<String, Object> result =  statisticsService.getMgrOverview(
                    name, unit, type, regionCode, startTime, endTime, page, rows);

            response.setData(result);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 【管理端】获取地区统计
     * @param all
     * @return
     */
    @RequestMapping(value = "/manager/region.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getMgrRegion(Integer all, Long startTime, Long endTime, String regionCode) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // All four filters go straight to the service, and any of them may be null.
            response.setData(statisticsService.getMgrRegion(all, startTime, endTime, regionCode));
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 【管理端】获取分类统计
     * @param startTime
     * @param endTime
     * @return
     */
    @RequestMapping(value = "/manager/classify.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getMgrClass(Long startTime, Long endTime) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // Only a time range is taken, and either end may be missing when it reaches the
            // service.
            response.setData(statisticsService.getMgrClass(startTime, endTime));
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 【管理端】获取统计明细
     * @param unit
     * @param type
     * @param region
     * @param startTime
     * @param endTime
     * @return
     */
    @RequestMapping(value = "/manager/statistics/detail.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getStatisticsDetail(String unit, Integer type,
                                            String region, Long startTime, Long endTime) {
        try {
            BaseObjectResponse response = new BaseObjectResponse();
            // unit, type, region and the time range are all optional here. Whatever subset arrives
            // is passed to the service as is.
            response.setData(statisticsService.getStatisticsDetail(unit, type, region, startTime, endTime));
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
