package com.garralin.rescenter.style.service;

import com.garralin.rescenter.style.bean.query.BaseStyleQueryBean;

import java.io.IOException;

/**
 * Produces and caches style thumbnails.
 */
public interface IThumbStyleService {
    /**
     * 生成缩略图
     * @param baseStyleQueryBean
     * @return
     */
    public byte[] thumb(BaseStyleQueryBean baseStyleQueryBean)throws IOException;

    /**
     * 获取缩略图模式分为3种 查询数据库缩略图，数据库未存储从引擎获取，无缩略图则从默认缩略图
     * @param baseStyleQueryBean
     * @param createService
     * @param type
     * @param isCommit
     * @return
     */
    public String getThumb(BaseStyleQueryBean baseStyleQueryBean,String createService,Integer type,Boolean isCommit)throws Exception;

    /**
     * 获取默认缩略图
     * @return
     */
    public byte[] getDefaultThumb() throws IOException;
}
