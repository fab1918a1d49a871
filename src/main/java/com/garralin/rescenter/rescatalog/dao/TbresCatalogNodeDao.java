/*
 * Spring Data repository for catalog nodes. Besides CRUD and specifications, it renames nodes,
 * flags them deleted, changes status, reads and writes the metadata string, lists node ids under
 * catalogs and rewrites a node's key with native SQL. The id lists leave out flagged nodes, except
 * the one that lists every child including deleted ones.
 */
package com.garralin.rescenter.rescatalog.dao;

import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogNodeDao extends CrudRepository<TbresCatalogNode, String>, JpaSpecificationExecutor<TbresCatalogNode> {
    /**
     * Sets updateTime from the database clock, not the application's.
     */
    @Modifying
    @Query("update TbresCatalogNode n set n.name = ?2, n.keyword = ?3, n.updateTime = CURRENT_TIMESTAMP where n.id = ?1")
    void update(String id, String name, String keyword);

    /**
     * 逻辑删除
     */
    @Modifying
    @Query("update TbresCatalogNode n set n.isDel = 1 where n.id in ?1")
    void deleteNodes(List<String> ids);

    @Modifying
    @Query("update TbresCatalogNode n set n.status = ?2 where n.id = ?1")
    void updateStatus(String id, Integer status);

    /**
     * Returns null both when the node is missing and when its metadata is null.
     */
    @Query("select n.metaData from TbresCatalogNode n where n.id = ?1")
    String getMeta(String id);

    /**
     * Takes meta first and id second, the reverse of updateStatus.
     */
    @Modifying
    @Query("update TbresCatalogNode n set n.metaData = ?1 where n.id = ?2")
    void saveMeta(String meta, String id);

    /**
     * The isDel <> 1 test also drops rows whose isDel is null, because SQL treats a comparison
     * with null as unknown.
     */
    @Query("select n.id from TbresCatalogNode n where n.catalogId = ?1 and n.isDel <> 1")
    List<String> getNodesByCatalogId(String catalogId);

    @Query("select n.id from TbresCatalogNode n where n.catalogId in ?1 and n.isDel <> 1")
    List<String> getNodesByCatalogId(List<String> catalogIds);

    /**
     * 目录下的全部节点（含已删除）
     */
    @Query("select n.id from TbresCatalogNode n where n.catalogId in ?1")
    List<String> findChildrenIdsByIds(List<String> catalogIds);

    /**
     * Native SQL on the key column; entities already loaded under currentId keep the old id until
     * they are reloaded.
     */
    @Modifying
    @Query(value = "update tbres_catalog_node set f_id = ?2 where f_id = ?1", nativeQuery = true)
    void updateId(String currentId, String wantedId);
}
