/*
 * Spring Data repository for TbimeCustomThird records keyed by String, with only inherited CRUD
 * and Specification queries.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.TbimeCustomThird;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomThirdDao  extends CrudRepository<TbimeCustomThird,String>, JpaSpecificationExecutor<TbimeCustomThird> {
}
