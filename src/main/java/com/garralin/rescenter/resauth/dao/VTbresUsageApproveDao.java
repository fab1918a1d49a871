/*
 * Spring Data repository over VTbresUsageApprove keyed by String, offering no custom queries
 * beyond inherited CRUD and Specifications.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresUsageApprove;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresUsageApproveDao extends CrudRepository<VTbresUsageApprove, String>,
        JpaSpecificationExecutor<VTbresUsageApprove> {

}
