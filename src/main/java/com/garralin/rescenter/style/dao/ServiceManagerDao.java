/*
 * Spring Data repository for ServiceManager rows keyed by Long, with only inherited CRUD and
 * Specification-based queries.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.ServiceManager;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ServiceManagerDao    extends CrudRepository<ServiceManager,Long>, JpaSpecificationExecutor<ServiceManager> {
}
