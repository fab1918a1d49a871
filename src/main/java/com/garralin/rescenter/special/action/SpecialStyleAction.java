/*
 * A Spring MVC controller under /specialstyle that saves and fetches a user's custom style records
 * through ISpecialService. save accepts POST only, resolves the user with checking forced on, and
 * returns the JSONObject that the service builds from the submitted JSON. getStyle accepts GET
 * only, writes CORS headers first, and lets the caller choose through isCheck whether the login is
 * checked. Exceptions become failure responses; save logs them through SLF4J, while getStyle
 * prints the stack trace.
 */
package com.garralin.rescenter.special.action;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.action.BaseAction;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.special.dto.TbimeCustomSpecial;
import com.garralin.rescenter.special.service.ISpecialService;
import com.garralin.server.permission.utils.RequestUtil;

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
@RequestMapping("/specialstyle")
public class SpecialStyleAction extends BaseAction {

    private final Logger logger = LoggerFactory.getLogger(SpecialStyleAction.class);

    @Autowired
    ISpecialService specialService;

    @RequestMapping(
            value = "/save.do",
            method = RequestMethod.POST,
    produces="application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse save(HttpServletRequest request,
                      String dataJson,
                      Boolean isUpdate){

        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Long userid=(Long)RequestUtil.getLoginUser(request,true);
            // isUpdate is a boxed Boolean, so it arrives as null when the parameter is omitted,
            // and the service decides how to treat that.
            JSONObject styleObj=specialService.save(userid,dataJson,isUpdate);


            response.setData(styleObj);
            // The success message is set only after the service returns, so a failed save never
            // carries it.
            response.setMessage("保存成功！");

        }
        catch (Exception e){
            logger.error(e.getMessage(),e);
            return BaseResponse.buildFailuaResponse(e);
        }

        return response;
    }


    @RequestMapping(
            value = "/getStyle.do",
            method = RequestMethod.GET,
            produces="application/json;charset=UTF-8"
    )
    @ResponseBody
    public BaseResponse getStyle(
            HttpServletRequest request,
            HttpServletResponse response,
            String styleId,
            String serviceName,
            Boolean isCheck
    ) {
        // The headers go onto the servlet response before the try block, so they are present on
        // both success and failure replies.
        response.setHeader("Access-Control-Allow-Origin", "*");  // 如果需要允许跨域请求，可以设置为*或者指定允许的域名
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, DELETE, OPTIONS, DELETE");  // 允许的请求方法
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, x-requested-with, X-Custom-Header, HaiYi-Access-Token");  // 允许的请求头

        BaseObjectResponse result=new BaseObjectResponse();
        try{
            // The check flag comes from the request here, whereas save always passes true.
            Long userid=(Long)RequestUtil.getLoginUser(request,isCheck);
            // The style is looked up by three values together: the resolved user, the style id and
            // the service name.
            TbimeCustomSpecial style=specialService.getStyle(userid,styleId,serviceName);

            result.setData(style);
        }
        catch (Exception ex){
            ex.printStackTrace();

            return BaseResponse.buildFailuaResponse(ex);
        }

        return result;
    }
}
