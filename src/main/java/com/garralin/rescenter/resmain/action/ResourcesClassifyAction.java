/*
 * Spring MVC controller under /resources/classify for resource classifications: saving and
 * deleting them, listing them, building their tree, and managing the metadata attached to each
 * one. Every handler hands its work to IResourcesClassifyService and only checks parameters and
 * shapes the reply. The save, delete and both metadata-write handlers read the logged-in user id
 * with RequestUtil.getLoginUser(request, true) and pass it to the service together with the
 * request. JSON handlers turn any exception into a logged failure envelope. The two download
 * handlers instead write XML bytes straight to the servlet output stream. Metadata is kept on a
 * classification as JSON array text, and the export handler converts it to XML with XStream.
 */
package com.garralin.rescenter.resmain.action;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resgateway.aop.OperationLog;
import com.garralin.rescenter.resgateway.aop.OperationProject;
import com.garralin.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;
import com.garralin.rescenter.resmain.service.IResourcesClassifyService;
import com.garralin.server.permission.utils.RequestUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.naming.NoNameCoder;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/resources/classify")
public class ResourcesClassifyAction {

    private final Logger logger = LoggerFactory.getLogger(ResourcesClassifyAction.class);

    /**
     * Injected by Spring and shared by every handler. All persistence and lookup logic lives
     * behind this interface.
     */
    @Autowired
    IResourcesClassifyService classifyService;

    /**
     * 新增/修改分类
     * @param request
     * @param classify
     * @return
     */
    @OperationLog(operation = "新增/修改分类", project = OperationProject.resmanager)
    @RequestMapping(value = "/save.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse save(HttpServletRequest request,
                             TbresResourcesClassify classify) {
        // Created before the try block so the success path only has to fill in data and a message.
        // Every failure returns a separate envelope instead.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A null classify returns the empty-parameter failure before the user lookup or the
            // service is reached.
            if (classify == null) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }

            // The login user is cast to Long, so getLoginUser must yield a Long or null here.
            // Anything else throws into the catch and comes back as a failure response.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The service returns the stored entity, and that entity, not the submitted one, is
            // echoed back as data.
            TbresResourcesClassify res = classifyService.save(request, classify, userid);
            response.setData(res);
            response.setMessage("操作成功！");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 删除分类
     * @return
     */
    @OperationLog(operation = "删除分类", project = OperationProject.resmanager)
    @RequestMapping(value = "/delete.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request,
                               String ids) {
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The user lookup above runs before this check, so a request without ids still goes
            // through it. ids must be JSON array text such as ["a","b"].
            if (StringUtils.isEmpty(ids)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }

            // Text that is not a JSON array makes parseArray throw, and the catch below turns that
            // into a failure response.
            JSONArray idArray = JSON.parseArray(ids);
            // The text "[]" gets past the string check but parses to an empty array, so it is
            // rejected here as well.
            if (idArray.isEmpty()) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }

            // Each element is converted to String, so numeric ids like [3,5] reach the service as
            // "3" and "5".
            List<String> idsStr = idArray.toJavaList(String.class);
            // Whatever message the service returns becomes the success message, so the wording of
            // the result is decided there.
            String msg = classifyService.delete(request, idsStr, userid);
            return BaseResponse.buildSuccessResponse(msg);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 查询分类
     * @param request
     * @param page
     * @param rows
     * @param pType
     * @return
     */
    @RequestMapping(value = "/list.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse list(HttpServletRequest request,
                               Integer page,
                               Integer rows,
                               Integer pType) {
        try {
            // The service returns different types depending on its arguments. With page or rows
            // missing, its result is already a BaseResponse and is returned unchanged. Otherwise
            // it is cast to a Spring Data Page below.
            if (null == page || null == rows) {
                return (BaseResponse) classifyService.list(page, rows, pType);
            }
            Page<TbresResourcesClassify> pages =
                    (Page<TbresResourcesClassify>) classifyService.list(page, rows, pType);
            BasePagerResponse response = new BasePagerResponse();
            // Results hold only the current page, while totalCount counts every match. For
            // example, rows=10 on page 2 of 57 matches gives 10 results and totalCount 57.
            response.setResults(pages.getContent());
            response.setTotalCount(pages.getTotalElements());
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 获取分类树
     * @param request
     * @return
     */
    @RequestMapping(value = "/tree.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse tree(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            response.setData(classifyService.tree());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }

    /**
     * 保存元数据
     * @param request
     * @param meta
     * @param classifyId
     * @return
     */
    @RequestMapping(value = "/meta/save.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse saveMeta(HttpServletRequest request,
                                String meta,
                                String classifyId) {
        try {
            // Both meta and classifyId are required; either one missing or empty stops the request
            // before the user lookup.
            if (StringUtils.isEmpty(meta) || StringUtils.isEmpty(classifyId)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }

            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // meta is passed through as raw text, and its format is checked only by the service.
            classifyService.saveMeta(request, meta, classifyId, userid);
            return BaseResponse.buildSuccessResponse("操作成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 上传元数据
     * @param request
     * @param xml
     * @param classifyId
     * @return
     */
    @RequestMapping(value = "/meta/xml.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse saveMetaXML(HttpServletRequest request,
                                 String xml,
                                 String classifyId) {
        try {
            if (StringUtils.isEmpty(xml) || StringUtils.isEmpty(classifyId)) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }

            Long userid = (Long) RequestUtil.getLoginUser(request, true);
            // The XML text is handed to the service as is. Parse errors come back through the
            // catch as a failure response.
            classifyService.uploadMeta(request, xml, classifyId, userid);
            return BaseResponse.buildSuccessResponse("操作成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 导出元数据xml
     * @param request
     * @param response
     * @param id
     */
    @RequestMapping(value = "/meta/export.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"multipart/form-data;charset=UTF-8"})
    @ResponseBody
    public void exportMeta(HttpServletRequest request, HttpServletResponse response, String id) {
        try {
            // The classification's metaData column holds JSON array text, which is parsed into
            // ResExtraMetaBean items.
            TbresResourcesClassify classify = classifyService.getClassifyById(id);
            List<ResExtraMetaBean> metas = JSON.parseArray(classify.getMetaData(), ResExtraMetaBean.class);

            // NoNameCoder stops XStream from escaping field names, so for example an underscore is
            // not doubled in the element names.
            XStream xStream = new XStream(new Xpp3Driver(new NoNameCoder()));;
            xStream.alias("metas", List.class);
            // The aliases give short element names in the XML in place of fully qualified class
            // names.
            xStream.alias("meta", ResExtraMetaBean.class);
            String xml = xStream.toXML(metas);
            // The download name joins name and type. For example, name "roads" with type 2 gives
            // "roads-2.xml".
            String fileName = classify.getName() + "-" + classify.getType() + ".xml";
            // 设置响应头
            response.setHeader("Content-Disposition","attachment;filename=\"" +
                    new String(fileName.getBytes(), StandardCharsets.ISO_8859_1) + "\"");
            // The method returns void and writes the body itself, so the XML bytes in UTF-8 are
            // the whole response.
            OutputStream outStrem = response.getOutputStream();
            outStrem.write(xml.getBytes(StandardCharsets.UTF_8));
            outStrem.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载元数据模板
     * @param request
     * @param response
     */
    @RequestMapping(value = "/meta/xml/eg.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"multipart/form-data;charset=UTF-8"})
    @ResponseBody
    public void getMetaXMLEg(HttpServletRequest request, HttpServletResponse response) {
        try {
            // The template text comes from the service and is always offered under the fixed name
            // meta-eg.xml.
            String xml = classifyService.getMetaXMLEg();
            String fileName = "meta-eg.xml";
            // 设置响应头
            response.setHeader("Content-Disposition","attachment;filename=\"" + fileName + "\"");
            OutputStream outStrem = response.getOutputStream();
            outStrem.write(xml.getBytes(StandardCharsets.UTF_8));
            outStrem.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 元数据列表
     * @param request
     * @param classifyId
     * @param type
     * @return
     */
    @RequestMapping(value = "/meta/list.do", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse metaList(HttpServletRequest request,
                                    String classifyId,
                                    Integer type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The request is rejected only when both filters are absent; either classifyId or type
            // alone is enough to query.
            if (StringUtils.isEmpty(classifyId) && null == type) {
                return BaseResponse.buildFailuaResponse("请求参数不能为空");
            }
            response.setData(classifyService.metaList(classifyId, type));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
        return response;
    }
}
