/*
 * Spring Data repository for TbresUsageApplyGroup keyed by String, adding status updates for one
 * or many groups.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbresUsageApplyGroup;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * @Descroption: 资源申请组Dao类
 */
public interface TbresUsageApplyGroupDao extends CrudRepository<TbresUsageApplyGroup, String>,
        JpaSpecificationExecutor<TbresUsageApplyGroup> {
    /**
     * Parameter order is id then status, matching ?1 and ?2.
     */
    @Modifying
    @Query("update TbresUsageApplyGroup set status = ?2 where id = ?1")
    void approve(String id, Integer status);

    /**
     * Array overload sets the same status on every listed group in one statement.
     */
    @Modifying
    @Query("update TbresUsageApplyGroup set status = ?2 where id in ?1")
    void approve(String[] ids, Integer status);

}
