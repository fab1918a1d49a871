/*
 * Spring Data repository for node-resource links that deletes them by resource, by node or by
 * both, and lists a node's resource ids. findPublishByResIds returns, each only once, the given
 * resource ids that are linked to at least one node not flagged deleted. Ids with no such link are
 * left out.
 */
package com.garralin.rescenter.rescatalog.dao;

import com.garralin.rescenter.rescatalog.dto.TbresCatalogResourcesRel;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogResourcesRelDao extends CrudRepository<TbresCatalogResourcesRel, String> {
    @Modifying
    @Query("delete from TbresCatalogResourcesRel r where r.resId in ?1")
    void deleteByResIds(List<String> resIds);

    @Query("select r.resId from TbresCatalogResourcesRel r where r.nodeId = ?1")
    List<String> getResIdsByNodeId(String nodeId);

    @Modifying
    @Query("delete from TbresCatalogResourcesRel r where r.nodeId = ?1 and r.resId in ?2")
    void delete(String nodeId, List<String> resIds);

    @Modifying
    @Query("delete from TbresCatalogResourcesRel r where r.nodeId in ?1")
    void deleteByNodeId(List<String> nodeIds);

    /**
     * 仍挂在未删除节点上的资源
     */
    @Query("select distinct r.resId from TbresCatalogResourcesRel r, TbresCatalogNode n where n.id = r.nodeId and n.isDel <> 1 and r.resId in ?1")
    List<String> findPublishByResIds(List<String> resIds);

    /**
     * Changes the link row's key directly in SQL, so entities already loaded are not updated.
     */
    @Modifying
    @Query(value = "update tbres_catalog_resources_rel set f_id = ?2 where f_id = ?1", nativeQuery = true)
    void updateId(String currentId, String wantedId);
}
