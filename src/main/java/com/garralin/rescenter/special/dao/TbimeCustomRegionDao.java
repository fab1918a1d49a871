/*
 * A Spring Data repository for TbimeCustomRegion entities keyed by Long, offering CRUD and
 * Specification queries with no custom methods.
 */
package com.garralin.rescenter.special.dao;

import com.garralin.rescenter.special.dto.TbimeCustomRegion;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomRegionDao extends CrudRepository<TbimeCustomRegion, Long>,
    JpaSpecificationExecutor<TbimeCustomRegion> {

}
