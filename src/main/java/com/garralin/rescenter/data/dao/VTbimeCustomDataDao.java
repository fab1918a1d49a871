/*
 * Spring Data repository for custom data view rows keyed by a Long id, adding specification
 * queries to CRUD.
 */
package com.garralin.rescenter.data.dao;

import com.garralin.rescenter.data.dto.VTbimeCustomData;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbimeCustomDataDao extends CrudRepository<VTbimeCustomData,Long>, JpaSpecificationExecutor<VTbimeCustomData> {
}
