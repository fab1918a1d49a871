/*
 * Repository for TbimeCustomTextureGroup with String ids, adding a rename and a soft delete that
 * also records deletetime.
 */
package com.garralin.rescenter.texture.dao;

import com.garralin.rescenter.texture.dto.TbimeCustomTextureGroup;

import java.sql.Date;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomTextureGroupDao extends
             CrudRepository<TbimeCustomTextureGroup, String>,
              JpaSpecificationExecutor<TbimeCustomTextureGroup>{
	/**
	 * The rename matches rows on id only, with no userid condition; as a bulk update it needs an
	 * active transaction.
	 */
	@Modifying
	@Query("update TbimeCustomTextureGroup u set u.name=?1 where u.id=?2 ")
	void updateTextureGroup(String name,String id);
	
	/**
	 * 删除纹理组(逻辑删除)
	 * @param userid
	 * @param groupId
	 * @param date 
	 */
	@Modifying
	@Query("update TbimeCustomTextureGroup u set u.isdelete=1,u.deletetime=?3 where u.userid = ?1 and u.id=?2 ")
	void deleteTextureGroup(Long userid, String groupId, Date date);
}
