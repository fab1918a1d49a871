/*
 * Spring Data repository over the read-only view that pairs resources with their catalog nodes,
 * keyed by the string link id, adding Specification-based queries to CRUD.
 */
package com.garralin.rescenter.rescatalog.dao;

import com.garralin.rescenter.rescatalog.dto.VTbresCatalogNodeResources;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresCatalogNodeResourcesDao extends CrudRepository<VTbresCatalogNodeResources, String>, JpaSpecificationExecutor<VTbresCatalogNodeResources> {
}
