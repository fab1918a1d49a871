/*
 * Serves a user's resource messages over three JSON endpoints under /msg: mark as read, delete,
 * and a paged list. Each accepts GET or POST. Each handler takes the logged-in user id from the
 * request and passes it with the raw parameters to IMessageService, which scopes every operation
 * to that user. A success becomes a BaseObjectResponse. Any exception is logged and turned into a
 * failure response instead of leaving the handler.
 */
package com.garralin.rescenter.resmsg.action;

import com.garralin.application.framework.core.response.BaseObjectResponse;
import com.garralin.application.framework.core.response.BaseResponse;
import com.garralin.rescenter.resmsg.query.MessageQueryBean;
import com.garralin.rescenter.resmsg.service.IMessageService;
import com.garralin.server.permission.utils.RequestUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/msg")
public class MessageAction {

    /**
     * Shared by all handlers to log the stack trace of any failure before it becomes a failure
     * response.
     */
    private final Logger logger = LoggerFactory.getLogger(MessageAction.class);

    @Autowired
    IMessageService message;

    /**
     * 标记已读
     * @param request
     * @param ids
     * @param nodeId
     * @return
     */
    @RequestMapping(value = {"/mark.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse mark(HttpServletRequest request, String ids, String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The login lookup result is cast to Long. The service uses this id to restrict each
            // update to the caller's own messages.
            Long userid = (Long) RequestUtil.getLoginUser(request, true);

            // Both strings are passed unparsed. The service marks all the user's messages if both
            // are empty. Otherwise it marks the comma-separated ids when ids is non-empty, even if
            // nodeId is also given. Failing both, it marks the node plus its child nodes.
            message.mark(ids, nodeId, userid);

            response.setMessage("操作成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Catches failures from the user lookup as well as from the service, so they produce a
            // response body rather than an error page.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 删除消息
     * @param request
     * @param ids
     * @param nodeId
     * @return
     */
    @RequestMapping(value = {"/delete.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse delete(HttpServletRequest request, String ids, String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);

            // The service chooses the same three scopes as mark: everything, listed ids, or a node
            // with its children.
            message.delete(ids, nodeId, userid);

            response.setMessage("删除成功！");
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 资源消息列表
     * @param request
     * @return
     */
    @RequestMapping(value = {"/list.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse list(HttpServletRequest request,MessageQueryBean filter) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Long userid = (Long) RequestUtil.getLoginUser(request, true);

            // The returned map carries "data" (the current page of rows) and "count" (the total
            // matching rows), and it becomes the response data unchanged.
            Map<String, Object> result = message.list(filter, userid);

            response.setData(result);
            return response;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e);
        }
    }
}
