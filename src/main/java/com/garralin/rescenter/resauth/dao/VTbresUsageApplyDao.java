/*
 * Spring Data repository for VTbresUsageApply with String ids, exposing only inherited CRUD and
 * Specification queries.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresUsageApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresUsageApplyDao extends CrudRepository<VTbresUsageApply, String>,
        JpaSpecificationExecutor<VTbresUsageApply> {

}
