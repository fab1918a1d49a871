/*
 * Plain Spring Data CRUD repository for push log entities keyed by String id; it declares no extra
 * queries.
 */
package com.garralin.rescenter.resmain.dao;

import com.garralin.rescenter.resmain.dto.TbresResourcesPushLog;

import org.springframework.data.repository.CrudRepository;

public interface TbresResourcesPushLogDao extends CrudRepository<TbresResourcesPushLog, String> {
}
