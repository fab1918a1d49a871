/*
 * Spring Data repository for TbimeVtileStyle records that adds bulk deletes, a duplicate check, a
 * status update and a thumbnail lookup, each written as a JPQL query.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.TbimeVtileStyle;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * deleteById is overridden by a JPQL delete, so an unknown id removes zero rows. findRepeat
 * returns name/styleId pairs from other records that share either value: saving id A with name X
 * finds record B if B is also named X, and an empty set means no clash. changeStyleById sets
 * status to 1 in its own transaction. getThumb returns null when no row matches.
 */
public interface TbimeVtileStyleDao extends CrudRepository<TbimeVtileStyle,String>, JpaSpecificationExecutor<TbimeVtileStyle> {
    /**
     * 删除
     * @param id
     */
    @Override
    @Modifying
    @Query("delete from TbimeVtileStyle u where u.id=(select id from TbimeVtileStyle t where t.id=?1)")
    void deleteById(String id);

    /**
     * 批量删除
     * @param ids
     */
    @Modifying
    @Query("delete from TbimeVtileStyle u where u.id in ?1")
    void delete(List<String> ids);

    /**
     * 重复验证
     * @param id
     * @param name
     * @param styleId
     * @return
     */
    @Query("select u.name as name,u.styleId as styleId from TbimeVtileStyle u where id!=?1 and (u.name=?2  or u.styleId=?3)")
    Set<Map<String,Object>> findRepeat(String id,String name,String styleId);

    /**
     * 修改风格状态
     * @param id
     */
    @Modifying
    @Transactional
    @Query("update TbimeVtileStyle u set u.status=1 where u.id=?1 ")
    void changeStyleById(String id);

    /**
     * 获取缩略图
     * @param id
     * @return
     */
    @Query("select thumb from TbimeVtileStyle u where u.id=?1 ")
    String getThumb(String id);
}
