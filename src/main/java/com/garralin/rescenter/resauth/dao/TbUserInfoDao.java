/*
 * Spring Data repository for TbUserInfo keyed by Long, with CRUD, Specification queries and a bulk
 * delete.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbUserInfo;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbUserInfoDao extends CrudRepository<TbUserInfo, Long>,
        JpaSpecificationExecutor<TbUserInfo> {
    /**
     * Ids arrive as strings, so str(id) turns each stored id into text for the IN match.
     */
    @Modifying
    @Query("delete from TbUserInfo where str(id) in (?1)")
    void deleteByIds(String[] ids);
}
