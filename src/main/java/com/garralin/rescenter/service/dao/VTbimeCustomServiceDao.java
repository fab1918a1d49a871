/*
 * Specification-capable repository for VTbimeCustomService, whose one extra query still reads the
 * thumb column from the TbimeCustomService entity by id.
 */
package com.garralin.rescenter.service.dao;

import com.garralin.rescenter.service.dto.VTbimeCustomService;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface VTbimeCustomServiceDao extends CrudRepository<VTbimeCustomService, String>,JpaSpecificationExecutor<VTbimeCustomService> {

    @Query("select thumb from TbimeCustomService u where u.id=?1 ")
    public String getThumb(String id);
}
