/*
 * Keeps each user's catalogue of registered map services and ties those records to the gateway, to
 * service checks, to styles and to resource-center publication. register and applyApproved both
 * fill in a missing service name, a zoom level and the same-source flag before saving. register
 * then sends each newly created record to gateway route registration and, if it is public, to the
 * check manager. delete undoes those steps for each record before removing the rows and their
 * usage applications. list runs hand-built SQL through JdbcTemplate against one of two views,
 * while the other methods query the DAOs with semicolon-separated filter strings parsed by
 * QuerySpecification.
 */
package com.garralin.rescenter.service.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.application.framework.core.utils.PointUtils;
import com.garralin.dataserver.bean.access.ServiceAccessBean;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.framework.common.exception.GarralinException;
import com.garralin.framework.common.util.BeanCopyUtil;
import com.garralin.rescenter.base.utils.DateUtils;
import com.garralin.rescenter.resauth.dao.TbresUsageApplyDao;
import com.garralin.rescenter.resauth.dto.TbresUsageApply;
import com.garralin.rescenter.resauth.service.IPublishAuthService;
import com.garralin.rescenter.resauth.service.IUsageAuthService;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.ServiceCheckBean;
import com.garralin.rescenter.resgateway.bean.ServiceSource;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.service.IGatewayService;
import com.garralin.rescenter.resgateway.service.impl.ServiceCheckManager;
import com.garralin.rescenter.resgateway.util.RouteIdUtils;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.resources.ResourcesTypeManager;
import com.garralin.rescenter.service.bean.ServiceMetaBean;
import com.garralin.rescenter.service.bean.query.BaseServiceQueryBean;
import com.garralin.rescenter.service.dao.TbimeCustomServiceDao;
import com.garralin.rescenter.service.dao.VTbimeCustomServiceDao;
import com.garralin.rescenter.service.dto.TbimeCustomService;
import com.garralin.rescenter.service.dto.VTbimeCustomService;
import com.garralin.rescenter.service.service.IBaseServiceService;
import com.garralin.rescenter.service.service.IThumbServiceService;
import com.garralin.rescenter.service.utils.ServerNameUtils;
import com.garralin.rescenter.service.utils.ZoomUtils;
import com.garralin.rescenter.style.service.IBaseStyleService;
import com.garralin.server.permission.dto.TbsysUser;
import com.garralin.server.permission.service.ISysAuthUserService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.locationtech.jts.geom.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BaseServiceServiceImpl implements IBaseServiceService {
    @Autowired
    TbimeCustomServiceDao serviceDao;
    @Autowired
    VTbimeCustomServiceDao vServiceDao;
    /**
     * With required = false this field stays null when no such bean exists; detail dereferences it
     * for services whose source is APPLY.
     */
    @Autowired(required = false)
    TbresResourcesDao tbresResourcesDao;
    @Autowired
    JdbcTemplate jdbcTemplate;
    /**
     * Also optional; detail uses it to look up the caller's usage-application token for APPLY
     * services.
     */
    @Autowired(required = false)
    TbresUsageApplyDao usageApplyDao;
    @Autowired
    IThumbServiceService thumbServiceService;
    @Autowired
    private IGatewayService gatewayService;
    @Autowired
    private ISysAuthUserService userService;
    /**
     * Receives a check event when register creates a public service, and a removal when delete
     * drops one.
     */
    @Autowired
    private ServiceCheckManager checkManager;
    @Autowired
    private IBaseStyleService baseStyleService;
    @Autowired
    private IPublishAuthService publishAuthService;
    @Autowired
    private IUsageAuthService usageAuthService;
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * An empty id means create and a non-empty id means update. Both paths then overwrite owner,
     * update time and same-source flag, and derive any missing name or zoom. Only the create path
     * saves and registers a gateway route.
     */
    @Override
    public TbimeCustomService register(String json,Long userid) throws Exception {
        TbimeCustomService service = JSON.parseObject(json,TbimeCustomService.class);
        Date now = new Date();
        if (StringUtils.isEmpty(service.getId())){
            String filterParam = "Q_userid_L_EQ="+userid;
            filterParam=filterParam+";Q_url_S_EQ="+service.getUrl();
            long count = serviceDao.count(new QuerySpecification(filterParam));
            if (count>0){
                throw new BusinessException("该服务已存在");
            }
            // Creation time, AVAILABLE status and NOT_DEFAULT are set only for new records; an
            // update keeps whatever the stored or incoming values give.
            service.setCreateTime(now);
            service.setStatus(TbimeCustomService.AVAILABLE);
            service.setIsDefault(TbimeCustomService.NOT_DEFAULT);
        }else {
            Optional<TbimeCustomService> optional = serviceDao.findById(service.getId());
            if (!optional.isPresent()){
                throw new BusinessException("该服务不存在！");
            }
            TbimeCustomService old = optional.get();
            // Only the owner may edit; ObjectUtils.equals also treats two null ids as equal.
            if(!ObjectUtils.equals(userid,old.getUserid())){
                throw new BusinessException("你没有修改该服务的权限！");
            }
            // Keeps the stored creation time so that the later copy onto the reloaded entity
            // cannot replace it with whatever the incoming JSON held.
            Date createTime = old.getCreateTime();
            // Copies the incoming fields onto the loaded entity; the first argument is the source,
            // as the copy in detail shows.
            BeanCopyUtil.copyBean(service,old);
            service.setCreateTime(createTime);
        }
        service.setUserid(userid);
        service.setUpdateTime(now);
        // Reset to DIFFERENT_SOURCE on every call so that an edit which moves the URL away from
        // the default map server clears an earlier SAME_SOURCE.
        service.setIsSameSource(TbimeCustomService.DIFFERENT_SOURCE);
        if (StringUtils.isEmpty(service.getServiceName())){
            // Derived from the URL and the type only when the caller gave no service name.
            service.setServiceName(ServerNameUtils.getServerName(service.getUrl(),service.getType()));
        }
        if (service.getZoom()==null) {
            // Derived from the bounding box, which is passed as top-left (xmin, ymax) and then
            // bottom-right (xmax, ymin).
            service.setZoom(
                    ZoomUtils.getZoom(
                            service.getXmin(),
                            service.getYmax(),
                            service.getXmax(),
                            service.getYmin()));
        }
        // The type test runs first, so checkIsSameSource, which reads the URL prefix, is reached
        // only for vector tile services.
        if(ObjectUtils.equals(service.getType(), ResourcesTypeConstants.VECTOR_TILE_SERVICE)&&checkIsSameSource(service)){
            service.setIsSameSource(TbimeCustomService.SAME_SOURCE);
        }
        TbimeCustomService newService = null;
        if(StringUtils.isEmpty(service.getId())){
            // The check event and gateway route both need the generated id, so they run after
            // save.
            newService = serviceDao.save(service);
            if (newService.getIsPublic()==TbimeCustomService.PUBLIC){
                ServiceCheckBean event = new ServiceCheckBean();
                event.setServiceId(newService.getId());
                event.setName(newService.getName());
                // Event type value passed as it stands to the check manager.
                event.setType(2);
                event.setUrl(newService.getUrl());
                checkManager.addCheck(event);
            }
            registerService2Gateway(userid, newService);
        }else {
            // No save runs on the update path; the edited fields are copied onto the entity
            // returned by findById and that entity is returned.
            newService = serviceDao.findById(service.getId()).get();
            BeanCopyUtil.copyBean(service, newService);
        }
        return newService;
    }

    /**
     * Returns at once for APPLY sources. For other sources it builds a route bean carrying the
     * owner's name, unit and token. srid 3857 maps to unit 1, and any other srid, including null,
     * maps to 2. OUTSIDE services keep their display name as the route service name with
     * mapCustomVTS false. All other sources set mapCustomVTS true and use the derived service
     * name.
     */
    private void registerService2Gateway(Long userid, TbimeCustomService service) throws GarralinException {
        if (TbimeCustomService.APPLY.equals(service.getSource())) {
            return;
        }
        TbsysUser userInfo = userService.findUser(userid);
        GatewayRouteBean bean = new GatewayRouteBean();
        bean.setServiceId(service.getId());
        bean.setServiceName(service.getName());
        bean.setUrl(service.getUrl());
        bean.setSource(ServiceSource.usercenter);
        bean.setType(ServiceType.codeOf(service.getType()));
        bean.setUserid(userid);
        bean.setUsername(userInfo.getName());
        bean.setUserorg(userInfo.getUnit());
        bean.setToken(userInfo.getToken());
        bean.setUnit(ObjectUtils.equals(service.getSrid(), 3857) ? 1 : 2);
        if(TbimeCustomService.OUTSIDE.equals(service.getSource())){
            bean.setMapCustomVTS(false);
        }else {
            bean.setMapCustomVTS(true);
            bean.setServiceName(service.getServiceName());
        }
        gatewayService.addRouteByService(bean);
    }

    @Override
    public void delete(String ids,Long userid) throws Exception {
        // ids is placed as it stands in an IN filter that is also restricted to the caller, so ids
        // owned by other users are skipped silently; the exception is thrown only when none match.
        String filterParam = "Q_id_S_IN="+ids+";Q_userid_N_EQ="+userid;
        List<TbimeCustomService> result = serviceDao.findAll(new QuerySpecification(filterParam));
        if (result==null||result.isEmpty()){
            throw new BusinessException("该服务不存在！");
        }
        List<String> resIds = new ArrayList<>();
        List<String> serviceIds = new ArrayList<>();
        for (TbimeCustomService service : result) {
            serviceIds.add(service.getId());
            // Styles are removed for spatial services, and for vector tile services only when they
            // are LOCAL and SAME_SOURCE.
            if (ResourcesTypeConstants.SPATIAL_SERVICE.equals(service.getType())){
                baseStyleService.deleteByService(service.getServiceName(),userid);
            }else if (ResourcesTypeConstants.VECTOR_TILE_SERVICE.equals(service.getType())
                &&TbimeCustomService.LOCAL.equals(service.getSource())
                &&TbimeCustomService.SAME_SOURCE.equals(service.getIsSameSource())){
                baseStyleService.deleteByService(service.getServiceName(),userid);
            }
            if (service.getIsPublic()== TbimeCustomService.PUBLIC){
                checkManager.removeCheck(service.getId());
            }
            // Publication is withdrawn through the private cancel, which does not clear resId; the
            // row is deleted shortly after anyway.
            if(!ObjectUtils.equals(service.getSource(), TbimeCustomService.APPLY) && StringUtils.isNotEmpty(service.getResId())){
                cancel(service, userid);
            }
            removeServiceFromGateway(service);
            // resIds of every kind, including APPLY ones, are collected so that the related usage
            // applications are removed once the rows are gone.
            if (StringUtils.isNotEmpty(service.getResId())){
                resIds.add(service.getResId());
            }
        }
        // Rows are deleted in one batch after all per-service cleanup, so a failure during cleanup
        // stops the loop before any row is deleted.
        serviceDao.deleteByIds(serviceIds.toArray(new String[0]));
        triggerUsageApplyDeleteEvent(userid, resIds);
    }

    /**
     * Mirrors the branches of registerService2Gateway. APPLY services lose only the owner's token
     * for the route and resource. OUTSIDE routes are deleted by the id derived from type and URL.
     * All others are deleted by service name.
     */
    private void removeServiceFromGateway(TbimeCustomService service) throws GarralinException {
        logger.info("删除服务：" + JSON.toJSONString(service));
        TbsysUser userInfo = userService.findUser(service.getUserid());
        String routeid = RouteIdUtils.getRouteIdByUrl(ServiceType.codeOf(service.getType()), service.getUrl(), false);
        if (TbimeCustomService.APPLY.equals(service.getSource())) {
            gatewayService.deleteToken(userInfo.getToken(), routeid, service.getResId());//使用授权删除
        } else if (TbimeCustomService.OUTSIDE.equals(service.getSource())) {
            gatewayService.deleteRouteById(ServiceType.codeOf(service.getType()), routeid);//直接删除
        } else {
            gatewayService.deleteRouteByVTSName(service.getServiceName());//直接删除
        }
    }

    /**
     * Delegates directly; the list may be empty when no deleted service had a resId.
     */
    private void triggerUsageApplyDeleteEvent(Long userid, List<String> resIds) {
        usageAuthService.delete(resIds, userid);
    }

    /**
     * Returns a map with "data" (one page of ServiceMetaBean) and "count" (total matches). The
     * placeholders are appended to the SQL in step with paras, so any new condition must add its
     * value at the same point.
     */
    @Override
    public Map<String, Object> list(final BaseServiceQueryBean filter, String ctxPath, Long userid) {
        Integer  source = filter.getSource();
        Integer type = filter.getType();
        Integer publishStatus = filter.getPublishStatus();
        Integer pageIndex = filter.getPageIndex();
        Integer rows = filter.getRows();
        String keyWord = filter.getKeyWord();
        Integer isPublic = filter.getIsPublic();
        Integer status = filter.getStatus();
        Integer isSameSource = filter.getIsSameSource();
        boolean showStyleList = filter.getListType()!=null&&filter.getListType()==1;
        // listType 1 switches to the style view, which adds the style-user filter below and lets
        // the row mapper read f_style_name.
        String viewName = showStyleList?"v_tbime_custom_service_style":"v_tbime_custom_service";
        Map<String,Object> map = new HashMap<String,Object>();
        StringBuffer baseSql = new StringBuffer();
        // escape the LIKE wildcard when searching for a bare underscore
        if("_".equals(keyWord)) {
            keyWord = "\\_";
        }
        ArrayList<Object> paras = new ArrayList<>();
        baseSql.append("select t.*, 0 as orders from "+viewName +" t where 1=1 ");
        if(status!=null){
            baseSql.append(" and f_status=?");
            paras.add(status);
        }
        if (source!=null){
            baseSql.append(" and f_source=?");
            paras.add(source);
        }
        if (type!=null){
            baseSql.append(" and f_type=?");
            paras.add(type);
        }
        // With isPublic absent, only the caller's services are listed. With PRIVATE, the caller's
        // private ones are listed. With any other value, matching services of every user are
        // listed.
        if (isPublic!=null){
            baseSql.append(" and f_is_public=?");
            paras.add(isPublic);
            if (ObjectUtils.equals(isPublic,TbimeCustomService.PRIVATE)){
                baseSql.append(" and f_userid=?");
                paras.add(userid);
            }
        }else {
            baseSql.append(" and f_userid=? ");
            paras.add(userid);
        }
        if (showStyleList){
            // Keeps rows whose style belongs to the caller or has no user (null or -1), or whose
            // style id appears inside the URL.
            baseSql.append(" and (f_style_user=? or f_style_user is null or f_style_user = -1 or strpos(f_url,f_style_id) > 0 )");
            paras.add(userid);
        }
        if (isSameSource!=null){
            baseSql.append(" and f_is_same_source=?");
            paras.add(isSameSource);
        }
        // Any publish-status filter leaves out APPLY services; for PUBLISH it also leaves out rows
        // whose resource is marked deleted.
        if (publishStatus!=null){
            baseSql.append(" and f_publish_status=?");
            paras.add(publishStatus);
            baseSql.append(" and f_source!=?");
            paras.add(TbimeCustomService.APPLY);
            if (ObjectUtils.equals(publishStatus,TbimeCustomService.PUBLISH)){
                baseSql.append(" and f_is_res_del!=?");
                paras.add(TbresResources.DELETED);
            }
        }

        StringBuffer sql = new StringBuffer();
        // Name matches come first with orders 0; rows matching only the text are added with orders
        // 1. Two keyword values are appended, then the whole list is duplicated for the second
        // half of the union. With status 1 and keyword "road", the parameters are [1, %road%,
        // %road%, 1, %road%, %road%].
        if(keyWord!=null&&!"".equals(keyWord)) {
            baseSql.append(" and f_text like ?");
            sql.append(baseSql);

            sql.append(" and f_name like ?");
            sql.append(" union all ");
            sql.append(baseSql.toString().replace("0 as orders","1 as orders"));
            sql.append(" and f_name not like ?");
            paras.add("%" + keyWord + "%");
            paras.add("%"+keyWord+"%");
            paras.addAll((ArrayList<Object>)paras.clone());
        }else{
            sql.append(baseSql);
        }
        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("select * from (");
        sqlStr.append(sql);
        sqlStr.append(") o");
        if(StringUtils.isNotEmpty(keyWord)) {
            sqlStr.append(" order by orders,f_name");
        }else{
            sqlStr.append(" order by f_update_time desc");
        }
        if(filter.getRows()!=null){
            sqlStr.append(" limit ?");
            sqlStr.append(" offset ?");
            paras.add(rows);
            // pageIndex counts from zero: rows 10 and pageIndex 2 give limit 10 offset 20, which
            // is the third page.
            paras.add(rows*pageIndex);
        }
        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        // The count wraps the same unpaged query, so the total ignores limit and offset.
        countSql.append(sql);
        countSql.append(") o");
        Object[] array = new Object[paras.size()];
        // toArray fills the given array when it is exactly the list's size, so array and parasArr
        // are the same array here.
        Object[] parasArr = paras.toArray(array);
        // the count query takes no limit/offset parameters
        int countParamLength = filter.getRows()!=null ? array.length-2 : array.length;
        long count = jdbcTemplate.queryForObject(countSql.toString(), Arrays.copyOfRange(array,0,countParamLength), Long.class);
        // One timestamp is shared by every thumb URL in this response, so each call yields
        // different URLs for the same service.
        long time=System.currentTimeMillis();
        List<ServiceMetaBean> result = jdbcTemplate.query(sqlStr.toString(), parasArr,new RowMapper<ServiceMetaBean>(){
            @Override
            public ServiceMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                ServiceMetaBean service = new ServiceMetaBean();
                // The id comes from the view's vid column.
                service.setId(rs.getString("vid"));
                service.setName(rs.getString("f_name"));
                // Dates are stored as strings; a parse failure only leaves both dates unset and
                // the row is still returned.
                try {
                    service.setCreateTime(new java.sql.Date(DateUtils.parseYYYYMMDD(rs.getString("f_create_time")).getTime()));
                    service.setUpdateTime(new java.sql.Date(DateUtils.parseYYYYMMDD(rs.getString("f_update_time")).getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // getInt, getLong and getDouble return 0 for SQL NULL, so absent numbers such as
                // zoom or srid arrive as 0.
                service.setUserid(rs.getLong("f_userid"));
                service.setUsername(rs.getString("f_username"));
                service.setUrl(rs.getString("f_url"));
                service.setType(rs.getInt("f_type"));
                service.setDescription(rs.getString("f_description"));
                service.setServiceName(rs.getString("f_service_name"));
                service.setStyleId(rs.getString("f_style_id"));
                service.setCenter(rs.getString("f_center"));
                service.setSrid(rs.getInt("f_srid"));
                service.setXmax(rs.getDouble("f_xmax"));
                service.setXmin(rs.getDouble("f_xmin"));
                service.setYmax(rs.getDouble("f_ymax"));
                service.setYmin(rs.getDouble("f_ymin"));
                service.setZoom(rs.getInt("f_zoom"));
                service.setIsDefault(rs.getInt("f_is_default"));
                service.setIsPublic(rs.getInt("f_is_public"));
                service.setResId(rs.getString("f_res_id"));
                service.setSource(rs.getInt("f_source"));
                service.setSourceId(rs.getString("f_source_id"));
                service.setStatus(rs.getInt("f_status"));
                service.setMetaData(rs.getString("f_meta_data"));
                service.setIsSameSource(rs.getInt("f_is_same_source"));
                service.setIsDefault(rs.getInt("f_is_default"));
                service.setThumb("/service/thumb/thumb.do?id=" + service.getId()+"&time="+time);
                service.setPublishStatus(rs.getInt("f_publish_status"));
                service.setIsResDel(rs.getInt("f_is_res_del"));
                service.setLabelmap(rs.getInt("f_labelmap"));
                // A row still marked published whose resource has been deleted is reported as
                // UN_PUBLISH.
                if (ObjectUtils.equals(service.getIsResDel(), TbresResources.DELETED)
                        && ObjectUtils.equals(service.getPublishStatus(), TbimeCustomService.PUBLISH)) {
                    service.setPublishStatus(TbimeCustomService.UN_PUBLISH);
                }
                if(showStyleList){
                    service.setStyleName(rs.getString("f_style_name"));
                }
                return service;
            }
        });
        map.put("data",result);
        map.put("count",count);
        return map;
    }

    @Override
    public ServiceMetaBean detail(String id, String ctxPath, Long userid) {
        Optional<TbimeCustomService> optional = serviceDao.findById(id);
        if (!optional.isPresent()){
            throw new BusinessException("服务不存在！");
        }
        TbimeCustomService service = optional.get();
        ServiceMetaBean bean = BeanCopyUtil.copyBean(service, ServiceMetaBean.class);
        if (ObjectUtils.equals(service.getSource(), TbimeCustomService.APPLY)){
            Optional<TbresResources> optional1 = tbresResourcesDao.findById(service.getResId());
            if (!optional1.isPresent()||ObjectUtils.equals(optional1.get().getIsDel(), TbresResources.DELETED)){
                throw new BusinessException("您访问的资源不存在！");
            }
            StringBuffer applyParam = new StringBuffer()
                    .append("Q_resId_S_EQ="+service.getResId())
                    .append(";Q_userid_N_EQ="+userid)
                    .append(";Q_isDel_N_EQ=0");
            Optional<TbresUsageApply> apply = usageApplyDao.findOne(new QuerySpecification(applyParam.toString()));
            if (apply.isPresent()){
                bean.setToken(apply.get().getToken());
            }
        }
        // A service without a thumb gets the default image as a JPEG data URI; on IOException the
        // thumb stays empty.
        if(StringUtils.isEmpty(service.getThumb())) {
            try {
                byte[] thumb = thumbServiceService.getDefaultThumb();
                String base64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(thumb);
                bean.setThumb(base64);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // center is WKT such as "POINT(116.4 39.9)", which yields centerX 116.4 and centerY 39.9;
        // applyApproved writes it in this form.
        String center = bean.getCenter();
        if(StringUtils.isNotEmpty(center)){
            Point point = PointUtils.getPointByWkt(center);
            bean.setCenterX(point.getX());
            bean.setCenterY(point.getY());
        }
        return bean;
    }

    @Override
    public TbimeCustomService vtsDetailByName(String belongService) {
        String applyParam = "Q_serviceName_S_EQ="+belongService;
        applyParam=applyParam+";Q_type_N_EQ="+ ResourcesTypeConstants.VECTOR_TILE_SERVICE;
        Optional<TbimeCustomService> optional = serviceDao.findOne(new QuerySpecification(applyParam));
        TbimeCustomService service = null;
        if(optional.isPresent()){
            service = optional.get();
            if(StringUtils.isEmpty(optional.get().getThumb())) {
                try {
                    service = optional.get();
                    byte[] thumb = thumbServiceService.getDefaultThumb();
                    String base64 = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(thumb);
                    service.setThumb(base64);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return service;
    }

    @Override
    public VTbimeCustomService publish(String id, String resId, String json,String nodeId, Long userid) {
        VTbimeCustomService service = null;
        try {
            if (StringUtils.isNotEmpty(id)){
                service = vServiceDao.findById(id).get();
            }else  if (StringUtils.isNotEmpty(resId)) {
                String filterParam = "Q_resId_S_EQ="+resId;
                service = vServiceDao.findOne(new QuerySpecification<>(filterParam)).get();
            }else {
                throw new BusinessException("缺少id或resId参数");
            }
        }catch (Exception e){
            throw new BusinessException("未找到该服务");
        }
        com.alibaba.fastjson.JSONObject obj = JSON.parseObject(json);
        // The id is removed so that the service's id cannot become the resource's id.
        obj.remove("id");
        // A second publish is refused unless the JSON carries a resId or publishStatus equals 2.
        // The resId is then forced to the service's own value, which may be null.
        if (StringUtils.isNotEmpty(service.getResId())&&StringUtils.isEmpty(obj.getString("resId"))&&
                !ObjectUtils.equals(2,service.getPublishStatus())){
            throw new BusinessException("该服务已发布，不能重复发布");
        }
        obj.put("resId",service.getResId());
        // A service with no owner may be published by anyone; otherwise only its owner may publish
        // it.
        if (service.getUserid()!=null&&!service.getUserid().equals(userid)) {
            throw new BusinessException("您没有权限发布该服务");
        }
        if(StringUtils.isEmpty(((String)obj.get("thumb")))){
            obj.put("thumb",service.getThumb());
        }
        // access must be present in the JSON; its labelmap and service name are always replaced
        // with the service's own values.
        ServiceAccessBean access = JSON.parseObject(obj.getString("access"),ServiceAccessBean.class);
        access.setLabelmap(service.getLabelmap());
        access.setServiceName(service.getServiceName());
        obj.put("access",JSON.toJSONString(access));
        obj.put("source",1);
        TbresResources res;
        try {
            res = publishAuthService.publish(obj.toJSONString(), nodeId, userid);
        } catch (Exception e) {
            logger.error("发布出错",e);
            throw new BusinessException(e.getMessage());
        }
        // Runs only after publish succeeds; the returned view object was loaded before this
        // update.
        serviceDao.setResId(service.getId(),res.getId());
        return service;
    }

    @Override
    public void cancel(String resId, Long userid) {
        String filterParam = "Q_resId_S_EQ="+resId;
        filterParam+=";Q_source_N_NE="+ TbimeCustomService.APPLY;
        Optional<TbimeCustomService> optional = serviceDao.findOne(new QuerySpecification(filterParam));
        if (!optional.isPresent()){
            throw new BusinessException("该服务不存在");
        }
        TbimeCustomService service = optional.get();
        cancel(service, userid);
        service.setResId(null);
        serviceDao.save(service);
    }

    /**
     * Checks existence, publication and ownership in that order, where a null owner passes, before
     * withdrawing the resource; it leaves resId for the caller to handle.
     */
    private void cancel(TbimeCustomService service, Long userid) {
        if (service==null){
            throw new BusinessException("该服务不存在");
        }
        if(StringUtils.isEmpty(service.getResId())){
            throw new BusinessException("该服务尚未发布");
        }
        if(service.getUserid()!=null&&!ObjectUtils.equals(service.getUserid(),userid)){
            throw new BusinessException("您没有权限取消发布该服务");
        }

        publishAuthService.cancel(service.getResId(),userid);
    }

    @Override
    public Long count(Long userid) {
        String filterParam="Q_userid_N_EQ="+userid;
        long data=serviceDao.count(new QuerySpecification(filterParam));
        return data;
    }

    @Override
    public void applyApproved(TbresResources res,Long userId, com.alibaba.fastjson.JSONObject applyContent) throws MalformedURLException {
        TbimeCustomService service = new TbimeCustomService();
        ServiceAccessBean access = JSON.parseObject(res.getAccess(),ServiceAccessBean.class);
        ServiceMetaBean meta = JSON.parseObject(res.getMetaData(), ServiceMetaBean.class);
        BeanCopyUtil.copyBean(meta,service);
        service.setUrl(access.getUrl());
        service.setLabelmap(access.getLabelmap());
        // The stored type is the second category of the resource type, which the vector tile
        // comparison below relies on.
        service.setType(ResourcesTypeManager.getSecondCategory(res.getType()));
        Date now = new Date();
        service.setCreateTime(now);
        service.setUpdateTime(now);
        service.setDescription(res.getDescription());
        service.setSource(TbimeCustomService.APPLY);
        service.setName(res.getName());
        service.setThumb(res.getThumb());
        service.setStatus(TbimeCustomService.AVAILABLE);
        service.setResId(res.getId());
        service.setUserid(userId);
        service.setIsSameSource(TbimeCustomService.DIFFERENT_SOURCE);
        service.setServiceName(
                ServerNameUtils.getServerName(
                        service.getUrl(),
                        ResourcesTypeManager.getSecondCategory(service.getType())));
        service.setZoom(
                ZoomUtils.getZoom(
                        service.getXmin(),
                        service.getYmax(),
                        service.getXmax(),
                        service.getYmin()));
        // Center is written as WKT from the metadata coordinates, in the form detail parses back.
        String center = "POINT("+meta.getCenterX()+" "+meta.getCenterY()+")";
        service.setCenter(center);
        if(ObjectUtils.equals(service.getType(), ResourcesTypeConstants.VECTOR_TILE_SERVICE)&&checkIsSameSource(service)){
            service.setIsSameSource(TbimeCustomService.SAME_SOURCE);
        }
        serviceDao.save(service);
    }

    @Override
    public void setDefault(String id, Integer isDefault, Long userid) {
        serviceDao.setAllNotDefault();
        serviceDao.setDefault(id,isDefault);
    }
    @Override
    public void setStatus(String id, Integer status, Long userid) {
        Optional<TbimeCustomService> optional = serviceDao.findById(id);
        if(!optional.isPresent()){
            throw new BusinessException("您编辑的数据不存在");
        }
        TbimeCustomService service = optional.get();
        if(service.getUserid()!=null&&!service.getUserid().equals(userid)){
            throw new BusinessException("您没有该数据的操作权限");
        }
        service.setStatus(status);
        serviceDao.save(service);
    }

    @Override
    public TbimeCustomService getDefaultService() {
        String filterParam = "Q_isDefault_N_EQ="+TbimeCustomService.DEFAULT;
        Optional<TbimeCustomService> optionalTbimeCustomService = serviceDao.findOne(new QuerySpecification(filterParam));
        return optionalTbimeCustomService.isPresent()?optionalTbimeCustomService.get():null;
    }

    /**
     * SAME_SOURCE means the URL starts with the configured default map server; a null URL cannot
     * be checked here.
     */
    private boolean checkIsSameSource(TbimeCustomService service){
        String url = service.getUrl();
        return url.startsWith(ConfigConstants.defaultMapServer);
    }

}
