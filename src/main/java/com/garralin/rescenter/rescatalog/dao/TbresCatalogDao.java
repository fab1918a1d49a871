/*
 * Spring Data repository for catalogs that adds a status update, a bulk physical delete and a
 * lookup of one catalog's sort value to the CRUD and specification methods. The sort lookup
 * returns null when no catalog has the id.
 */
package com.garralin.rescenter.rescatalog.dao;

import com.garralin.rescenter.rescatalog.dto.TbresCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresCatalogDao extends CrudRepository<TbresCatalog, String>, JpaSpecificationExecutor<TbresCatalog> {
    @Modifying
    @Query("update TbresCatalog c set c.status = ?2 where c.id = ?1")
    void updateStatus(String id, Integer status);

    /**
     * Removes the rows outright, whereas the node repository's delete only sets a flag.
     */
    @Modifying
    @Query("delete from TbresCatalog c where c.id in ?1")
    void deleteCatalogs(List<String> ids);

    /**
     * 目录的排序值
     */
    @Query("select c.sort from TbresCatalog c where c.id = ?1")
    Integer selectCatalogById(String id);
}
