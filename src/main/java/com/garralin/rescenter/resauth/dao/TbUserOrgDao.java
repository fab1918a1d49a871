/*
 * Spring Data repository for TbUserOrg keyed by Long, adding a bulk delete.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbUserOrg;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbUserOrgDao extends CrudRepository<TbUserOrg, Long>, JpaSpecificationExecutor<TbUserOrg> {
    /**
     * Matches on oid, not the entity id, so every row sharing a listed oid is removed.
     */
    @Modifying
    @Query("delete from TbUserOrg where oid in (?1)")
    void deleteByIds(String[] ids);
}
