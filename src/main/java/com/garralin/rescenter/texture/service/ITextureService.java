package com.garralin.rescenter.texture.service;

import com.garralin.rescenter.texture.bean.query.TextureQueryBean;
import com.garralin.rescenter.texture.dto.TbimeCustomTexture;
import com.garralin.rescenter.texture.dto.VTbimeCustomTexture;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Texture operations. ids arrive as one String, and turning it into individual ids is left to the
 * implementation.
 */
public interface ITextureService {
	/**
	 * 查询用户目录组内的纹理缩略图
	 * 
	 * @return
	 */
	List<VTbimeCustomTexture> getThumbTextures(TextureQueryBean filter,
			List<String> folders, Long userid);

	/**
	 * 上传纹理
	 * 
	 * @param request
	 * @param content
	 * @param iconType
	 * @param names
	 * @param userid
	 * @throws Exception
	 */
	void add(HttpServletRequest request, String content, String iconType,
                    String names, TextureQueryBean filter, Long userid)
			throws Exception;

	/**
	 * 删除用户纹理文件
	 * 
	 * @param ids
	 * @param userid
	 * @param request
	 */
	void delete(String ids, Long userid, HttpServletRequest request)
			throws Exception;

	/**
	 * 批量把纹理移动到组
	 * 
	 * @param ids
	 * @param groupId
	 * @param userid
	 * @param request
	 */

	void move(String ids, String groupId, Long userid,
			HttpServletRequest request) throws Exception;

	/**
	 * 单个纹理重命名
	 * 
	 * @param id
	 * @param name
	 * @param userid
	 * @param request
	 */
	void rename(String id, String name, Long userid,
			HttpServletRequest request) throws Exception;

	/**
	 * 返回当前用户组中的所有纹理
	 * 
	 * @param filter
	 * @param userid
	 * @return
	 */
	List<VTbimeCustomTexture> getTextures(TextureQueryBean filter, Long userid)
			throws Exception;

	/**
	 * Unlike getTextures, this takes no userid, so results are not limited to the caller's
	 * textures.
	 */
	List<TbimeCustomTexture> getTexturesByIds(String ids) throws Exception;
	/**
	 * 下载纹理文件 
	 * @param ids
	 * @param name
	 * @return
	 */
	File downloadTextures(String ids, String name);
	
	/**
	 * 检查纹理是否真实存在
	 * @param ids
	 * @return
	 */
	List<String> checkExists(String ids);
}
