/*
 * Spring Data repository over subscription view rows, used for paged listing and node lookups.
 */
package com.garralin.rescenter.resfav.dao;

import com.garralin.rescenter.resfav.dto.VTbresSubscribe;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface VTbresSubscribeDao extends CrudRepository<VTbresSubscribe, String>, JpaSpecificationExecutor<VTbresSubscribe> {

    /**
     * Runs against the TbresSubscribe entity, not this repository's view entity, with the same
     * query as TbresSubscribeDao's delete.
     */
    @Modifying
    @Query("delete from TbresSubscribe u where u.id in ?1 and u.userid = ?2")
    void delete(List<String> ids, Long userId);
}
