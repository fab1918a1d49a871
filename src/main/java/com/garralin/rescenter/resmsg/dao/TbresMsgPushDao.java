/*
 * Gives the Spring Data repository for stored push messages keyed by a String id, with JPQL bulk
 * statements to delete or mark messages as read. Every statement is limited to one user through
 * the userid match. It then narrows to a list of message ids, a list of catalog node ids, or
 * covers all the user's messages. Marking sets isRead to 1 and readTime to the caller's date.
 * These @Modifying statements need an active transaction, which the class-level @Transactional on
 * MessageServiceImpl provides.
 */
package com.garralin.rescenter.resmsg.dao;

import com.garralin.rescenter.resmsg.dto.TbresMsgPush;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * Rows whose nodeId is null never match the node-list statements, so they can only be reached by
 * id or by the whole-user variants.
 */
public interface TbresMsgPushDao extends CrudRepository<TbresMsgPush, String>, JpaSpecificationExecutor<TbresMsgPush> {
    /**
     * 删除消息
     * @param ids
     */
    @Modifying
    @Query("delete from TbresMsgPush u where u.id in ?1 and u.userid = ?2")
    void delete(List<String> ids, Long dshId);

    /**
     * 删除消息
     * @param nodeId
     */
    @Modifying
    @Query("delete from TbresMsgPush u where u.nodeId in ?1 and u.userid = ?2")
    void deleteByNodeId(List<String> nodeId, Long dshId);

    /**
     * 删除消息
     * @param dshId
     */
    @Modifying
    @Query("delete from TbresMsgPush u where u.userid = ?1")
    void delete(Long dshId);

    /**
     * 标记已读消息
     * @param ids
     */
    @Modifying
    @Query("update TbresMsgPush u set isRead = 1, readTime = ?3 where u.id in ?1 and u.userid = ?2")
    void mark(List<String> ids, Long dshId, Date date);

    /**
     * 标记已读消息
     * @param nodeId
     */
    @Modifying
    @Query("update TbresMsgPush u set isRead = 1, readTime = ?3 where u.nodeId in ?1 and u.userid = ?2")
    void markByNodeId(List<String> nodeId, Long dshId, Date date);

    /**
     * 标记已读消息
     * @param dshId
     */
    @Modifying
    @Query("update TbresMsgPush u set isRead = 1, readTime = ?2 where u.userid = ?1")
    void mark(Long dshId, Date date);
}
