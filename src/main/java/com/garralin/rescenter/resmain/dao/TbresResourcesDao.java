/*
 * Spring Data repository for resources keyed by String id. Deletion is logical: rows are flagged
 * isDel = 1 and not removed. Each @Modifying statement runs as a bulk update that needs a
 * surrounding transaction, and entities already loaded in the session keep their old values
 * afterwards.
 */
package com.garralin.rescenter.resmain.dao;

import com.garralin.rescenter.resmain.dto.TbresResources;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresResourcesDao extends CrudRepository<TbresResources, String>, JpaSpecificationExecutor<TbresResources> {
    /**
     * 逻辑删除
     */
    @Modifying
    @Query("update TbresResources r set r.isDel = 1 where r.id in ?1")
    void unregister(List<String> ids);

    /**
     * Status is ?1 and the id list ?2, the reverse of updateAuth, where the id comes last.
     */
    @Modifying
    @Query("update TbresResources r set r.status = ?1 where r.id in ?2")
    void updateStatus(Integer status, List<String> ids);

    /**
     * The id is ?1 here and the metaData text ?2.
     */
    @Modifying
    @Query("update TbresResources r set r.metaData = ?2 where r.id = ?1")
    void updateMetaData(String id, String metaData);

    /**
     * Also sets isDel back to 0, so it restores a logically deleted resource while setting its
     * status.
     */
    @Modifying
    @Query("update TbresResources r set r.authType = ?1, r.previewAble = ?2, r.status = ?3, r.isDel = 0 where r.id = ?4")
    void updateAuth(Integer authType, Integer previewAble, Integer status, String id);

    /**
     * Reads only the thumb column and returns null when no row has this id.
     */
    @Query("select r.thumb from TbresResources r where r.id = ?1")
    String getThumb(String id);

    /**
     * The constructor expression needs a TbresResources(id, name, type) constructor. All other
     * fields of the results stay unset, and the objects are not managed entities.
     */
    @Query("select new com.garralin.rescenter.resmain.dto.TbresResources(r.id, r.name, r.type) from TbresResources r where r.id in ?1")
    List<TbresResources> findSimpleInfo(String[] ids);

    /**
     * 未发布或已删除的资源数
     */
    @Query("select count(r) from TbresResources r where r.id in ?1 and (r.status <> 1 or r.isDel = 1)")
    Long getUnPublishCount(List<String> ids);

    /**
     * Derived query that returns an empty list, not null, when nothing matches.
     */
    List<TbresResources> findAllByType(Integer type);
}
