/*
 * Spring Data repository for fence records keyed by a String id, with CRUD and specification
 * queries.
 */
package com.garralin.rescenter.data.dao;

import com.garralin.rescenter.data.dto.TbimeCustomFence;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomFenceDao extends CrudRepository<TbimeCustomFence,String>, JpaSpecificationExecutor<TbimeCustomFence> {
    /**
     * Reads only the thumb column, and yields null when no fence has that id.
     */
    @Query("select thumb from TbimeCustomFence where id = ?1")
    String getThumb(String id);
}
