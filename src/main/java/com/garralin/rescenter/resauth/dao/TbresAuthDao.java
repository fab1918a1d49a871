/*
 * Spring Data repository for TbresAuth with String ids, limited to inherited CRUD and
 * Specification queries.
 */
package com.garralin.rescenter.resauth.dao;

import com.garralin.rescenter.resauth.dto.TbresAuth;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbresAuthDao extends CrudRepository<TbresAuth, String>, JpaSpecificationExecutor<TbresAuth> {

}
