package com.garralin.rescenter.resgateway.dao;

import com.garralin.rescenter.resgateway.dto.VTbimeServiceCheckExtra;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * 服务巡检拓展信息视图 dao
 * @ClassName VTbimeServiceCheckExtraDao
 */
public interface VTbimeServiceCheckExtraDao extends CrudRepository<VTbimeServiceCheckExtra, String>, JpaSpecificationExecutor<VTbimeServiceCheckExtra> {

}
