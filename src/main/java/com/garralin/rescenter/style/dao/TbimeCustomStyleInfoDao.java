/*
 * Spring Data repository for TbimeCustomStyleInfo records that adds a bulk delete, removing many
 * ids in one JPQL statement.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * The bulk delete skips the persistence context, so entities already loaded are not updated. It
 * declares no transaction of its own and runs in the caller's.
 */
public interface TbimeCustomStyleInfoDao extends CrudRepository<TbimeCustomStyleInfo,String>, JpaSpecificationExecutor<TbimeCustomStyleInfo> {
    /**
     * 批量删除
     * @param ids
     */
    @Modifying
    @Query("delete from TbimeCustomStyleInfo u where u.id in ?1")
    void delete(List<String> ids);
}
