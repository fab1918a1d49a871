/*
 * Spring Data repository for favourite rows, with two bulk deletes that touch only the given
 * user's rows.
 */
package com.garralin.rescenter.resfav.dao;

import com.garralin.rescenter.resfav.dto.TbresFavourate;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbresFavourateDao  extends CrudRepository<TbresFavourate, String>, JpaSpecificationExecutor<TbresFavourate>{

    /**
     * Deletes by favourite id; here the user is the second argument.
     */
    @Modifying
    @Query("delete from TbresFavourate u where u.id in ?1 and u.userid = ?2")
    void delete(List<String> ids, Long userId);

    /**
     * Deletes by resource id; here ?1 binds the user and ?2 binds the list.
     */
    @Modifying
    @Query("delete from TbresFavourate u where u.resId in ?2 and u.userid = ?1")
    void delete(Long userId, List<String> resIds);
}
