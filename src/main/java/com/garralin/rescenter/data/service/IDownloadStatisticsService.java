package com.garralin.rescenter.data.service;

import com.garralin.framework.common.exception.GarralinException;

public interface IDownloadStatisticsService {
    /**
     * 增加申请下载日志
     *
     * @param resourceId
     * @param username
     */
    void addApplyDownloadLog(Long resourceId, Long username);

    /**
     * 更新下载日志
     *
     * @param dataType
     * @param iocId
     * @param username
     * @param source
     * @throws GarralinException
     */
    void addDownloadLog(String dataType, Long iocId, String username, Integer source) throws GarralinException;
}
