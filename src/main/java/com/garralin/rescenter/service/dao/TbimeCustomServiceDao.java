/*
 * Spring Data repository for TbimeCustomService records keyed by a String id, with specification
 * queries plus JPQL methods that read the thumb column, change isDefault, set resId and delete in
 * bulk. The @Modifying methods run update or delete statements and need an active transaction.
 */
package com.garralin.rescenter.service.dao;

import com.garralin.rescenter.service.dto.TbimeCustomService;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomServiceDao extends CrudRepository<TbimeCustomService, String>,JpaSpecificationExecutor<TbimeCustomService> {

    @Query("select thumb from TbimeCustomService u where u.id=?1 ")
    public String getThumb(String id);

    @Modifying
    @Query("update TbimeCustomService u set u.isDefault = ?2 where u.id=?1 ")
    public void setDefault(String id, Integer setDefault);

    @Modifying
    @Query("update TbimeCustomService u set u.isDefault = 0")
    public void setAllNotDefault();

    @Modifying
    @Query("update TbimeCustomService set resId = ?2 where id = ?1 ")
    public void setResId(String id, String customServiceId);

    /**
     * Deletes every row whose id is in the array; ids with no matching row are ignored.
     */
    @Modifying
    @Query("delete from TbimeCustomService where id in ?1 ")
    public void deleteByIds(String[] customIdList);
}
