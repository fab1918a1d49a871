/*
 * Manages a user's favourites. add parses a favourite from JSON, stamps the user, time and status,
 * and refuses a second favourite of the same resource. The deletes pass straight to the repository
 * and are always scoped to the user. list builds parameterised SQL against v_tbres_favourate and
 * runs a count and a paged query over the same filter. It maps the rows into FavourateMetaBean,
 * then fills region names with one extra query for the page's resource ids. Each public method
 * runs in a transaction from the class-level annotation.
 */
package com.garralin.rescenter.resfav.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.dataserver.constants.ResourcesTypeConstants;
import com.garralin.rescenter.resfav.bean.FavourateMetaBean;
import com.garralin.rescenter.resfav.bean.query.BaseFavourateQueryBean;
import com.garralin.rescenter.resfav.dao.TbresFavourateDao;
import com.garralin.rescenter.resfav.dto.TbresFavourate;
import com.garralin.rescenter.resfav.service.IFavourateService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FavourateServiceImpl implements IFavourateService {

    @Autowired
    TbresFavourateDao tbresFavourateDao;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @Override
    public TbresFavourate add(String json, Long userid) {
        TbresFavourate fav = JSON.parseObject(json, TbresFavourate.class);
        if(StringUtils.isEmpty(fav.getResId())){
            throw new BusinessException("缺少资源id");
        }
        fav.setUserid(userid);
        fav.setCreateTime(new Date());
        fav.setStatus(TbresFavourate.USEABLE);

        // The duplicate check counts this user's rows for the same resource through a filter
        // string. Any existing match aborts before save.
        String filterParam = "Q_userid_N_EQ="+userid;
        filterParam += ";Q_resId_S_EQ=" +  fav.getResId();
        long count = tbresFavourateDao.count(new QuerySpecification(filterParam));
        if(count > 0){
            throw new BusinessException("不能重复添加");
        }
        return tbresFavourateDao.save(fav);
    }

    @Override
    public void delete(String ids, Long userid) {
        // ids is split on commas without trimming, so "a, b" yields "a" and " b"; an empty string
        // yields one empty id.
        String[] idsArr = ids.split(",");
        List<String> idsList = Arrays.asList(idsArr);
        tbresFavourateDao.delete(idsList, userid);
    }

    @Override
    public void delete(List<String> resIds, Long userid) {
        tbresFavourateDao.delete(userid, resIds);
    }

    @Override
    public Map<String, Object> list(BaseFavourateQueryBean filter, String contextPath, Long userid){
        Integer type = filter.getType();
        Integer pageIndex = filter.getPageIndex();
        // pageIndex is zero-based and rows is the page size. Both are unboxed below, so neither
        // may be null.
        Integer rows = filter.getRows();

        Map<String, Object> map = new HashMap<>();

        //编辑SQL
        StringBuffer baseSql = new StringBuffer();
        ArrayList paras = new ArrayList();
        // The always-true 1=1 lets each optional filter start with "and".
        baseSql.append("select * from v_tbres_favourate t where 1=1");
        if(userid != null){
            baseSql.append(" and t.f_userid = ? ");
            paras.add(userid);
        }

        if(type != null){
            // Above MIN_THIRD_CATEGORY the type must match exactly; otherwise it names a category
            // and matches a range of type codes.
            if(type > ResourcesTypeConstants.MIN_THIRD_CATEGORY){ // 三级目录
                baseSql.append(" and t.f_type = ?");
                paras.add(type);
            }else{
                baseSql.append(" and t.f_type > ?");
                baseSql.append(" and t.f_type < ?");
                // Both bounds are exclusive. If 12 is a second-level type it selects codes 12001
                // to 12999; if 3 is first-level it selects 3000001 to 3999999.
                if(type > ResourcesTypeConstants.MIN_SECOND_CATEGORY){ // 二级目录
                    paras.add(type * 1000); // 最小资源
                    paras.add((type+1) * 1000); // 最大资源
                }else{// 一级目录
                    paras.add(type * 1000 * 1000); // 最小资源
                    paras.add((type+1) * 1000 * 1000); // 最大资源
                }
            }
        }

        // The filtered query is wrapped so that ordering and paging apply to its result. limit and
        // offset are bound last, after the filter parameters.
        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append("select * from (");
        sqlStr.append(baseSql);
        sqlStr.append(") o");
        sqlStr.append(" order by f_create_time desc");
        sqlStr.append(" limit ?");
        sqlStr.append(" offset ?");
        paras.add(rows); // limit
        // offset is rows times pageIndex, so with rows 10, page 0 starts at row 0 and page 2
        // starts at row 20.
        paras.add(rows*pageIndex); // offset

        StringBuffer countSql = new StringBuffer();
        countSql.append("select count(*) from (");
        countSql.append(baseSql);
        countSql.append(") o");

        Object[] array = new Object[paras.size()];
        // array already has the list's size, so toArray fills and returns that same array, and
        // parasArr and array are one object.
        Object[] parasArr = paras.toArray(array);
        // the count query takes every parameter except limit and offset
        long count = jdbcTemplate.queryForObject(countSql.toString(), Arrays.copyOfRange(array, 0, array.length-2), Long.class);

        // Each row becomes a bean. getInt and getLong return 0 for SQL NULL, and the thumb read
        // from the row is replaced by a path built from the resource id.
        List<FavourateMetaBean> result = jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<FavourateMetaBean>() {
            @Override
            public FavourateMetaBean mapRow(ResultSet rs, int i) throws SQLException {
                FavourateMetaBean fav = new FavourateMetaBean();
                fav.setId(rs.getString("vid"));
                fav.setName(rs.getString("f_name"));
                fav.setUserid(rs.getLong("f_userid"));
                fav.setResId(rs.getString("f_res_id"));
                fav.setCreateTime(rs.getDate("f_create_time"));
                fav.setStatus(rs.getInt("f_status"));
                fav.setType(rs.getInt("f_type"));
                fav.setResStatus(rs.getInt("f_res_status"));
                fav.setIsDel(rs.getInt("f_is_del"));
                fav.setThumb(rs.getString("f_thumb"));
                fav.setAccess(rs.getString("f_access"));
                fav.setMetaData(rs.getString("f_meta_data"));
                fav.setUpdateTime(rs.getDate("f_update_time"));
                fav.setCreateTime(rs.getDate("f_create_time"));
                fav.setPeriodTime(rs.getDate("f_period_time"));
                fav.setInsCode(rs.getString("f_ins_code"));
                fav.setAuthType(rs.getInt("f_auth_type"));
                fav.setPreviewAble(rs.getInt("f_preview_able"));
                fav.setRegionCode(rs.getString("f_region_code"));
                fav.setThumb("/resources/thumb/thumb.do?id="+fav.getResId());
                return fav;
            }
        });

        // Skipped for an empty page, which also avoids building an in clause with no placeholders.
        if(result != null && result.size() > 0){
            List<String> resIds = new ArrayList<>();
            for (FavourateMetaBean favourateMetaBean : result) {
                resIds.add(favourateMetaBean.getResId());
            }
            // One placeholder per resource id, so three ids give ?,?,? and are bound in the same
            // order.
            String holder = resIds.stream().map(id-> "?").collect(Collectors.joining(","));
            String regionSql = "SELECT a.f_id as id, b.f_whole_name as name FROM tbres_resources a,tbime_custom_region b  WHERE a.f_region_code = b.f_code and a.f_id in (" + holder+")";
            Map<String, String> regionMap = new HashMap<>();
            // rows are collected into regionMap; the mapped values are discarded
            jdbcTemplate.query(regionSql, resIds.toArray(), new RowMapper<Map<String, String>>() {
                @Override
                public Map<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // If one id maps to several region rows, the last row read wins.
                    regionMap.put(rs.getString("id"), rs.getString("name"));
                    return new HashMap<>();
                }
            });

            for (int i = 0; i < result.size(); i++) {
                FavourateMetaBean bean = result.get(i);
                // Beans whose resource has no region row, or has an empty name, keep regionStr
                // null.
                String regionStr = regionMap.get(bean.getResId());
                if(StringUtils.isNotEmpty(regionStr)){
                    bean.setRegionStr(regionStr);
                }
            }
        }

        map.put("data", result);
        // count is the total number of matching favourites across all pages, not the size of data.
        map.put("count", count);

        return map;
    }
}
