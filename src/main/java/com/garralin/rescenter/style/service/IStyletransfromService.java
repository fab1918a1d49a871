/*
 * Declares an engine info lookup, style retrieval from an engine URL, and a file download selected
 * by token.
 */
package com.garralin.rescenter.style.service;

import java.io.File;

public interface IStyletransfromService {

    /**
     * 获取引擎信息
     * @param serviceId
     * @return
     */
    public String getServerInfo( String serviceId);

    /**
     * Unlike getServerInfo, this is declared to throw Exception, so callers must handle it.
     */
    public String getStyle(String engineUrl, String info)throws Exception;

    /**
     * 根据token返回文件
     * @param token
     * @return
     */
    public File downloadAll(String token,String resTypes,String types,String keyword,Integer isSystem) throws Exception;
}
