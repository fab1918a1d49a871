/*
 * Spring Data repository for VTbresApply with String ids, exposing only inherited CRUD and
 * Specification queries.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresApplyDao extends CrudRepository<VTbresApply, String>,
        JpaSpecificationExecutor<VTbresApply> {


}
