/*
 * Spring Data repository for TbresUsageApply with String ids; its custom queries record approval
 * outcomes, soft-delete a user's applications and look them up by group.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbresUsageApply;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresUsageApplyDao extends CrudRepository<TbresUsageApply, String>,
        JpaSpecificationExecutor<TbresUsageApply> {

    /**
     * Writes status, message and token together on one application; parameters are positional, so
     * status comes first and id last.
     */
    @Modifying
    @Query("update TbresUsageApply u set u.status=?1,u.msg=?2,u.token=?3 where u.id = ?4")
    void approve(Integer status, String msg, String token, String id);

    /**
     * Soft-deletes all of the user's applications for the listed resource ids.
     */
    @Modifying
    @Query("update TbresUsageApply u set u.isDel=1 where u.userid = ?1 and u.resId in ?2")
    void delete(Long userId, List<String> ids);

    /**
     * No isDel filter, so soft-deleted rows with the status are returned too.
     */
    @Query("select u from TbresUsageApply u where u.groupId in ?1 and u.status = ?2")
    List<TbresUsageApply> findByGroup(String[] groupId, Integer status);

    /**
     * Without distinct, a group id repeats once per matching resource.
     */
    @Query("select u.groupId from TbresUsageApply u where u.userid = ?1 and u.resId in ?2")
    List<String> findGroupIdByUserId(Long userId, List<String> resIds);

    /**
     * Single-resource form of the delete above.
     */
    @Modifying
    @Query("update TbresUsageApply u set u.isDel=1 where u.userid = ?1 and u.resId = ?2")
    void deleteByUserAndRes(Long userId, String resId);
}
