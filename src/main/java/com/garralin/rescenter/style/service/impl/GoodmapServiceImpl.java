/*
 * Serves a shared-map gallery read from the v_tbime_custom_goodmap view and records shares in the
 * table behind TbimeCustomGoodmapDao. Paged listing builds parameterized SQL by hand and runs it
 * through JdbcTemplate, first counting the filtered rows and then fetching one page.
 * Recommendation lookup, sharing and unsharing go through the DAOs with string filters. Sharing
 * and unsharing are keyed by map id, so sharing a map that already has a row is refused and
 * unsharing a map with no row reports false.
 */
package com.garralin.rescenter.style.service.impl;

import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.base.utils.DateUtils;
import com.garralin.rescenter.style.dao.TbimeCustomGoodmapDao;
import com.garralin.rescenter.style.dao.VTbimeCustomGoodmapDao;
import com.garralin.rescenter.style.dto.TbimeCustomGoodmap;
import com.garralin.rescenter.style.dto.VTbimeCustomGoodmap;
import com.garralin.rescenter.style.service.IGoodmapService;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class GoodmapServiceImpl implements IGoodmapService {
    @Autowired
    VTbimeCustomGoodmapDao vtbimeCustomGoodmapDao;
    @Autowired
    TbimeCustomGoodmapDao tbimeCustomGoodmapDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Returns a map whose data entry is one page of rows and whose count entry is the total number
     * of rows matching the same filters. index is a zero-based page number and size is the page
     * length; both must be non-null because index*size is computed.
     */
    @Override
    public Map<String, Object> getGoodmapListPage(Long userid,String key, Integer type, Integer index, Integer size) throws Exception {
        Map<String,Object> map=new HashMap<>();
        //将 page,size转换成从第几页开始取几条的信息
        ArrayList<Object> paras=new ArrayList<>();
        StringBuffer sql=new StringBuffer();
        StringBuffer baseSql = new StringBuffer();
        baseSql.append(" select * from v_tbime_custom_goodmap t");
        // The type filter opens the WHERE clause, so the keyword branch below must choose between
        // and and where.
        if (type != null) {
            baseSql.append(" where f_type = ?");
            paras.add(type);
        }
        if (StringUtils.isNotEmpty(key)) {
            if (type != null){
                baseSql.append(" and ");
            } else {
                baseSql.append(" where ");
            }
            baseSql.append("t.f_text like ?");
            paras.add("%" + key + "%");

            //去除空值肯定不包含关键字的情况
            sql.append(" union all");
            sql.append(baseSql);
            // With a keyword, the query becomes two branches joined by union all: rows whose
            // f_text and f_name both contain the key, then rows whose f_text contains it but
            // f_name does not. A row with a null f_name matches neither like nor not like, so it
            // appears in neither branch.
            baseSql.append(" and t.f_name like ?");
            paras.add("%" + key + "%");

            //去除已经查询出来的结果
            sql.append(" and t.f_name not like ?");
            baseSql.append(sql);

            // Both branches have the same placeholders in the same order, so duplicating the list
            // fills the second branch. Example with type 2 and key a: [2, %a%, %a%] becomes [2,
            // %a%, %a%, 2, %a%, %a%], one value for each of the six placeholders.
            paras.addAll((ArrayList) paras.clone());
        }

        StringBuffer sqlStr = new StringBuffer();
        sqlStr.append(" select * from (");
        sqlStr.append(baseSql);
        sqlStr.append(" ) o");
        // Keyword results are ordered by name, which interleaves rows from both branches; plain
        // listings show the most recently updated rows first.
        if (StringUtils.isNotEmpty(key)) {
            sqlStr.append(" order by f_name");
        } else {
            sqlStr.append(" order by f_updatetime desc");
        }
        sqlStr.append(" limit ?");
        sqlStr.append(" offset ?");
        paras.add(size);
        // The offset is the number of whole pages skipped: index 2 with size 10 skips 20 rows and
        // returns rows 21 to 30.
        paras.add(index*size);

        StringBuffer countSql = new StringBuffer();
        countSql.append(" select count(*) from (");
        countSql.append(baseSql);
        countSql.append(" )o");

        Object[] array=new Object[paras.size()];
        // toArray fills and returns array itself because its length equals the list size, so array
        // and parasArr hold the same parameters.
        Object[] parasArr=paras.toArray(array);
        // The count query has no limit or offset placeholders, so the last two parameters are cut
        // off before binding.
        long count= jdbcTemplate.queryForObject(countSql.toString(),  Arrays.copyOfRange(array,0,array.length-2), Long.class);
        List<VTbimeCustomGoodmap> result = jdbcTemplate.query(sqlStr.toString(), parasArr, new RowMapper<VTbimeCustomGoodmap>() {
            @Override
            public VTbimeCustomGoodmap mapRow(ResultSet rs, int i) throws SQLException {
                VTbimeCustomGoodmap goodmapData=new VTbimeCustomGoodmap();
                goodmapData.setId(rs.getString("f_id"));
                try {
                    // f_updatetime is read as text and parsed with DateUtils; on a ParseException
                    // the stack trace is printed and updatetime stays unset, so one bad date does
                    // not fail the whole page.
                    goodmapData.setUpdatetime(new Date(DateUtils.parseYYYYMMDD(rs.getString("f_updatetime")).getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                goodmapData.setUsername(rs.getString("f_username"));
                goodmapData.setMapid(rs.getString("f_mapid"));
                goodmapData.setRecommend(rs.getString("f_recommend"));
                goodmapData.setUserid(rs.getLong("f_userid"));
                goodmapData.setName(rs.getString("f_name"));
                goodmapData.setStyleId(rs.getString("f_style_id"));
                goodmapData.setStatus(rs.getInt("f_status"));
                goodmapData.setTopic(rs.getString("f_topic"));
                goodmapData.setDescription(rs.getString("f_description"));
                goodmapData.setThumb(rs.getString("f_thumb"));
                goodmapData.setBelongService(rs.getString("f_belong_service"));
                goodmapData.setType(rs.getInt("f_type"));
                return goodmapData;
            }
        });
        map.put("data",result);
        map.put("count",count);
        return map;
    }

    @Override
    public List<VTbimeCustomGoodmap> getRecommend() {
        // Selects rows whose recommend field equals 1.
        String filterParam = "Q_recommend_N_EQ=1";
        return vtbimeCustomGoodmapDao.findAll(new QuerySpecification(filterParam));
    }

    @Override
    public boolean shareGoodmap(String mapId, String userName) {
        String filterParam = "Q_mapId_S_EQ="+mapId;
        List<TbimeCustomGoodmap> mapIdList = tbimeCustomGoodmapDao.findAll(new QuerySpecification(filterParam));
        // An existing row for this map id means the map is already shared; nothing is saved and
        // false is returned.
        if (!mapIdList.isEmpty()){
            return false;
        }else {
            TbimeCustomGoodmap shareSave = new TbimeCustomGoodmap();
            shareSave.setMapId(mapId);
            // New shares start with recommend 0, so they are left out of getRecommend until
            // recommend is set to 1.
            shareSave.setRecommend(0);
            // The id is a random UUID with its dashes removed, which leaves 32 hex characters.
            shareSave.setId(UUID.randomUUID().toString().replaceAll("-",""));
            shareSave.setShareTime(new java.util.Date());
            shareSave.setAuthor(userName);
            tbimeCustomGoodmapDao.save(shareSave);
            return true;
        }
    }

    @Override
    public boolean cancelShare(String mapId) {
        String filterParam = "Q_mapId_S_EQ="+mapId;
        List<TbimeCustomGoodmap> results = tbimeCustomGoodmapDao.findAll(new QuerySpecification(filterParam));
        if (results.isEmpty()) {
            return false;
        }else {
            // Only the first matching row is deleted; shareGoodmap refuses a second row for the
            // same map id, so normally there is just one.
            TbimeCustomGoodmap data = results.get(0);
            tbimeCustomGoodmapDao.delete(data);
            return true;
        }
    }
}
