/*
 * Spring Data repository for custom file records keyed by a String id, adding specification
 * queries to CRUD.
 */
package com.garralin.rescenter.data.dao;

import com.garralin.rescenter.data.dto.TbimeCustomFile;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomFileDao extends CrudRepository<TbimeCustomFile,String>, JpaSpecificationExecutor<TbimeCustomFile>{
}
