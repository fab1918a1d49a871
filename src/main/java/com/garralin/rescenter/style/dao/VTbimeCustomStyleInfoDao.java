/*
 * Spring Data repository over VTbimeCustomStyleInfo that adds a duplicate check for style ids
 * within one service.
 */
package com.garralin.rescenter.style.dao;

import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;

import java.util.Map;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * findRepeat skips the row with the given id and compares only styleId within the same
 * belongService, so the same styleId under another service is not reported.
 */
public interface VTbimeCustomStyleInfoDao extends CrudRepository<VTbimeCustomStyleInfo,String>, JpaSpecificationExecutor<VTbimeCustomStyleInfo> {

    /**
     * 重复验证
     * @param id
     * @param styleId
     * @return
     */
    @Query("select u.name as name,u.styleId as styleId from VTbimeCustomStyleInfo u where id!=?1 and u.styleId=?2 and u.belongService = ?3")
    Set<Map<String,Object>> findRepeat(String id,String styleId, String belongService);
}
