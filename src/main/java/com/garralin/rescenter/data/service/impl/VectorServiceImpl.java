/*
 * Registers vector datasets in two ways and serves queries over them. One way reads an existing
 * table in an external database; the other loads an uploaded text file, optionally after geocoding
 * it through a remote HTTP address service. Upload keys from spatial, address and region resolve
 * to a ".txt" file in the system temp directory, which checkInTempDir confines before the JSON is
 * rewritten and passed to spatialUpload or regionUpload. Those run a synchronous upload task
 * against the configured database, save the resulting record through tbimeCustomDataDao and delete
 * the file. The other public methods page through unmatched rows, hand export keys to
 * ExportDataProcess, merge extents of several records and test connection settings.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.dbmeta.bean.access.VectorDataAccessBean;
import com.garralin.dataserver.download.ExportDataProcess;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.upload.impl.RegionDataUploadTask;
import com.garralin.dataserver.upload.impl.TextVectorDataUploadTask;
import com.garralin.rescenter.base.utils.FileUtils;
import com.garralin.rescenter.base.utils.HttpConnectionUtil;
import com.garralin.rescenter.data.bean.query.DetailDataQueryBean;
import com.garralin.rescenter.data.service.IVectorService;
import com.garralin.rescenter.data.service.IVectorTileService;
import com.garralin.rescenter.resauth.annotation.DataResourceExistCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.DataSource;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.pumpkin.database.relation.database.reflector.SepTypeReflector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The class-level javax.transaction annotation applies transactional handling to each method of
 * this Spring bean when it is called through the container proxy.
 */
@Service
@Transactional
public class VectorServiceImpl implements IVectorService {
    /**
     * Used only by export, to log the database type it refuses.
     */
    private Logger         logger = LoggerFactory.getLogger(getClass());

    /**
     * Stores the metadata records; register, spatialUpload, regionUpload, uploadSuccess and
     * uploadFailed all persist through it.
     */
    @Autowired
    TbimeCustomDataDao     tbimeCustomDataDao;

    @Autowired
    IVectorTileService     vectorTileService;

    /**
     * export gets a key from this processor, and download later turns that same key into a file.
     */
    @Autowired
    ExportDataProcess      exportDataProcess;

    /**
     * Separator type set on the geocoded result file before its header is split and before it is
     * uploaded; it is resolved to a separator string by SepTypeReflector.getSep.
     */
    public static final Integer IME_SEP_TYPE  = 3;

    /**
     * address compares the file's line count against this value plus one, so a 501-line file
     * passes and a 502-line file is rejected.
     */
    public static final int MAX_ADDRESS_LINE_NUM = 500;

    /**
     * The JSON is parsed twice: once into the bean, and once as a raw object only to tell whether
     * a "srid" key was sent at all. When the key is absent, srid is forced to null so the
     * reconciliation below takes the database's value.
     */
    @Override
    public TbimeCustomData register(String json, Long userId) throws Exception {

        TbimeCustomData data = JSON.parseObject(json,TbimeCustomData.class);
        JSONObject obj = JSON.parseObject(json);
        if(!obj.containsKey("srid")) {
            data.setSrid(null);
        }
        VectorTileDataAccessBean access = data.getAccessBean();
        String address = access.getAddress();
        // Only a non-empty address without a "jdbc" scheme gets the bean's JDBC prefix. For type
        // 4, the timezone parameter is joined with "?" when the URL has no query yet and with "&"
        // otherwise, e.g. "db" becomes "db?serverTimezone=UTC" and "db?useSSL=false" becomes
        // "db?useSSL=false&serverTimezone=UTC".
        if (StringUtils.isNotEmpty(address) && !address.startsWith("jdbc")){
            address = access.getJdbcPrefix() + address;
            //mysql jdbc url 中补充 serverTimezone 参数
            if (ObjectUtils.equals(data.getType(), 4)  && address.indexOf("serverTimezone") == -1){
                if (address.indexOf("?") == -1){
                    address += "?serverTimezone=UTC";
                } else {
                    address += "&serverTimezone=UTC";
                }
            }
        }
        // The address is written back even when unchanged, so the access JSON serialized at the
        // end carries the full URL that was actually used.
        access.setAddress(address);
        // The connection uses the user and password from the record rather than the access bean.
        // It is closed in the finally block whatever the validation outcome.
        Connection conn = DataSourceManager.getConnection(address, data
                .getUser(), data.getPassword());
        conn.setAutoCommit(false);
        String tableName = data.getTableName();
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        try {
            boolean exist = dao.exists(tableName);
            if (!exist) {
                throw new BusinessException("该数据表不存在");
            }
            // The geometry column is looked up by the requested field name; a null result means
            // the table has no such spatial column.
            GeometryInfo geoInfo = dao.getGeometryInfo(tableName, data.getGeometryField());
            if (geoInfo == null) {
                throw new BusinessException(
                        "表" + tableName + "缺少空间字段" + access.getGeometryField());
            }
            String geoField = geoInfo.getGeometryFieldName();
            Integer srid = geoInfo.getSrid();
            // The database SRID wins unless the caller gave a different one. A nonzero database
            // SRID that conflicts is an error, while a database SRID of 0 adopts the caller's
            // value. For example, database 0 with caller 4326 gives 4326, database 3857 with
            // caller 4326 throws, and database 4326 with no caller value gives 4326.
            if (! ObjectUtils.equals(srid,data.getSrid()) && data.getSrid() != null){
                if (srid != 0){
                    throw new BusinessException("实际空间参考" + srid + "与指定空间参考" + data.getSrid() +"不一致");
                } else {
                    srid = data.getSrid();
                }
            }

            // Catches a database SRID of 0 (or null) when the caller supplied none, so the record
            // is never saved without a positive SRID.
            if (srid == null || srid <= 0 ){
                throw new BusinessException("缺少空间参考");
            }

            String geoType = geoInfo.getType().name();

            if (StringUtils.isEmpty(geoField)) {
                throw new BusinessException("不是有效的空间数据集");
            }
            // Runs before any field is copied back, so if this check throws, the bean still holds
            // the values as parsed from the JSON.
            dao.checkSpatial(tableName, geoField);

            //设置最新的wkid和geometryField
            access.setGeometryField(geoField);
            access.setGeometryType(geoType);
            //计算数据集空间范围
            String extentWkt = dao.getExtent(tableName, geoField);
            data.setGeometryField(geoField);
            data.setGeometryType(geoType);
            data.setSrid(srid);
            data.setLevelAndZoom(extentWkt);
            // Registered tables are stored as VECTOR_DATA from an OUTSIDE source, already
            // COMPLETED, with identical create and update times.
            data.setType(ResourcesTypeConstants.VECTOR_DATA);
            Date now = new Date();
            data.setCreateTime(now);
            data.setUpdateTime(now);
            data.setUserid(userId);
            data.setSource(TbimeCustomData.OUTSIDE);
            data.setStatus(TbimeCustomData.COMPLETED);
            
            tbimeCustomDataDao.save(data);

            //设置服务器地址
            access.setMapserver(ConfigConstants.defaultMapServer);

            tbimeCustomDataDao.save(data);

            // Serializes the access bean, now holding the full URL, geometry field, geometry type
            // and map server, into the returned record.
            data.setAccess(JSON.toJSONString(access));

        } finally {
            conn.close();
        }
        return data;
    }

    /**
     * Resolves the key to "<tmpdir>/<uploadKey>.txt" and rejects paths outside the temp directory
     * before checking existence. The encoding is forced to UTF-8 whatever the caller sent.
     */
    @Override
    public TbimeCustomData spatial(String uploadKey, String json,
            Long userId) throws Exception {
        String tempDir = System.getProperty("java.io.tmpdir");
        String filePath = tempDir+File.separator+uploadKey+".txt";
        File targetFile = new File(filePath);
        checkInTempDir(tempDir, targetFile);
        if (!targetFile.exists()) {
            throw new BusinessException("文件不存在");
        }
        JSONObject obj = JSON.parseObject(json);
        obj.put("encoding", "UTF-8");
        return spatialUpload(obj.toJSONString(), userId, targetFile);
    }

    /**
     * The "address", "sepType" and "encoding" values are read from the metadata JSON; fastjson's
     * getIntValue yields 0 for an absent key. The file is geocoded remotely, and the downloaded
     * result is then uploaded as an ordinary coordinate file.
     */
    @Override
    public TbimeCustomData address(String uploadKey, String json,
            Long userId) throws Exception {
        String tempDir = System.getProperty("java.io.tmpdir");
        String filePath = tempDir+File.separator+uploadKey+".txt";
        File targetFile = new File(filePath);
        checkInTempDir(tempDir, targetFile);
        if (!targetFile.exists()) {
            throw new BusinessException("文件不存在");
        }
        JSONObject metaObj = JSON.parseObject(json);
        int addressIndex = metaObj.getIntValue("address");
        int sepType = metaObj.getIntValue("sepType");
        String encoding = metaObj.getString("encoding");
        int lineNums = FileUtils.getLineNumber(targetFile);
        if(lineNums > MAX_ADDRESS_LINE_NUM + 1) {
            throw new BusinessException("地理编码数据最多不能超过500行");
        }
        // geobatch posts the file with the caller's separator type and address column, and returns
        // the downloaded match result.
        File geoFile = geobatch(targetFile, addressIndex, sepType);
        File txtGeoFile = new File(geoFile.getAbsolutePath()+".txt");
        // The downloaded file is saved without an extension, so ".txt" is appended. If the rename
        // fails, the ".txt" file does not exist and the method ends with the geocoding-failure
        // exception.
        geoFile.renameTo(txtGeoFile);
        if(txtGeoFile!=null&&txtGeoFile.exists()) {
            sepType = IME_SEP_TYPE;
            // The result header is read with the caller's encoding but split with IME_SEP_TYPE.
            // The coordinate column indexes found there replace the address-based settings before
            // upload.
            int[] indexArr = getXYIndex(txtGeoFile,encoding,sepType);
            metaObj.put("xIndex", indexArr[0]);
            metaObj.put("yIndex", indexArr[1]);
            metaObj.put("sepType", sepType);
            metaObj.put("encoding", "UTF-8");
            if(!metaObj.containsKey("sepType")) {
                metaObj.put("sepType", 1);
            }
            return spatialUpload(metaObj.toJSONString(), userId, txtGeoFile);
        }
        throw new BusinessException("地理编码失败");
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links. A key such as "../x"
     * therefore lands outside the temp directory and throws the same message as a missing file.
     */
    private void checkInTempDir(String tempDir, File targetFile) throws Exception {
        File baseDir = new File(tempDir).getCanonicalFile();
        if (!targetFile.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
            throw new BusinessException("文件不存在");
        }
    }

    /**
     * The upload task writes into the configured database using the file and the JSON options,
     * with progress watching off, and returns the new record. The method then stamps the user and
     * VECTOR_DATA type and saves it.
     */
    private TbimeCustomData spatialUpload(String json,Long userId,File targetFile) throws Exception {
        //上传
        try {
            TextVectorDataUploadTask task = new TextVectorDataUploadTask(targetFile, json, null, null);
            task.setDbUrl(ConfigConstants.pgUrl);
            task.setDbUser(ConfigConstants.pgUsername);
            task.setDbPassword(ConfigConstants.pgPassword);
            task.setWatchProgress(false);
            TbimeCustomData customData = task.upload();
            customData.setUserid(userId);
            customData.setType(ResourcesTypeConstants.VECTOR_DATA);
            tbimeCustomDataDao.save(customData);
            return customData;
        } finally {
            // Deletion sits in finally, so the uploaded or geocoded file is removed whether the
            // upload succeeds or throws.
            if(targetFile.exists()) {
                targetFile.delete();
            }
        }
    }

    /**
     * Same flow as spatialUpload, but uses the region task and marks the record REGION_DATA with a
     * LOCAL source.
     */
    private TbimeCustomData regionUpload(String json,Long userId,File targetFile) throws Exception {
        //上传
        try {
            RegionDataUploadTask task = new RegionDataUploadTask(targetFile, json, null, null);
            task.setDbUrl(ConfigConstants.pgUrl);
            task.setDbUser(ConfigConstants.pgUsername);
            task.setDbPassword(ConfigConstants.pgPassword);
            task.setWatchProgress(false);
            TbimeCustomData data = task.upload();
            data.setUserid(userId);
            data.setType(ResourcesTypeConstants.REGION_DATA);
            data.setSource(TbimeCustomData.LOCAL);
            tbimeCustomDataDao.save(data);
            return data;
        } finally {
            if(targetFile.exists()) {
                targetFile.delete();
            }
        }
    }


    /**
     * Reads only the first line, closing the reader and then the stream in finally. The header is
     * split with String.split, so the separator from SepTypeReflector is treated as a regular
     * expression. Exact names "resultLon" and "resultLat" are matched, and a later duplicate
     * overrides an earlier one. A header splitting into [name, addr, resultLon, resultLat] yields
     * {2, 3}.
     */
    private int[] getXYIndex(File geoFile,String encoding,int sepType) throws Exception {
        Integer xIndex = -1;
        Integer yIndex = -1;
        String tableHead = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            //打开文件，读取表头
            in = new FileInputStream(geoFile);
            reader = new BufferedReader(new InputStreamReader(in,encoding));
            tableHead = reader.readLine();
        } finally {
            reader.close();
            in.close();
        }

        String[] heads = null;
        //分割符号格式
        String sep = SepTypeReflector.getSep(sepType);
        heads = tableHead.split(sep);
        int headNums = heads.length;
        for(int i = 0 ; i < headNums;i++) {
            if("resultLon".equals(heads[i])) {
                xIndex = i;
            }else if("resultLat".equals(heads[i])) {
                yIndex = i;
            }
        }
        if(xIndex==-1||yIndex==-1) {
            throw new BusinessException("地址匹配错误！返回结果未找到经纬度字段");
        }
        return new int[] {xIndex,yIndex};
    }

    /**
     * Builds an unsaved record in PROCESSING state for the caller. The id is cleared so a later
     * save is treated as new, and type, user, timestamps and source 0 are set.
     */
    private TbimeCustomData registerMeta(String json,Long userId) {
        TbimeCustomData data = JSON.parseObject(json,TbimeCustomData.class);
        if (StringUtils.isEmpty(data.getAddress())) {
            VectorDataAccessBean access = new VectorDataAccessBean();
            access.setAddress(ConfigConstants.pgUrl);
            access.setUser(ConfigConstants.pgUsername);
            access.setPassword(ConfigConstants.pgPassword);
        }
        data.setId(null);
        data.setType(ResourcesTypeConstants.VECTOR_DATA);
        data.setUserid(userId);
        data.setStatus(TbimeCustomData.PROCESSING);
        Date now = new Date();
        data.setCreateTime(now);
        data.setUpdateTime(now);
        data.setSource(0);
        return data;
    }

    /**
     * Copies extent, center, SRID, geometry type, zoom, metadata and id from the message JSON onto
     * the record, marks it COMPLETED and saves. Because the id comes from the message, the save
     * targets the row that message describes.
     */
    private void uploadSuccess(String message,TbimeCustomData data) {
        TbimeCustomData newData = JSON.parseObject(message,TbimeCustomData.class);
        data.setXmax(newData.getXmax());
        data.setXmin(newData.getXmin());
        data.setYmax(newData.getYmax());
        data.setYmin(newData.getYmin());
        data.setCenter(newData.getCenter());
        data.setSrid(newData.getSrid());
        data.setGeometryType(newData.getGeometryType());
        data.setZoom(newData.getZoom());
        data.setUpdateTime(new Date());
        data.setStatus(TbimeCustomData.COMPLETED);
        data.setMetaData(newData.getMetaData());
        data.setId(newData.getId());
        tbimeCustomDataDao.save(data);
    }

    /**
     * Marks the record FAILED with a fresh update time and saves it.
     */
    private void uploadFailed(String message,TbimeCustomData data) {
        data.setUpdateTime(new Date());
        data.setStatus(TbimeCustomData.FAILED);
        tbimeCustomDataDao.save(data);
    }

    /**
     * 地址批量匹配经纬度，并下载匹配结果文件
     * @param file
     * @param addressIndex
     * @param sepType
     * @return
     * @throws Exception
     */
    private File geobatch(File file, Integer addressIndex,int sepType) throws Exception{
        // Step one posts the file as multipart field "file" with the separator type to the upload
        // URL. An empty reply means the service is unreachable; otherwise the JSON reply supplies
        // the uploadId.
        String[] paraName = {"sepType"};
        String[] paraValue = {""+sepType};
        String result = HttpConnectionUtil.postFile(ConfigConstants.imeGeoUploadUrl, "file", file, paraName , paraValue);
        if(StringUtils.isEmpty(result)) {
            throw new BusinessException("地址数据上传失败，请检查地址服务是否可用！");
        }
        JSONObject uploadResult = JSON.parseObject(result);
        String uploadId = uploadResult.getString("uploadId");

        // Step two asks the batch URL to match the uploaded rows on the given address column. An
        // empty "batchList.results" array means no row matched and stops here.
        String batchResultStr = HttpConnectionUtil.postForm(ConfigConstants.imeGeoBatchUrl, new String[] {"uploadId","addressIndex"}, new String[] {uploadId,String.valueOf(addressIndex)});
        if(StringUtils.isEmpty(batchResultStr)) {
            throw new BusinessException("地址数据匹配失败！");
        }
        JSONObject batchResult = JSON.parseObject(batchResultStr);
        JSONObject batchList = batchResult.getJSONObject("batchList");
        JSONArray batchResultArr = batchList.getJSONArray("results");
        if(batchResultArr.size()==0) {
            throw new BusinessException("没有数据匹配成功！");
        }
        // Step three downloads the result for batchId with saveType=2 into the temp directory. The
        // file name is a UUID with its dashes removed (32 hex characters) and no extension.
        String batchId = batchResult.getString("batchId");
        String downloadPara = "batchId="+batchId+"&saveType=2";
        //保存
        String tempDir = System.getProperty("java.io.tmpdir");
        String tempFileKey = UUID.randomUUID().toString().replaceAll("-", "");
        String output = tempDir+File.separator+tempFileKey;
        return HttpConnectionUtil.downloadRemoteFile(ConfigConstants.imeGeoSavelUrl, downloadPara, output);
    }

    /**
     * Same path checks as spatial. Encoding is forced to UTF-8, and sepType defaults to 1 only
     * when the caller omitted it.
     */
    @Override
    public TbimeCustomData region(String uploadKey, String json, Long userId) throws Exception {
        String tempDir = System.getProperty("java.io.tmpdir");
        String filePath = tempDir+File.separator+uploadKey+".txt";
        File targetFile = new File(filePath);
        checkInTempDir(tempDir, targetFile);
        if (!targetFile.exists()) {
            throw new BusinessException("文件不存在");
        }
        JSONObject obj = JSON.parseObject(json);
        obj.put("encoding", "UTF-8");
        if(!obj.containsKey("sepType")) {
            obj.put("sepType", 1);
        }
        return regionUpload(obj.toJSONString(), userId, targetFile);
    }

    /**
     * Only the owner may query. Rows come from the record's own database and table, filtered on a
     * null f_custom_region_code. Pages are zero-based: pageIndex 2 with rows 20 gives offset 40.
     */
    @Override
    public Map<String, Object> getRegionNotMatchData(Long id, DetailDataQueryBean filter, Long userid) throws Exception {
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        }
        TbimeCustomData data = optional.get();
        if(!userid.equals(data.getUserid())) {
            throw new BusinessException("您没有权限删除该数据详情！");
        }
        Connection conn = DataSourceManager.getConnection(data.getAddress(), data
                .getUser(), data.getPassword());
        conn.setAutoCommit(false);
        PreparedStatement ps = null;
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> list = null;
        Integer count = null;
        List<String> allFields = null;
        // Skipping by position assumes getFieldNames lists the two added fields first.
        int fieldOffset = 2;//行政区化任务会增加两个字段，这里排除掉
        RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
        try {
            VectorTileDataAccessBean access = data.getAccessBean();
            String tableName = access.getTableName();
            allFields = dao.getFieldNames(tableName);
            int num = allFields.size();
            int offset = pageIndex * rows;
            String sql = "select * from "+tableName+" where "+"f_custom_region_code"+" is null limit "+rows+" offset "+offset;
            ps = conn.prepareStatement(sql);
            ResultSet resultSet = ps.executeQuery();
            list = new ArrayList<>();
            String field = null;
            Map<String, Object> row = null;
            // Rows are HashMaps, so column order inside each row is not kept; the "columns" entry
            // carries the order instead.
            while(resultSet.next()) {
                row = new HashMap<>();
                for( int i = fieldOffset ; i < num ; i ++) {
                    field = allFields.get(i);
                    row.put(field, resultSet.getObject(field));
                }
                list.add(row);
            }
            //获取总的数量
            ps.close();
            // Returns totalCount, data and columns, where columns matches the keys used in each
            // row.
            sql = "select count(*) as count from "+tableName+" where "+"f_custom_region_code"+" is null";
            ps = conn.prepareStatement(sql);
            resultSet = ps.executeQuery();
            count = null;
            while(resultSet.next()) {
                count = resultSet.getInt("count");
            }
            result.put("totalCount", count);
            result.put("data", list);
            result.put("columns", allFields.subList(fieldOffset, allFields.size()));

        }finally {
            if (ps != null) ps.close();
            conn.close();
        }
        return result;
    }

    /**
     * Same ownership and paging rules as getRegionNotMatchData, limited to VECTOR_DATA records.
     * This method selects rows whose geometry column is null and skips only the first field.
     */
    @Override
    public Map<String, Object> getAddressNotMatchData(Long id, DetailDataQueryBean filter, Long userid) throws Exception {
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        Optional<TbimeCustomData>  optional = tbimeCustomDataDao.findById(id);
        if(!optional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        }
        TbimeCustomData data = optional.get();
        if(!userid.equals(data.getUserid())) {
            throw new BusinessException("您没有权限删除该数据详情！");
        }
        if (!ObjectUtils.equals(data.getType(),ResourcesTypeConstants.VECTOR_DATA)){
            throw new BusinessException("该数据不支持此查询！");
        }

        Connection conn = DataSourceManager.getConnection(data.getAddress(), data
                .getUser(), data.getPassword());
        PreparedStatement ps = null;
        Map<String,Object> result = new HashMap<>();
        List<Map<String,Object>> list = null;
        Integer count = null;
        List<String> allFields = null;
        int fieldOffset = 1;//跳过第一个字段
        try {
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            conn.setAutoCommit(false);
            VectorTileDataAccessBean access = data.getAccessBean();

            String tableName = access.getTableName();
            //获取所有字段
            allFields = dao.getFieldNames(tableName);
            int num = allFields.size();
            int offset = pageIndex * rows;
            String sql = "select * from "+tableName+" where "+data.getGeometryField()+" is null limit "+rows+" offset "+offset;
            ps = conn.prepareStatement(sql);
            ResultSet resultSet = ps.executeQuery();
            list = new ArrayList<>();
            String field = null;
            // LinkedHashMap keeps each row's columns in table order.
            LinkedHashMap row = null;
            while(resultSet.next()) {
                row = new LinkedHashMap<>();
                for( int i = fieldOffset ; i < num ; i ++) {
                    field = allFields.get(i);
                    row.put(field, resultSet.getObject(field));
                }
                list.add(row);
            }
            //获取总的数量
            ps.close();
            sql = "select count(*) from "+tableName+" where "+data.getGeometryField()+" is null" ;
            ps = conn.prepareStatement(sql);
            resultSet = ps.executeQuery();
            count = null;
            while(resultSet.next()) {
                count = resultSet.getInt("count");
            }
        }finally {
            if (ps != null) ps.close();
            conn.close();
        }
        // The result is filled after the finally block, so a query failure propagates and no
        // partial map is returned.
        result.put("totalCount", count);
        result.put("data", list);
        result.put("columns", allFields.subList(fieldOffset,allFields.size()));

        return result;
    }

    /**
     * Only VECTOR_DATA and REGION_DATA records qualify. Their stored access JSON must name a
     * database type that is non-null and neither the mysql nor the oracle code; anything else is
     * logged and rejected. The raw access string, not the parsed bean, is passed to the export
     * process.
     */
    @Override
    @DataResourceExistCheck
    public String export(Long id, Long userid) throws Exception
    {
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()){
            throw new BusinessException("该数据不存在！");
        }
        TbimeCustomData data = optional.get();
        if(!ObjectUtils.equals(data.getType(),ResourcesTypeConstants.VECTOR_DATA) && !ObjectUtils.equals(data.getType(),
                ResourcesTypeConstants.REGION_DATA) ) {
            throw new BusinessException("该数据不支持导出！");
        }

        String access = data.getAccess();
        //mysql 和 oracle 数据不支持导出
        VectorTileDataAccessBean accessBean = JSON.parseObject(access, VectorTileDataAccessBean.class);
        if(accessBean.getDbType() != null && !accessBean.getDbType().equals(DataSource.DataSourceType.mysql.getCode())&& !accessBean.getDbType().equals(DataSource.DataSourceType.oracle.getCode()) )
        {
            String key = exportDataProcess.export(access);
            return key;
        }
        logger.warn("dbType: " + accessBean.getDbType());
        throw new BusinessException("目前仅支持postgre数据集下载");
    }

    /**
     * 下载导出文件
     * @param key
     * @return
     */
    @Override
    public File download(String key) throws Exception
    {
        return exportDataProcess.download(key);
    }

    /**
     * Builds a QuerySpecification filter such as "Q_id_N_IN=5,7;Q_type_N_IN=...;Q_xmax_NOTNULL=".
     * This keeps only vector, vector-tile and region records that have a stored extent. sridMap
     * maps each record id to its SRID.
     */
    @Override
    public Map<String, Object> getExtendAndZoom(List<Long> idArr) throws Exception {
        Map<String,Object> result = new HashMap<>();
        String ids = StringUtils.join(idArr,",");
        String filterParam = "Q_id_N_IN="+ids;
        filterParam += ";Q_type_N_IN="+ResourcesTypeConstants.VECTOR_DATA+","+ResourcesTypeConstants.VECTOR_TILE_DATA+","+ResourcesTypeConstants.REGION_DATA;
        filterParam += ";Q_xmax_NOTNULL=";
        List<TbimeCustomData> dataList = tbimeCustomDataDao.findAll(new QuerySpecification(filterParam));

        Map<Object,Object> sridMap = dataList.stream().collect(Collectors.toMap(item->item.getId(),item->item.getSrid()));

        if(dataList != null && !dataList.isEmpty()) {
            // The sentinels start outside any longitude and latitude range, and the loop widens
            // them to the union of all extents. For x ranges [100,110] and [105,120] with y ranges
            // [20,30] and [25,40], the result is xmin 100, xmax 120, ymin 20, ymax 40 and center
            // POINT(110.0 30.0).
            double left = 999.0;
            double right = -999.0;
            double top = -999.0;
            double bottom = 999.0;
            int size = dataList.size();
            TbimeCustomData data = null;
            for( int i = 0 ; i < size ; i ++) {
                data = dataList.get(i);
                if (left > data.getXmin()) left = data.getXmin();
                if (right < data.getXmax()) right = data.getXmax();
                if (bottom > data.getYmin()) bottom = data.getYmin();
                if (top < data.getYmax()) top = data.getYmax();
            }
            double xmid = (right + left) / 2;
            double ymid = (top + bottom)/2;
            String center = "POINT("+xmid+" "+ymid+")";
            TbimeCustomData newData = new TbimeCustomData();
            newData.setXmax(right);
            newData.setXmin(left);
            newData.setYmax(top);
            newData.setYmin(bottom);
            // A throwaway record holding the merged bounds is used only to compute the zoom
            // through getZoom.
            Integer zoom = newData.getZoom();
            result.put("xmin", left);
            result.put("xmax", right);
            result.put("ymin", bottom);
            result.put("ymax", top);
            result.put("center", center);
            result.put("zoom", zoom);
            result.put("sridMap", sridMap);
            return result;
        }
        // Reached when no record matches the filter.
        return null;
    }

    /**
     * Applies the same JDBC prefix rule as register but adds no timezone parameter. Failures from
     * connecting or from isValidate propagate to the caller, and the connection is closed in
     * finally.
     */
    @Override
    public void isValid(String json) throws SQLException {
        VectorTileDataAccessBean access = JSON.parseObject(json, VectorTileDataAccessBean.class);
        if (StringUtils.isNotEmpty(access.getAddress()) && !access.getAddress().startsWith("jdbc")){
            access.setAddress(access.getJdbcPrefix() + access.getAddress());
        }
        Connection conn = DataSourceManager.getConnection(access.getAddress(), access.getUser()
                , access.getPassword());
        try {
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            dao.isValidate();
        } finally {
            conn.close();
        }

    }
}
