/*
 * Spring Data repository for TbresApplyLog with String ids, offering only inherited CRUD and
 * Specification queries.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbresApplyLog;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbresApplyLogDao extends CrudRepository<TbresApplyLog, String>,
        JpaSpecificationExecutor<TbresApplyLog> {

}
