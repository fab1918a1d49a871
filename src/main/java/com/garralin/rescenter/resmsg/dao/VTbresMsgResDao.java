/*
 * Repository over VTbresMsgRes rows, used through JpaSpecificationExecutor to page, filter and
 * sort the message list.
 */
package com.garralin.rescenter.resmsg.dao;

import com.garralin.rescenter.resmsg.dto.VTbresMsgRes;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbresMsgResDao extends CrudRepository<VTbresMsgRes, String>, JpaSpecificationExecutor<VTbresMsgRes> {
}
