/*
 * Spring Data repository over VTbimeCustomGoodmap keyed by Long, with only inherited CRUD and
 * Specification queries.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.VTbimeCustomGoodmap;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbimeCustomGoodmapDao   extends CrudRepository<VTbimeCustomGoodmap,Long>, JpaSpecificationExecutor<VTbimeCustomGoodmap> {
}
