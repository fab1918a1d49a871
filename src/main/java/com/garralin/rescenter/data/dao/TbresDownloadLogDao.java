/*
 * Spring Data repository for download log rows keyed by a Long id, adding specification queries to
 * CRUD.
 */
package com.garralin.rescenter.data.dao;

import com.garralin.rescenter.data.dto.TbresDownloadLog;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface TbresDownloadLogDao extends CrudRepository<TbresDownloadLog, Long>, JpaSpecificationExecutor<TbresDownloadLog> {
}
