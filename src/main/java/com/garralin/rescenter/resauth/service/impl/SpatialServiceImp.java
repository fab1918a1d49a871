/*
 * Reads map-sheet and region geometry tables through plain JDBC. The frame methods list every
 * sheet number of the 1:10,000 or 1:50,000 sheet table and group them into a one-root tree, with
 * one group for each of the prefixes G50, G51, H50 and H51 plus the scale letter. getFrameInfo and
 * getXzqhInfo return one row with the geometry as text, or null when nothing matches.
 */
package com.garralin.rescenter.resauth.service.impl;

import com.garralin.rescenter.resauth.service.ISpatialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class SpatialServiceImp implements ISpatialService {

    @Autowired
    JdbcTemplate jdbcTemplate;


    @Override
    public List<Map<String, Object>> get1wframe() {
        // Letter G marks the 1:10,000 sheets, giving groups such as G50G.
        return getZjFrame("zjframe1w", "G");
    }

    @Override
    public List<Map<String, Object>> get5wframe() {
        // Letter E marks the 1:50,000 sheets, giving groups such as G50E.
        return getZjFrame("zjframe5w", "E");
    }

    private List<Map<String, Object>> getZjFrame(String tableName, String frameAlias) {
        // tableName is joined into the SQL text, so it comes only from the fixed names passed by
        // the two frame methods; the name and code of each row are both the sheet number.
        String sql = "SELECT  DISTINCT  mapnumber as name,mapnumber as code from " + tableName + " order by mapnumber ";
        List<Map<String, Object>> list = jdbcTemplate.queryForList(sql);

        //  处理成接合表的格式:
        String G50 = "G50" + frameAlias;
        String G51 = "G51" + frameAlias;
        String H50 = "H50" + frameAlias;
        String H51 = "H51" + frameAlias;

        Map<String, Object> G50map = new HashMap<>();
        G50map.put("name", G50 + "xxxxxx");
        G50map.put("code", G50 + "xxxxxx");
        G50map.put("children", new ArrayList<Map<String, Object>>());

        Map<String, Object> G51map = new HashMap<>();
        G51map.put("name", G51 + "xxxxxx");
        G51map.put("code", G51 + "xxxxxx");
        G51map.put("children", new ArrayList<Map<String, Object>>());

        Map<String, Object> H50map = new HashMap<>();
        H50map.put("name", H50 + "xxxxxx");
        H50map.put("code", H50 + "xxxxxx");
        H50map.put("children", new ArrayList<Map<String, Object>>());

        Map<String, Object> H51map = new HashMap<>();
        H51map.put("name", H51 + "xxxxxx");
        H51map.put("code", H51 + "xxxxxx");
        H51map.put("children", new ArrayList<Map<String, Object>>());

        // The four group nodes are added in a fixed order and are returned even when empty.
        List<Map<String, Object>> allGEMap = new ArrayList<>();
        allGEMap.add(G50map);
        allGEMap.add(G51map);
        allGEMap.add(H50map);
        allGEMap.add(H51map);

        List<Map<String, Object>> result = new ArrayList<>();
        // 再装配回接合表：
        Map<String, Object> basemap = new HashMap<>();
        // The root label uses "五" for alias E and "一" otherwise, and the root code is "frame" plus
        // the alias, e.g. "frameG".
        basemap.put("name", "国家" + (frameAlias.equals("E") ? "五" : "一") + "万图幅接合表");
        basemap.put("code", "frame" + frameAlias);
        basemap.put("children", allGEMap);

        result.add(basemap);

        List<Map<String, Object>> tempList = new ArrayList<>();
        // Rows come back sorted by sheet number, so each group's children stay in sheet order.
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            String code = (String) map.get("code");
            if (code.startsWith(G50)) {
                tempList = (List<Map<String, Object>>) G50map.get("children");
            } else if (code.startsWith(G51)) {
                tempList = (List<Map<String, Object>>) G51map.get("children");
            } else if (code.startsWith(H50)) {
                tempList = (List<Map<String, Object>>) H50map.get("children");
            } else if (code.startsWith(H51)) {
                tempList = (List<Map<String, Object>>) H51map.get("children");
            }
            if (tempList != null) {
                tempList.add(map);
            }
        }
        return result;

    }

    @Override
    public Map<String, Object> getFrameInfo(String mapnumber, Integer type) {
        // A null or 0 type reads the 1:10,000 table; any other value reads the 1:50,000 table.
        String tableName = type == null || type == 0 ? "zjframe1w" : "zjframe5w";
        // st_asewkt keeps the SRID in the geometry text, while st_astext gives plain WKT.
        String sql = "select fid as id, mapnumber, st_asewkt(geom) as geom , st_astext(geom) as wkt from " + tableName + " where mapnumber = ?";
        List<Map<String, Object>> result = jdbcTemplate.queryForList(sql, new Object[]{mapnumber});

        // Only the first matching row is returned.
        return result.isEmpty() ? null : result.get(0);
    }


    @Override
    public Map<String, Object> getXzqhInfo(String fcode) {
        String sql = "select gid as id, f_code as fcode, st_astext(geom) as wkt   from tbime_custom_region where f_code = ?";
        List<Map<String, Object>> result = jdbcTemplate.queryForList(sql, new Object[]{fcode});
        return result.isEmpty() ? null : result.get(0);
    }
}
