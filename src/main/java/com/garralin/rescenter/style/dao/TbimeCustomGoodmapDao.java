/*
 * Spring Data repository for TbimeCustomGoodmap records keyed by String; it adds a lookup that
 * tells whether a map id already has a record.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.TbimeCustomGoodmap;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * isShare returns the matching record's id, or null when no record has that mapId.
 */
public interface TbimeCustomGoodmapDao   extends CrudRepository<TbimeCustomGoodmap,String>, JpaSpecificationExecutor<TbimeCustomGoodmap> {

    /**
     * 静态图是否分享
     * @param mapId
     * @return
     */
    @Query("select u.id from TbimeCustomGoodmap u where u.mapId=?1 ")
    String isShare(String mapId);
}
