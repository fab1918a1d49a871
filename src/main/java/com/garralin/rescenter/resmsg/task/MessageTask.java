/*
 * Forwards resource-change notifications to the message service on Spring's async executor, so
 * callers do not wait for delivery. Every overload ends in one push call that gets a resource id,
 * a resource name, a node id and a change type. Some overloads take the name from an entity that
 * is passed in. Others first load the resource by id and skip the push when no row is found. Push
 * failures are logged and swallowed, so a failed notification never reaches the caller.
 */
package com.garralin.rescenter.resmsg.task;

import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmsg.service.IMessageService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class MessageTask {
    /**
     * Injected lazily, so the message service is resolved on first push rather than when this
     * component is built.
     */
    @Autowired
    @Lazy
    private IMessageService messageService;

    @Autowired
    private TbresResourcesDao resourcesDao;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Async
    public void send(String resId, String resName, String nodeId, Integer resChangeType) {
        try {
            messageService.push(resId, resName, nodeId, resChangeType);
        } catch (Exception e) {
            // Logged at info level and not rethrown; an async void method has no caller to report
            // to.
            logger.info("消息推送失败", e);
        }
    }

    @Async
    public void send(String applyId, Integer applyType, String resId, Integer status, Long userid) {
        try {
            messageService.push(applyId, applyType, resId, status, userid);
        } catch (Exception e) {
            logger.info("消息推送失败", e);
        }
    }

    @Async
    public void send(String nodeId, TbresResources newres, Integer isUpdate) {
        try {
            // newres must be non-null; only its id and name are forwarded.
            messageService.push(newres.getId(), newres.getName(), nodeId, isUpdate);
        } catch (Exception e) {
            logger.info("消息推送失败", e);
        }
    }

    @Async
    public void send(String nodeId, String resId, Integer isUpdate) {
        // The lookup sits outside the try, so a DAO exception is not caught or logged here; a
        // missing resource sends nothing.
        Optional<TbresResources> optional = resourcesDao.findById(resId);
        if(optional.isPresent()){
            try {
                messageService.push(resId, optional.get().getName(), nodeId, isUpdate);
            } catch (Exception e) {
                logger.info("消息推送失败", e);
            }
        }
    }

    @Async
    public void send(TbresResources res, Integer changeType) {
        try {
            // No node id is known for this change, so null is pushed in its place.
            messageService.push(res.getId(), res.getName(), null, changeType);
        } catch (Exception e) {
            logger.info("消息推送失败", e);
        }
    }

    @Async
    public void send(String resId, Integer changeType) {
        Optional<TbresResources> optional = resourcesDao.findById(resId);
        if(optional.isPresent()){
            try {
                messageService.push(resId, optional.get().getName(), null, changeType);
            } catch (Exception e) {
                logger.info("消息推送失败", e);
            }
        }
    }

    @Async
    public void send(String resId, String nodeId) {
        Optional<TbresResources> optional = resourcesDao.findById(resId);
        if(optional.isPresent()){
            try {
                // The change type is fixed to the literal 2 rather than supplied by the caller.
                messageService.push(resId, optional.get().getName(), nodeId, 2);
            } catch (Exception e) {
                logger.info("消息推送失败", e);
            }
        }
    }
}
