/*
 * Query contract over stored data. It covers point lookups by coordinates, statistic levels and
 * region data by level, and distinct or paged field values for a whole data set or a single layer.
 * It also returns metadata by id, paged lists of data for a user with an organisation or token,
 * map pickup around a position with a buffer, and a raw SQL query sent to a given data server URL.
 * Most methods declare checked exceptions from the database or XML layers, so callers must handle
 * them.
 */
package com.garralin.rescenter.data.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.rescenter.data.dto.VTbimeCustomData;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.pumpkin.database.relation.database.bean.DataDetailQueryBean;
import org.springframework.data.domain.Page;

public interface IQueryService {

    /**
     * The coordinates arrive as Strings rather than numbers, so parsing and validation are left to
     * the implementation.
     */
    Map<String,Object> getPointDatas(String dataId, String x, String y) throws Exception;

    List<Integer> getStatisLevelsById(String id) throws Exception;

    List<Map<String,Object>> getRegionDatasByLevel(String dataId, Integer level) throws Exception;

    List<String> getDistinctFields(VectorTileDataAccessBean vectorTileDataAccessBean, String field) throws SQLException;

    Map<String, Object> getFieldLevels(String dataId, String value, Integer type, JSONObject selectField) throws Exception;

    Map<String,Object> getFieldLevelsByLayer(String dataId, String layerId, String value, Integer type, Integer pageNo, Integer pageSize) throws Exception;

    List<String> getFieldDistinct(Long id, String field) throws Exception;

    Map<String,Object> getMetaDataById(Long id) throws Exception;

    /**
     * Returns a raw List, because the signature does not fix the element type, so callers must
     * cast each row.
     */
    List query(String sql,String dataServerUrl) throws Exception;

    TbimeCustomData getMetaData(Long id);

    /**
     * Both list methods page with pageNum and pageSize. The cached variant takes a token id where
     * the other takes an organisation id.
     */
    Page<VTbimeCustomData> getCachedDataList(Long iocUserId,String tokenId,String title, String type, Integer pageNum, Integer pageSize);

    Page<VTbimeCustomData> getDataList(Long userId,String orgId,String title, String type, Integer pageNum, Integer pageSize);


    /**
     * 查询数据
     * @param id 数据id
     * @param params 查询条件
     * @return 查询结果
     */
    Map<String,Object> getData(Long id, DataDetailQueryBean params) throws Exception;

    /**
     * The region methods getRegionData, getRegionName and getRegionChildren work from a region
     * level or code alone and take no data id.
     */
    List<Map<String, Object>> getRegionData(Integer level) throws Exception;


    String getRegionName(String code);

    /**
     * 目标地图拾取
     * @param id 数据id
     * @param position 点的位置坐标
     * @param buffer 缓冲
     * @param isEncrypt 是否加密
     * @return
     * @throws SQLException
     */
     List<Map<String,Object>> pickup(Long id,String position,Double buffer,Boolean isEncrypt) throws SQLException;

    /**
     * 属性列表加载中的选项值
     * @param id
     * @param layerId
     * @param field
     * @param p
     * @param rn
     * @return
     * @throws DocumentException
     * @throws SQLException
     */
    List<String> getFieldDistinctByLayer(String id, String layerId, String field, Integer p, Integer rn) throws DocumentException, SQLException;

    List<Map<String, Object>> getRegionChildren(String code);

    /**
     *
     * @param id tbimecustomdata的主键id
     * @param field 属性名
     * @return 属性数据
     */
    List<String> getFieldValue(Long id, String field) throws SQLException;

    /**
     * Paged counterpart of getFieldValue, limited to one layer of a data set that is addressed by
     * a String id.
     */
    List<String> getFieldValueByLayer(String id, String layerId, String field, Integer pageNumber, Integer pageSize) throws SQLException;
}
