/*
 * Spring Data repository for TbimeCustomData rows keyed by Long id: it inherits CRUD and
 * specification queries, and adds JPQL methods that read or bulk-change single columns without
 * loading the entity.
 */
package com.garralin.dataserver.mvc.dao;

import com.garralin.dataserver.mvc.dto.TbimeCustomData;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface TbimeCustomDataDao extends CrudRepository<TbimeCustomData, Long>, JpaSpecificationExecutor<TbimeCustomData> {

    /**
     * Selects only the thumb column; returns null when no row has that id.
     */
    @Query("select thumb from TbimeCustomData where id = ?1")
    String getThumb(Long id);

    @Modifying
    @Query("update TbimeCustomData set resId = ?2 where id = ?1")
    void setResId(Long id, String resId);

    /** Also called from the cut-task callback, outside any transaction. */
    @Transactional
    @Modifying
    @Query("update TbimeCustomData set status = ?2 where id = ?1")
    void setStatus(Long id, Integer status);

    /**
     * Deletes only the listed ids whose userid matches; ids owned by other users are left alone.
     */
    @Modifying
    @Query("delete from TbimeCustomData where id in ?1 and userid = ?2")
    void delete(List<Long> ids, Long userid);
}
