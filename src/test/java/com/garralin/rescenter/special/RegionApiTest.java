/*
 * Loads administrative regions from a new geometry table through the asynchronous collect
 * endpoint, then reads them back through the region name, children and tree queries. Codes are
 * twelve digits: a two-digit prefix, then two digits each for city and county, then zeros. The
 * random prefixes p and q are cleared before and after the test so that only its own rows carry
 * them.
 */
package com.garralin.rescenter.special;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RegionApiTest extends ApiTest {

	@Test
	void collectAndBrowseRegions() throws Exception {
		// p is drawn from 83 to 98 and q is the next number, so both stay two digits.
		String p = "" + (83 + (int) (Math.random() * 16)), q = "" + (Integer.parseInt(p) + 1), table = "r_" + UUID.randomUUID().toString().substring(0, 8);
		jdbc.update("delete from tbime_custom_region where f_code like ? or f_code like ?", p + "%", q + "%");
		jdbc.execute("create table " + table + " (id serial, dm varchar(12), mc varchar(20), shape geometry(MultiPolygon,4326))");
		// Four rows: province p0000000000, city p0100000000, and two counties under that city. All
		// of them share one envelope.
		jdbc.update("insert into " + table + "(dm,mc,shape) select c, n, ST_Multi(ST_MakeEnvelope(116,39,117,40,4326)) from (values"
				+ " (?,'省'),(?,'市'),(?,'县甲'),(?,'县乙')) v(c,n)", p + "0000000000", p + "0100000000", p + "0101000000", p + "0102000000");
		try {
			assertTrue(call("/region/getTableList.do", USER2).getJSONArray("data").contains(table));
			// The field list comes back in column order.
			assertEquals(JSON.parseArray("['id','dm','mc','shape']"), call("/region/getFieldList.do", USER2, "tableName", table).getJSONArray("data"));
			String data = "{\"tablename\":\"" + table + "\",\"status\":\"0\",\"code\":\"dm\",\"field\":\"mc\",\"geom\":\"shape\"}";
			assertTrue(call("/region/collectRegioData.do", USER2, "data", data).getBooleanValue("success"));
			String status = null;
			// Collection runs in the background; the status is polled up to 50 times at 100 ms
			// intervals until it reads "2".
			for (int i = 0; i < 50 && !"2".equals(status); i++) {
				Thread.sleep(100);
				status = call("/region/getCollectStatus.do", USER2).getString("status");
			}
			assertEquals("2", status);
			// Ordered by code, the rows are province, city, first county and second county. The
			// second county has the city as parent and level 3.
			List<Map<String, Object>> rows = jdbc.queryForList("select f_level, f_pcode, f_whole_name from tbime_custom_region where f_code like ? order by f_code", p + "%");
			assertEquals(4, rows.size());
			assertEquals("省", rows.get(0).get("f_whole_name"));
			assertEquals(p + "0100000000", rows.get(3).get("f_pcode"));
			assertEquals(3, rows.get(3).get("f_level"));
			// A source table that does not exist is refused.
			assertFalse(call("/region/collectRegioData.do", USER2, "data", data.replace(table, table + "x")).getBooleanValue("success"));
			assertTrue(call("/region/getRegionList.do", USER2, "index", "0", "rows", "5").getIntValue("totalCount") >= 4);

			// The name query joins the whole path with '-', and a province returns just its own
			// name.
			assertEquals("省-市-县乙", call("/data/query/region/name.do", null, "code", p + "0102000000").getString("data"));
			assertEquals("省", call("/data/query/region/name.do", null, "code", p + "0000000000").getString("data"));
			JSONArray children = call("/data/query/region/children.do", null, "code", p + "0100000000").getJSONArray("data");
			assertEquals("县甲", children.getJSONObject(0).getString("name"));
			assertEquals(2, children.size());
			JSONObject province = null;
			// Picks the top node whose code starts with p; if several match, the last one wins.
			for (Object node : call("/data/query/region/tree.do", null, "levels", "3").getJSONArray("data")) {
				province = p.equals(((JSONObject) node).getString("code").substring(0, 2)) ? (JSONObject) node : province;
			}
			assertEquals(2, province.getJSONArray("children").getJSONObject(0).getJSONArray("children").size());
			// A tree request without `levels` is refused.
			assertFalse(call("/data/query/region/tree.do", null).getBooleanValue("success"));
			// a province that ends with a city, then the next province: its city hangs under it
			jdbc.update("insert into tbime_custom_region (f_code, f_name, f_level) values (?, '市乙', 2), (?, '省二', 1), (?, '市二', 2)",
					p + "0200000000", q + "0000000000", q + "0100000000");
			Map<String, Integer> cities = new HashMap<>();
			for (Object node : call("/data/query/region/tree.do", null, "levels", "3").getJSONArray("data")) {
				cities.put(((JSONObject) node).getString("code"), ((JSONObject) node).getJSONArray("children").size());
			}
			assertEquals(2, cities.get(p + "0000000000"));
			assertEquals(1, cities.get(q + "0000000000"));
		} finally {
			jdbc.update("delete from tbime_custom_region where f_code like ? or f_code like ?", p + "%", q + "%");
		}
	}
}
