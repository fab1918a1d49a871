/*
 * Contract for managing stored data resources. It covers listing and detail views filtered by
 * authorities and user, publishing and cancelling, deletion by a numeric or String id, export and
 * download by task id, and approval of resource applications. It also checks data and download
 * status and verifies that a resource exists.
 */
package com.garralin.rescenter.data.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.bean.DataMetaBean;
import com.garralin.rescenter.data.bean.query.BaseDataQueryBean;
import com.garralin.rescenter.data.dto.VTbimeCustomData;
import com.garralin.rescenter.resmain.dto.TbresResources;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IBaseDataService {

    void deleteData(String id) throws Exception;

    String exportData(Long id) throws Exception;

    File downloadData(String taskId) throws Exception;

    List<Map<String, Object>> checkDataStatus(String dataIdsStr);

    Map<String, Object> list(BaseDataQueryBean queryBean, String authiroties, Long userId);

    DataMetaBean detail(Long id, String authiroties, Long userId);

    VTbimeCustomData publish(Long id, String type, String accessAddr, String accessPort, Long userId);

    void cancel(String id,Long userId);

    Long count(Long userId);

    void applyApproved(TbresResources resources, Long applyUserId, JSONObject params) throws Exception;

    void delete(Long id,Long userId) throws Exception;

    void delete(String id,Long userId) throws Exception;

    TbimeCustomData edit(String id,Long userId);

    void check(VectorTileDataAccessBean accessBean) throws Exception;

    /**
     * Receives the first argument of any method annotated with DataResourceExistCheck, cast by the
     * aspect, so the id can arrive as null.
     */
    void checkDataResourceExist(Long id);

    String downloadStatus(Long taskid,String range,Integer resourceType,Long userId) throws Exception;
}
