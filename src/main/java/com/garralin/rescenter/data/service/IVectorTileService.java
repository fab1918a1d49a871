/*
 * Contract for tile caching. It starts a cache between zoom bounds, stops it by task id, and reads
 * its log by page. It also servitizes data by id, by record, or as a parent with child ids.
 */
package com.garralin.rescenter.data.service;

import com.garralin.dataserver.mvc.dto.TbimeCustomData;

public interface IVectorTileService {

    TbimeCustomData cache(Long id, String lons, Integer maxZoom, Integer minZoom, Boolean cacheAll, Long iocUserId) throws Exception;


    String servitization(Long id, Long iocUserId) throws Exception;

    String servitization(TbimeCustomData tbimeCustomData, Long iocUserId) throws Exception;

    Object servitization(Long fatherId, String childIds, Long userId) throws Exception;

    void stopCache(String taskId, String kgtoken) ;

    String getCacheLog(String pageNo, String dataId, String kgtoken);
}
