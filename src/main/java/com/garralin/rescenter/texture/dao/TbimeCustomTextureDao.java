/*
 * Spring Data JPA repository for TbimeCustomTexture keyed by String id, adding JPQL bulk updates
 * for rename, soft delete and group moves, plus id and isdefault lookups.
 */
package com.garralin.rescenter.texture.dao;

import com.garralin.rescenter.texture.dto.TbimeCustomTexture;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface TbimeCustomTextureDao extends
             CrudRepository<TbimeCustomTexture, String>,
              JpaSpecificationExecutor<TbimeCustomTexture>{
	/**
	 * Bulk JPQL updates skip the persistence context, so entities already loaded stay stale, and
	 * they need an active transaction; the userid condition makes a call on another user's texture
	 * update zero rows without error.
	 */
	@Modifying
	@Query("update TbimeCustomTexture u set u.name=?1 where u.id=?2 and u.userid = ?3")
	void updateTextureName(String name,String id,Long userid);
	
	/**
	 * 批量删除当前用户当前分组下的纹理
	 * @param userid
	 * @param groupId
	 */
	@Modifying
	@Query("update TbimeCustomTexture u set u.isdelete=1 where u.userid = ?1 and u.groupId=?2 ")
	void deleteTexture(Long userid, String groupId);
	
	/**
	 * 把纹理移动到组
	 * @param groupId
	 * @param ids
	 * @param userid
	 */
	@Modifying
	@Query("update TbimeCustomTexture u set u.groupId=?1 where u.id in ?2 and u.userid = ?3")
	void moveGroup(String groupId, List<String> ids, Long userid);
	
	/**
	 * 更新纹理删除状态
	 * @param ids
	 * @param userid
	 */
	@Modifying
	@Query("update TbimeCustomTexture u set u.isdelete=1 where u.id in ?1 and u.userid = ?2"
			)
	void delete(List<String> ids, Long userid);
	
	/**
	 * 获取已存在的纹理id
	 * @param ids
	 * @return
	 */
	@Query("select u.id from TbimeCustomTexture u where u.id in ?1")
	List<String> getIds(List<String> ids);
	
	/**
	 * Returns distinct values only: rows holding isdefault 0, 0 and 1 yield two entries, and ids
	 * with no row add nothing.
	 */
	@Query("select distinct (u.isdefault) from TbimeCustomTexture u where u.id in ?1")
	List<Integer> getIsDefault(List<String> ids);
	
	/**
	 * 判断纹理是否发布
	 * @param id
	 * @return
	 */
	@Query("select u.isdefault from TbimeCustomTexture u where u.id = ?1")
	Integer getIsDefault(String id);
}
