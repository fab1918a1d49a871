/*
 * Spring Data repository for subscription rows, with two bulk deletes that are each limited to one
 * user's rows.
 */
package com.garralin.rescenter.resfav.dao;

import com.garralin.rescenter.resfav.dto.TbresSubscribe;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresSubscribeDao  extends CrudRepository<TbresSubscribe, String>, JpaSpecificationExecutor<TbresSubscribe>{

    /**
     * Removes subscriptions by their own ids.
     */
    @Modifying
    @Query("delete from TbresSubscribe u where u.id in ?1 and u.userid = ?2")
    void delete(List<String> ids, Long userId);

    /**
     * Removes a user's subscriptions to the given catalog nodes; add calls it with a node's
     * children.
     */
    @Modifying
    @Query("delete from TbresSubscribe u where u.nodeId in ?1 and u.userid = ?2")
    void deleteByNodeIds(List<String> childrenNodeIds, Long userid);
}
