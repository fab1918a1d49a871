/*
 * Contract for getting service thumbnail images as raw bytes, either one stored for a service or a
 * shared default image.
 */
package com.garralin.rescenter.service.service;

import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;

import java.io.IOException;

public interface IThumbServiceService {

    /**
     * 获取服务缩略图
     * @param filter
     * @return
     */
    byte[] thumb(BaseServiceQueryBean filter) throws IOException;

    /**
     * 获取默认缩略图二进制
     * @return
     */
    byte[] getDefaultThumb() throws IOException;
}
