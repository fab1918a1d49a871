/*
 * A Spring Data repository for TbimeCustomSpecial entities keyed by String, providing CRUD and
 * Specification queries plus one bulk delete scoped to a service and a user.
 */
package com.garralin.rescenter.special.dao;

import com.garralin.rescenter.special.dto.TbimeCustomSpecial;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomSpecialDao extends CrudRepository<TbimeCustomSpecial, String>,
        JpaSpecificationExecutor<TbimeCustomSpecial> {

    /**
     * Rows are removed only where both conditions hold, with ?1 bound to serviceName and ?2 to
     * userid; as a modifying query it must run inside a transaction.
     */
    @Modifying()
    @Query("delete from TbimeCustomSpecial u where u.serviceName=?1 and u.userid=?2")
    void deleteByService(String serviceName, Long userid);
}
