/*
 * Lists non-deleted resource records, paged or unpaged, and registers service routes and access
 * tokens with the gateway. list picks one of three readers: the node view query when a node id is
 * given, the resource table query when both page index and row count are given, or else a DAO
 * lookup by comma-separated ids. Each reader returns a map holding "data" and "count". syncGateway
 * reads resource-center services, user-center custom services and applied tokens, gathering their
 * owner ids into one set, loads those users in a single query, then registers each route or token
 * whose owner was found.
 */
package com.garralin.rescenter.resmain.service.impl;

import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resauth.dto.TbUserInfo;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceSource;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.service.IGatewayService;
import com.garralin.rescenter.resgateway.util.RouteIdUtils;
import com.garralin.rescenter.resmain.bean.query.BaseResourcesQueryBean;
import com.garralin.rescenter.resmain.dao.TbresResourcesDao;
import com.garralin.rescenter.resmain.dto.TbresResources;
import com.garralin.rescenter.resmain.service.ISystemResourceService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class SystemResourceServiceImpl implements ISystemResourceService {

    /**
     * Used only by the unpaged id lookup; every other query in this class goes through
     * jdbcTemplate.
     */
    @Autowired
    private TbresResourcesDao resDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Receives each synced route and token; syncGateway catches its failures one item at a time.
     */
    @Autowired
    private IGatewayService gatewayService;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The checks run in order, so a non-empty node id wins even when paging values are missing.
     * Both the node and table readers unbox page and rows for limit and offset, so callers that
     * reach them must set both.
     */
    @Override
    public Map<String, Object> list(BaseResourcesQueryBean filter, Long userid) {
        String nodeId = filter.getNodeId();
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        if(StringUtils.isNotEmpty(nodeId)){
            return getListByNode(filter,userid);
        }
        if(page != null && rows != null){
           return getList(filter,userid);
        }
        // Reached when there is no node id and page or rows is null; only resId is read on this
        // path.
        return getListNotPage(filter);
    }

    @Override
    public void syncGateway() {
        // All three row mappers below add to this set, so it holds every owner id before the user
        // query is built, and a HashSet keeps each id once.
        Set<Long> userids = new HashSet<>();
        // Only rows with f_type strictly between 2000000 and 3000000 are read; the mapper's
        // integer division by 1000 turns, for example, 2001005 into 2001 for ServiceType.codeOf.
        String sql = "select f_id,f_name,f_access->>'url' as f_url,f_type,f_userid,f_meta_data->>'srid' as f_srid  from tbres_resources " +
                " where f_is_del=0 and f_type > 2000000 and f_type < 3000000" ;
        List<GatewayRouteBean> rescenterServices = jdbcTemplate.query(sql, new RowMapper<GatewayRouteBean>() {
            @Override
            public GatewayRouteBean mapRow(ResultSet rs, int rowNum) throws SQLException {
                userids.add(rs.getLong("f_userid"));
                GatewayRouteBean bean = new GatewayRouteBean();
                bean.setServiceId(rs.getString("f_id"));
                bean.setServiceName(rs.getString("f_name"));
                bean.setUrl(rs.getString("f_url"));
                bean.setUserid(rs.getLong("f_userid"));
                bean.setType(ServiceType.codeOf(rs.getInt("f_type")/1000));
                bean.setSource(ServiceSource.rescenter);
                // Unit is 1 only when the srid text equals "3857"; any other value, null included,
                // gives 2.
                bean.setUnit("3857".equals(rs.getString("f_srid")) ? 1 : 2);
                return bean;
            }
        });

        // Reads custom services whose f_source is 0 or 1; unlike the resource rows, their f_type
        // goes to codeOf without division.
        String serviceSql = "select f_id,f_name,f_userid,f_url,f_srid,f_type,f_source from tbime_custom_service where f_source = 1 or f_source = 0";
        List<GatewayRouteBean> usercenterServices = jdbcTemplate.query(serviceSql, new RowMapper<GatewayRouteBean>() {
            @Override
            public GatewayRouteBean mapRow(ResultSet rs, int rowNum) throws SQLException {
                userids.add(rs.getLong("f_userid"));
                GatewayRouteBean bean = new GatewayRouteBean();
                bean.setServiceId(rs.getString("f_id"));
                bean.setServiceName(rs.getString("f_name"));
                bean.setUrl(rs.getString("f_url"));
                bean.setUserid(rs.getLong("f_userid"));
                bean.setType(ServiceType.codeOf(rs.getInt("f_type")));
                bean.setSource(ServiceSource.usercenter);
                bean.setUnit("3857".equals(rs.getString("f_srid")) ? 1 : 2);
                if(rs.getInt("f_source") == 0){
                    String[] paths = rs.getString("f_url").split("/");
                    bean.setServiceName(paths[5]);
                    bean.setUserid(rs.getLong("f_userid"));
                    bean.setMapCustomVTS(true);
                }
                return bean;
            }
        });

        // Joins each usage application to its resource and returns one row per application that
        // has a non-null token.
        String tokenSql = "SELECT p.f_token,p.f_userid,r.f_type,r.f_access->>'url' as url,r.f_id FROM tbres_usage_apply p, tbres_resources r " +
                "where p.f_res_id = r.f_id and f_token is not null";
        List<GatewayTokenBean> tokens = jdbcTemplate.query(tokenSql, new RowMapper<GatewayTokenBean>() {
            @Override
            public GatewayTokenBean mapRow(ResultSet rs, int rowNum) throws SQLException {
                userids.add(rs.getLong("f_userid"));
                // The route id is derived from the resource type code, f_type divided by 1000 as
                // in the first query, and the resource's access url.
                String routeid = RouteIdUtils.getRouteIdByUrl(ServiceType.codeOf(rs.getInt("f_type")/1000), rs.getString("url"), false);
                GatewayTokenBean token = new GatewayTokenBean();
                token.setToken(rs.getString("f_token"));
                token.setUserid(rs.getLong("f_userid"));
                // Every synced token is given status 1.
                token.setStatus(1);
                token.setRouteId(routeid);
                token.setResId(rs.getString("f_id"));
                return token;
            }
        });

        Map<Long, TbUserInfo> userInfoMap = new HashMap<>();
        // The collected ids are joined with commas into one IN list, so this single query loads
        // every owner at once.
        String userSql = "select id, username, unit, token from tb_user_info where id in (" + StringUtils.join(userids, ",") + ")";
        // The mapper fills userInfoMap as a side effect and returns null, so the list that
        // jdbcTemplate returns is ignored.
        jdbcTemplate.query(userSql, new RowMapper<Object>() {
            @Override
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                TbUserInfo info = new TbUserInfo();
                info.setId(rs.getLong("id"));
                info.setUsername(rs.getString("username"));
                info.setUnit(rs.getString("unit"));
                info.setToken(rs.getString("token"));
                userInfoMap.put(info.getId(), info);
                return null;
            }
        });

        logger.info("同步资源中心服务: 共 " + rescenterServices.size() + " 条");
        // Each route is given its owner's name, unit and user token before registration; a route
        // whose owner was not loaded is skipped without any log line.
        for (GatewayRouteBean service : rescenterServices) {
            TbUserInfo userInfo = userInfoMap.get(service.getUserid());
            if(userInfo == null) continue;
            service.setUsername(userInfo.getUsername());
            service.setUserorg(userInfo.getUnit());
            service.setToken(userInfo.getToken());
            try{
                logger.info("同步资源中心服务: " + service.getServiceId());
                gatewayService.addRouteByService(service);
            }catch (Exception e){
                logger.info("资源中心服务\"" + service.getServiceId() + "\"注册失败", e);
            }
        }

        logger.info("同步个人中心服务: 共 " + usercenterServices.size() + " 条");
        // Applies the same enrichment, skipping and error handling as the resource-center loop,
        // this time to the custom services.
        for (GatewayRouteBean service : usercenterServices) {
            TbUserInfo userInfo = userInfoMap.get(service.getUserid());
            if(userInfo == null) continue;
            service.setUsername(userInfo.getUsername());
            service.setUserorg(userInfo.getUnit());
            service.setToken(userInfo.getToken());
            try{
                logger.info("同步个人中心服务: " + service.getServiceId());
                gatewayService.addRouteByService(service);
            }catch (Exception e){
                logger.info("个人中心服务\"" + service.getServiceId() + "\"注册失败", e);
            }
        }

        logger.info("同步token: 共 " + tokens.size() + " 条");
        // Tokens get the owner's name and unit but not the user token, since each bean already
        // carries its own token from f_token.
        for (GatewayTokenBean token : tokens) {
            TbUserInfo userInfo = userInfoMap.get(token.getUserid());
            if(userInfo == null) continue;
            token.setUsername(userInfo.getUsername());
            token.setUserorg(userInfo.getUnit());
            try{
                logger.info("同步token: " + token.getToken());
                gatewayService.addToken(token);
            }catch (Exception e){
                logger.info("注册token\"" + token.getToken() + "\"注册失败", e);
            }
        }
        logger.info("同步完成");
    }

    /**
     * Splits resId on commas and hands the ids to the DAO; count is the size of the returned list,
     * so "a,b" matching two records gives count 2.
     */
    private Map<String, Object> getListNotPage(BaseResourcesQueryBean filter) {
            String[] ids = filter.getResId().split(",");
            List<TbresResources> res = resDao.findSimpleInfo(ids);
            Map<String, Object> map=new HashMap<String, Object>();
            map.put("data",res);
            map.put("count", res.size());
            return map;
    }

    /**
     * Builds the same filters as getList against the v_tbres_resources_node view and adds a node
     * id condition; record ids come from the view's vid column.
     */
    private Map<String, Object> getListByNode(BaseResourcesQueryBean filter, Long userid) {
        String name = filter.getName();
        Integer type = filter.getType();
        Integer status = filter.getStatus();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();
        String nodeId = filter.getNodeId();

        // The deleted flag is concatenated into the SQL as a constant, while each filter value
        // below is bound as a ? parameter.
        String querySql = "select vid,f_name,f_type,f_create_time,f_update_time,f_auth_type,f_preview_able," +
                "f_userid,f_status,f_region_code,f_source "
                + " from v_tbres_resources_node t "
                + " where f_is_del <> " + TbresResources.DELETED;
        String countSql = " select count(*) from v_tbres_resources_node t where t.f_is_del <> " + TbresResources.DELETED;
        // paramSql and params grow together, one ? for each added value, so the clause text and
        // bind list stay aligned for both the page query and the count query.
        StringBuffer paramSql = new StringBuffer();
        List<Object> params = new ArrayList<>();
        if (type != null) {
            // Codes above MIN_THIRD_CATEGORY match exactly; lower codes become an open range of
            // sub-type codes.
            if(type > ResourcesTypeConstants.MIN_THIRD_CATEGORY){
                paramSql.append(" and t.f_type = ? ");
                params.add(type);
            } else {
                // a higher category covers the range of its sub-type codes
                paramSql.append(" and t.f_type > ? and t.f_type < ? ");
                // Example: a type of 2001 in this branch gives 2001000 < f_type < 2002000, while a
                // type of 2 in the else branch gives 2000000 < f_type < 3000000.
                if(type > ResourcesTypeConstants.MIN_SECOND_CATEGORY){
                    params.add(type * 1000);
                    params.add((type+1) * 1000);
                } else {
                    params.add(type * 1000 * 1000);
                    params.add((type+1) * 1000 * 1000);
                }
            }
        }
        if(status != null){
            paramSql.append(" and t.f_status = ? ");
            params.add(status);
        }
        if(StringUtils.isNotEmpty(name)){
            paramSql.append(" and t.f_name like ? ");
            // The name is wrapped in % on both sides, so it matches anywhere within f_name.
            params.add("%" + name + "%");
        }
        if(startTime != null){
            paramSql.append(" and t.f_update_time > ?");
            // Both time bounds are epoch milliseconds and the comparisons are strict, so a row
            // updated exactly at startTime or endTime is left out.
            params.add(new Date(startTime));
        }
        if(endTime != null){
            paramSql.append(" and t.f_update_time < ?");
            params.add(new Date(endTime));
        }
        // Always true when called from list, which routes here only for a non-empty node id.
        if(StringUtils.isNotEmpty(nodeId)){
            paramSql.append(" and t.f_node_id = ?");
            params.add(nodeId);
        }

        querySql += paramSql.toString() + " order by f_update_time desc limit ? offset ? ";
        // Taken before limit and offset are appended, so the count query binds only the filter
        // values.
        Object[] coutParams = params.toArray();
        params.add(rows);
        // The offset is page times rows, so pages are zero-based: page 2 with rows 10 skips 20
        // rows and returns rows 21 to 30.
        params.add(page * rows);
        List<TbresResources> list = jdbcTemplate.query(querySql, params.toArray(),new RowMapper<TbresResources>() {
            @Override
            public TbresResources mapRow(ResultSet rs, int rowNum) throws SQLException {
                TbresResources res = new TbresResources();
                res.setId(rs.getString("vid"));
                res.setName(rs.getString("f_name"));
                res.setType(rs.getInt("f_type"));
                res.setUserid(rs.getLong("f_userid"));
                // The timestamps are copied into plain Date values.
                res.setUpdateTime(new Date(rs.getTimestamp("f_update_time").getTime()));
                res.setCreateTime(new Date(rs.getTimestamp("f_create_time").getTime()));
                res.setAuthType(rs.getInt("f_auth_type"));
                res.setPreviewAble(rs.getInt("f_preview_able"));
                res.setStatus(rs.getInt("f_status"));
                res.setRegionCode(rs.getString("f_region_code"));
                res.setSource(rs.getInt("f_source"));
                return res;
            }
        });
        // Counts with the same filter clause but no ordering or paging, which gives the total
        // across all pages.
        Long count = jdbcTemplate.queryForObject(countSql + paramSql.toString(), coutParams, Long.class);
        Map<String, Object> map=new HashMap<String, Object>();
        map.put("data",list);
        map.put("count", count);
        return map;
    }

    /**
     * Filters and pages exactly like getListByNode, but against tbres_resources with no node
     * condition, and takes ids from f_id.
     */
    private Map<String, Object> getList(BaseResourcesQueryBean filter, Long userid) {
        String name = filter.getName();
        Integer type = filter.getType();
        Integer status = filter.getStatus();
        Long startTime = filter.getStartTime();
        Long endTime = filter.getEndTime();
        Integer page = filter.getPageIndex();
        Integer rows = filter.getRows();

        String querySql = "select f_id,f_name,f_type,f_create_time,f_update_time,f_auth_type,f_preview_able," +
                "f_userid,f_status,f_region_code,f_source "
                + " from tbres_resources t "
                + " where f_is_del <> " + TbresResources.DELETED;
        String countSql = " select count(*) from tbres_resources t where t.f_is_del <> " + TbresResources.DELETED;
        StringBuffer paramSql = new StringBuffer();
        List<Object> params = new ArrayList<>();
        if (type != null) {
            // Uses the same exact-or-range type mapping as getListByNode, with the same bounds:
            // 2001 here gives 2001000 to 2002000, exclusive.
            if(type > ResourcesTypeConstants.MIN_THIRD_CATEGORY){
                paramSql.append(" and t.f_type = ? ");
                params.add(type);
            } else {
                // a higher category covers the range of its sub-type codes
                paramSql.append(" and t.f_type > ? and t.f_type < ? ");
                if(type > ResourcesTypeConstants.MIN_SECOND_CATEGORY){
                    params.add(type * 1000);
                    params.add((type+1) * 1000);
                } else {
                    params.add(type * 1000 * 1000);
                    params.add((type+1) * 1000 * 1000);
                }
            }
        }
        if(status != null){
            paramSql.append(" and t.f_status = ? ");
            params.add(status);
        }
        if(StringUtils.isNotEmpty(name)){
            paramSql.append(" and t.f_name like ? ");
            params.add("%" + name + "%");
        }
        if(startTime != null){
            paramSql.append(" and t.f_update_time > ?");
            params.add(new Date(startTime));
        }
        if(endTime != null){
            paramSql.append(" and t.f_update_time < ?");
            params.add(new Date(endTime));
        }

        // Sorts newest updates first, then applies the page window of rows and page times rows.
        querySql += paramSql.toString() + " order by t.f_update_time desc limit ? offset ? ";
        // Copied before the limit and offset binds are added, so the count query receives only the
        // filter values.
        Object[] coutParams = params.toArray();
        params.add(rows);
        params.add(page * rows);
        List<TbresResources> list = jdbcTemplate.query(querySql, params.toArray(),new RowMapper<TbresResources>() {
            @Override
            public TbresResources mapRow(ResultSet rs, int rowNum) throws SQLException {
                TbresResources res = new TbresResources();
                res.setId(rs.getString("f_id"));
                res.setName(rs.getString("f_name"));
                res.setType(rs.getInt("f_type"));
                res.setUserid(rs.getLong("f_userid"));
                res.setUpdateTime(new Date(rs.getTimestamp("f_update_time").getTime()));
                res.setCreateTime(new Date(rs.getTimestamp("f_create_time").getTime()));
                res.setAuthType(rs.getInt("f_auth_type"));
                res.setPreviewAble(rs.getInt("f_preview_able"));
                res.setStatus(rs.getInt("f_status"));
                res.setRegionCode(rs.getString("f_region_code"));
                res.setSource(rs.getInt("f_source"));
                return res;
            }
        });
        // The total ignores paging, so callers can work out the page count from it and rows.
        Long count = jdbcTemplate.queryForObject(countSql + paramSql.toString(), coutParams, Long.class);

        Map<String, Object> map=new HashMap<String, Object>();
        map.put("data",list);
        map.put("count", count);
        return map;
    }
}
