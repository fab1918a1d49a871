/*
 * Spring Data repository over VTbresPublishApply keyed by String, offering no custom queries
 * beyond inherited CRUD and Specifications.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.VTbresPublishApply;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresPublishApplyDao extends CrudRepository<VTbresPublishApply, String>,
        JpaSpecificationExecutor<VTbresPublishApply> {

}
