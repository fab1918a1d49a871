/*
 * Spring Data repository for TbresPublishApply with String ids, adding a soft delete and a lookup
 * by resource id.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbresPublishApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresPublishApplyDao extends CrudRepository<TbresPublishApply, String>,
        JpaSpecificationExecutor<TbresPublishApply> {

    /**
     * Soft delete: sets isDel to 1 only when both id and owner match, otherwise no row changes;
     * clearAutomatically drops cached entities so later reads see the flag.
     */
    @Modifying(clearAutomatically = true)
    @Query("update TbresPublishApply u set u.isDel = 1 where u.id = ?1 and userid = ?2 ")
    void delete(String id, Long userId);

    /**
     * No isDel filter, so soft-deleted rows are found too.
     */
    @Query("select u from TbresPublishApply u where u.resId = ?1 ")
    TbresPublishApply findByResId(String resId);
}
