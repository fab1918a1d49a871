package com.garralin.rescenter.texture.service;

import com.garralin.rescenter.texture.bean.query.GroupQueryBean;
import com.garralin.rescenter.texture.dto.TbimeCustomTextureGroup;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Group operations for a user. The methods that take the request declare throws Exception.
 * publish, unpublish, count and isDefaultGroup declare no checked exceptions.
 */
public interface IGroupService {

	/**
	 * 查询用户纹理组以及纹理组内的信息
	 * @param filter
	 * @param userid
	 * @return
	 */
	public Map<String, Object> getGroupsWithTextures(GroupQueryBean filter,Long userid)throws Exception;
	
	/*查询用户纹理组*/
	public Map<String, Object> getTextureGroups(GroupQueryBean filter, Long userid)throws Exception;
	
	/**
	 * 删除用户纹理组
	 * @param filter
	 * @param userid
	 * @return
	 */
	public boolean deletTextureGroups(GroupQueryBean filter,Long userid,HttpServletRequest request) throws Exception;
	
	/**
	 * 保存纹理组信息
	 * @param name
	 * @param userid
	 * @return
	 */
	public boolean save(String name,Long userid, HttpServletRequest request)throws Exception;
	
	/**
	 * 纹理发布
	 * @param id
	 * @param path
	 * @param userid
	 */
	public TbimeCustomTextureGroup publish(String id,String path,Long userid);
	/**
	 * 取消发布
	 * @param id
	 * @param userid
	 */
	public void unpublish(String id,Long userid);
	
	/**
	 * 查询收藏个数
	 * @param userid
	 * @return
	 */
	public Long count(Long userid);
	
	
	/**
	 * 是否默认组
	 * @param groupId
	 * @return
	 */
	public boolean isDefaultGroup(String groupId);
}
