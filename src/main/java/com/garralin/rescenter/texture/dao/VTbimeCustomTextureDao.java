/*
 * Exposes VTbimeCustomTexture only through the inherited CrudRepository and specification queries,
 * keyed by String id.
 */
package com.garralin.rescenter.texture.dao;

import com.garralin.rescenter.texture.dto.VTbimeCustomTexture;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface VTbimeCustomTextureDao extends
             CrudRepository<VTbimeCustomTexture, String>,
              JpaSpecificationExecutor<VTbimeCustomTexture>{

}
