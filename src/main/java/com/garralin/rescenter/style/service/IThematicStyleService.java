package com.garralin.rescenter.style.service;

import com.garralin.rescenter.style.dto.TbimeCustomStyleInfo;

/**
 * Saves thematic styles that refer to a requestUrl.
 */
public interface IThematicStyleService {
    /**
     * 保存样式
     * @param id
     * @param requestUrl
     * @param styleContent
     * @param userId
     * @param isPublic
     * @return
     * @throws Exception
     */
    public TbimeCustomStyleInfo saveThematic(String id,String requestUrl,byte[] styleContent,Long userId,Boolean isPublic)throws Exception;
}
