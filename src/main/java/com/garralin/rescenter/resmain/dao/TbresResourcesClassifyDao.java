/*
 * Spring Data repository for resource classification rows keyed by a String id. Besides the
 * inherited CRUD and Specification queries, it adds a lookup by type and three bulk statements.
 * Each @Modifying statement needs a surrounding transaction and bypasses loaded entities.
 */
package com.garralin.rescenter.resmain.dao;

import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresResourcesClassifyDao extends CrudRepository<TbresResourcesClassify, String>, JpaSpecificationExecutor<TbresResourcesClassify> {
    /**
     * Returns one entity, so each type must match at most one row, or Spring Data throws.
     */
    TbresResourcesClassify findByType(Integer type);

    @Modifying
    @Query("delete from TbresResourcesClassify c where c.id in ?1")
    void delete(List<String> ids);

    /**
     * Positional binding: meta is ?1, id is ?2, updateTime is ?3.
     */
    @Modifying
    @Query("update TbresResourcesClassify c set c.metaData = ?1, c.updateTime = ?3 where c.id = ?2")
    void updatMeta(String meta, String id, Date updateTime);

    /**
     * Native SQL that rewrites the key column itself; no row changes when currentId is absent.
     */
    @Modifying
    @Query(value = "update tbres_resources_classify set f_id = ?2 where f_id = ?1", nativeQuery = true)
    void updateId(String currentId, String wantedId);
}
