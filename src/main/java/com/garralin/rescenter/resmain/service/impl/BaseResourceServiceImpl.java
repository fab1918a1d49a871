/*
 * Registers, searches, publishes, withdraws, exports and imports resources. Registration turns a
 * JSON description into a saved resource with a validated type, a spatial extent and normalized
 * metadata. Publishing, withdrawal and removal fan out to the catalog service, the message task,
 * the service-check manager, the gateway and the authorization services, so every state change
 * keeps them in step. The query methods share createQueryParam, which appends filter clauses and
 * their parameters to the caller's SQL in matching order. Export and table import run on
 * background threads that outlive the request, and import needs decompressionRsFile to run before
 * otherRecover because the uploaded file name is kept in an instance field.
 */
package com.garralin.rescenter.resmain.service.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.context.SpringContextHolder;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.application.framework.core.response.BasePagerResponse;
import com.garralin.application.framework.core.utils.GeometryUtils;
import com.garralin.dataserver.bean.access.FileDataAccessBean;
import com.garralin.dataserver.bean.access.ServiceAccessBean;
import com.garralin.dataserver.bean.access.VectorTileDataAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.framework.common.exception.GarralinException;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.base.utils.FileUtils;
import com.garralin.rescenter.base.utils.RegionCodeUtils;
import com.garralin.rescenter.base.utils.ZipUtils;
import com.garralin.rescenter.resauth.annotation.AdminAuthCheck;
import com.garralin.rescenter.resauth.annotation.DetailAuthCheck;
import com.garralin.rescenter.resauth.annotation.OwnerAuthCheck;
import com.garralin.rescenter.resauth.bean.query.ApplyQueryBean;
import com.garralin.rescenter.resauth.dao.TbresPublishApplyDao;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.dto.TbresPublishApply;
import com.garralin.rescenter.resauth.dto.TbresUsageApply;
import com.garralin.rescenter.resauth.dto.VTbresUsageApprove;
import com.garralin.rescenter.resauth.service.IPublishAuthService;
import com.garralin.rescenter.resauth.service.IUsageAuthService;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogNodeDao;
import com.garralin.rescenter.rescatalog.dao.TbresCatalogResourcesRelDao;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.rescenter.rescatalog.dto.TbresCatalogResourcesRel;
import com.garralin.rescenter.rescatalog.service.ICatalogNodeService;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.ServiceCheckBean;
import com.garralin.rescenter.resgateway.bean.ServiceSource;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.service.IGatewayService;
import com.garralin.rescenter.resgateway.service.impl.ServiceCheckManager;
import com.garralin.rescenter.resmain.bean.ResExtraMetaBean;
import com.garralin.rescenter.resmain.bean.ResourcesMetaBean;
import com.garralin.rescenter.resmain.bean.meta.BaseSpatialMetaBean;
import com.garralin.rescenter.resmain.bean.query.BaseResourcesQueryBean;
import com.garralin.rescenter.resmain.context.ResourceContext;
import com.garralin.rescenter.resmain.dao.TbresResourcesClassifyDao;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dao.TbresResourcesPushLogDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.dto.TbresResourcesClassify;
import com.garralin.rescenter.resmain.dto.TbresResourcesPushLog;
import com.garralin.rescenter.resmain.resources.ResourcesTypeManager;
import com.garralin.rescenter.resmain.service.IBaseResourceService;
import com.garralin.rescenter.resmain.service.IResourceThumbService;
import com.garralin.rescenter.resmsg.task.MessageTask;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.ISysAuthUserService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTWriter;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 基础资源服务实现类
 *
 */
@Service
@Transactional
public class BaseResourceServiceImpl implements IBaseResourceService {
    @Autowired
    TbresResourcesDao tbresResourcesDao;

    @Autowired
    TbresResourcesClassifyDao tbresResourcesClassifyDao;

    @Autowired
    TbresCatalogResourcesRelDao tbresCatalogResourcesRelDao;

    @Autowired
    TbresCatalogNodeDao tbresCatalogNodeDao;

    @Autowired
    ICatalogNodeService catalogNodeService;

    @Autowired
    IUsageAuthService usageAuthService;

    /**
     * Same DAO type as tbresCatalogResourcesRelDao. Publishing, withdrawal and removal use this
     * name, while the relation restore uses the other.
     */
    @Autowired
    TbresCatalogResourcesRelDao relDao;

    @Autowired
    TbresUsageApplyDao usageApplyDao;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    IResourceThumbService resourceThumbService;

    @Autowired
    private ISysAuthUserService userService;
    @Autowired
    private MessageTask msgTask;
    private final Logger logger = LoggerFactory.getLogger(getClass().getName());
    /**
     * Set to 1 by the rsRecover background thread once both COPY steps have succeeded. Nothing in
     * this class resets it, and because it is static every instance shares it.
     */
    public static int recoverFlag = 0;
    /**
     * Upload name up to its first dot. decompressionRsFile sets it and otherRecover reads it for
     * the import log entry. As a field of a Spring singleton service it is shared by concurrent
     * requests, so those two calls have to follow each other.
     */
    private String importFileName = "";

    /**
     * Same DAO type as tbresResourcesClassifyDao. Metadata handling and updateTime use this name,
     * while the classify restore uses the other.
     */
    @Autowired
    TbresResourcesClassifyDao classifyDao;

    @Autowired
    TbresResourcesPushLogDao resPushDao;

    @Autowired
    private IGatewayService gatewayService;

    @Autowired
    private ServiceCheckManager checkManager;

    @Autowired
    private TbresPublishApplyDao tbresPublishApplyDao;

    @Autowired
    private IPublishAuthService publishAuthService;

    /**
     * Parses the JSON into an entity, fills in defaults, then validates, normalizes and saves it,
     * and links the result into the catalog, the service monitoring and the gateway. An empty id
     * in the JSON marks a new resource. Only then is the extent built from wkt, region code or
     * box, and only then are geometry simplification and general gateway registration considered.
     * A non-empty id is an update, and only a published, existing resource is re-registered with
     * the service check. isPublish overrides the JSON status when it is given, and a null userid
     * is stored as -1.
     */
    @Override
    public TbresResources register(String json, Integer isPublish, String nodeId, Long userid) throws Exception {
        if (userid == null) {
            userid = -1L;
        }
        TbresResources res = JSON.parseObject(json, TbresResources.class);

        Date now = new Date();
        res.setCreateTime(now);
        res.setUpdateTime(now);
        res.setUserid(userid);

        // A missing isDel defaults to EXIST. The resolved value is reused below to decide whether
        // an update needs a service check.
        Integer isDel = res.getIsDel() == null ? TbresResources.EXIST : res.getIsDel();
        res.setIsDel(isDel);

        isPublish = isPublish == null ? res.getStatus() : isPublish;
        res.setStatus(isPublish);

        // 判断是否支持该类型
        checkResourcesValid(res);

        //边界信息处理
        String resId = res.getId();
        // The id is read before save assigns one, so an empty value here is what marks a new
        // resource for the rest of the method.
        if (StringUtils.isEmpty(resId)) {
            buildSpatialInfo(res);
        }

        //元数据信息处理
        handleMetaData(res);

        // handleMetaData has already run, so the saved row carries the isSecret flag and time
        // fields converted to epoch milliseconds.
        TbresResources newres = tbresResourcesDao.save(res);

        //如果需要挂载节点
        if (!StringUtils.isEmpty(nodeId)) {
            // Binding uses the id returned by save, so it has to come after the save.
            catalogNodeService.bindResNode(nodeId, newres.getId(), null, false);
        }
        if (StringUtils.isNotEmpty(resId)) {
            // 修改资源时
            if (TbresResources.PUBLISHED.equals(isPublish) && TbresResources.EXIST.equals(isDel)) {
                registerServiceCheck(newres);
            }
        } else { //要素集
            // For a new externally sourced resource whose simplified geometry has more than 1000
            // vertices, the database simplifies f_sgeom with tolerance 0.001 in the geometry's own
            // units, while f_geom keeps full detail. The update runs on the row, so the returned
            // newres still holds the sgeom as it was saved.
            if (TbresResources.SOURCE_EXTERNAL.equals(newres.getSource()) && newres.getSgeom() != null && newres.getSgeom().getCoordinates().length > 1000) {
                String sql = "update tbres_resources set f_sgeom = st_simplify(f_sgeom, 0.001) where f_id = ?";
                jdbcTemplate.update(sql, newres.getId());
            }
        }

        // 注册图层等服务到网关
        int resType = newres.getType() / 1000;
        // resType drops the last three digits of the type, so 103002 becomes 103. A new resource
        // that was not produced by publishing gets a gateway route when that value passes the
        // SERVICE_TYPE or MATERIAL_TYPE thresholds scaled by 1000. Here a duplicate route raises
        // an error.
        if (StringUtils.isEmpty(resId) && !TbresResources.SOURCE_PUBLISH.equals(newres.getSource()) && (ResourcesTypeConstants.SERVICE_TYPE * 1000 < resType
                || resType > ResourcesTypeConstants.MATERIAL_TYPE * 1000)) {
            registerService2Gateway(userid, newres, false);
        }
        // A published vector tile service is registered on both new and updated saves. An already
        // existing route is tolerated through ignoreDuplicate.
        if (TbresResources.SOURCE_PUBLISH.equals(newres.getSource()) && ResourcesTypeConstants.VECTOR_TILE_SERVICE.equals(resType)) {
            registerService2Gateway(userid, newres, true);
        }
        return newres;
    }

    /**
     * 处理附加元数据
     */
    private void handleMetaData(TbresResources res) {
        // A metadata key equal to secclass, ignoring case, whose string value contains 密 marks the
        // resource secret. Other keys and null values are skipped, and a non-string value under
        // that key fails the cast.
        JSONObject metaData = JSON.parseObject(res.getMetaData());
        // A classify row for the exact type must exist. Its metaData is a JSON array that
        // describes the extra fields and is used below to find the time fields.
        TbresResourcesClassify classify = classifyDao.findByType(res.getType());
        if (classify == null) {
            throw new BusinessException("资源分类不存在");
        }

        //根据密级字段填充是否密级字段
        boolean isSecret = false;
        for (String key : metaData.keySet()) {
            if (!"secclass".equalsIgnoreCase(key)) {
                continue;
            }
            String seclass = (String) metaData.get(key);
            if (seclass == null || !seclass.contains("密")) {
                continue;
            }
            isSecret = true;
            break;
        }
        res.setIsSecret(isSecret);

        //格式化时间数据
        List<ResExtraMetaBean> resExtraMetaBeans = JSON.parseArray(classify.getMetaData(), ResExtraMetaBean.class);
        // Only classify fields of type 3 are converted. A value containing '-' is parsed with the
        // yyyy-MM-dd'T'HH:mm:ss pattern in the JVM default time zone and replaced by epoch
        // milliseconds. A value without '-' is kept but must parse as a long. Any failure aborts
        // registration, and the offending value is named in the message.
        if (resExtraMetaBeans != null && !resExtraMetaBeans.isEmpty() && metaData != null) {
            String time = null;
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                for (ResExtraMetaBean bean : resExtraMetaBeans) {
                    if (bean.getType() == null || bean.getType() != 3) {
                        continue;
                    }
                    time = metaData.getString(bean.getName());
                    if (StringUtils.isNotEmpty(time) && time.contains("-")) {
                        metaData.put(bean.getName(), format.parse(time).getTime());
                    } else if (StringUtils.isNotEmpty(time)) {
                        // The parsed number is discarded. The call only rejects values that are
                        // not numeric, such as a date written with slashes.
                        Long.parseLong(time);
                    }
                }
                res.setMetaData(metaData.toJSONString());
            } catch (Exception e) {
                throw new BusinessException("时间类型元数据格式错误：" + time);
            }
        }
    }

    /**
     * 按wkt或空间元数据填充空间字段
     */
    private void buildSpatialInfo(TbresResources res) {
        // Fallback order is explicit wkt first, then the stored geometry of the region code, then
        // an xmin/xmax/ymin/ymax box from metadata. When none of them applies, the geometry stays
        // unset. geom and sgeom always receive the same geometry with SRID 4326.
        String metaData = res.getMetaData();
        JSONObject obj = JSONObject.parseObject(metaData);
        String wkt = res.getWkt();

        if (StringUtils.isNotEmpty(wkt)) {
            // Only the text after the first semicolon is kept, so an EWKT value such as
            // SRID=4326;POINT(1 2) becomes POINT(1 2). Any SRID written there is replaced by 4326
            // below.
            if (wkt.contains(";")) {
                wkt = wkt.split(";")[1];
            }
            res.setMetaData(obj.toJSONString());
            Geometry geom = GeometryUtils.getGeometryFromWkt(wkt);

            // Unparseable wkt is cleared and the method recurses once. With wkt now empty, the
            // recursion falls through to the region code or box branch.
            if (geom == null) {
                logger.error("解析wkt失败" + wkt);
                res.setWkt(null);
                buildSpatialInfo(res);
            } else {
                // 判断多边形拓扑
                if (!geom.isValid()) {
                    // Geometry that is not valid under JTS rules, such as a self-intersecting
                    // polygon, rejects the resource instead of being stored.
                    throw new BusinessException("资源范围拓扑错误");
                }
                geom.setSRID(4326);
                res.setGeom(geom);
                res.setSgeom(geom);
            }
        } else if (StringUtils.isNotEmpty(res.getRegionCode())) {
            // The region geometry is read back as WKT. queryForObject throws when the code has no
            // row, so an unknown region code aborts registration.
            String sql = "select st_astext(sgeom) as wkt from tbime_custom_region where f_code = ?";
            String result = jdbcTemplate.queryForObject(sql, new Object[]{res.getRegionCode()}, String.class);

            Geometry geom = GeometryUtils.getGeometryFromWkt(result);
            geom.setSRID(4326);
            res.setGeom(geom);
            res.setSgeom(geom);
            res.setMetaData(obj.toJSONString());
        } else if (obj.getDouble("xmin") != null) {
            // The branch is chosen on xmin alone, so the other three bounds must then be present,
            // because unboxing a missing one throws. Example: xmin=100, xmax=101, ymin=30, ymax=31
            // yields POLYGON((100.0 30.0,100.0 31.0,101.0 31.0,101.0 30.0,100.0 30.0)), a closed
            // ring.
            double xmin = obj.getDouble("xmin");
            double xmax = obj.getDouble("xmax");
            double ymin = obj.getDouble("ymin");
            double ymax = obj.getDouble("ymax");
            StringBuilder builder = new StringBuilder();
            builder.append("POLYGON((");
            builder.append(xmin + " " + ymin + ",");
            builder.append(xmin + " " + ymax + ",");
            builder.append(xmax + " " + ymax + ",");
            builder.append(xmax + " " + ymin + ",");
            builder.append(xmin + " " + ymin + "))");
            Geometry geom = GeometryUtils.getGeometryFromWkt(builder.toString());
            geom.setSRID(4326);
            res.setGeom(geom);
            res.setSgeom(geom);
        }
    }

    /**
     * Writes a bounding box into obj from a geometry's coordinates. A single point gives a box of
     * zero size. Otherwise coordinates 0 and 2 are taken as the lower-left and upper-right
     * corners, which fits rings laid out like the box in buildSpatialInfo, where vertex 2 is
     * (xmax, ymax). A geometry with exactly two coordinates throws on index 2.
     */
    private void injectBox(String wkt, JSONObject obj) {
        Geometry g = GeometryUtils.getGeometryFromWkt(wkt);
        Coordinate[] points = g.getCoordinates();
        if (points.length == 1) {
            obj.put("xmin", points[0].x);
            obj.put("xmax", points[0].x);
            obj.put("ymin", points[0].y);
            obj.put("ymax", points[0].y);
        } else {
            obj.put("xmin", points[0].x);
            obj.put("xmax", points[2].x);
            obj.put("ymin", points[0].y);
            obj.put("ymax", points[2].y);
        }
    }

    /**
     * 校验资源
     */
    private void checkResourcesValid(TbresResources res) throws Exception {
        // The second-level category decides the validation. Vector data is checked against its
        // source table, and that check may also rewrite the resource's access and metadata.
        int type = ResourcesTypeManager.getSecondCategory(res.getType());
        if (ObjectUtils.equals(type, ResourcesTypeConstants.VECTOR_DATA)) {
            checkVectorDataValid(res);
        } else if (ObjectUtils.equals(type, ResourcesTypeConstants.FILE_DATA)) {
        }
    }

    /**
     * 校验文档资源
     */
    private void checkFileDataValid(TbresResources res) {
        // A contentId makes the file checks unnecessary and returns at once. Otherwise url is
        // required. A url containing '[' is read as a JSON array and every path in it must exist;
        // otherwise the single url must exist.
        String access = res.getAccess();
        FileDataAccessBean accessBean = JSON.parseObject(access, FileDataAccessBean.class);
        String url = accessBean.getUrl();
        String contentId = accessBean.getContentId();
        if (StringUtils.isNotEmpty(contentId)) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            throw new BusinessException("");
        }
        if (url.contains("[")) {
            JSONArray urlArray = JSON.parseArray(url);
            urlArray.forEach(urlItem -> {
                if (!FileUtils.checkExists((String) urlItem)) {
                    throw new BusinessException("文件资源不存在");
                }
            });
        } else {
            if (!FileUtils.checkExists(url)) {
                throw new BusinessException("文件资源不存在");
            }
        }
    }

    /**
     * 校验矢量数据资源
     */
    private void checkVectorDataValid(TbresResources res) throws SQLException {
        // The access JSON supplies the connection and the table. An address without the jdbc
        // scheme gets jdbcPrefix in front, and the completed address is written back into access.
        VectorTileDataAccessBean access = JSON.parseObject(res.getAccess(), VectorTileDataAccessBean.class);
        String address = access.getAddress();
        if (StringUtils.isNotEmpty(address)) {
            if (!address.startsWith("jdbc")) {
                address = access.getJdbcPrefix() + address;
            }
        }
        access.setAddress(address);
        // The connection is closed in the finally block below whatever the outcome of the checks.
        Connection conn = DataSourceManager.getConnection(address, access.getUser(), access.getPassword());
        conn.setAutoCommit(false);

        String viewName = access.getViewName();
        String tableName = access.getTableName();
        // A view name, when given, replaces the table name for every lookup that follows.
        if (StringUtils.isNotEmpty(viewName)) {
            tableName = viewName;
        }
        try {
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            dao.exists(tableName);
            GeometryInfo geoInfo = dao.getGeometryInfo(tableName, access.getGeometryField());
            // The geometry column found for the configured field name supplies its real name and
            // type. These replace the configured values in access before the empty-name check, so
            // access is rewritten even when that check then fails.
            if (geoInfo == null) {
                throw new BusinessException("表" + tableName + "缺少空间字段" + access.getGeometryField());
            }
            String geoField = geoInfo.getGeometryFieldName();
            Integer srid = geoInfo.getSrid();
            String geoType = geoInfo.getType().name();

            access.setGeometryField(geoField);
            access.setGeometryType(geoType);
            res.setAccess(JSON.toJSONString(access));
            if (StringUtils.isEmpty(geoField)) {
                throw new BusinessException("不是有效的空间数据集");
            }

            //元数据中指定了空间参考，且指定空间参考与真实空间参考不一致时，抛异常
            BaseSpatialMetaBean spatial = JSON.parseObject(res.getMetaData(), BaseSpatialMetaBean.class);
            // When the metadata names an SRID that differs from the column's SRID, a column SRID
            // of 0 adopts the metadata value and any other column SRID fails. For example, column
            // 0 with metadata 4490 passes, and column 4326 with metadata 4490 fails. The adopted
            // value only feeds the positivity check below and is not stored anywhere.
            if (!ObjectUtils.equals(srid, spatial.getSrid()) && spatial.getSrid() != null) {
                if (srid != 0) {
                    throw new BusinessException("实际空间参考" + srid + "与指定空间参考" + spatial.getSrid() + "不一致");
                } else {
                    srid = spatial.getSrid();
                }
            }

            // Without a positive SRID from either the column or the metadata, the resource is
            // rejected.
            if (srid == null || srid <= 0) {
                throw new BusinessException("缺少空间参考");
            }

            //存入空间类型，供下载使用
            JSONObject meta = JSON.parseObject(res.getMetaData());
            // The metadata is parsed again and rewritten, so all other keys are kept and only
            // these two are added or overwritten.
            meta.put("geometryType", geoType);
            meta.put("geometryField", geoField);
            res.setMetaData(meta.toJSONString());
        } finally {
            conn.close();
        }

    }

    /**
     * 注册服务到网关
     */
    private String registerService2Gateway(Long userid, TbresResources res, boolean ignoreDuplicate) throws GarralinException {
        // findUser has to return a user, because its name, unit and token are read without a null
        // check.
        TbsysUser userInfo = userService.findUser(userid);
        JSONObject jsonObject = JSONObject.parseObject(res.getAccess());
        // The route target is the url key of the access JSON. The service type code is the
        // resource type divided by 1000.
        String url = jsonObject.getString("url");

        BaseSpatialMetaBean spatial = JSON.parseObject(res.getMetaData(), BaseSpatialMetaBean.class);
        GatewayRouteBean service = new GatewayRouteBean();
        service.setServiceId(res.getId());
        service.setServiceName(res.getName());
        service.setUrl(url);
        service.setSource(ServiceSource.rescenter);
        service.setType(ServiceType.codeOf(res.getType() / 1000));
        service.setUserid(userid);
        service.setUsername(userInfo.getName());
        service.setUserorg(userInfo.getUnit());
        service.setToken(userInfo.getToken());
        // The unit is 1 when the metadata SRID is 4490 and 2 otherwise, including when no SRID is
        // given.
        service.setUnit(Integer.valueOf(4490).equals(spatial.getSrid()) ? 1 : 2);
        try {
            return gatewayService.addRouteByService(service);
        } catch (Exception e) {
            // Only when ignoreDuplicate is set, a failure whose message says the route already
            // exists (已存在) or is already registered (已注册) is swallowed and null is returned. Every
            // other failure propagates.
            if (ignoreDuplicate && (e.getMessage().contains("已存在") || e.getMessage().contains("已注册"))) {
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * 注册到服务监控
     */
    private void registerServiceCheck(TbresResources newres) {
        // Only top-category service types are monitored. The check receives the resource id, name,
        // full type code, the access url and check type 1.
        Integer resType = newres.getType();
        if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(resType))) {
            ServiceCheckBean event = new ServiceCheckBean();

            event.setServiceId(newres.getId());
            event.setName(newres.getName());

            event.setServiceType(resType);
            event.setType(1);

            JSONObject jsonObject = JSONObject.parseObject(newres.getAccess());
            String url = jsonObject.getString("url");
            event.setUrl(url);

            checkManager.addCheck(event);
        }
    }

    @Override
    @DetailAuthCheck
    public ResourcesMetaBean detail(ResourceContext ctx, Boolean withApply, Boolean useTransmit, Boolean ignoreAuth, String ctxPath, Long userid) throws URISyntaxException {
        // Unless ignoreAuth is set, a non-owner sees only published, non-deleted resources and
        // otherwise gets the same message as for a missing resource. ignoreAuth is unboxed, so it
        // must not be null.
        TbresResources res = ctx.getRes();
        if (!ignoreAuth) {
            // 非拥有者
            if (!res.getUserid().equals(userid)) {
                // 未发布
                if (!ObjectUtils.equals(res.getStatus(), TbresResources.PUBLISHED)
                        // 已删除
                        || ObjectUtils.equals(res.getIsDel(), TbresResources.DELETED)) {
                    throw new BusinessException("该资源不存在");
                }
            }
        }

        ResourcesMetaBean resBean = new ResourcesMetaBean();
        String resId = res.getId();
        // Entity fields are copied into a new bean. The access, thumb, counts and region text
        // adjusted below are set on that bean.
        BeanCopyUtil.copyBean(res, resBean);
        if (userid != null) {
            // The filter clauses match this user, this resource, and isDel not equal to 1. So only
            // the caller's application that has not been deleted is looked up.
            String filterParam = new StringBuilder().append("Q_userid_N_EQ=").append(userid)
                    .append(";Q_resId_S_EQ=").append(resId)
                    .append(";Q_isDel_N_NE=").append(1)
                    .toString();
            // When the user has an application, its status and token are exposed on the bean.
            // Without one, both stay unset.
            Optional<TbresUsageApply> optional = usageApplyDao.findOne(new QuerySpecification(filterParam));

            resBean.setIsMine(ObjectUtils.equals(userid, resBean.getUserid()));
            if (optional.isPresent()) {
                resBean.setApplyStatus(optional.get().getStatus());
                resBean.setToken(optional.get().getToken());
            }
        }

        // Without a stored thumbnail, the default image is inlined as a base64 JPEG data URI. A
        // read failure is printed and leaves the thumb empty.
        if (StringUtils.isEmpty(resBean.getThumb())) {
            try {
                byte[] thumb = resourceThumbService.getDefaultThumb();
                String b64Thumb = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(thumb);
                resBean.setThumb(b64Thumb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 将服务地址换成中转地址
        if ((ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))
                && ResourcesTypeConstants.WMTS_SERVICE.equals(res.getType() / 1000))
                || (ResourcesTypeConstants.VECTOR_TILE_SERVICE.equals(res.getType() / 1000) && useTransmit)) {
            // WMTS services always get the transmit address. Vector tile services get it only when
            // useTransmit is true.
            changeServiceUrl2Transmit(resBean);
        }

        // 申请数查询
        String countSql = "select sum(f_apply_count) from tbres_apply_count where f_res_id = ?";
        // SUM over no rows yields SQL NULL, so a resource that was never applied for gets a null
        // applyCount rather than 0.
        Integer count = jdbcTemplate.queryForObject(countSql, new Object[]{resId}, Integer.class);
        resBean.setApplyCount(count);

        // 行政区划名称查询
        String regionCode = resBean.getRegionCode();
        if (StringUtils.isNotEmpty(regionCode)) {
            String sql = "SELECT f_whole_name FROM tbime_custom_region " +
                    " WHERE f_code = ? " +
                    " ORDER BY f_code " +
                    " LIMIT 1";
            // queryForObject throws when the code matches no region row, so a region code with no
            // entry makes detail fail.
            String name = jdbcTemplate.queryForObject(sql, new Object[]{regionCode}, String.class);
            if (StringUtils.isNotEmpty(name)) {
                resBean.setRegionStr(name);
            }
        }

        Geometry geom = res.getGeom();
        if (geom != null) {
            WKTWriter wktWriter = new WKTWriter();
            // writeFormatted produces indented WKT that spans several lines.
            String wkt = wktWriter.writeFormatted(geom);
            resBean.setWkt(wkt);
        }
        return resBean;
    }

    /**
     * 中转资源服务地址改写
     */
    private void changeServiceUrl2Transmit(ResourcesMetaBean resBean) throws URISyntaxException {
        // Without a configured transmit server, the URL is left unchanged.
        if (StringUtils.isEmpty(ConfigConstants.transmitServerUrl)) {
            return;
        }

        String access = resBean.getAccess();
        ServiceAccessBean accessBean = JSON.parseObject(access, ServiceAccessBean.class);
        String url = accessBean.getUrl();
        URI uri = new URI(url);
        String prefix = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1) {
            prefix += ":" + uri.getPort();
        }
        url = ConfigConstants.transmitServerUrl + url.substring(prefix.length());
        accessBean.setUrl(url);
        resBean.setAccess(JSON.toJSONString(accessBean));
    }

    @Override
    public TbresResources detail(String id) {
        // Throws only when no row has this id. Deleted or unpublished rows are returned as they
        // are.
        Optional<TbresResources> optional = tbresResourcesDao.findById(id);
        if (!optional.isPresent()) {
            throw new BusinessException("资源不存在");
        }
        return optional.get();
    }

    @OwnerAuthCheck
    @Override
    public void unregister(ResourceContext ctx) {
        // All ids are logically deleted in one DAO call. Each resource in the list then gets
        // notification type 2 if its object shows it published and not deleted, loses its service
        // check if it is a service, and has its publish applications rejected and its gateway
        // route removed.
        List<TbresResources> resList = ctx.getResList();
        if (resList != null && !resList.isEmpty()) {
            // 逻辑删除
            tbresResourcesDao.unregister(resList.stream().map(res -> {
                return res.getId();
            }).collect(Collectors.toList()));
            // 资源消息通知
            resList.forEach(res -> {
                if (ObjectUtils.equals(res.getStatus(), TbresResources.PUBLISHED) && ObjectUtils.equals(res.getIsDel(), TbresResources.EXIST)) {
                    msgTask.send(res, 2);
                }
                Integer resType = res.getType();
                if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(resType))) {
                    this.checkManager.removeCheck(res.getId());
                }
                triggerResourcesDeleteEvent(ctx, res);
            });
            List<String> resIdList = resList.stream().map(res -> {
                return res.getId();
            }).collect(Collectors.toList());
            // 直接取消和所有目录的关联关系
            relDao.deleteByResIds(resIdList);
            // Catalog relations are removed first. Then the usage applications for all removed ids
            // are rejected in one batch, and triggerResourcesPutoffEvent rethrows a failure of
            // that batch.
            triggerResourcesPutoffEvent(resIdList);
        }
    }


    /**
     * Every publish application for the resource goes to approve with decision 2 and the reason
     * 资源被删除 (resource deleted). Failures are logged and do not stop the loop. Then the gateway
     * route, found by type code and access url, is deleted for service resources that were not
     * created by publishing.
     */
    private void triggerResourcesDeleteEvent(ResourceContext ctx, TbresResources res) {
        String filterParam = "Q_resId_S_EQ=" + res.getId();
        List<TbresPublishApply> applies = tbresPublishApplyDao.findAll(new QuerySpecification(filterParam));
        for (TbresPublishApply apply : applies) {
            try {
                publishAuthService.approve(null, apply.getId(), 2, "资源被删除", null, null);
            } catch (Exception e) {
                logger.error("发布申请自动驳回异常", e);
            }
        }
        // 从网关删除
        if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))
                && !TbresResources.SOURCE_PUBLISH.equals(res.getSource())) {
            gatewayService.deleteRouteByUrl(ServiceType.codeOf(res.getType() / 1000), JSON.parseObject(res.getAccess()).getString("url"));
        }
    }

    @Override
    public boolean check(String id) {

        return false;
    }

    @Override
    public Map<String, Object> group(BaseResourcesQueryBean filter, String ctxPath, Long userid) throws Exception {
        // Counts published, non-deleted resources per catalog node, with the createQueryParam
        // filters and recursion into child nodes, sorted by count descending. Each row takes its
        // node name from the whole-name map, which must contain every returned node id. The total
        // adds up all rows, so a resource on several nodes is counted once per node.
        Map<String, Object> map = new HashMap<>();
        StringBuffer baseSql = new StringBuffer();
        List<Object> paras = new ArrayList<>();
        baseSql.append("select f_node_id as id, count(*) from v_tbres_resources_node t where f_is_del <> " + TbresResources.DELETED + " and f_status = " + TbresResources.PUBLISHED);
        createQueryParam(filter, baseSql, paras, true);
        baseSql.append(" group by t.f_node_id order by count desc");
        List<Map<String, Object>> result = jdbcTemplate.queryForList(baseSql.toString(), paras.toArray());
        Long count = 0L;
        Map<String, TbresCatalogNode> nodes = catalogNodeService.getNodeWholeNameList();
        if (result.size() > 0) {

            for (Map<String, Object> item : result) {
                item.put("name", nodes.get(item.get("id")).getName());
                // PostgreSQL count(*) is bigint, which JDBC returns as Long, hence the cast.
                count = count + (Long) item.get("count");
            }
        }
        map.put("data", result);
        map.put("count", count);
        return map;
    }

    @Override
    public Map<String, Object> list(BaseResourcesQueryBean filter, String ctxPath, Long userid) throws Exception {
        // Paging works in two steps. The inner query picks one page of vids from the node view,
        // ordered by name when a name filter is set and by update time otherwise. The outer query
        // then loads full rows with apply counts for just those ids. The outer ORDER BY is applied
        // last, so rows inside the page come back by update time even when the page was chosen by
        // name.
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        String name = filter.getName();
        Boolean withApplys = filter.getWithApplys();
        Boolean needWkt = filter.getNeedWkt();
        Boolean isRecursion = filter.getIsRecursion();
        Map<String, Object> map = new HashMap<>();
        StringBuffer baseSql = new StringBuffer();
        List<Object> paras = new ArrayList<>();

        baseSql.append("select vid,f_update_time,f_name from v_tbres_resources_node t where f_is_del = " + TbresResources.EXIST);
        // A null or false isRecursion limits results to the exact nodeId. true expands to child
        // nodes, or without a node to catalog-wide node sets.
        createQueryParam(filter, baseSql, paras, isRecursion != null && isRecursion);

        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("select vid from (");
        sqlStr.append(baseSql);
        sqlStr.append(") o");
        if (StringUtils.isNotEmpty(name)) {
            sqlStr.append(" order by f_name");
        } else {
            sqlStr.append(" order by f_update_time desc");
        }
        sqlStr.append(" limit ?");
        sqlStr.append(" offset ?");
        // limit and offset are appended last so the count query can drop them. rows=20 and
        // pageIndex=2 give limit 20 offset 40, so pageIndex is zero-based.
        paras.add(rows);
        paras.add(rows * pageIndex);

        String fields = "vid,f_name,f_type,f_userid,f_source_id,f_access,f_meta_data,f_update_time,f_create_time,f_period_time,f_ins_code,"
                + "f_auth_type,f_preview_able,f_status,f_apply_count,f_region_code,f_source";
        if (needWkt != null && needWkt) {
            fields = fields + ",st_astext(f_geom) as f_wkt";
        }
        String sql = "select " + fields + " from v_tbres_resources_apply_count where vid in (" + sqlStr.toString()
                + ") order by f_update_time desc";
        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        countSql.append(baseSql);
        countSql.append(") o");

        Object[] array = new Object[paras.size()];
        Object[] parasArr = paras.toArray(array);
        // The count wraps baseSql without paging and passes the parameter array minus its final
        // two entries, the limit and the offset.
        long count = jdbcTemplate.queryForObject(countSql.toString(), Arrays.copyOfRange(array, 0, array.length - 2), Long.class);
        // One timestamp for the whole call goes into every thumbnail URL, so each listing produces
        // new thumbnail URLs.
        long time = System.currentTimeMillis();
        List<ResourcesMetaBean> result = jdbcTemplate.query(sql, parasArr, new RowMapper<ResourcesMetaBean>() {
            @Override
            public ResourcesMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                ResourcesMetaBean res = new ResourcesMetaBean();
                res.setId(rs.getString("vid"));
                res.setName(rs.getString("f_name"));
                res.setType(rs.getInt("f_type"));
                res.setUserid(rs.getLong("f_userid"));
                res.setSourceId(rs.getString("f_source_id"));
                res.setAccess(rs.getString("f_access"));
                res.setMetaData(rs.getString("f_meta_data"));
                res.setUpdateTime(rs.getTimestamp("f_update_time"));
                res.setCreateTime(rs.getTimestamp("f_create_time"));
                res.setPeriodTime(rs.getDate("f_period_time"));
                res.setInsCode(rs.getString("f_ins_code"));
                res.setAuthType(rs.getInt("f_auth_type"));
                res.setPreviewAble(rs.getInt("f_preview_able"));
                res.setStatus(rs.getInt("f_status"));
                res.setApplyCount(rs.getInt("f_apply_count"));
                res.setRegionCode(rs.getString("f_region_code"));
                res.setSource(rs.getInt("f_source"));
                if (needWkt != null && needWkt) {
                    res.setWkt(rs.getString("f_wkt"));
                }
                res.setThumb("/resources/thumb/thumb.do?id=" + res.getId() + "&time=" + time);
                try {
                    // Service resources other than URL services get their url rewritten to the
                    // transmit server. Every other resource whose access JSON has a user key has
                    // user and password blanked before it is returned.
                    if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))
                            && !ResourcesTypeConstants.URL_SERVICE.equals(ResourcesTypeManager.getSecondCategory(res.getType()))) {
                        changeServiceUrl2Transmit(res);
                    } else {
                        JSONObject jAccess = JSON.parseObject(res.getAccess());
                        if (jAccess.containsKey("user")) {
                            jAccess.put("user", "");
                            jAccess.put("password", "");
                            res.setAccess(jAccess.toJSONString());
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return res;
            }
        });
        List<String> resIdsList = result.stream().map(res -> {
            return res.getId();
        }).collect(Collectors.toList());
        // 获取审批状态
        if (withApplys && userid != null && !result.isEmpty()) {
            // Application status for the whole page is fetched in one call sized to the page.
            // withApplys is unboxed in the condition above, so it must be non-null.
            ApplyQueryBean applyFilter = new ApplyQueryBean();
            applyFilter.setPage(0);
            applyFilter.setRows(result.size());
            applyFilter.setUserid(userid);
            applyFilter.setResIds(resIdsList);
            applyFilter.setIsDel(0);
            BasePagerResponse response = usageAuthService.list(applyFilter);
            List<VTbresUsageApprove> applys = (List) response.getResults();
            // Collectors.toMap throws IllegalStateException when two applications share a resId.
            // getResList builds the same map with put, where the last application wins.
            Map<String, VTbresUsageApprove> applysMap = applys.stream().collect(Collectors.toMap(
                    apply -> {
                        return apply.getResId();
                    }, apply -> {
                        return apply;
                    }));
            result.stream().forEach(res -> {
                VTbresUsageApprove apply = applysMap.get(res.getId());
                if (apply != null) {
                    res.setApplyStatus(applysMap.get(res.getId()).getStatus());
                } else {
                    // 999 is the status given to a resource for which this user has no
                    // application.
                    res.setApplyStatus(999);
                }
                res.setIsMine(ObjectUtils.equals(userid, res.getUserid()));
            });
        }
        // 查询行政区划信息
        if (result != null && result.size() > 0) {
            // One placeholder is made per id for the region lookup. The RowMapper fills regionMap
            // as a side effect and its returned maps are discarded. A resource without a matching
            // region keeps regionStr unset.
            String holder = resIdsList.stream().map(id -> {
                return "?";
            }).collect(Collectors.joining(",")
            );
            String regionSql = "SELECT a.f_id as id, b.f_whole_name as name FROM tbres_resources a,tbime_custom_region b " +
                    " WHERE a.f_region_code = b.f_code and a.f_id in (" + holder + ")";
            java.util.Map<String, String> regionMap = new HashMap<>();
            // 获取结果集对象
            jdbcTemplate.query(regionSql, resIdsList.toArray(), new RowMapper<Map<String, String>>() {
                @Override
                public Map<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                    regionMap.put(rs.getString("id"), rs.getString("name"));
                    return new HashMap<>();

                }
            });
            for (int i = 0; i < result.size(); i++) {
                ResourcesMetaBean bean = result.get(i);
                String regionStr = regionMap.get(bean.getId());
                if (StringUtils.isNotEmpty(regionStr)) {
                    bean.setRegionStr(regionStr);
                }

            }
        }
        map.put("data", result);
        map.put("count", count);
        return map;
    }


    @Override
    public int puton(String nodeId, String resIds, Long userid) {
        // Unpublished resources among the ids are fetched before the status update, because none
        // would match afterwards. Only these newly published ones get a service check and the
        // put-on event.
        List<String> resIdList = JSON.parseArray(resIds, String.class);
        // 先查出上架前未发布的资源，再将全部资源置为已发布
        String filterParam = "Q_status_N_EQ=" + TbresResources.UN_PUBLISHED;
        filterParam += ";Q_id_S_IN=" + StringUtils.join(resIdList, ",");
        List<TbresResources> unPublishResList = tbresResourcesDao.findAll(new QuerySpecification(filterParam));
        // Every given id becomes published, including ids already bound to this node.
        tbresResourcesDao.updateStatus(TbresResources.PUBLISHED, resIdList);
        Date now = new Date(System.currentTimeMillis());
        List<TbresCatalogResourcesRel> relList = new ArrayList<>();

        List<String> resIdsOnNode = relDao.getResIdsByNodeId(nodeId);
        int size = resIdList.size();
        // resIdList now holds only the ids not yet on the node, and each gets a new relation and a
        // notification. The return value is the number of given ids that were already on the node:
        // 5 ids with 2 already bound returns 2.
        resIdList.removeAll(resIdsOnNode);
        for (String resId : resIdList) {
            relList.add(new TbresCatalogResourcesRel(null, nodeId, resId, now));
        }
        relDao.saveAll(relList);
        for (String resId : resIdList) {
            // 资源消息通知
            msgTask.send(nodeId, resId, 0);
        }
        for (TbresResources tbresResources : unPublishResList) {
            registerServiceCheck(tbresResources);
            triggerPutonEvent(nodeId, tbresResources.getUserid(), tbresResources);
        }
        return size - resIdList.size();
    }

    private void triggerPutonEvent(String nodeId, Long userid, TbresResources newres) {


    }

    @AdminAuthCheck
    @Override
    public void putoff(HttpServletRequest request, String nodeId, String resIds, Long userid) {
        // Relations to this node are removed first, so the status update only sees the other
        // published nodes. updatePutOffResByStatus then removes still-published ids from this same
        // list, so the rejection that follows covers only resources that lost their last published
        // node.
        List<String> resIdList = JSON.parseArray(resIds, String.class);
        relDao.delete(nodeId, resIdList);
        // 资源消息通知
        for (String resId : resIdList) {
            msgTask.send(resId, nodeId);
        }
        //如果资源不在其他已发布的目录节点上，更新为未发布状态
        updatePutOffResByStatus(resIdList);
        //自动驳回
        triggerResourcesPutoffEvent(resIdList);
    }

    @Override
    public void putoffByNodeIds(List<String> nodeIds, Long userid) {
        // Relations are read before deleteByNodeId removes them, because the notifications need
        // each resource-node pair. With null or empty nodeIds nothing is read and no notification,
        // status change or rejection happens, but deleteByNodeId still receives the list as given.
        List<Map<String, Object>> resAndNodeIds = new ArrayList<>();
        if (nodeIds != null && !nodeIds.isEmpty()) {
            String holder = nodeIds.stream().map(id -> "?").collect(Collectors.joining(","));
            String resAndNodeSql = "select f_res_id,f_node_id from tbres_catalog_resources_rel where f_node_id in (" + holder + ") ";
            resAndNodeIds = jdbcTemplate.queryForList(resAndNodeSql, nodeIds.toArray());
        }
        relDao.deleteByNodeId(nodeIds);
        if (resAndNodeIds != null && resAndNodeIds.size() > 0) {
            // 资源消息通知
            for (Map<String, Object> resId : resAndNodeIds) {
                msgTask.send((String) resId.get("f_res_id"), (String) resId.get("f_node_id"));
            }
            // A resource bound to several of these nodes appears once per relation, and the list
            // goes through the status update and rejection in that form.
            List<String> resIdList = resAndNodeIds.stream().map(res -> {
                return (String) res.get("f_res_id");
            }).collect(Collectors.toList());
            //如果资源不在其他已发布的目录节点上，更新为未发布状态
            updatePutOffResByStatus(resIdList);
            //自动驳回
            triggerResourcesPutoffEvent(resIdList);
        }
    }

    @Override
    public String multRegister(String json, Integer published, String nodeId, Long userid) throws Exception {
        // Each array element is serialized again and passed to register with the same status, node
        // and user. The first failure stops the loop and is reported as a generic registration
        // error, with the cause only printed. On success the result is always an empty string.
        JSONArray jsonArray = null;
        try {
            jsonArray = JSON.parseArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException("数据解析失败");
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            try {
                register(jsonArray.getJSONObject(i).toJSONString(), published, nodeId, userid);
            } catch (Exception e) {
                e.printStackTrace();
                throw new BusinessException("资源注册失败");
            }
        }
        return "";
    }

    @Override
    public Map<String, Object> batchBuild() throws Exception {
        // Runs register again for every resource with source 2, as user 2 and with no node or
        // status override, after clearing timestamps and both geometries on the loaded entity.
        // Because their ids are set, register treats them as updates. A running count is printed
        // and the method returns null.
        String filterParam = "Q_source_N_EQ=2";
        List<TbresResources> resList = tbresResourcesDao.findAll(new QuerySpecification(filterParam));
        String access = null;
        int i = 0;
        for (TbresResources tbresResources : resList) {
            access = tbresResources.getAccess();
            tbresResources.setCreateTime(null);
            tbresResources.setUpdateTime(null);
            tbresResources.setGeom(null);
            tbresResources.setSgeom(null);
            register(JSON.toJSONString(tbresResources), null, null, 2L);
            System.out.println(++i);
        }
        return null;
    }

    @Override
    public List<String> getMapNumList(String tName, String mapNum, String wkt) {
        // tName is spliced into the SQL, so it passes the identifier check first, while mapNum and
        // wkt are bound as parameters. With a map number, the first 20 numbers that start with it
        // are returned. Otherwise all cells whose geom lies within the WKT geometry, read as SRID
        // 4326, are returned.
        checkTableName(tName);
        if (StringUtils.isNotEmpty(mapNum)) {
            String sql = "select mapnumber from " + tName + " where mapnumber like ? limit 20";
            return jdbcTemplate.queryForList(sql, new Object[]{mapNum + "%"}, String.class);
        } else {
            String sql = "select mapnumber from " + tName + " where ST_Within(geom, st_geomfromtext(?, 4326))";
            return jdbcTemplate.queryForList(sql, new Object[]{wkt}, String.class);
        }
    }

    @Override
    public Map<String, Object> getResList(BaseResourcesQueryBean filter, Long userid) throws Exception {
        // Pages with a single query straight on the node view. rows and pageIndex are required and
        // the offset is rows*pageIndex. No ORDER BY is given, so page order is whatever the
        // database returns. Rows not marked DELETED are included, where list requires EXIST, and
        // the secret flag is also returned.
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        Boolean needWkt = filter.getNeedWkt();
        Boolean withApplys = filter.getWithApplys();
        Map<String, Object> map = new HashMap<>();
        if (rows != null && pageIndex != null) {
            List<Object> params = new ArrayList<>();
            StringBuffer paramUrl = new StringBuffer("where f_is_del <> ").append(TbresResources.DELETED);

            // isRecursion is false here, so the filter is t.f_node_id = ? with the given nodeId. A
            // null nodeId compares as SQL NULL and matches no row.
            createQueryParam(filter, paramUrl, params, false);
            String fields = "vid,f_name,f_type,f_userid,f_source_id,f_access,f_meta_data,f_update_time,f_create_time,f_period_time,f_ins_code,"
                    + "f_auth_type,f_preview_able,f_status,f_apply_count,f_region_code,f_source,f_is_secret";
            if (needWkt != null && needWkt) {
                fields = fields + ",st_astext(f_geom) as f_wkt";
            }
            String querySql = "select " + fields + " from v_tbres_resources_node t " + paramUrl.toString() + " " +
                    "limit ?  offset ? ";
            params.add(rows);
            params.add(rows * pageIndex);

            Long time = System.currentTimeMillis();
            List<ResourcesMetaBean> result = jdbcTemplate.query(querySql, params.toArray(), new RowMapper<ResourcesMetaBean>() {
                @Override
                public ResourcesMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                    ResourcesMetaBean res = new ResourcesMetaBean();
                    res.setId(rs.getString("vid"));
                    res.setName(rs.getString("f_name"));
                    res.setType(rs.getInt("f_type"));
                    res.setUserid(rs.getLong("f_userid"));
                    res.setSourceId(rs.getString("f_source_id"));
                    res.setAccess(rs.getString("f_access"));
                    res.setMetaData(rs.getString("f_meta_data"));
                    res.setUpdateTime(rs.getTimestamp("f_update_time"));
                    res.setCreateTime(rs.getTimestamp("f_create_time"));
                    res.setPeriodTime(rs.getDate("f_period_time"));
                    res.setInsCode(rs.getString("f_ins_code"));
                    res.setAuthType(rs.getInt("f_auth_type"));
                    res.setPreviewAble(rs.getInt("f_preview_able"));
                    res.setStatus(rs.getInt("f_status"));
                    res.setApplyCount(rs.getInt("f_apply_count"));
                    res.setRegionCode(rs.getString("f_region_code"));
                    res.setSource(rs.getInt("f_source"));
                    res.setIsSecret(rs.getBoolean("f_is_secret"));
                    if (needWkt != null && needWkt) {
                        res.setWkt(rs.getString("f_wkt"));
                    }
                    res.setThumb("/resources/thumb/thumb.do?id=" + res.getId() + "&time=" + time);
                    try {
                        if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(res.getType()))
                                && !ResourcesTypeConstants.URL_SERVICE.equals(ResourcesTypeManager.getSecondCategory(res.getType()))) {
                            changeServiceUrl2Transmit(res);
                        } else {
                            JSONObject jAccess = JSON.parseObject(res.getAccess());
                            if (jAccess.containsKey("user")) {
                                jAccess.put("user", "");
                                jAccess.put("password", "");
                                res.setAccess(jAccess.toJSONString());
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    return res;
                }
            });
            String countSql = "select count(*) from (select vid from v_tbres_resources_node t " + paramUrl.toString() + ")o ";
            // As in list, the count drops the last two parameters, the limit and the offset.
            Long count = jdbcTemplate.queryForObject(countSql, Arrays.copyOfRange(params.toArray(), 0, params.size() - 2), Long.class);

            List<String> resIdsList = result.stream().map(res -> {
                return res.getId();
            }).collect(Collectors.toList());
            // 获取审批状态
            if (withApplys && userid != null && !result.isEmpty()) {
                ApplyQueryBean applyFilter = new ApplyQueryBean();
                applyFilter.setPage(0);
                applyFilter.setRows(result.size());
                applyFilter.setUserid(userid);
                applyFilter.setResIds(resIdsList);
                applyFilter.setIsDel(0);
                BasePagerResponse response = usageAuthService.list(applyFilter);
                List<VTbresUsageApprove> applys = (List) response.getResults();
                // Built with put, so when two applications share a resId the later one wins.
                Map<String, VTbresUsageApprove> applysMap = new HashMap<>();
                for (VTbresUsageApprove apply : applys) {
                    applysMap.put(apply.getResId(), apply);
                }
                result.stream().forEach(res -> {
                    VTbresUsageApprove apply = applysMap.get(res.getId());
                    if (apply != null) {
                        res.setApplyStatus(applysMap.get(res.getId()).getStatus());
                    } else {
                        res.setApplyStatus(999);
                    }
                    res.setIsMine(ObjectUtils.equals(userid, res.getUserid()));
                });
            }

            // 查询行政区划信息
            if (result != null && result.size() > 0) {

                String holder = resIdsList.stream().map(id -> {
                    return "?";
                }).collect(Collectors.joining(",")
                );
                String regionSql = "SELECT a.f_id as id, b.f_whole_name as name FROM tbres_resources a,tbime_custom_region b " +
                        " WHERE a.f_region_code = b.f_code and a.f_id in (" + holder + ")";
                java.util.Map<String, String> regionMap = new HashMap<>();
                // 获取结果集对象
                jdbcTemplate.query(regionSql, resIdsList.toArray(), new RowMapper<Map<String, String>>() {
                    @Override
                    public Map<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                        regionMap.put(rs.getString("id"), rs.getString("name"));
                        return new HashMap<>();

                    }
                });
                for (int i = 0; i < result.size(); i++) {
                    ResourcesMetaBean bean = result.get(i);
                    String regionStr = regionMap.get(bean.getId());
                    if (StringUtils.isNotEmpty(regionStr)) {
                        bean.setRegionStr(regionStr);
                    }
                }
            }
            map.put("data", result);
            map.put("count", count);
        } else {
            throw new BusinessException("分页参数不能为空");
        }
        return map;
    }


    @Override
    public Object getGrid(BaseResourcesQueryBean filter, Boolean queryByMS, String ctxPath, Long userid) throws Exception {
        // Works in two modes. With queryByMS, the map-number indexes of matching published
        // resources are collected and sent to the map server as an id filter on resGridTable, and
        // the returned control id is the result. Otherwise the grid cells of resGridTable that
        // intersect any matching resource are unioned in the database and returned as a
        // one-element WKT list, or as an empty list when nothing matches.
        long startTime = System.currentTimeMillis();
        String resGridTable = filter.getResGridTable();
        StringBuffer baseSql = new StringBuffer();
        List<Object> paras = new ArrayList<>();
        if (queryByMS != null && queryByMS) {
            baseSql.append("select distinct f_mapnum_index from v_tbres_resources_node t " +
                    " where t.f_is_del <> " + TbresResources.DELETED + " and t.f_status = " + TbresResources.PUBLISHED);
            createQueryParam(filter, baseSql, paras, true);


            Set<String> numArr = new HashSet<>();
            jdbcTemplate.query(baseSql.toString(), paras.toArray(), new RowMapper<String>() {
                @Override
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    String mapnums = rs.getString("f_mapnum_index");
                    if (StringUtils.isNotEmpty(mapnums)) {
                        // f_mapnum_index holds comma-separated numbers, and the set drops repeats
                        // across resources: A,B and B,C give {A,B,C}.
                        numArr.addAll(Arrays.asList(mapnums.split(",")));
                    }
                    // The mapper is used only for its side effect on numArr, so its return value
                    // is null.
                    return null;
                }
            });
            long endTime = System.currentTimeMillis();
            // Durations are printed in whole seconds by integer division, so 1999 ms prints 1s.
            System.out.println("查询耗时：" + (endTime - startTime) / 1000 + "s");
            String result = createQueryControl(resGridTable, numArr);

            long totalTime = System.currentTimeMillis();
            System.out.println("总计耗时：" + (totalTime - startTime) / 1000 + "s");
            return result;
        } else {
            // st_intersects refers to m, the grid alias of the outer query built below. baseSql
            // therefore becomes a correlated EXISTS subquery and cannot run on its own.
            baseSql.append("select 1 from v_tbres_resources_node t  where t.f_is_del <> " + TbresResources.DELETED + " and t.f_status = " + TbresResources.PUBLISHED
                    + " and st_intersects(m.geom, t.f_sgeom)");

            createQueryParam(filter, baseSql, paras, true);

            // resGridTable is spliced into the SQL here, so it passes the identifier check first.
            checkTableName(resGridTable);
            String sql = "SELECT st_astext(st_union(geom)) as geom from (SELECT m.geom from " + resGridTable + " m where EXISTS( " + baseSql + ")) u";
            String mapNums = jdbcTemplate.queryForObject(sql, paras.toArray(), String.class);

            List<String> arr = new ArrayList<>();
            if (StringUtils.isNotEmpty(mapNums)) {
                arr.add(mapNums);
            }
            return arr;
        }
    }


    /**
     * Appends AND clauses to baseSql and their values to paras in the same order, so callers may
     * only add placeholders after this call. baseSql must already contain a WHERE clause and use
     * the view alias t.
     */
    private void createQueryParam(BaseResourcesQueryBean filter, StringBuffer baseSql, List<Object> paras, boolean isRecursion) throws Exception {
        String resId = filter.getResId();
        Integer type = filter.getType();
        String name = filter.getName();
        String nodeId = filter.getNodeId();
        String regionCode = filter.getRegionCode();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();
        String keyWord = filter.getKeyWord();
        String catalogId = filter.getCatalogId();
        String wkt = filter.getWkt();
        String mapNum = filter.getMapNum();
        String tName = filter.gettName();
        Boolean useProductionTime = filter.getUseProductionTime();
        // A name consisting only of _ is escaped, so LIKE matches a literal underscore instead of
        // any single character.
        if ("_".equals(name)) {
            name = "\\_";
        }
        if (type != null) {
            // The type filter depends on the depth of the code. Above MIN_THIRD_CATEGORY the exact
            // type is matched. Above MIN_SECOND_CATEGORY a code c matches types strictly between
            // c*1000 and (c+1)*1000, so if 105 is such a code it gives 105000 < f_type < 106000.
            // Otherwise the bounds are c*10^6 and (c+1)*10^6, also exclusive.
            if (type > ResourcesTypeConstants.MIN_THIRD_CATEGORY) {
                baseSql.append(" and t.f_type = ?");
                paras.add(type);
            } else {
                baseSql.append(" and t.f_type > ?");
                baseSql.append(" and t.f_type < ?");
                if (type > ResourcesTypeConstants.MIN_SECOND_CATEGORY) {
                    paras.add(type * 1000);
                    paras.add((type + 1) * 1000);
                } else {
                    paras.add(type * 1000 * 1000);
                    paras.add((type + 1) * 1000 * 1000);
                }
            }
        }
        if (resId != null && !StringUtils.isEmpty(resId)) {
            baseSql.append(" and t.vid = ?");
            paras.add(resId);
        }
        if (StringUtils.isNotEmpty(regionCode)) {
            baseSql.append(" and t.f_region_code like ?");
            // Region codes match by prefix: the value from RegionCodeUtils.getIdentifyCode
            // followed by %.
            paras.add(RegionCodeUtils.getIdentifyCode(regionCode) + "%");
        }
        if (StringUtils.isNotEmpty(name)) {
            baseSql.append(" and t.f_name like ?");
            paras.add("%" + name + "%");
        }
        if (StringUtils.isNotEmpty(keyWord)) {
            // Keyword search uses full-text matching on f_key with the test_parser configuration.
            // Parentheses, colon, & and | are backslash-escaped so tsquery does not read them as
            // operators.
            baseSql.append(" and t.f_key @@ to_tsquery('test_parser',?)");
            String key = keyWord.replace("(", "\\(")
                    .replace(")", "\\)")
                    .replace(":", "\\:")
                    .replace("&", "\\&")
                    .replace("|", "\\|");
            paras.add(key);
        }
        if (isRecursion) {
            if (StringUtils.isNotEmpty(nodeId)) {
                // With recursion and a node id, the node itself plus every child returned by the
                // catalog service are matched.
                List<Map<String, Object>> nodes = catalogNodeService.getChildrenByNode(nodeId, false);
                List<String> ids = nodes.stream().map(node -> {
                    return (String) node.get("id");
                }).collect(Collectors.toList());
                ids.add(nodeId);
                String holder = ids.stream().map(id -> {
                    return "?";
                }).collect(Collectors.joining(",")
                );
                baseSql.append(" and t.f_node_id in (" + holder + ")");
                paras.addAll(ids);
            } else {
                List<String> ids = null;
                // Without a node, the nodes come from the given catalog, or from the catalog
                // service's nodes in use when no catalog is given. An empty result falls back to
                // any resource that has a node at all.
                if (StringUtils.isEmpty(catalogId)) {
                    ids = catalogNodeService.getUsingNodes();
                } else {
                    ids = catalogNodeService.getNodesByCatalogId(catalogId);
                }
                if (ids != null && !ids.isEmpty()) {
                    String holder = ids.stream().map(id -> {
                        return "?";
                    }).collect(Collectors.joining(",")
                    );
                    baseSql.append(" and t.f_node_id in (" + holder + ")");
                    paras.addAll(ids);
                } else {
                    baseSql.append(" and t.f_node_id is not null");
                }
            }
        } else {
            // Non-recursive mode always binds nodeId, even when it is null.
            baseSql.append(" and t.f_node_id = ? ");
            paras.add(nodeId);
        }
        if (startTime != null) {
            // Production time compares the idformdate metadata value cast to int8, so that text
            // must be numeric, and the bounds are inclusive. Update time is compared with
            // exclusive bounds instead.
            if (useProductionTime != null && useProductionTime) {
                baseSql.append(" and (t.f_meta_data->>'idformdate')::int8 >= ?");
                paras.add(startTime);
            } else {
                baseSql.append(" and t.f_update_time > ?");
                paras.add(new Date(startTime));
            }
        }
        if (endTime != null) {
            if (useProductionTime != null && useProductionTime) {
                baseSql.append(" and (t.f_meta_data->>'idformdate')::int8 <= ?");
                paras.add(endTime);
            } else {
                baseSql.append(" and t.f_update_time < ?");
                paras.add(new Date(endTime));
            }
        }
        // Map numbers are turned into geometry. The union of the listed cells in tName becomes the
        // wkt filter and replaces any wkt given in the filter, and an empty union is an error.
        if (StringUtils.isNotEmpty(mapNum)) {
            String[] mapNums = mapNum.split(",");
            String placeHolder = "";
            for (int i = 0; i < mapNums.length; i++) {
                placeHolder += i == 0 ? "?" : ",?";
            }
            checkTableName(tName);
            String mNSql = "select st_astext(st_union(geom)) from " + tName + " where mapnumber in (" + placeHolder + ")";
            List<String> wkts = jdbcTemplate.queryForList(mNSql, mapNums, String.class);
            if (wkts.isEmpty() || wkts.get(0) == null) {
                throw new BusinessException("查询结果为空，请检查输入内容是否正确！");
            }
            wkt = wkts.get(0);
        }
        if (StringUtils.isNotEmpty(wkt)) {
            // Both a given wkt and a map-number union are read as SRID 4326 and tested against the
            // simplified geometry f_sgeom.
            baseSql.append(" and st_intersects(st_geomfromtext(?, 4326), t.f_sgeom) ");
            paras.add(wkt);
        }
    }

    /**
     * 校验拼接到SQL中的表名，只允许字母、数字、下划线和点
     */
    private void checkTableName(String tableName) {
        // For example, public.grid_1 passes, while null, an empty name, or a name with spaces,
        // quotes or semicolons is rejected.
        if (tableName == null || !tableName.matches("[A-Za-z0-9_.]+")) {
            throw new BusinessException("表名不合法：" + tableName);
        }
    }


    @Override
    public int synchServiceInfo() throws Exception {
        // Pushes every published, non-deleted resource whose type is above SERVICE_TYPE*10^6 to
        // the gateway, reading url and srid straight from the JSON columns. A failure for one
        // service, including a missing user, is logged and skipped. The return value counts the
        // successful registrations.
        String sql = "select f_id, f_name, f_auth_type, f_type, f_userid, f_access->>'url' as url, f_meta_data->>'srid' as srid " +
                " from tbres_resources " +
                " where f_status = " + TbresResources.PUBLISHED + " and f_is_del <> " + TbresResources.DELETED
                + " and f_type > " + ResourcesTypeConstants.SERVICE_TYPE * 1000 * 1000;
        int count = 0;
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql)) {
            Long userid = (Long) row.get("f_userid");
            GatewayRouteBean service = new GatewayRouteBean();
            service.setServiceId((String) row.get("f_id"));
            service.setServiceName((String) row.get("f_name"));
            service.setUrl((String) row.get("url"));
            service.setSource(ServiceSource.rescenter);
            // f_type and f_userid are cast to Long, so these columns must come back as bigint
            // values.
            service.setType(ServiceType.codeOf(((Long) row.get("f_type")).intValue() / 1000));
            service.setUserid(userid);
            // srid arrives as text from ->>, hence the string comparison with 4490.
            service.setUnit("4490".equals(row.get("srid")) ? 1 : 2);
            try {
                TbsysUser userInfo = userService.findUser(userid);
                service.setUsername(userInfo.getName());
                service.setUserorg(userInfo.getUnit());
                service.setToken(userInfo.getToken());
                gatewayService.addRouteByService(service);
                count++;
            } catch (Exception e) {
                logger.info("服务\"" + service.getServiceId() + "\"同步失败：" + e.getMessage());
            }
        }
        return count;
    }

    @Override
    public void updateTime() {
        // Normalizes the time metadata of every resource. For classify fields of type 3, a string
        // containing T, -, or / is parsed as yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd or dd/MM/yyyy,
        // tested in that order, and replaced by epoch milliseconds. A value with both T and -
        // takes the first pattern, and numeric values are left alone. Metadata is written back for
        // each resource whose type has classify entries, and the first failure stops the whole
        // run.
        String sql = "select f_id,f_type,f_meta_data from tbres_resources";
        List<Map<String, Object>> maps = jdbcTemplate.queryForList(sql);
        for (Map map : maps) {
            String id = map.get("f_id").toString();
            Integer type = ((Long) map.get("f_type")).intValue();
            String md = map.get("f_meta_data").toString();
            JSONObject metaData = JSON.parseObject(md);
            TbresResourcesClassify classify = classifyDao.findByType(type);
            if (classify == null) {
                continue;
            }
            //格式化时间数据
            List<ResExtraMetaBean> resExtraMetaBeans = JSON.parseArray(classify.getMetaData(), ResExtraMetaBean.class);
            if (resExtraMetaBeans != null && !resExtraMetaBeans.isEmpty()) {
                String time = null;
                try {
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat format3 = new SimpleDateFormat("dd/MM/yyyy");
                    for (ResExtraMetaBean bean : resExtraMetaBeans) {
                        if (bean.getType() == null || bean.getType() != 3) {
                            continue;
                        }
                        time = metaData.getString(bean.getName());
                        if (StringUtils.isNotEmpty(time) && time.contains("T")) {
                            metaData.put(bean.getName(), format1.parse(time).getTime());
                        } else if (StringUtils.isNotEmpty(time) && time.contains("-")) {
                            metaData.put(bean.getName(), format2.parse(time).getTime());
                        } else if (StringUtils.isNotEmpty(time) && time.contains("/")) {
                            metaData.put(bean.getName(), format3.parse(time).getTime());
                        }
                    }
                    tbresResourcesDao.updateMetaData(id, metaData.toJSONString());
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    throw new BusinessException("时间类型元数据格式错误：" + time);
                }
            }
        }
    }

    /**
     * 获取资源文件
     *
     * @return
     */
    @Override
    public String getResourcesFileName() {
        // Starts an incremental export and returns its file name at once. The lower bound is
        // endTime from ./config/rsExport.properties, or a built-in start when the file is absent,
        // and rows created since then are listed oldest first. Their classify rows, catalog
        // relations and nodes go into rs.json. A background thread then dumps the resource rows,
        // zips both files and advances endTime. A failure before the thread starts is printed and
        // the method returns null.
        JSONObject obj = new JSONObject();
        Properties pps = new Properties();
        String uuid = null;
        try {

            File file = new File("./config/rsExport.properties");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();

            String sql = null;
            if (!file.exists()) {
                date = sdf.parse("2020-07-00 00:00:00");
            } else {
                pps.load(new FileInputStream(file.getCanonicalPath()));
                date = sdf.parse(pps.getProperty("endTime"));
            }

            // The name is the bound and the newest create time, both formatted as yyyyMMddHHmmss
            // and joined with a hyphen.
            String fileNamePrefix = sdf1.format(date);
            Date date1 = date;
            sql = "select f_id,f_type,f_create_time from tbres_resources where f_create_time>='" + date + "' ORDER BY f_create_time asc";

            List<Map<String, Object>> rsList = jdbcTemplate.queryForList(sql);
            obj.put("rsc", getResourcesClassifyList(rsList));
            List<Map<String, Object>> relList = getCatalogResourcesRelList(rsList);
            obj.put("catalogResourcesRel", relList);
            obj.put("catalogNode", getCatalogNodeList(relList));

            /**
             * 将json对象写到文件
             */
            File rsJsonFile = writeJsonToFile(obj.toJSONString());

            // The newest row's create time loses its last two characters, a trailing fraction such
            // as .0, before it is parsed. With no rows, get(-1) throws and the method returns
            // null.
            Object suffixObj = rsList.get(rsList.size() - 1).get("f_create_time");
            String suffixTime = String.valueOf(suffixObj).substring(0, String.valueOf(suffixObj).length() - 2);
            Date suffixDate = sdf.parse(suffixTime);
            String fileNameSuffix = sdf1.format(suffixDate);

            String fileName = fileNamePrefix + "-" + fileNameSuffix;
            uuid = fileName;
            // The thread outlives the request. The zip is written as .zip.tmp and renamed to .zip
            // only when complete, so a .zip under the returned name means the export has finished.
            // Only then is endTime advanced and the export logged, and an exception inside the
            // thread never reaches this method's caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // rs.txt and the zip go to java.io.tmpdir. rs.txt has a fixed name, so
                        // every export overwrites the previous dump.
                        String prefixPathName = System.getProperty("java.io.tmpdir") + File.separator;
                        File rsFile = getResourcesData(prefixPathName, date1);
                        File[] files = {rsJsonFile, rsFile};
                        String targetPath = prefixPathName + fileName + ".zip.tmp";
                        ZipUtils.compress(files, targetPath);

                        File file = new File(targetPath);
                        File newFile = new File(prefixPathName + fileName + ".zip");
                        file.renameTo(newFile);
                        // endTime becomes the newest exported create time. The next export queries
                        // with >=, so rows with exactly that time are included again.
                        updateRsExportPps(rsList.get(rsList.size() - 1).get("f_create_time"));
                        //导出成功记录日志
                        respushLog(1, new Date(), fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new BusinessException("写入或压缩文件失败");
                    }
                }

            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * 导出tbres_resources数据
     *
     * @param date
     */
    private File getResourcesData(String prefixPathName, Date date) {
        // Streams the matching rows of tbres_resources into rs.txt under the given directory,
        // using PostgreSQL COPY TO STDOUT in comma-delimited text format, encoded as UTF-8 and
        // replacing an earlier file. The connection comes from the Spring dataSource bean and is
        // unwrapped to the driver's BaseConnection that CopyManager requires. Writer, stream and
        // connection are closed in finally, and each close failure is only logged.
        String filePath = prefixPathName + "rs.txt";
        DruidDataSource dataSource = (DruidDataSource) SpringContextHolder.getBean("dataSource");
        Connection con = null;
        OutputStream out = null;
        Writer writer = null;
        try {
            con = dataSource.getConnection();
            CopyManager cm = new CopyManager(con.unwrap(BaseConnection.class));
            StringBuffer sb = new StringBuffer();
            String sql = "select * from tbres_resources where f_create_time>='" + date + "' ORDER BY f_create_time asc";
            sb.append("copy (");
            sb.append(sql);
            sb.append(" ) TO STDOUT ");
            sb.append("WITH DELIMITER '");
            sb.append(",");
            sb.append("'");
            String copySql = sb.toString();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
            cm.copyOut(copySql, writer);
            return file;
        } catch (Exception e) {
            logger.error("导出tbres_resources数据异常", e);
            throw new BusinessException(e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.error("关闭连接异常", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("关闭连接异常", e);
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.error("关闭连接异常", e);
                }
            }
        }

    }

    /**
     * 将tbres_resources数据写入数据库
     */
    @Override
    public void rsRecover(File rsFile) {
        // read before the thread starts: the caller deletes the file when this returns
        byte[] rsData;
        try {
            rsData = java.nio.file.Files.readAllBytes(rsFile.toPath());
        } catch (IOException e) {
            throw new BusinessException(e.getMessage());
        }
        // The import runs in a background thread, so this method returns before any data is
        // written. Errors there are logged and thrown inside the thread only, and completion shows
        // as recoverFlag = 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DruidDataSource dataSource = (DruidDataSource) SpringContextHolder.getBean("dataSource");
                Connection con = null;
                InputStream in = null;
                Statement stat = null;
                try {
                    con = dataSource.getConnection();
                    CopyManager cm = new CopyManager(con.unwrap(BaseConnection.class));

                    // An empty staging table with the columns of tbres_resources takes a first
                    // COPY of the data only to learn which ids the file holds. Matching rows are
                    // then deleted from the real table and the same bytes are copied into it, so
                    // rows in the file replace existing ones by f_id. The file's column order must
                    // match the table, as in a dump from getResourcesData.
                    String cSql = "create table import_tbres_resources as select * from tbres_resources limit 0;";
                    stat = con.createStatement();
                    stat.executeUpdate(cSql);
                    logger.info("创建临时表成功");
                    StringBuffer sb1 = new StringBuffer();
                    sb1.append("copy ");
                    sb1.append("import_tbres_resources");
                    sb1.append(" from STDIN  ");
                    sb1.append("WITH DELIMITER '");
                    sb1.append(",");
                    sb1.append("'");

                    in = new java.io.ByteArrayInputStream(rsData);
                    cm.copyIn(sb1.toString(), in);
                    String deleteIdSql = "delete from tbres_resources where f_id in (select f_id from import_tbres_resources)";
                    stat.executeUpdate(deleteIdSql);
                    logger.info("删除相同数据成功");
                    StringBuffer sb = new StringBuffer();
                    sb.append("copy ");
                    sb.append("tbres_resources");
                    sb.append(" from STDIN  ");
                    sb.append("WITH DELIMITER '");
                    sb.append(",");
                    sb.append("'");

                    logger.info("开始写入资源表");
                    long time1 = System.currentTimeMillis();
                    in = new java.io.ByteArrayInputStream(rsData);
                    cm.copyIn(sb.toString(), in);
                    recoverFlag = 1;
                    logger.info("数据写入成功" + ",用时：" + (System.currentTimeMillis() - time1) + "毫秒");

                } catch (Exception e) {
                    logger.error("导入数据异常", e);
                    throw new BusinessException(e.getMessage());
                } finally {
                    if (stat != null) {
                        try {
                            // The staging table is dropped in finally whether or not the import
                            // succeeded, as long as the statement was created.
                            String dSql = "drop table import_tbres_resources";
                            stat.executeUpdate(dSql);
                            stat.close();
                        } catch (SQLException e) {
                            logger.error("关闭连接异常", e);
                        }
                    }

                    if (con != null) {
                        try {
                            con.close();
                        } catch (SQLException e) {
                            logger.error("关闭连接异常", e);
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            logger.error("关闭连接异常", e);
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public String decompressionRsFile(MultipartFile file) {
        // Saves the upload to a temp file with the upload's extension, extracts every entry into
        // rsData under the temp directory using GB18030 entry names, and returns that folder's
        // path. importFileName keeps the upload name before its first dot, so a.b.zip gives a. A
        // name without a dot fails there and ends in the generic error. The temp upload is deleted
        // in finally, while extracted files stay and overwrite earlier files of the same name.
        File rsFile = null;
        String rsFolder = System.getProperty("java.io.tmpdir") + File.separator + "rsData";
        try {
            String rsFileName = file.getOriginalFilename();
            importFileName = rsFileName.substring(0, rsFileName.indexOf("."));
            String prefix = rsFileName.substring(rsFileName.lastIndexOf("."));
            rsFile = File.createTempFile(new Random().toString(), prefix);
            file.transferTo(rsFile);
            // 解压缩到rsFolder
            ZipFile zipFile = new ZipFile(rsFile, "GB18030");
            File baseDir = new File(rsFolder).getCanonicalFile();
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File fileFolder = new File(rsFolder, entry.getName());
                // An entry whose canonical path falls outside rsFolder, such as ../x, stops
                // extraction. The surrounding catch replaces every exception, so the caller sees
                // only the generic extraction failure.
                if (!fileFolder.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
                    zipFile.close();
                    throw new BusinessException("压缩包条目路径无效：" + entry.getName());
                }
                if (entry.isDirectory()) {
                    //文件夹
                    fileFolder.mkdirs();
                } else {
                    //文件
                    File parent = fileFolder.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    IOUtils.copy(zipFile.getInputStream(entry), new FileOutputStream(fileFolder));
                }
            }
            zipFile.close();

        } catch (Exception e) {
            throw new BusinessException("上传文件解压失败");
        } finally {
            if (rsFile != null) {
                rsFile.delete();
            }
        }
        return rsFolder;
    }

    /**
     * json数据写入数据库
     *
     * @param otherFile
     */
    @Override
    public void otherRecover(File otherFile) {
        // Reads the whole file as UTF-8, one character at a time. It then restores classify rows,
        // catalog relations and catalog nodes from the rsc, catalogResourcesRel and catalogNode
        // arrays that getResourcesFileName writes, and logs an import under importFileName. Any
        // failure during the restore becomes one generic error.
        String jsonStr = "";
        try {
            FileReader fileReader = new FileReader(otherFile);
            Reader reader = new InputStreamReader(new FileInputStream(otherFile), StandardCharsets.UTF_8);
            int ch = 0;
            StringBuilder sb = new StringBuilder();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            fileReader.close();
            reader.close();
            jsonStr = sb.toString();
        } catch (Exception e) {
            throw new BusinessException("json文件转换失败");
        }

        try {
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            recoverResourcesClassify(jsonObject.getJSONArray("rsc"));
            recoverCatalogResourcesRel(jsonObject.getJSONArray("catalogResourcesRel"));
            recoverCatalogNode(jsonObject.getJSONArray("catalogNode"));
            respushLog(0, new Date(), importFileName);
        } catch (Exception e) {
            throw new BusinessException("其他文件恢复失败");

        }

    }

    /**
     * 查询资源导入导出日志
     */
    @Override
    public Map<String, Object> getResExportLog(int pageIndex, int rows) {
        // Pages the import and export log, newest first. The offset is pageIndex itself, not
        // pageIndex*rows as in the resource lists, so callers pass a row offset: rows=10 and
        // pageIndex=20 return rows 21 to 30.
        List<Object> params = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        String sql = "select * from tbres_resources_push_log ORDER BY f_operation_time desc limit ? offset ?";
        params.add(rows);
        params.add(pageIndex);
        List<TbresResourcesPushLog> result = jdbcTemplate.query(sql, params.toArray(), new RowMapper<TbresResourcesPushLog>() {
            @Override
            public TbresResourcesPushLog mapRow(ResultSet rs, int i) throws SQLException {
                TbresResourcesPushLog res = new TbresResourcesPushLog();
                res.setId(rs.getString("f_id"));
                res.setFileName(rs.getString("f_file_name"));
                res.setOperation(rs.getString("f_operation"));
                res.setOperationTime(rs.getTimestamp("f_operation_time"));
                return res;
            }
        });
        String countSql = "select count(*) as num from tbres_resources_push_log";
        List<Map<String, Object>> countList = jdbcTemplate.queryForList(countSql);
        map.put("data", result);
        // count is put into the map with whatever type the driver returns for count(*).
        map.put("count", countList.get(0).get("num"));
        return map;
    }

    private void recoverResourcesClassify(JSONArray rscArr) {
        // One entity instance is refilled and saved for each element. When save returns an id
        // different from the exported f_id, updateId is called with the stored id and the exported
        // id. Any failure stops the restore with one generic error.
        TbresResourcesClassify trc = new TbresResourcesClassify();
        try {
            for (Object item : rscArr) {
                JSONObject jItem = (JSONObject) item;
                trc.setId(jItem.getString("f_id"));
                trc.setName(jItem.getString("f_name"));
                trc.setParentType(jItem.getInteger("f_parent_type"));
                trc.setMetaData(jItem.getString("f_meta_data"));
                trc.setCreateTime(jItem.getDate("f_create_time"));
                trc.setType(jItem.getInteger("f_type"));
                trc.setUpdateTime(jItem.getDate("f_update_time"));
                trc.setDescription(jItem.getString("f_description"));
                String id = tbresResourcesClassifyDao.save(trc).getId();
                if (!trc.getId().equals(id)) {
                    tbresResourcesClassifyDao.updateId(id, trc.getId());
                }
            }
        } catch (Exception e) {
            throw new BusinessException("恢复tbres_resources_classify数据失败");
        }

    }

    private void recoverCatalogResourcesRel(JSONArray catalogArr) {
        // Uses the same refill, save and updateId steps as recoverResourcesClassify, here for
        // catalog relations.
        TbresCatalogResourcesRel tcr = new TbresCatalogResourcesRel();
        try {

            for (Object item : catalogArr) {
                JSONObject jItem = (JSONObject) item;
                tcr.setId(jItem.getString("f_id"));
                tcr.setNodeId(jItem.getString("f_node_id"));
                tcr.setResId(jItem.getString("f_res_id"));
                tcr.setCreateTime(jItem.getDate("f_create_time"));
                String id = tbresCatalogResourcesRelDao.save(tcr).getId();
                if (!tcr.getId().equals(id)) {
                    tbresCatalogResourcesRelDao.updateId(id, tcr.getId());
                }
            }
        } catch (Exception e) {
            throw new BusinessException("恢复tbres_catalog_resources_rel数据失败");
        }
    }

    private void recoverCatalogNode(JSONArray cnArr) {
        // Uses the same refill, save and updateId steps as recoverResourcesClassify, here for
        // catalog nodes including parent, level, status, sort and catalog id.
        TbresCatalogNode tcn = new TbresCatalogNode();
        try {

            for (Object item : cnArr) {
                JSONObject jItem = (JSONObject) item;
                tcn.setId(jItem.getString("f_id"));
                tcn.setPid(jItem.getString("f_pid"));
                tcn.setName(jItem.getString("f_name"));
                tcn.setKeyword(jItem.getString("f_keyword"));
                tcn.setUpdateTime(jItem.getDate("f_update_time"));
                tcn.setCreateTime(jItem.getDate("f_create_time"));
                tcn.setLevel(jItem.getInteger("f_level"));
                tcn.setStatus(jItem.getInteger("f_status"));
                tcn.setSort(jItem.getInteger("f_sort"));
                tcn.setMetaData(jItem.getString("f_meta_data"));
                tcn.setIsDel(jItem.getInteger("f_is_del"));
                tcn.setCatalogId(jItem.getString("f_catalog_id"));
                String id = tbresCatalogNodeDao.save(tcn).getId();
                if (!tcn.getId().equals(id)) {
                    tbresCatalogNodeDao.updateId(id, tcn.getId());
                }

            }
        } catch (Exception e) {
            throw new BusinessException("恢复tbres_catalog_node数据失败");
        }
    }

    /**
     * Builds an IN list of the rows' f_type values, written unquoted as numbers. The HashSet only
     * drops identical rows, so a type can still repeat, which IN tolerates. An empty input makes
     * substring(0, -1) throw.
     */
    private List<Map<String, Object>> getResourcesClassifyList(List<Map<String, Object>> cList) {
        StringBuilder placeHolder = new StringBuilder();
        Set<Map<String, Object>> cSet = new HashSet<>(cList);
        for (Map<String, Object> cMap : cSet) {
            Object obj = cMap.get("f_type");
            placeHolder.append(obj).append(",");
        }
        // Drops the trailing comma, so 101001,101002, becomes 101001,101002.
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        String sql = "select * from tbres_resources_classify where f_type in (" + placeHolder + ")";
        return jdbcTemplate.queryForList(sql);
    }

    /**
     * Resource ids are single-quoted into the IN list with a trailing comma that is cut below,
     * giving a list such as 'a','b'. An empty input throws on that cut.
     */
    private List<Map<String, Object>> getCatalogResourcesRelList(List<Map<String, Object>> rList) {
        StringBuilder placeHolder = new StringBuilder();
        for (Map<String, Object> map : rList) {
            Object obj = map.get("f_id");
            placeHolder.append("'").append(obj).append("',");
        }
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        String sql = "select * from tbres_catalog_resources_rel where f_res_id in (" + placeHolder + ")";
        return jdbcTemplate.queryForList(sql);
    }

    private List<Map<String, Object>> getCatalogNodeList(List<Map<String, Object>> relList) {
        StringBuilder placeHolder = new StringBuilder();
        Set<Map<String, Object>> relSet = new HashSet<>(relList);
        for (Map<String, Object> cMap : relSet) {
            Object obj = cMap.get("f_node_id");
            placeHolder.append("'").append(obj).append("',");
        }
        placeHolder = new StringBuilder(placeHolder.substring(0, placeHolder.length() - 1));
        // The recursive CTE starts from the related nodes and keeps adding nodes whose f_pid is a
        // node already found. The result is those nodes plus all their descendants, with DISTINCT
        // removing nodes reached twice. Parents of the related nodes are not added.
        String sql = "SELECT * from tbres_catalog_node where f_id in (with RECURSIVE cte as(select a.f_id,a.f_pid from tbres_catalog_node a where f_id in (" + placeHolder +
                ") union all select k.f_id,k.f_pid from tbres_catalog_node k inner join cte c on c.f_id = k.f_pid)select distinct f_id from cte)";
        return jdbcTemplate.queryForList(sql);
    }

    private void updateRsExportPps(Object time) {
        OutputStreamWriter osw = null;
        // Writes the single line endTime = <time>, where the time text loses its last two
        // characters such as a trailing .0, leaving yyyy-MM-dd HH:mm:ss, which
        // getResourcesFileName parses. Properties.load treats the spaced = as a separator, so
        // getProperty("endTime") reads the value back without the spaces. The file is deleted and
        // recreated, and ./config is created if missing.
        String endTime = "endTime = " + String.valueOf(time).substring(0, String.valueOf(time).length() - 2);
        try {

            File file = new File("./config/rsExport.properties");
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            osw = new OutputStreamWriter(new FileOutputStream(file.getCanonicalPath()), StandardCharsets.UTF_8);
            osw.write(endTime);
            osw.flush();
        } catch (Exception e) {
            throw new BusinessException("修改配置文件最后下载时间失败");
        } finally {
            try {
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 字符串写入文件
     *
     * @param jsonString
     */
    private File writeJsonToFile(String jsonString) {
        // Writes to the fixed path rs.json in the temp directory, replacing the file of the
        // previous export. Exports running at the same time use the same path.
        File file = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            String tempDir = System.getProperty("java.io.tmpdir");
            String jsonPath = tempDir + File.separator + "rs.json";
            file = new File(jsonPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            osw = new OutputStreamWriter(new FileOutputStream(jsonPath), StandardCharsets.UTF_8);
            bw = new BufferedWriter(osw);
            bw.write(jsonString);
            bw.flush();
        } catch (Exception e) {
            throw new BusinessException("写入json文件失败");
        } finally {
            try {
                osw.close();
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 如果资源不在其他已发布的目录节点上，更新为未发布状态
     *
     * @param resIdList 资源ID列表
     */
    private void updatePutOffResByStatus(List<String> resIdList) {
        // Changes the caller's list in place. Ids still bound to a published node are removed from
        // it, and the remaining ids are set to unpublished and lose their service check. Callers
        // then pass the same shortened list on to rejection.
        List<String> publishResIds = relDao.findPublishByResIds(resIdList);
        if (publishResIds != null && publishResIds.size() > 0) {
            resIdList.removeAll(publishResIds);
        }
        if (resIdList.size() > 0) {
            tbresResourcesDao.updateStatus(TbresResources.UN_PUBLISHED, resIdList);
            List<TbresResources> resList = (List) tbresResourcesDao.findAllById(resIdList);
            for (TbresResources res : resList) {
                Integer resType = res.getType();
                if (ResourcesTypeConstants.SERVICE_TYPE.equals(ResourcesTypeManager.getTopCategory(resType))) {
                    this.checkManager.removeCheck(res.getId());
                }
            }
        }
    }

    /**
     * 资源下架，自动驳回审批流程
     *
     * @param resIdList 资源ID列表
     */
    private void triggerResourcesPutoffEvent(List<String> resIdList) {
        // Rejects the usage applications for all ids in one call with null as the second argument.
        // Unlike the publish rejections on delete, a failure here is rethrown and aborts the
        // caller.
        try {
            usageAuthService.batchReject(resIdList, null);
        } catch (Exception e) {
            logger.error("驳回失败", e);
            throw new BusinessException(e.getMessage());
        }
    }

    /**
     * 创建查询
     *
     * @param resGridTable
     * @param idArr
     * @return
     */
    private String createQueryControl(String resGridTable, Set idArr) {
        // Sends a control document to the map server's setControl endpoint for resGridTable. It
        // describes one displayed layer whose id is the grid table and whose idFilter lists the
        // map numbers, with other layers hidden. The response JSON must carry success true, and
        // its id is returned. A non-2xx status rejected by BasicResponseHandler, a missing or
        // false success, or a parse error all become one failure, logged with the request and the
        // response.
        long startTime = System.currentTimeMillis();
        JSONObject control = new JSONObject();
        JSONObject color = new JSONObject();
        color.put("color", "#adff2f");
        color.put("opacity", 0.5);
        JSONObject layer = new JSONObject();
        layer.put("id", resGridTable);
        layer.put("filters", new Object());
        // The set is joined in iteration order, so {A,B} gives A,B and an empty set gives an empty
        // string.
        layer.put("idFilter", StringUtils.join(idArr, ","));
        layer.put("display", true);
        control.put("otherDisplay", false);
        control.put("layers", new JSONObject[]{layer});
        JSONObject param = new JSONObject();
        param.put("control", control.toJSONString());

        CloseableHttpClient httpClient = HttpClients.createDefault();
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String url = ConfigConstants.defaultMapServerInnerAddr + "/vmap/" + resGridTable + "/setControl";
        String result = null;
        try {

            httpClient = HttpClients.createDefault();
            HttpPost httpPost = new HttpPost(url);
            StringEntity requestEntity = new StringEntity(param.toJSONString());
            requestEntity.setContentType("application/json");
            httpPost.setEntity(requestEntity);

            result = httpClient.execute(httpPost, responseHandler);
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject.getBoolean("success") != null && jsonObject.getBoolean("success")) {
                long endTime = System.currentTimeMillis();
                System.out.println("传输耗时：" + (endTime - startTime) / 1000 + "s");
                return jsonObject.getString("id");
            } else {
                throw new BusinessException(result);
            }
        } catch (Exception e) {
            logger.info("创建查询失败，请求地址：" + url + "请求参数：" + param.toJSONString() + ", 返回结果：" + result, e);
            throw new BusinessException("创建查询失败，" + e.getMessage());
        } finally {
            try {
                httpClient.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 资源导入导出记录日志
     *
     * @param type          导出：1 导入：0
     * @param operationTime 操作时间
     * @param fileName      文件名称
     */
    private void respushLog(int type, Date operationTime, String fileName) {
        // Stores one log row under a random UUID. Type 1 is labelled as an export and any other
        // value as an import. The stored file name is the given name followed by that label, so an
        // export named X is saved as X资源导出.
        TbresResourcesPushLog tr = new TbresResourcesPushLog();
        tr.setId(UUID.randomUUID().toString());
        tr.setOperationTime(operationTime);
        String operationType = "资源导入";
        if (type == 1) {
            operationType = "资源导出";
        }
        tr.setOperation(operationType);
        tr.setFileName(fileName + operationType);
        resPushDao.save(tr);
    }
}
