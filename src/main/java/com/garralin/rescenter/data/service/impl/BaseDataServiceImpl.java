/*
 * Spring service that manages a user's base-data records (stored through TbimeCustomDataDao,
 * listed through the v_tbime_custom_data view): paged search, detail, edit, delete, publish and
 * cancel-publish to the resource center, creating records from approved usage applications,
 * shapefile export and several download flows. Ownership is checked against the record's userid
 * before most changes. Publishing and cancelling go through IPublishAuthService, and the record
 * keeps the returned resource id in resId. The download flow keeps per-data state in the HTTP
 * session under "dataServer-" plus the data id, so a later call in the same session can tell
 * whether packaging is pending or finished. The class-level @Transactional makes each public
 * method run in a transaction.
 */
package com.garralin.rescenter.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.application.framework.core.utils.GeometryUtils;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.dataserver.bean.access.FileDataAccessBean;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.dataserver.mvc.dao.TbimeCustomDataDao;
import com.garralin.dataserver.mvc.dto.TbimeCustomData;
import com.garralin.dataserver.utils.PinYinUtils;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.base.config.RescenterConfig;
import com.garralin.rescenter.base.utils.DateUtils;
import com.garralin.rescenter.base.utils.ZipUtils;
import com.garralin.rescenter.data.bean.DataMetaBean;
import com.garralin.rescenter.data.bean.query.BaseDataQueryBean;
import com.garralin.rescenter.data.dao.TbimeCustomFileDao;
import com.garralin.rescenter.data.dao.VTbimeCustomDataDao;
import com.garralin.rescenter.data.dto.TbimeCustomFile;
import com.garralin.rescenter.data.dto.VTbimeCustomData;
import com.garralin.rescenter.data.service.IBaseDataService;
import com.garralin.rescenter.data.service.IDownloadStatisticsService;
import com.garralin.rescenter.data.service.IThumbDataService;
import com.garralin.rescenter.data.service.IVectorTileService;
import com.garralin.rescenter.resauth.annotation.DataResourceExistCheck;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.service.IPublishAuthService;
import com.garralin.rescenter.resauth.service.IUsageAuthService;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.resources.ResourcesTypeManager;
import com.garralin.server.permission.utils.HttpConnUtils;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Point;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 基础数据服务impl
 */
@Service
@Transactional
public class BaseDataServiceImpl implements IBaseDataService {
    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    @Autowired
    TbimeCustomDataDao tbimeCustomDataDao;
    @Autowired
    VTbimeCustomDataDao vTbimeCustomDataDao;
    @Autowired
    TbimeCustomFileDao tbimeCustomFileDao;

    @Autowired
    TbresResourcesDao tbresResourcesDao;
    @Autowired
    TbresUsageApplyDao usageApplyDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private IThumbDataService thumbDataService;
    @Autowired
    IVectorTileService vectorTileService;
    @Autowired
    IDownloadStatisticsService statisticsService;

    @Autowired
    private IPublishAuthService publishAuthService;
    @Autowired
    private IUsageAuthService usageAuthService;
    @Autowired
    private RescenterConfig rescenterConfig;
    @Autowired
    private MapServerClient msClient;
    @Autowired
    private VectorServiceImpl vectorService;
    /**
     * Spring injects a proxy here that resolves to the request of the calling thread, so the
     * session methods below only work inside a web request.
     */
    @Autowired
    private HttpServletRequest request;

    /**
     * Session attribute prefix for vector download keys; the full attribute name is this plus the
     * data id, e.g. "dataServer-42". An empty-string value means packaging has started; a
     * non-empty value is the finished download key.
     */
    private String CONST_PREFIX_DATASERVER = "dataServer-";

    /**
     * Deletes one record by id. The order matters: ownership is checked, storage is released by
     * deleteEntity, any linked published resource is cancelled, and only then is the metadata row
     * removed. If any step throws, the transaction prevents the row delete from being committed.
     */
    @Override
    public void delete(Long id, Long userid) throws Exception {
        // 删除元数据表信息
        Optional<TbimeCustomData> optional = tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new Exception("该数据不存在！");
        }

        TbimeCustomData data = optional.get();
        if (!userid.equals(data.getUserid())) {
            throw new Exception("您没有权限删除该数据！");
        }

        // deleteEntity repeats the null and owner checks, so it can also be called directly with
        // an entity loaded elsewhere.
        deleteEntity(data, userid);

        // 数据若是应用中心的删除，需要删除应用中心资源
        if (ObjectUtils.equals(data.getSource(), TbimeCustomData.LOCAL)
                && StringUtils.isNotEmpty(data.getResId())) {
            // Runs before the row delete because cancel(String, Long) looks the record up by resId
            // and would fail to find it afterwards.
            cancel(data.getResId(), userid);
        }
        tbimeCustomDataDao.delete(data);
    }

    /**
     * Releases the backing storage of a LOCAL record according to its type: vector tile storage,
     * the stored file row, or a database table and its view. Records from any other source are
     * left untouched, because their storage belongs to the resource they were copied from.
     */
    public void deleteEntity(TbimeCustomData data, Long userid) throws Exception {
        if (data == null) {
            throw new Exception("该数据不存在！");
        }

        if (!userid.equals(data.getUserid())) {
            throw new Exception("您没有权限删除该数据！");
        }

        if (TbimeCustomData.LOCAL.equals(data.getSource())) {
            // The access column holds JSON whose shape depends on the type, so it is parsed into
            // the matching access bean for each branch.
            if (ResourcesTypeConstants.VECTOR_TILE_DATA.equals(data.getType())) {
                // 矢量瓦片服务的情况设置状态空间删除
                VectorTileDataAccessBean access = JSON.parseObject(data.getAccess(),
                        VectorTileDataAccessBean.class);
                // Only the service name is needed; the tile storage is looked up by that name on
                // the map server.
                deleteVectorTile(access.getServiceName());
            } else if (ResourcesTypeConstants.FILE_DATA.equals(data.getType())) {
                FileDataAccessBean access = JSON.parseObject(data.getAccess(),
                        FileDataAccessBean.class);
                tbimeCustomFileDao.deleteById(access.getContentId());
            } else {
                // 删除空间表
                String tableName = data.getTableName();
                if (tableName != null) {
                    String sql = "drop view if exists v_" + tableName;
                    this.jdbcTemplate.execute(sql);
                }

                String viewName = data.getViewName();
                if (viewName != null) {
                    String sql = "drop table  if exists " + tableName;
                    this.jdbcTemplate.execute(sql);
                }
            }
        }
    }

    /**
     * Drops the storage behind a named vector service on the map server client. A missing service
     * or missing storage info is ignored, so deleting an already-removed service does not fail.
     */
    private void deleteVectorTile(String serviceName) throws Exception {
        IVectorServiceManager vectorServiceManager =
            msClient.getClient().getVectorServiceManager();
        IVectorService vectorService = vectorServiceManager.get(serviceName);
        if (vectorService != null && vectorService.getStorageInfo() != null) {
            vectorService.getStorageInfo().drop();
        }
    }

    /**
     * Looks up a record by table name using the query-string filter syntax
     * ("Q_<field>_<type>_<op>=value") used throughout this class, and throws when none matches.
     */
    @Override
    public void deleteData(String tableName) throws Exception {
        String filterParam = "Q_tableName_S_EQ=" + tableName;
        Optional<TbimeCustomData> optional =
            this.tbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()) {
            throw new Exception("该数据不存在！");
        }
    }

    /**
     * Exports a record's spatial table to a shapefile by running the bundled pg2shp.bat script,
     * zips the output, and returns the zip's absolute path encoded as Base64. That key is what
     * downloadData accepts later. Each call uses a fresh UUID folder under java.io.tmpdir, so
     * concurrent exports do not share files.
     */
    @Override
    public String exportData(Long id) throws Exception {
        Optional<TbimeCustomData> optional = this.tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("该数据不存在！");
        }

        TbimeCustomData data = optional.get();
        String dataName = data.getName();
        String tableName = data.getTableName();

        // 创建临时文件夹存放shapefile
        String dataPath = System.getProperty("java.io.tmpdir") + File.separator
                + UUID.randomUUID().toString();
        // mkdirs creates the UUID folder and any missing parents; the script writes into it and
        // the zip is placed beside the exported files.
        File folderTmp = new File(dataPath);
        if (!folderTmp.exists()) {
            folderTmp.mkdirs();
        }

        // 根据URL连接提取地址/端口/数据库等属性信息
        String ip = data.getAddress();
        String dbIp = ip.substring(ip.indexOf("//") + 2);
        String port = dbIp.substring(dbIp.indexOf(":") + 1, dbIp.indexOf("/"));
        String db = dbIp.substring(dbIp.indexOf("/") + 1,
            dbIp.indexOf("?") == -1 ? dbIp.length() : dbIp.indexOf("?"));
        dbIp = dbIp.substring(0, dbIp.indexOf(":"));

        // cmd命令行中执行数据导出命令
        String curPath =
            Thread.currentThread().getContextClassLoader().getResource("").getPath();
        // The classpath root URL path begins with '/' before a drive letter on Windows, so the
        // first character is removed; the path is then URL-decoded because it may contain encoded
        // characters such as %20.
        curPath = curPath.substring(1);
        // The script path and the output path are wrapped in quotes so that spaces in them stay
        // inside one argument on the command line.
        String pg2shpURL = "\"" + curPath + "com/garralin/dataserver/bat/pg2shp.bat\"";
        String pg2shpCmd = URLDecoder.decode(pg2shpURL, "utf-8");
        StringBuffer command = new StringBuffer(pg2shpCmd);
        command.append(" ");
        command.append(
            "\"" + dataPath + File.separator + PinYinUtils.StringFilter(dataName.replaceAll(" ", "")) + "\"");
        command.append(" ");
        command.append(tableName);
        command.append(" ");
        command.append(dbIp);
        command.append(" ");
        command.append(" ");
        command.append(" ");
        command.append(port);
        command.append(" ");
        command.append(db);

        String line = null;
        String result = null;
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        InputStream in = null;
        BufferedReader bufferedReader = null;

        try {
            // Runtime.exec(String) splits the command on whitespace to build the argument list, so
            // adjacent spaces do not produce empty arguments.
            process = runtime.exec(command.toString());

            in = process.getErrorStream();
            bufferedReader = new BufferedReader(new InputStreamReader(in));
            // The error stream is drained line by line before waitFor; a child process that fills
            // an unread pipe can block and never finish.
            while ((line = bufferedReader.readLine()) != null) {
                result = line;
                System.out.println(line);
            }

            // Waits for the script to end so that all shapefile parts exist before the folder is
            // listed and zipped.
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (in != null) {
                in.close();
            }
            if (process != null) {
                process.destroy();
            }
        }

        // Lists the folder before the zip is created, so the zip is not part of its own input. The
        // listed files are deleted after compression, leaving only the zip in the folder.
        File[] files = new File(dataPath).listFiles();
        String zipName = dataPath + File.separator + new File(dataName).getName() + ".zip";
        ZipUtils.compress(files, zipName);
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }

        // The key is the Base64 of the zip's full path, e.g. "<tmp>/<uuid>/roads.zip" encoded;
        // downloadData reverses this.
        return new String(Base64.getEncoder().encode(zipName.getBytes()));
    }

    /**
     * Turns a key from exportData back into a file. Both paths are made canonical before
     * comparison, so "..", symlinks and redundant separators cannot move the result out of
     * java.io.tmpdir; anything outside that directory, or not existing, is reported as not found.
     */
    @Override
    public File downloadData(String key) throws Exception {
        // 从base64中获取文件的绝对路径
        String filePath = new String(Base64.getDecoder()
                .decode(key.getBytes(StandardCharsets.UTF_8)));
        // 导出文件均位于临时目录下
        File baseDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        File file = new File(filePath).getCanonicalFile();
        if (!file.toPath().startsWith(baseDir.toPath()) || !file.exists()) {
            throw new Exception("您要下载的数据不存在！");
        }

        return file;
    }

    /**
     * 检查数据状态
     */
    @Override
    public List<Map<String, Object>> checkDataStatus(String ids) {
        // ids is a comma-separated list of numeric ids, e.g. "3,7". A non-numeric entry makes new
        // Integer throw NumberFormatException.
        if (StringUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        String[] idsArr = ids.split(",");
        Object[] dataids =
            Arrays.stream(idsArr).map(id -> new Integer(id)).toArray();
        int len = dataids.length;
        // An input made only of commas, such as ",", splits to an empty array and yields null here
        // rather than an empty list.
        if (len == 0) {
            return null;
        }
        // One "?" is built per id, so "3,7" becomes "in ( ?,? )" and the values are bound as
        // parameters instead of being joined into the SQL.
        String[] holderArr = new String[len];
        for (int i = 0; i < len; i++) {
            holderArr[i] = "?";
        }
        String holder = StringUtils.join(holderArr, ",");
        String sql =
            "select f_id as dataid,f_xmax as xmax,f_xmin as xmin,f_ymax as ymax,f_ymin as ymin, f_center as center, f_status as status from tbime_custom_data where f_id in ( "
                + holder + " )";
        // Each map has the lower-case aliases from the select (dataid, xmax, xmin, ymax, ymin,
        // center, status) as keys.
        List<Map<String, Object>> data = jdbcTemplate.queryForList(sql, dataids);
        for (Map<String, Object> map : data) {
            String center = (String) map.get("center");
            if (StringUtils.isNotEmpty(center)) {
                Point geometryFromWkt = (Point) GeometryUtils.getGeometryFromWkt(center);
            }
        }
        return data;
    }

    /**
     * Builds a parameterised query over v_tbime_custom_data limited to the user, with optional
     * filters, keyword ranking and paging, and returns {"data": rows, "count": total}. SQL text
     * and parameter list are built in step, so every "?" appended must be matched by exactly one
     * paras.add in the same order.
     */
    @Override
    public Map<String, Object> list(BaseDataQueryBean filter, String ctxPath,
                                    Long userid) {
        Integer source = filter.getSource();
        Integer type = filter.getType();
        Integer publishStatus = filter.getPublishStatus();
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        String keyWord = filter.getKeyWord();
        String geometryTypes = filter.getGeometryTypes();

        Map<String, Object> map = new HashMap<>();
        StringBuffer baseSql = new StringBuffer();

        // In a LIKE pattern '_' matches any single character; a keyword that is exactly "_" is
        // escaped so that it matches a literal underscore.
        if ("_".equals(keyWord)) {
            keyWord = "\\_";
        }

        // 查询参数
        ArrayList<Object> paras = new ArrayList<>();

        // The constant "0 as orders" is later rewritten to "1 as orders" by plain text
        // replacement, so the exact text "0 as orders" must stay in this line.
        baseSql.append("select t.*, " + 0 + " as orders from v_tbime_custom_data t where ");
        baseSql.append("t.f_userid = ?");
        paras.add(userid);
        if (source != null) {
            baseSql.append(" and t.f_source = ?");
            paras.add(source);
        }

        if (type != null) {
            baseSql.append(" and t.f_type = ?");
            paras.add(type);
        }
        // Each comma-separated geometry type gets its own placeholder; "POINT,LINESTRING" adds "in
        // (?,?)" and two parameters.
        if (!StringUtils.isEmpty(geometryTypes)) {
            // 每个几何类型对应一个占位符
            String[] geometryTypeArr = geometryTypes.split(",");
            String[] geometryHolderArr = new String[geometryTypeArr.length];
            Arrays.fill(geometryHolderArr, "?");
            baseSql.append(" and t.f_geometry_type in (" + StringUtils.join(geometryHolderArr, ",") + ") ");
            paras.addAll(Arrays.asList(geometryTypeArr));
        }

        // 已发布状态的数据去除掉被删除了的应用中心资源，以达到数据资源状态隐藏的目的
        if (publishStatus != null) {
            // Any publish-status filter also excludes records that came from applications; when
            // filtering for published records, those whose resource-center resource is deleted are
            // left out too.
            baseSql.append(" and t.f_publish_status = ?");
            paras.add(publishStatus);
            baseSql.append(" and f_source!=?");
            paras.add(TbimeCustomData.APPLY);
            if (ObjectUtils.equals(publishStatus, TbimeCustomData.PUBLISH)) {
                baseSql.append(" and f_is_res_del!=?");
                paras.add(TbresResources.DELETED);
            }
        }

        StringBuffer sql = new StringBuffer();
        // With no keyword the query is baseSql alone and its parameters are used as already
        // collected.
        if (null == keyWord || "".equals(keyWord)) {
            sql.append(baseSql);
        } else {
            // 模糊查询
            baseSql.append(" and f_text like ?");
            // The keyword query is a union of two copies of baseSql plus the f_text filter: rows
            // whose name matches (orders 0) and rows whose name does not match (orders 1).
            // Ordering by orders therefore puts name matches first, and the "not like" half keeps
            // a row from appearing twice.
            sql.append(baseSql);
            // 名称匹配关键字的数据orders为0，其余为1
            sql.append(" and f_name like ?");
            sql.append(" union all ");
            // The second half reuses the same SQL text with only the orders constant changed, so
            // its parameters must be the first half's parameters repeated.
            sql.append(baseSql.toString().replace("" + 0 + " as orders", "" + 1 + " as orders"));
            sql.append(" and f_name not like ?");
            // The two patterns are for f_text and f_name in the first half. Cloning the list then
            // duplicates everything for the second half; with user 5 and keyword "road" the list
            // becomes [5, "%road%", "%road%", 5, "%road%", "%road%"].
            paras.add("%" + keyWord + "%");
            paras.add("%" + keyWord + "%");
            paras.addAll((ArrayList<Object>) paras.clone());
        }

        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("select * from (");
        sqlStr.append(sql);
        sqlStr.append(") o");

        // 模糊查询基于orders字段排序
        if (StringUtils.isNotEmpty(keyWord)) {
            // Keyword results are ranked by the orders column and then by name; without a keyword,
            // the newest updates come first.
            sqlStr.append(" order by orders,f_name");
        } else {
            sqlStr.append(" order by f_update_time desc");
        }

        sqlStr.append(" limit ?");
        sqlStr.append(" offset ?");
        paras.add(rows);
        // pageIndex is zero-based here: rows 10 and pageIndex 2 give limit 10 offset 20, which is
        // the third page. A null rows or pageIndex makes this multiplication throw.
        paras.add(rows * pageIndex);

        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        countSql.append(sql);
        countSql.append(") o");

        // toArray fills the array passed in when it is large enough, so array and parasArr hold
        // the same parameters. The count query drops the last two, limit and offset, because
        // countSql has no paging.
        Object[] array = new Object[paras.size()];
        Object[] parasArr = paras.toArray(array);
        // 获取总记录数
        long count = this.jdbcTemplate.queryForObject(countSql.toString(),
            Arrays.copyOfRange(array, 0, array.length - 2), Long.class);

        // 某次请求刷新缩略图
        long time = System.currentTimeMillis();
        // One timestamp is taken per call and added to every thumbnail URL, so all rows in one
        // response share it and a new request yields new URLs.
        List<DataMetaBean> result =
            this.jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<DataMetaBean>() {
                @Override
                public DataMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                    DataMetaBean data = new DataMetaBean();
                    data.setId(rs.getLong("vid"));
                    data.setName(rs.getString("f_name"));

                    try {
                        // Dates are read as strings and parsed; a ParseException is printed and
                        // the date is left unset instead of failing the whole list.
                        data.setCreateTime(new Date(
                            DateUtils.parseYYYYMMDD(rs.getString("f_create_time")).getTime()));
                        data.setUpdateTime(new Date(
                            DateUtils.parseYYYYMMDD(rs.getString("f_update_time")).getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    data.setUserid(rs.getLong("f_userid"));
                    data.setUsername(rs.getString("f_username"));
                    data.setStatus(rs.getInt("f_status"));
                    data.setDescription(rs.getString("f_description"));
                    data.setSourceId(rs.getString("f_source_id"));
                    data.setType(rs.getInt("f_type"));
                    data.setTaskId(rs.getString("f_task_id"));
                    data.setCustomId(rs.getString("f_custom_id"));
                    data.setGeometryType(rs.getString("f_geometry_type"));
                    data.setSrid(rs.getInt("f_srid"));
                    data.setXmax(rs.getDouble("f_xmax"));
                    data.setXmin(rs.getDouble("f_xmin"));
                    data.setYmax(rs.getDouble("f_ymax"));
                    data.setYmin(rs.getDouble("f_ymin"));
                    data.setZoom(rs.getInt("f_zoom"));
                    data.setResId(rs.getString("f_res_id"));
                    data.setSource(rs.getInt("f_source"));
                    data.setCenter(rs.getString("f_center"));
                    data.setPublishStatus(rs.getInt("f_publish_status"));
                    data.setMetaData(rs.getString("f_meta_data"));
                    // 缩略图
                    data.setThumb("/data/thumb/thumb.do?id=" + data.getId() + "&time=" + time);
                    data.setIsResDel(rs.getInt("f_is_res_del"));
                    // A record shown as published whose resource-center resource has been deleted
                    // is reported as unpublished, so the hidden resource does not look live.
                    if (ObjectUtils.equals(data.getIsResDel(), TbresResources.DELETED)
                        && ObjectUtils.equals(data.getPublishStatus(),
                            TbimeCustomData.PUBLISH)) {
                        data.setPublishStatus(TbimeCustomData.UN_PUBLISH);
                    }
                    return data;
                }
            });

        map.put("data", result);
        map.put("count", count);

        return map;
    }

    @Override
    @DataResourceExistCheck
    public DataMetaBean detail(Long id, String ctxPath, Long userid) {
        Optional<TbimeCustomData> optional = this.tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("没有该资源");
        }
        TbimeCustomData data = optional.get();
        // A null userid is refused here before equals is called, which also covers anonymous
        // callers.
        if (userid == null || !userid.equals(data.getUserid())) {
            throw new BusinessException("没有该资源的查看权限");
        }

        DataMetaBean bean = BeanCopyUtil.copyBean(data, DataMetaBean.class);

        // With no stored thumbnail, the default thumbnail bytes are sent inline as a
        // "data:image/jpeg;base64," URL; a read failure leaves the thumbnail empty.
        if (StringUtils.isEmpty(data.getThumb())) {
            try {
                byte[] thumb = thumbDataService.getDefaultThumb();
                String base64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(thumb);
                bean.setThumb(base64);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The center is stored as WKT and split into X and Y; for "POINT(120.1 30.2)", centerX is
        // 120.1 and centerY is 30.2. A non-point WKT makes the Point cast throw.
        String center = bean.getCenter();
        if (StringUtils.isNotEmpty(center)) {
            Point point =
                    (Point) GeometryUtils.getGeometryFromWkt(center);
            bean.setCenterX(point.getX());
            bean.setCenterY(point.getY());
        }
        return bean;
    }

    /**
     * Throws when the record is missing. For records that came from an application it also
     * requires the linked resource to still exist and be published, so data copied from a
     * withdrawn resource is reported as missing.
     */
    @Override
    public void checkDataResourceExist(Long id) {
        Optional<TbimeCustomData> optional = this.tbimeCustomDataDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("没有该资源");
        }
        TbimeCustomData data = optional.get();
        // Only APPLY records are checked against the resource table; LOCAL records need only their
        // own row.
        if (ObjectUtils.equals(data.getSource(), TbimeCustomData.APPLY)) {
            String filterParam = "Q_isDel_N_EQ=" + TbresResources.EXIST;
            filterParam += ";Q_status_N_EQ=" + TbresResources.PUBLISHED;
            filterParam += ";Q_id_S_EQ=" + data.getResId();
            long count = this.tbresResourcesDao.count(new QuerySpecification(filterParam));
            if (count == 0) {
                throw new BusinessException("您访问的资源不存在！");
            }
        }
    }

    /**
     * Publishes a record to the resource center from the form JSON. The record is found by id, or
     * by resId when id is null; the owner, access, thumbnail and metadata in the JSON are filled
     * from the stored record before calling IPublishAuthService. The returned resource id is saved
     * on the record, but the returned object is the view row read before that update, so its resId
     * is the earlier value.
     */
    @Override
    public VTbimeCustomData publish(Long id, String resId, String nodeId, String json, Long userid) {
        // Stays null only when both id and resId are missing, and that case throws before optional
        // is used.
        Optional<VTbimeCustomData> optional = null;
        if (id != null) {
            optional = this.vTbimeCustomDataDao.findById(id);
        } else {
            if (StringUtils.isNotEmpty(resId)) {
                String filterParam = "Q_resId_S_EQ=" + resId;
                optional = this.vTbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
            } else {
                throw new BusinessException("缺少id或resId参数");
            }
        }
        if (!optional.isPresent()) {
            throw new BusinessException("未找到该数据");
        }
        VTbimeCustomData data = optional.get();

        JSONObject obj = JSON.parseObject(json);
        obj.remove("id");

        // A record that already has a resId may be published again only when the JSON names a
        // resId or its publish status is 2; otherwise it counts as a duplicate publish.
        if (StringUtils.isNotEmpty(data.getResId())
            && StringUtils.isEmpty(obj.getString("resId"))
                && !ObjectUtils.equals(Integer.valueOf(2), data.getPublishStatus())) {
            throw new BusinessException("该数据已发布，不能重复发布");
        }
        // Whatever resId the client sent is replaced with the record's own value, so the request
        // cannot point at another resource.
        obj.put("resId", data.getResId());

        if( data.getUserid() != null && !data.getUserid().equals(userid)) {
            throw new BusinessException("您没有权限发布该数据");
        }

        // Access details always come from the stored record, not from the request.
        obj.put("access", data.getAccess());

        // 用户缩略图
        if( StringUtils.isEmpty((String) obj.get("thumb"))) {
            obj.put("thumb", data.getThumb());
        }

        // 数据里的一些MATEDATA
        if (StringUtils.isNotEmpty(data.getMetaData())) {
            // Merges metadata: the request's metaData JSON is the base, each stored key overwrites
            // it, and geometryType is taken from the record. Request {"a":1,"b":2} with stored
            // {"b":9} gives {"a":1,"b":9,"geometryType":...}.
            String metaData = obj.getString("metaData");
            JSONObject metaObj = StringUtils.isEmpty(metaData) ? new JSONObject() : JSON.parseObject(metaData);
            JSONObject dataMetaObj = JSON.parseObject(data.getMetaData());
            dataMetaObj.forEach((k, v) -> metaObj.put(k, v));
            metaObj.put("geometryType", data.getGeometryType());
            obj.put("metaData", metaObj.toJSONString());
        }

        // The source sent with the resource is always 1, whatever the request contained.
        obj.put("source", 1);

        TbresResources res = null;
        try {
            // 发布
            res = publishAuthService.publish(obj.toJSONString(), nodeId, userid);
        } catch (Exception e) {
            logger.error("发布出错", e);
            throw new BusinessException(e.getMessage());
        }
        // Runs only after a successful publish; a failure is logged and rethrown as
        // BusinessException before this line, so the record keeps its old resId.
        tbimeCustomDataDao.setResId(data.getId(), res.getId());

        return data;
    }

    /**
     * 取消发布
     *
     * @param resId
     * @param userid
     */
    @Override
    public void cancel(String resId, Long userid) {
        // Finds the record by resId while skipping APPLY records. The same resId can appear on an
        // APPLY copy made by applyApproved, and this filter selects the record that published it.
        String filterParam = "Q_resId_S_EQ=" + resId;
        filterParam += ";Q_source_N_NE=" + TbimeCustomData.APPLY;
        Optional<TbimeCustomData> optional =
                this.tbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()) {
            throw new BusinessException("该数据 不存在");
        }
        TbimeCustomData data = optional.get();
        // Owner and source checks and the remote cancel happen before resId is cleared; if the
        // remote cancel throws, the record is not changed.
        cancel(data, userid);

        // 取消发布后清除库内的resId
        data.setResId(null);
        tbimeCustomDataDao.save(data);
    }

    /**
     * Checks that the caller may cancel and then asks IPublishAuthService to cancel the resource.
     * A record with no owner passes the owner check. APPLY records are always refused because they
     * did not publish the resource.
     */
    public void cancel(TbimeCustomData data, Long userid) {
        if (data.getUserid() != null && !data.getUserid().equals(userid)) {
            throw new BusinessException("您没有权限取消发布该数据");
        }

        if (ObjectUtils.equals(data.getSource(), TbimeCustomData.APPLY)) {
            throw new BusinessException("您没有权限取消发布该数据");
        }

        // 取消发布
        publishAuthService.cancel(data.getResId(), userid);
    }

    /**
     * Counts all records of the user, whatever their source, type or status.
     */
    @Override
    public Long count(Long userid) {
        String filterParam = "Q_userid_N_EQ=" + userid;
        long count = tbimeCustomDataDao.count(new QuerySpecification(filterParam));
        return count;
    }

    /**
     * Creates a user's record from an approved usage application. The record points to the
     * resource's access data, is marked completed at once, and gets metadata from the resource and
     * region details from the application content. It is saved twice because the first save
     * assigns the id that the vector service name needs.
     */
    @Override
    public void applyApproved(TbresResources res, Long userId, JSONObject applyContent)
        throws Exception {
        TbimeCustomData data = new TbimeCustomData();

        // The record type is the second category derived from the resource type, and the later
        // file and vector branches compare against the same value.
        data.setType(ResourcesTypeManager.getSecondCategory(res.getType()));
        data.setAccess(res.getAccess());

        java.util.Date now = new java.util.Date();
        data.setCreateTime(now);
        data.setUpdateTime(now);
        data.setSource(TbimeCustomData.APPLY);
        data.setName(res.getName());
        data.setThumb(res.getThumb());
        // 直接设置为已完成状态
        data.setStatus(TbimeCustomData.COMPLETED);
        data.setResId(res.getId());
        data.setUserid(userId);
        data.setDescription(res.getDescription());

        // 获取数据空间的一些字段
        JSONObject metaObj = JSON.parseObject(res.getMetaData());
        // Only alias, secClass, logicalid and idFormatName are copied from the resource metadata.
        // Keys are matched ignoring case, so "SECCLASS" and "secclass" are both stored as
        // "secClass".
        JSONObject dataMetaObj = new JSONObject();
        dataMetaObj.put("alias", metaObj.getJSONObject("alias"));
        for (String key : metaObj.keySet()) {
            if ("secclass".equalsIgnoreCase(key)) {
                dataMetaObj.put("secClass", metaObj.get(key));
            } else if ("logicalid".equalsIgnoreCase(key)) {
                dataMetaObj.put("logicalid", metaObj.get(key));
            } else if ("idFormatName".equalsIgnoreCase(key)) {
                dataMetaObj.put("idFormatName", metaObj.get(key));
            }
        }

        // 范围转换
        dataMetaObj.put("regionType", applyContent.getInteger("regionType"));
        // The region fields come from the approved application, not the resource; getRegionParas
        // reads these keys later when building download parameters.
        dataMetaObj.put("region", applyContent.getString("region"));
        dataMetaObj.put("regionTable", applyContent.getString("regionTable"));
        dataMetaObj.put("regionLayer", applyContent.getString("regionLayer"));

        // 文件后缀名
        if (ObjectUtils.equals(ResourcesTypeManager.getSecondCategory(res.getType()),
                ResourcesTypeConstants.FILE_DATA)) {
            String access = res.getAccess();
            FileDataAccessBean accessBean = JSON.parseObject(access, FileDataAccessBean.class);

            // The file suffix comes from the stored file row when the access has a contentId; a
            // contentId with no row throws.
            if (StringUtils.isNotEmpty(accessBean.getContentId())) {
                Optional<TbimeCustomFile> optional =
                        this.tbimeCustomFileDao.findById(accessBean.getContentId());
                if (!optional.isPresent()) {
                    throw new BusinessException("没有该数据");
                }
                TbimeCustomFile customFile = optional.get();
                dataMetaObj.put("suffix", customFile.getSuffix());
            } else {
                String url = accessBean.getUrl();
                // A URL containing '[' gets an empty suffix, so a templated URL does not have text
                // after a dot taken as its suffix.
                if (url.contains("[")) {
                    dataMetaObj.put("suffix", "");
                } else {
                    // The suffix is the text after the last dot: "files/report.pdf" gives "pdf"; a
                    // URL with no dot gives "".
                    int index = url.lastIndexOf(".");
                    if (index != -1) {
                        dataMetaObj.put("suffix", url.substring(index + 1));
                    } else {
                        dataMetaObj.put("suffix", "");
                    }
                }
            }
        }

        data.setMetaData(dataMetaObj.toJSONString());
        // 保存至数据
        data = tbimeCustomDataDao.save(data);

        // Vector resources also get a tile service. Geometry field and type are copied from the
        // access JSON, and the service name joins the converted name with "-" and the new id, e.g.
        // "<converted name>-42".
        if (ObjectUtils.equals(ResourcesTypeManager.getSecondCategory(res.getType()),
                ResourcesTypeConstants.VECTOR_DATA)) {
            VectorTileDataAccessBean access = data.getAccessBean();
            data.setGeometryField(access.getGeometryField());
            data.setGeometryType(access.getGeometryType());

            // 进行服务化
            String serviceName =
                    PinYinUtils.converterToSpell(data.getName()) + "-" + data.getId();
            // A servitization failure is only logged, so the record is still saved with the
            // service name and default map server set.
            try {
                vectorTileService.servitization(data, data.getUserid());
            } catch (Exception e) {
                logger.info("服务化出错", e);
            }
            access.setMapserver(ConfigConstants.defaultMapServer);
            access.setServiceName(serviceName);
            data.setAccess(JSON.toJSONString(access));
        }

        // 保存至数据
        tbimeCustomDataDao.save(data);
    }

    /**
     * Deletes several records given as comma-separated ids such as "3,7". Each is checked and its
     * storage released, non-APPLY records with a resId have their publication cancelled, and the
     * rows are then removed in one call that also takes the user id. The resIds gathered on the
     * way are passed on so that usage applications for them are removed.
     */
    @Override
    public void delete(String ids, Long userid) throws Exception {
        // ids goes into the filter text as given, and is later parsed with Long.parseLong, so a
        // non-numeric entry throws before anything is deleted.
        String filterParam = "Q_id_N_IN=" + ids;
        List<TbimeCustomData> datas =
                this.tbimeCustomDataDao.findAll(new QuerySpecification(filterParam));
        List<String> resIds = new ArrayList<>();
        // deleteEntity throws for any record not owned by the user, which stops the whole batch
        // and rolls back the transaction.
        for (TbimeCustomData data : datas) {
            deleteEntity(data, userid);
            // 如果关联了归档发布的资源，那么将归档发布的资源给删除掉
            if (!ObjectUtils.equals(data.getSource(), TbimeCustomData.APPLY)
                    && StringUtils.isNotEmpty(data.getResId())) {
                cancel(data.getResId(), userid);
            }

            // resIds of both APPLY and non-APPLY records are collected, so usage applications for
            // either kind are cleaned up.
            if (StringUtils.isNotEmpty(data.getResId())) {
                resIds.add(data.getResId());
            }
        }
        String[] idArr = ids.split(",");
        List<Long> idsLongArr =
                Arrays.asList(idArr).stream().map(idstr -> Long.parseLong(idstr)).collect(Collectors.toList());
        // Only ids returned by the query are processed above, while this call gets every id from
        // the input list together with the user id.
        this.tbimeCustomDataDao.delete(idsLongArr, userid);

        // Runs last, after the rows are deleted, and gives the usage service the resIds collected
        // above.
        triggerUsageApplyDeleteEvent(userid, resIds);
    }

    /**
     * Forwards the collected resource ids to IUsageAuthService.delete.
     */
    private void triggerUsageApplyDeleteEvent(Long userid, List<String> resIds) {
        this.usageAuthService.delete(resIds, userid);
    }

    /**
     * Updates a record from JSON after checking ownership, sets the update time and saves. The
     * JSON must contain the id of an existing record owned by the caller.
     */
    @Override
    public TbimeCustomData edit(String json, Long userid) {
        TbimeCustomData newData = JSON.parseObject(json, TbimeCustomData.class);
        if (newData.getId() == null) {
            throw new BusinessException("缺少id");
        }
        Optional<TbimeCustomData> optional = this.tbimeCustomDataDao.findById(newData.getId());
        if (!optional.isPresent()) {
            throw new BusinessException("数据不存在");
        }
        TbimeCustomData data = optional.get();
        if (!ObjectUtils.equals(data.getUserid(), userid)) {
            throw new BusinessException("您没有权限操作该数据");
        }
        // The owner, table, view, source and access values from the request are nulled on the
        // incoming object before it is copied onto the stored entity, so these fields never take
        // request values.
        newData.setUserid(null);
        newData.setTableName(null);
        newData.setViewName(null);
        newData.setSource(null);
        newData.setAccess(null);
        BeanCopyUtil.copyBean(newData, data);
        data.setUpdateTime(new java.util.Date());
        // Returns the saved entity, which includes the new update time.
        return tbimeCustomDataDao.save(data);
    }

    /**
     * Checks that a database connection can be opened with the given parameters and that the named
     * table exists, and turns failures into messages the user can read. The connection is always
     * closed in finally; nothing is written.
     */
    @Override
    public void check(VectorTileDataAccessBean access) throws Exception {
        String address = access.getAddress();
        // An address without a "jdbc" prefix is completed with the bean's JDBC prefix, e.g.
        // "//dbhost:5432/gis" becomes that prefix plus the address.
        if (StringUtils.isNotEmpty(address) && !address.startsWith("jdbc")) {
            address = access.getJdbcPrefix() + address;
        }
        Connection conn = null;

        try {
            conn = DataSourceManager.getConnection(address, access.getUser(), access.getPassword());
            conn.setAutoCommit(false);
            DatabaseMetaData metaData = conn.getMetaData();

            // getTables with only a table-name pattern searches every catalog and schema; one
            // match is enough.
            ResultSet set = metaData.getTables(null, null, access.getTableName(), null);
            if (!set.next()) {
                throw new BusinessException("表" + access.getTableName() + "不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The table-not-found BusinessException is rethrown as it is, so its message is not
            // replaced by the generic connection messages below.
            if (e instanceof BusinessException) {
                throw e;
            }

            // The driver message is searched for keywords: "authentication" means wrong
            // credentials and "database" means an unknown database; anything else gets the generic
            // connection message.
            if (e.getMessage().contains("authentication")) {
                throw new BusinessException("用户名或密码不正确");
            } else if (e.getMessage().contains("database")) {
                throw new BusinessException("数据库不存在");
            }
            throw new BusinessException("无法连接数据库，请检查链接参数是否正确");
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 获取数据下载状态
     *
     * @param userid
     * @param taskId
     * @param downloadtype
     * @param dataId
     * @return
     * @throws Exception
     */
    @Override
    public String downloadStatus(Long userid, String taskId, Integer downloadtype, Long dataId)
            throws Exception {
        // 轮询状态
        if (downloadtype == 1) {
            // downloadtype 1 polls the status of a task on the library system by taskId.
            return getDataStatus(taskId);
        }

        // 点击下载
        if (downloadtype == 2) {
            // downloadtype 2 builds or reuses the download link and also records a download log
            // entry.
            return applyDownload(userid, dataId);
        }

        if (downloadtype == 3) {
            // session内有key就开始下载
            HttpSession session = request.getSession();
            // downloadtype 3 checks the session: a non-empty key means a finished package, so the
            // link is returned without logging; otherwise it goes through applyDownload like type
            // 2. Any other downloadtype returns null.
            String downloadKey = (String) session.getAttribute(CONST_PREFIX_DATASERVER + dataId);
            if (StringUtils.isNotEmpty(downloadKey)) {
                return startDownload(userid, dataId);
            } else {
                return applyDownload(userid, dataId);
            }
        }
        return null;
    }

    /**
     * 轮询数据状态
     *
     * @param taskId
     * @return
     */
    private String getDataStatus(String taskId) {
        // Sends the taskId as the only query parameter to the configured status URL and returns
        // the raw response; any failure becomes a BusinessException with the URL logged.
        String[] paraKey = {"taskId"};
        String[] paraValue = {taskId};
        try {
            return httpGet(rescenterConfig.getCSTaskFileDataStatusUrl(), paraKey, paraValue);
        } catch (Exception e) {
            logger.error("连接库管系统失败" + rescenterConfig.getCSTaskFileDataStatusUrl(), e);
            throw new BusinessException("连接库管系统失败，" + e.getMessage());
        }
    }

    /**
     * 开始下载
     *
     * @param userid
     * @param dataId
     * @return
     * @throws Exception
     */
    private String startDownload(Long userid, Long dataId) throws Exception {
        // The result is a JSON string from creatDownloadUrl; baseUrl is set again to the
        // configured output URL before it is returned.
        String result = creatDownloadUrl(userid, dataId);
        try {
            JSONObject json = JSON.parseObject(result);
            json.put("baseUrl", rescenterConfig.getCSOutputUrl());
            return json.toJSONString();
        } catch (Exception e) {
            logger.error("解析库管返回信息失败" + result, e);
            throw new BusinessException("解析库管返回信息失败");
        }
    }

    /**
     * 跳转下载
     *
     * @param userid
     * @param dataId
     * @return
     * @throws Exception
     */
    private String applyDownload(Long userid, Long dataId) throws Exception {
        // The link is built first, so a failure there (no permission or export error) skips the
        // log entry.
        String result = creatDownloadUrl(userid, dataId);

        // 添加下载流水
        if (dataId != null) {
            // The log entry is added for every successful call, including calls where packaging is
            // still pending.
            statisticsService.addApplyDownloadLog(dataId, userid);
        }
        return result;
    }

    /**
     * 连接下载服务获取连接
     *
     * @param userid
     * @param dataId
     * @param fileDataUrl
     * @param vectorDataUrl
     * @return
     */
    private String connDownloadServer(Long userid, Long dataId, String fileDataUrl,
                                      String vectorDataUrl) {
        // Loads the record only when both the user and the id match, so a record owned by another
        // user is treated as no permission. File data is requested by the logicalid from its
        // metadata; other data by resource id and region parameters.
        String filterParam = "Q_userid_N_EQ=" + userid + ";Q_id_N_EQ=" + dataId;
        Optional<TbimeCustomData> optional =
                this.tbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()) {
            throw new BusinessException("没有下载权限");
        }
        TbimeCustomData data = optional.get();
        JSONObject metadata = JSON.parseObject(data.getMetaData());
        if (ResourcesTypeConstants.FILE_DATA.equals(data.getType())) {
            String[] paraKey = {"fileLogicalID"};
            String[] paraValue = {metadata.getString("logicalid")};
            try {
                return httpGet(fileDataUrl, paraKey, paraValue);
            } catch (Exception e) {
                logger.error("连接库管系统失败" + fileDataUrl, e);
                throw new BusinessException("连接库管系统失败，" + e.getMessage());
            }
        } else {
            // Gives the region type, codes and WKT in that order, matching the type, pacID and wkt
            // parameters.
            String[] regionParas = getRegionParas(metadata);
            String[] paraKey = {"dataSetID", "type", "pacID", "wkt"};
            String[] paraValue =
                    {data.getResId(), regionParas[0], regionParas[1], regionParas[2]};
            try {
                return httpGet(vectorDataUrl, paraKey, paraValue);
            } catch (Exception e) {
                logger.error("连接库管系统失败" + vectorDataUrl, e);
                throw new BusinessException("连接库管系统失败," + e.getMessage());
            }
        }
    }

    /**
     * 创建下载连接，文件数据直接跳转，矢量数据开始打包，打包完跳转，没下载权限则直接配置出错
     *
     * @param userid
     * @param dataId
     * @return {"status":0, "message":"", "baseUrl":""}
     */
    private String creatDownloadUrl(Long userid, Long dataId) throws Exception {
        // Builds the response {"status", "message", "baseUrl"}. Status 2 means message is a
        // download link; status 1 means vector packaging is still running. File data always links
        // straight to the file download; vector data is exported once per session and the key is
        // kept in the session.
        JSONObject result = new JSONObject();
        String filterParam = "Q_userid_N_EQ=" + userid + ";Q_id_N_EQ=" + dataId;
        Optional<TbimeCustomData> optional =
                this.tbimeCustomDataDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()) {
            throw new BusinessException("没有下载权限");
        }
        TbimeCustomData data = optional.get();
        JSON.parseObject(data.getMetaData());
        // Parsing the metadata throws on malformed JSON before any link is built.
        result.put("baseUrl", rescenterConfig.getCSOutputUrl());

        // File data needs no packaging, so the link uses the data id directly.
        if (ResourcesTypeConstants.FILE_DATA.equals(data.getType())) {
            String fileDownloadUrl = "/data/file/download.do?id=" + dataId;
            result.put("message", fileDownloadUrl);
            result.put("status", 2);
            return result.toJSONString();
        }
        else {
            // session内有key就直接成功
            String dataKey =
                    (String) request.getSession().getAttribute(CONST_PREFIX_DATASERVER + dataId);
            // A missing attribute starts an export. The attribute is set to "" first so that
            // concurrent requests in the same session see packaging in progress; on failure it is
            // removed so that a later call can try again.
            if (dataKey == null) {
                // 调用数据服务器打包一个zip
                request.getSession().setAttribute(CONST_PREFIX_DATASERVER + dataId, "");
                String key;
                try {
                    key = vectorService.export(dataId, userid);
                } catch (Exception e) {
                    request.getSession().removeAttribute(CONST_PREFIX_DATASERVER + dataId);
                    throw e;
                }
                // The finished key replaces the marker, so later calls in this session return the
                // same link without exporting again.
                request.getSession().setAttribute(CONST_PREFIX_DATASERVER + dataId, key);
                String fileDownloadUrl = "/data/vector/download.do?key=" + key;
                result.put("message", fileDownloadUrl);
                result.put("status", 2);
            } else if (dataKey == "") {
                // Reports packaging in progress while the marker is still set.
                result.put("message", "正在打包");
                result.put("status", 1);
            } else {
                String fileDownloadUrl = "/data/vector/download.do?key=" + dataKey;
                result.put("message", fileDownloadUrl);
                result.put("status", 2);
            }
        }
        return result.toJSONString();
    }

    /**
     * Turns region metadata into three strings: type, codes and WKT. Type 1 means administrative
     * codes, type 2 means map-sheet numbers whose geometries are merged into one WKT, and any
     * other type takes region as WKT directly.
     */
    private String[] getRegionParas(JSONObject metadata) {
        Integer regionType = metadata.getInteger("regionType");
        String region = metadata.getString("region");
        String regionTable = metadata.getString("regionTable");
        // An empty region or type 0 falls back to type 1 with a fixed default code.
        if (StringUtils.isEmpty(region) || Integer.valueOf(0).equals(regionType)) {
            // 默认浙江省下载
            regionType = 1;
            region = "330000000000";
        }

        String[] reginoParas = new String[3];
        reginoParas[0] = regionType + "";
        // regionType is read as Integer and unboxed in these comparisons; a null regionType with a
        // non-empty region throws.
        if (regionType == 1) {
            // 行政区
            String[] regionArr = region.split(",");
            for (int i = 0; i < regionArr.length; i++) {
                // 自动通过获取全量
                if (rescenterConfig.getAutoApproveAll()) {
                    // Codes are cut to 9 characters when auto-approve-all is on and to 6
                    // otherwise; "330100123456" becomes "330100123" or "330100". Shorter codes are
                    // kept as they are.
                    if (regionArr[i].length() >= 9) {
                        regionArr[i] = regionArr[i].substring(0, 9);
                    }
                } else {
                    if (regionArr[i].length() >= 6) {
                        regionArr[i] = regionArr[i].substring(0, 6);
                    }
                }
            }
            reginoParas[1] = StringUtils.join(regionArr, ",");
            reginoParas[2] = "";
        } else if (regionType == 2) {
            // 图幅
            // 表名无法参数化，只允许合法的标识符
            if (regionTable == null || !regionTable.matches("[A-Za-z0-9_.]+")) {
                throw new BusinessException("区域表名不合法");
            }
            // Map-sheet numbers are bound as parameters, one "?" each, and the table name is
            // checked against the pattern above because it is joined into the SQL. PostGIS
            // st_union merges the matching geometries and st_astext returns the result as WKT.
            String[] params = region.split(",");
            String placeHolder = "";
            for (int i = 0; i < params.length; i++) {
                placeHolder = placeHolder + (i == 0 ? "?" : ",?");
            }
            String sql = "select st_astext(st_union(geom)) as geom from " + regionTable
                    + " where mapnumber in (" + placeHolder + ") ";
            String geoms = jdbcTemplate.queryForObject(sql, params, String.class);
            reginoParas[1] = region;
            reginoParas[2] = geoms;
        } else {
            // WKT
            reginoParas[1] = "";
            // Any other type passes the region text through as WKT with no codes.
            reginoParas[2] = region;
        }
        return reginoParas;
    }

    /**
     * HTTP GET请求
     *
     * @param url
     * @param paraKey
     * @param paraValue
     * @return
     * @throws UnsupportedEncodingException
     */
    private String httpGet(String url, String[] paraKey, String[] paraValue)
            throws UnsupportedEncodingException {
        // Builds "url?k1=v1&k2=v2&" with each value UTF-8 URL-encoded and a trailing '&' left in
        // place. Keys are not encoded, and a null value makes URLEncoder.encode throw.
        String getUrl = url + "?";
        for (int i = 0; i < paraKey.length; i++) {
            getUrl += paraKey[i] + "=" + URLEncoder.encode(paraValue[i], "utf-8") + "&";
        }
        // The response text from HttpConnUtils.sendGet is returned unchanged.
        return HttpConnUtils.sendGet(getUrl);
    }
}
