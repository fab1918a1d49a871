/*
 * Spring Data repository for TbresCatalogNodeRole keyed by String, adding a bulk delete by id.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbresCatalogNodeRole;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogNodeRoleDao extends CrudRepository<TbresCatalogNodeRole, String>, JpaSpecificationExecutor<TbresCatalogNodeRole> {

    /**
     * Runs as one bulk JPQL delete, so entities already loaded in the persistence context are not
     * updated.
     */
    @Modifying
    @Query("delete from TbresCatalogNodeRole where id in ?1")
    void deleteByIds(String[] ids);
}
