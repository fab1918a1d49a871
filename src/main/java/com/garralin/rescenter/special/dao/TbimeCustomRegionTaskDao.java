/*
 * A Spring Data repository for TbimeCustomRegionTask entities keyed by Long, giving CRUD plus
 * Specification-based queries and declaring nothing else.
 */
package com.garralin.rescenter.special.dao;

import com.garralin.rescenter.special.dto.TbimeCustomRegionTask;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomRegionTaskDao extends CrudRepository<TbimeCustomRegionTask, Long>,
    JpaSpecificationExecutor<TbimeCustomRegionTask> {
}
