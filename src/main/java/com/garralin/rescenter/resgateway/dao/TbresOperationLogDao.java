/*
 * Repository for TbresOperationLog rows keyed by a String id, offering only the inherited CRUD and
 * Specification query methods.
 */
package com.garralin.rescenter.resgateway.dao;

import com.garralin.rescenter.resgateway.dto.TbresOperationLog;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbresOperationLogDao extends CrudRepository<TbresOperationLog, String>, JpaSpecificationExecutor<TbresOperationLog> {
}
