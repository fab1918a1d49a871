/*
 * Spring MVC controller under /resources/system with two operations. list fetches the filtered
 * system resources for the current user and writes them as gzip-compressed JSON straight to the
 * servlet response. syncGateway asks the service to synchronise with the gateway and replies with
 * an empty success envelope. Both handlers log exceptions before replying with a failure.
 */
package com.garralin.rescenter.resmain.action;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.application.framework.core.response.GzipResponse;
import com.garralin.rescenter.resmain.bean.query.BaseResourcesQueryBean;
import com.garralin.rescenter.resmain.service.ISystemResourceService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/resources/system")
public class SystenResourcesAction {

    private final Logger logger = LoggerFactory.getLogger(SystenResourcesAction.class);

    @Autowired
    ISystemResourceService resService;

    /**
     * 全部获取系统资源，以gzip压缩返回
     * @param request
     * @param httpResponse
     * @param filter
     */
    @RequestMapping(value = "/list.do", method = {
            RequestMethod.POST, RequestMethod.GET})
    @CrossOrigin(origins = "*", maxAge = 3600)
    @ResponseBody
    public void list(HttpServletRequest request,
                                HttpServletResponse httpResponse,
                                BaseResourcesQueryBean filter) {
        try {
            // The flag passed to getLoginUser is false here, unlike the true the classification
            // write handlers pass. The result is cast to Long and given to the service along with
            // the filter.
            Long userid = (Long) RequestUtil.getLoginUser(request, false);
            Map<String, Object> res = resService.list(filter, userid);
            // The map is converted to a fastjson tree and dates are formatted with the given
            // pattern. Failures are also written gzipped, so a client always decodes the same way.
            GzipResponse.buildSuccessGzipResponse(httpResponse, JSON.toJSON(res), "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            GzipResponse.buildFailuaGzipResponse(httpResponse, e);
        }
    }


    /**
     * 网关做同步操作
     * @param request
     * @return
     */
    @RequestMapping(value = "/gateway/sync.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse syncGateway(HttpServletRequest request) {
        // On success the envelope goes back with no data; only the absence of an error signals
        // that the sync ran.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            resService.syncGateway();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseObjectResponse.buildFailuaResponse(e);
        }
        return response;
    }
}
