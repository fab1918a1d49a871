/*
 * Spring Data lookup of per-node message statistics; the subscription listing queries it through
 * specifications.
 */
package com.garralin.rescenter.resfav.dao;

import com.garralin.rescenter.resfav.dto.VTbresMsgStatis;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresMsgStatisDao extends CrudRepository<VTbresMsgStatis, String>, JpaSpecificationExecutor<VTbresMsgStatis> {

}
