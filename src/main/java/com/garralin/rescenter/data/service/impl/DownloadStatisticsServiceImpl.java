/*
 * Records data downloads in a log table. addApplyDownloadLog writes the current time into a custom
 * data record's JSON metadata under applyDownloadTime, and addDownloadLog later reads that value
 * back as the apply time. addDownloadLog builds a TbresDownloadLog from the resource or custom
 * data record, the requesting user, an optional region geometry, a file size taken from the
 * download URL's Content-Length header, and the file name taken from the URL's last path segment.
 * Region geometry comes from getRegionTableWkt, which either unions stored geometries in the
 * database or passes the region text through as WKT.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.framework.common.exception.GarralinException;
import com.garralin.rescenter.data.dao.TbresDownloadLogDao;
import com.garralin.rescenter.data.dto.TbresDownloadLog;
import com.garralin.rescenter.data.service.IDownloadStatisticsService;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.ISysAuthUserService;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Because the class is transactional, each public method runs in a single Spring transaction, so
 * the metadata update and the log insert each commit or roll back as a whole.
 */
@Service
@Transactional
public class DownloadStatisticsServiceImpl implements IDownloadStatisticsService {

    @Autowired
    private TbresDownloadLogDao downloadLogDao;

    @Autowired
    private TbimeCustomDataDao dataDao;

    @Autowired
    private TbresResourcesDao resDao;

    @Autowired
    private ISysAuthUserService userService;

    @Autowired
    JdbcTemplate jdbcTemplate;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void addApplyDownloadLog(Long dataId, Long userid) {
        Optional<TbimeCustomData> optional = dataDao.findById(dataId);
        if (!optional.isPresent()) {
            return;
        } else {
            TbimeCustomData data = optional.get();
            // fastjson returns null for null or empty text, so a record with no metadata starts
            // from an empty object.
            JSONObject meta = JSONObject.parseObject(data.getMetaData());
            if (meta == null) {
                meta = new JSONObject();
            }
            // The value is epoch milliseconds and overwrites any earlier request time.
            meta.put("applyDownloadTime",System.currentTimeMillis());
            data.setMetaData(meta.toJSONString());
            dataDao.save(data);
        }
    }

    @Override
    public void addDownloadLog(String id, Long userid, String downloadUrl, Integer type) throws GarralinException {
        // The placeholder user and organisation labels stay only on the type-1 path; the custom
        // data path replaces them with the user's unit and name.
        String userOrg = "游客";
        String username = "游客";
        Long applyDownloadTime = null;
        String rangeType = null;
        Geometry downloadRangeGeom = null;
        Integer dataType = null;
        String dataName = null;
        Date applyDate = null;
        if (Integer.valueOf(1).equals(type)) {
            Optional<TbresResources> optional = resDao.findById(id);
            TbresResources res = optional.get();
            dataName = res.getName();
            dataType = res.getType() / 1000;
        } else {
            // Long.valueOf throws NumberFormatException when id is not numeric.
            Optional<TbimeCustomData> optional = dataDao.findById(Long.valueOf(id));
            if (!optional.isPresent()) {
                throw new BusinessException("未找到该资源");
            }
            TbimeCustomData data = optional.get();
            // userid must be non-null here, or equals throws a NullPointerException.
            if (!userid.equals(data.getUserid())) {
                throw new BusinessException("没有权限");
            }
            dataType = data.getType();
            dataName = data.getName();
            JSONObject meta = JSONObject.parseObject(data.getMetaData());
            if (meta == null) {
                meta = new JSONObject();
            }
            applyDownloadTime = meta.getLong("applyDownloadTime");
            // With no recorded request, the apply time falls back to now, so the apply time and
            // download time are nearly equal.
            if (applyDownloadTime == null) applyDownloadTime = System.currentTimeMillis();
            applyDate = new Date(applyDownloadTime);
            Integer regionType = meta.getInteger("regionType");
            String region = meta.getString("region");
            // A regionType of 0 skips geometry entirely. A null regionType still enters this
            // block, but getRegionTableWkt returns null for it, so the geometry stays null.
            if (!Integer.valueOf(0).equals(regionType)) {
                try {
                    String regionTableWkt = getRegionTableWkt(regionType, region, meta.getString("regionTable"));
                    if (StringUtils.isNotEmpty(regionTableWkt)) {
                        WKTReader reader = new WKTReader();
                        downloadRangeGeom = reader.read(regionTableWkt);
                        // 4326 is the WGS 84 longitude/latitude reference system.
                        downloadRangeGeom.setSRID(4326);
                    }
                } catch (Exception e) {
                    downloadRangeGeom = null;
                    logger.error("wkt转换错误", e);
                }
            }
            // rangeType keeps the raw regionType and region as JSON even when no geometry could be
            // built.
            JSONObject regionTypeJobj = new JSONObject();
            regionTypeJobj.put("regionType", regionType);
            regionTypeJobj.put("region", region);
            rangeType = regionTypeJobj.toJSONString();

            TbsysUser userInfo = userService.findUser(userid);
            userOrg = userInfo.getUnit();
            username = userInfo.getName();
        }

        long fileLength = 0;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Asking for the identity encoding makes the reported length match the uncompressed
            // file rather than a compressed transfer.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // The length is -1 when the header is absent, and stays 0 if the connection throws.
            fileLength = conn.getContentLengthLong();
            conn.disconnect();
        } catch (Exception e) {
            logger.error("获取下载文件大小失败：", e);
        }
        // The byte count is converted to megabytes and rounded half-up to 3 decimals. For example,
        // 1,000,000 bytes gives 0.95367… and rounds to 0.954. A length of -1 rounds to 0.0.
        double fileSize = new BigDecimal(fileLength / 1024.0 / 1024.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        // split drops trailing empty strings, so "…/files/a.zip" and "…/files/a.zip/" both yield
        // "a.zip" as the last element.
        String[] urlParam = downloadUrl.split("/");

        TbresDownloadLog log = new TbresDownloadLog();
        log.setDataName(dataName);
        log.setDataType(getDataType(dataType));
        log.setUsername(username);
        log.setUserorg(userOrg);
        log.setApplyTime(applyDate);
        log.setDownloadTime(new Date());
        log.setDownloadRange(downloadRangeGeom);
        log.setRangeType(rangeType);
        log.setArea(null);
        log.setFileSize(fileSize);
        log.setFileName(urlParam[urlParam.length-1]);
        log.setSource(3);

        downloadLogDao.save(log);

    }

    /**
     * @Description  获取区域wkt
     **/
    private String getRegionTableWkt(Integer regionType, String region, String regionTable) {
        // Returns null when the type or region is missing. Types other than 1 and 2 treat region
        // as literal WKT.
        if (regionType == null || StringUtils.isEmpty(region)) return null;
        if (regionType != 1 && regionType != 2) return region;
        // Type 1 matches codes in tbime_custom_region by f_code. Type 2 matches map numbers in the
        // table named by the metadata's regionTable.
        String tableName = regionType == 1 ? "tbime_custom_region" : regionTable;
        String fieldName = regionType == 1 ? "f_code" : "mapnumber";
        // Each comma-separated code gets its own bind placeholder. For example, "A,B,C" builds "in
        // (?,?,?)".
        String[] regions = region.split(",");
        String placeHold = "";
        for (int i = 0; i < regions.length; i++) {
            placeHold += i == 0 ? "?" : ",?";
        }
        String sql = "select st_astext(st_union(geom)) from " + tableName + " where " + fieldName + " in (" + placeHold + ")";
        // st_union merges every matched geometry into one, and st_astext renders it as WKT.
        // Because the query is an aggregate, it yields one row, and that row is null when nothing
        // matches.
        return jdbcTemplate.queryForObject(sql, regions, String.class);
    }

    /**
     * Maps type codes 1001 to 1004 to display labels. A null or any other code yields an empty
     * string.
     */
    private String getDataType(Integer type) {
        if (type == null) {
            return "";
        } else if (type == 1001) {
            return "矢量数据";
        } else if (type == 1002) {
            return "文件数据";
        } else if (type == 1003) {
            return "矢量瓦片数据";
        } else if (type == 1004) {
            return "行政区划数据";
        } else {
            return "";
        }
    }
}
