/*
 * Manages electronic fence records and runs spatial lookups against the external database each
 * fence points to. Listing, saving and deleting go through fenceDao. inFence and queryFence read
 * the fence's address, credentials, table and column names, open a connection through
 * DataSourceManager, run one prepared query, and close the connection in a finally block. In
 * inFence, the fence's own stored table, key and column names are concatenated into the SQL text,
 * while caller-supplied ids are bound as parameters.
 */
package com.garralin.rescenter.data.service.impl;

import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.rescenter.data.dao.TbimeCustomFenceDao;
import com.garralin.rescenter.data.dto.TbimeCustomFence;
import com.garralin.rescenter.data.service.IElectricFenceService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.pumpkin.database.relation.database.bean.GeometryInfo;
import org.pumpkin.database.relation.database.dao.RelationSpatialDao;
import org.pumpkin.database.relation.database.datasource.manager.DataSourceManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ElectricFenceServiceImpl implements IElectricFenceService {

    @Autowired
    private TbimeCustomFenceDao fenceDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public Page <TbimeCustomFence> getFenceList(Integer rows, Integer page) throws Exception {
        String sql = "select f_id, f_name, f_description,f_update_time from tbime_custom_fence order by f_update_time desc limit ? offset ?";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long time = System.currentTimeMillis();
        jdbcTemplate.query(sql, new Object[]{rows, rows*page}, new RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(ResultSet rs, int i) throws SQLException {
                Map<String, Object> map = new HashMap<>();
                String id = rs.getString("f_id");
                map.put("id", id);
                map.put("name", rs.getString("f_name"));
                map.put("description", rs.getString("f_description"));
                map.put("updateTime", format.format(rs.getDate("f_update_time")));
                map.put("thumb", "/fence/thumb/thumb.do?id=" + id + "&time=" + time);
                return map;
            }
        });
        // Spring Data pages are zero-based, so page 0 with rows 10 returns the 10 most recently
        // updated fences, ordered by updateTime descending.
        Page <TbimeCustomFence> data = fenceDao.findAll(null, PageRequest.of(page, rows, Sort.by(Sort.Direction.DESC, "updateTime")));
        return data;
    }

    @Override
    public TbimeCustomFence saveFence(TbimeCustomFence fence) throws Exception {
        Date now = new Date();
        if (StringUtils.isEmpty(fence.getId())) {
            fence.setCreateTime(now);
        }
        fence.setUpdateTime(now);
        return fenceDao.save(fence);
    }

    @Override
    public void deleteFence(String id) throws Exception {
        fenceDao.deleteById(id);
    }

    @Override
    public List<String> inFence(Double x, Double y, String fenceId, String featureIds) throws Exception {
        Optional<TbimeCustomFence> optional = fenceDao.findById(fenceId);
        if (!optional.isPresent() || StringUtils.isEmpty(optional.get().getAccess())) {
            throw new BusinessException("不存在电子围栏或电子围栏未关联空间信息！");
        }
        TbimeCustomFence fence = optional.get();
        Connection conn = DataSourceManager.getConnection(fence.getAddress(), fence.getUser(), fence.getPassword());
        conn.setAutoCommit(false);
        List<String> result = new ArrayList<>();
        try {
            RelationSpatialDao dao = RelationSpatialDao.getInstance(conn);
            String tableName = fence.getTableName();
            String primaryKey = fence.getPrimaryKey();
            // A null geometry description means the fence's table cannot be used for spatial
            // checks, and the method throws.
            GeometryInfo map = dao.getGeometryInfo(tableName, null);
            if (map == null) {
                throw new BusinessException("电子围栏关联的空间信息不正确！");
            } else {
                String geoFieldName = map.getGeometryFieldName();
                map.getSrid();

                // one bind parameter per feature id
                String[] ids = featureIds.split(",");
                String placeHold = "";
                for (int i = 0; i < ids.length; i++) {
                    placeHold += i == 0 ? "?" : ",?";
                }
                // The point is tagged with the table's own SRID so that ST_Contains compares
                // geometries in the same reference system. In PostGIS, ST_Contains is false for
                // points lying exactly on the polygon boundary. For example, ids "7,9" produce "in
                // (?,?)" bound to "7" and "9".
                String sql = "select " + primaryKey + " from "+tableName+" where " + primaryKey + " in (" + placeHold + ") and ST_Contains("+geoFieldName + " , st_setsrid(st_makepoint("+x+","+y+"),"+map.getSrid()+"))";
                PreparedStatement ps = conn.prepareStatement(sql);
                for (int i = 0; i < ids.length; i++) {
                    ps.setString(i + 1, ids[i]);
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Rows are read by the primary key column name, so the result holds key values
                    // rather than row positions.
                    result.add(rs.getString(primaryKey));
                }
                ps.close();
            }
        } finally {
            // The connection is closed whether the query succeeds or throws.
            conn.close();
        }
        return result;
    }

    @Override
    public String queryFence(String fenceId, String polygonName) throws Exception {
        Optional<TbimeCustomFence> optional = fenceDao.findById(fenceId);
        if (!optional.isPresent()) {
            throw new BusinessException("没有该数据！");
        }
        TbimeCustomFence fence = optional.get();
        String tableName = fence.getTableName();
        String name = fence.getPolygonName();
        Connection conn = DataSourceManager.getConnection(fence.getAddress(), fence.getUser(), fence.getPassword());
        conn.setAutoCommit(false);
        try {
            String sql = "select " + name + " from " + tableName + " where " + name + "= ?";
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, polygonName);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read, so duplicates do not change the result.
            String value = rs.next() ? rs.getString(name) : null;
            ps.close();
            return value;
        } catch (Exception e) {
            // SQL and driver errors surface as BusinessException carrying the original message.
            // The not-found check above throws before the connection is opened.
            throw new BusinessException(e.getMessage());
        } finally {
            conn.close();
        }
    }
}
