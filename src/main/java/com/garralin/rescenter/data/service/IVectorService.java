/*
 * Contract for vector processing steps run for a user: registering, assigning a spatial reference
 * from an SRID string, and matching by address type or by region codes. Each step returns the
 * updated data record. Rows that fail address or region matching are paged through
 * DetailDataQueryBean, export returns a String, and download takes a task id.
 */
package com.garralin.rescenter.data.service;

import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.bean.query.DetailDataQueryBean;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IVectorService {

    TbimeCustomData register(String id,Long userId) throws Exception;

    TbimeCustomData spatial(String id,String sridStr,Long userId) throws Exception;

    TbimeCustomData address(String id,String type,Long userId) throws Exception;

    Map<String,Object> getAddressNotMatchData(Long id,DetailDataQueryBean queryBean,Long userId) throws Exception;
    Map<String,Object> getRegionNotMatchData(Long id,DetailDataQueryBean queryBean,Long userId) throws Exception;

    TbimeCustomData region(String id,String codes,Long userId) throws Exception;

    String export(Long id,Long userId) throws Exception;

    File download(String taskId) throws Exception;

    Map<String,Object> getExtendAndZoom(List<Long> dataIdsLong) throws Exception;

    /**
     * Returns nothing, so a failed check can only surface as an SQLException.
     */
    void isValid(String id) throws SQLException;
}
