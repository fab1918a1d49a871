/*
 * Runs the data-query endpoints against the four-point table that QueryTestBase registers. The
 * first test covers metadata, paging, spatial filtering, lookup by id and pickups. The second
 * covers field lookups, level breaks and point extraction, then region statistics built from an
 * uploaded CSV. Each test registers a fresh table under USER, so all counts are fixed. Region rows
 * are inserted under a random code prefix and removed in a finally block.
 */
package com.garralin.rescenter.data;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class QueryApiTest extends QueryTestBase {
	/**
	 * A one-degree square over 116 to 117 E and 39 to 40 N. It holds points a, b and c but not d
	 * in Shanghai, so filtered counts are 3.
	 */
	static final String BEIJING = "POLYGON((116 39,117 39,117 40,116 40,116 39))";

	@Test
	void metadataRowsAndSources() throws Exception {
		long id = register(USER);
		JSONObject meta = call("/data/query/getMetaData.do", null, "id", "" + id).getJSONObject("data");
		assertEquals(table, meta.getString("tableName"));
		assertEquals("POINT", meta.getString("geometryType"));
		// An unregistered id such as -1 reports failure.
		assertFalse(call("/data/query/getMetaData.do", null, "id", "-1").getBooleanValue("success"));

		// rows=2 limits the page to two rows, while totalCount still reports all four.
		JSONObject rows = call("/data/query/getData.do", null, "id", "" + id, "rows", "2").getJSONObject("data");
		assertEquals(4, rows.getIntValue("totalCount"));
		assertEquals(2, rows.getJSONArray("data").size());
		assertEquals(3, call("/data/query/getData.do", null, "id", "" + id, "wkt", BEIJING).getJSONObject("data").getIntValue("totalCount"));

		JSONArray fields = call("/data/query/getDataSource.do", null, "id", "" + id).getJSONObject("data").getJSONArray("fields");
		// The table has gid, name, kind, val and geom; exactly four fields come back, and none is
		// the geometry column.
		assertEquals(4, fields.size());
		assertFalse(fields.toJSONString().contains("\"geom\""));

		// dataids match gid values, which the serial column assigns as 1 to 4 in insert order, so
		// 1 is "a" and 3 is "c". geom comes back as WKT text.
		JSONArray found = call("/data/query/query.do", null, "tableName", table, "dataids", "1,3").getJSONArray("data");
		assertEquals("a", found.getJSONObject(0).getString("name"));
		assertEquals("POINT(116.42 39.92)", found.getJSONObject(1).getString("geom"));
		assertFalse(call("/data/query/query.do", null, "tableName", "none_" + table, "dataids", "1").getBooleanValue("success"));

		// Around (116.40, 39.90) with buffer 0.015, a is at distance 0 and b at about 0.0141
		// (sqrt(0.01²+0.01²)). c is at about 0.028, so two rows match, without geometry by
		// default.
		JSONArray picked = call("/data/query/pickup.do", null, "id", "" + id, "point", "POINT(116.40 39.90)", "buffer", "0.015").getJSONArray("data");
		assertEquals(2, picked.size());
		assertNull(picked.getJSONObject(0).get("geom"));
		// withGeometry=true adds the WKT of the picked point d.
		picked = call("/data/query/pickup.do", null, "id", "" + id, "point", "POINT(121.47 31.23)", "buffer", "0.01", "withGeometry", "true").getJSONArray("data");
		assertEquals("POINT(121.47 31.23)", picked.getJSONObject(0).getString("geom"));
	}

	@Test
	void fieldValuesStatisticsAndPickers() throws Exception {
		long id = register(USER);
		// Distinct kind values come back sorted alphabetically.
		assertEquals(JSON.parseArray("['park','school','shop']"), call("/data/query/getFieldDistinct.do", null, "id", "" + id, "field", "kind").getJSONArray("data"));
		assertTrue(call("/data/query/getFieldDistinct.do", null, "id", "" + id, "field", "nope").getString("message").contains("不存在"));
		// val values come back as strings in ascending order.
		assertEquals(JSON.parseArray("['10','20','30','50']"), call("/data/query/getFieldValue.do", null, "id", "" + id, "field", "val").getJSONArray("data"));
		// Four levels over min 10 and max 50 give a width of 10, so level 1 is 10 to 20 and level
		// 4 is 40 to 50. The end values are formatted with fewer decimals, as asserted.
		JSONObject levels = call("/data/query/getFieldLevels.do", null, "id", "" + id, "field", "val", "num", "4").getJSONObject("data");
		assertEquals(50, levels.getIntValue("max"));
		assertEquals("10.0-20.00", levels.getJSONObject("levels").getString("1"));
		assertEquals("40.00-50.0", levels.getJSONObject("levels").getString("4"));
		// Returns [wkt, value] pairs for the points inside BEIJING: a, b and c, with d excluded.
		JSONObject points = call("/data/query/getPointDatas.do", null, "dataid", "" + id, "field", "val", "wkt", BEIJING).getJSONObject("data");
		assertEquals(JSON.parseArray("['POINT(116.4 39.9)','10']"), points.getJSONArray("data").getJSONArray(0));
		assertEquals(3, points.getJSONArray("data").size());
		// A plain point table has no region statistics, so the call returns an error message
		// instead of levels.
		assertEquals("该数据不支持按行政区划统计！", call("/data/query/getStatisLevels.do", null, "dataid", "" + id).getString("message"));

		// region data: two rows matched to regions of this test, one not
		String p = "9" + (int) (Math.random() * 90000 + 10000), key = "q" + UUID.randomUUID();
		// The insert binds the codes p+"100000" and p+"200000", both level 3 and sharing the
		// prefix p that the finally block deletes by.
		try {
			jdbc.update("insert into tbime_custom_region(f_code,f_name,f_pcode,f_level,f_whole_name,f_center,geom) values"
					+ " (?,'甲','x',3,'省-市-甲','POINT(116 39)','SRID=4326;POLYGON((116 39,117 39,117 40,116 39))'),"
					+ " (?,'乙','x',3,'省-市-乙','POINT(121 31)','SRID=4326;POLYGON((121 31,122 31,122 32,121 31))')", p + "100000", p + "200000");
			// The upload is read back by key from java.io.tmpdir as key+".txt". It has a header
			// line and three rows, the last with code 000000.
			Files.write(new File(System.getProperty("java.io.tmpdir"), key + ".txt").toPath(),
					("code,pop\n" + p + "1,5\n" + p + "2,7\n000000,1\n").getBytes());
			JSONObject region = call("/data/vector/region.do", USER, "uploadKey", key, "json", "{\"name\":\"统计" + p + "\",\"region\":0}").getJSONObject("data");
			String rid = region.getString("id");
			// Region-statistics data is created with type 1004.
			assertEquals(1004, region.getIntValue("type"));
			// Only level 3 is offered, since both inserted regions are level 3.
			assertEquals(JSON.parseArray("[3]"), call("/data/query/getStatisLevels.do", null, "dataid", rid).getJSONArray("results"));
			JSONArray stats = call("/data/query/getStatisDatas.do", null, "id", rid, "level", "3").getJSONArray("data");
			// Only the two rows tied to the inserted regions appear, the first carrying the full
			// region name of 甲.
			assertEquals(2, stats.size());
			assertEquals("省-市-甲", stats.getJSONObject(0).getString("f_custom_region_text"));

			// Searching the special-data list by the prefix p finds the new region data first.
			JSONArray special = call("/data/query/getSpecialDataList.do", USER, "name", p, "pno", "0", "psize", "10").getJSONArray("results");
			assertEquals(rid, special.getJSONObject(0).getString("id"));
			assertEquals(1, call("/data/query/getSpecialDataList.do", USER, "name", table, "pno", "0", "psize", "10").getIntValue("totalCount"));
			// USER2 sees none of USER's registered table.
			assertEquals(0, call("/data/query/getSpecialDataList.do", USER2, "name", table, "pno", "0", "psize", "10").getIntValue("totalCount"));
			// The cached list holds the registered table, while searching it by p finds nothing,
			// so the region data is not listed there.
			JSONArray cached = call("/data/query/getCachedDataList.do", USER, "name", table, "pno", "0", "psize", "10").getJSONArray("results");
			assertEquals(id, cached.getJSONObject(0).getLongValue("id"));
			assertEquals(0, call("/data/query/getCachedDataList.do", USER, "name", p, "pno", "0", "psize", "10").getIntValue("totalCount"));
		} finally {
			// Runs even when an assertion fails, removing every region whose code starts with p.
			jdbc.update("delete from tbime_custom_region where f_code like ?", p + "%");
		}
	}
}
