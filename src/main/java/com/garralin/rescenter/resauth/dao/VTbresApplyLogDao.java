/*
 * Spring Data repository over VTbresApplyLog keyed by String; callers filter through JPA
 * Specifications or inherited CRUD methods.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresApplyLog;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresApplyLogDao extends CrudRepository<VTbresApplyLog, String>,
        JpaSpecificationExecutor<VTbresApplyLog> {

}
