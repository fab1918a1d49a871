/*
 * Spring Data repository over VTbresPublishApprove keyed by String, offering no custom queries
 * beyond inherited CRUD and Specifications.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresPublishApprove;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresPublishApproveDao extends CrudRepository<VTbresPublishApprove, String>,
        JpaSpecificationExecutor<VTbresPublishApprove> {

}
