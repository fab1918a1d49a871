/*
 * Spring Data repository over VTbresUsageApplyGroup keyed by String, offering no custom queries
 * beyond inherited CRUD and Specifications.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresUsageApplyGroup;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresUsageApplyGroupDao extends CrudRepository<VTbresUsageApplyGroup, String>,
        JpaSpecificationExecutor<VTbresUsageApplyGroup> {

}
