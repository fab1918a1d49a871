package com.garralin.rescenter.style.service;

import com.garralin.rescenter.style.dto.VTbimeCustomGoodmap;

import java.util.List;
import java.util.Map;

/**
 * Service for shared static maps and their recommendation list.
 */
public interface IGoodmapService {
    /**
     * 查询推荐列表
     * @return
     */
    List<VTbimeCustomGoodmap> getRecommend();

    /**
     * 分页获取列表
     * @param userId
     * @param keyword
     * @param page
     * @param rows
     * @param isPublic
     * @return
     */
    public Map<String, Object> getGoodmapListPage(Long userId, String keyword, Integer page,
                                                  Integer rows, Integer isPublic)throws Exception;

    /**
     * 服务器分享地图
     * @param id
     * @param engineUrl
     * @return
     */
    public boolean shareGoodmap(String id, String engineUrl);

    /**
     * 取消分享
     * @param id
     * @return
     */
    public boolean cancelShare(String id);
}
