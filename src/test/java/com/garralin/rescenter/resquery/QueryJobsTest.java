/*
 * Checks two query endpoints. The first test rebuilds the full-text column `f_key` of a resource
 * whose class carries custom metadata fields, once with full-text retrieval switched off and then
 * on. The second test pages rows of a vector resource that points at a table in the test's own
 * database, with and without a region filter. Both tests create their own class, resource, table
 * and region rows, and clean up only some of them at the end.
 */
package com.garralin.rescenter.resquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.ApiTest;

import java.sql.Connection;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

/** Full-text index rebuild (/query/refresh.do) and the rows of a vector resource (/query/vector/list.do). */
class QueryJobsTest extends ApiTest {
	final String u = UUID.randomUUID().toString().substring(0, 8);

	@Test
	void refreshBuildsTheIndex() throws Exception {
		// The new class sits under 2001, and its generated type is read back from the classify
		// table.
		String cid = call("/resources/classify/save.do", ADMIN, "name", "Q" + u, "parentType", "2001").getJSONObject("data").getString("id");
		Integer type = jdbc.queryForObject("select f_type from tbres_resources_classify where f_id = ?", Integer.class, cid);
		// `kind` is an enum with two values, `hide` is excluded from search with `needSearch`
		// false, and `area` is a plain field.
		call("/resources/classify/meta/save.do", ADMIN, "classifyId", cid, "meta", "[{\"name\":\"kind\",\"alias\":\"k\",\"type\":5,\"enums\":\"甲" + u
				+ ";乙" + u + "\"},{\"name\":\"hide\",\"alias\":\"h\",\"type\":2,\"needSearch\":false},{\"name\":\"area\",\"alias\":\"a\",\"type\":1}]");
		String id = "q" + u;
		// The resource is inserted directly with `kind` 1. The later check for the second enum
		// word shows that the index is zero-based. SRID 4490 and the 2001 parent appear in the
		// index as "cgcs2000" and "wmts".
		jdbc.update("insert into tbres_resources (f_id, f_name, f_type, f_description, f_meta_data, f_status, f_is_del) values (?, ?, ?, ?, ?::json, 1, 0)",
				id, "名" + u, type, "述" + u, "{\"srid\":4490,\"kind\":1,\"hide\":\"藏" + u + "\",\"area\":3.5}");
		String key = "select f_key::text from tbres_resources where f_id = ?";
		// The static flag is global, so it is saved here and restored in `finally` for the tests
		// that run after this one.
		String on = ConfigConstants.fullTextRetrieval;
		try {
			// With the flag off, refresh still reports its success message but leaves `f_key`
			// null.
			ConfigConstants.fullTextRetrieval = "off";
			assertEquals("同步成功", call("/query/refresh.do", null).getString("message"));
			assertNull(jdbc.queryForObject(key, String.class, id));
			ConfigConstants.fullTextRetrieval = "on";
			// With the flag on, an anonymous refresh is refused and one with USER's token
			// succeeds.
			assertFalse(call("/query/refresh.do", null).getBooleanValue("success"));
			assertTrue(call("/query/refresh.do", USER).getBooleanValue("success"));
		} finally {
			ConfigConstants.fullTextRetrieval = on;
		}
		String k = jdbc.queryForObject(key, String.class, id);
		// The text form of a tsvector quotes each lexeme, so every expected word is looked up as
		// 'word'.
		for (String word : new String[] {"名" + u, "述" + u, "wmts", "cgcs2000", "乙" + u, "3.5"}) {
			assertTrue(k.contains("'" + word + "'"), k + " lacks " + word);
		}
		assertFalse(k.contains("藏" + u));
		assertEquals(1, jdbc.queryForObject("select count(*) from tbres_resources where f_key @@ to_tsquery('test_parser', ?)", Integer.class, "乙" + u));
	}

	@Test
	void vectorRowsByPageAndRegion() throws Exception {
		// The region code is "33" followed by ten random digits.
		String table = "vq_" + u, region = "33" + ThreadLocalRandom.current().nextLong(1000000000L, 9999999999L);
		jdbc.execute("create table " + table + " (gid serial primary key, name varchar, geom geometry(Point, 4326))");
		// This inserts ten points p0 to p9 with x = 119.5 + 0.3·i. The region polygon spans x 119
		// to 121, so p0 to p5, at x 119.5 to 121.0, give the six rows expected later.
		jdbc.update("insert into " + table + " (name, geom) select 'p' || i, st_setsrid(st_makepoint(119.5 + i * 0.3, 29.5), 4326) from generate_series(0, 9) i");
		jdbc.update("insert into tbime_custom_region (f_code, f_name, f_level, geom) values (?, ?, 2, st_geomfromtext('POLYGON((119 29,121 29,121 31,119 31,119 29))', 4326))",
				region, "区" + u);
		String url;
		// The resource's address is the URL of the test's own data source, so the endpoint reads
		// the table created above.
		try (Connection c = jdbc.getDataSource().getConnection()) {
			url = c.getMetaData().getURL();
		}
		JSONObject access = new JSONObject();
		access.put("address", url);
		access.put("user", "postgres");
		access.put("password", "");
		access.put("tableName", table);
		JSONObject res = new JSONObject();
		res.put("name", "V" + u);
		res.put("type", 1001001);
		res.put("access", access.toJSONString());
		res.put("metaData", "{\"srid\":4326,\"xmin\":119,\"xmax\":123,\"ymin\":29,\"ymax\":30}");
		res.put("status", 1);
		String id = call("/resources/base/register.do", ADMIN, "json", res.toJSONString()).getJSONObject("data").getString("id");
		// Connections left idle in transaction are counted before the queries; the count must not
		// grow by the end.
		String idle = "select count(*) from pg_stat_activity where datname = current_database() and state = 'idle in transaction'";
		Integer idle0 = jdbc.queryForObject(idle, Integer.class);

		// Pages start at 0, so page 1 with 3 rows starts at the fourth point, p3.
		JSONObject data = call("/query/vector/list.do", null, "id", id, "pageIndex", "1", "rows", "3").getJSONObject("data");
		assertEquals(10, data.getIntValue("totalCount"));
		assertEquals("p3", data.getJSONArray("data").getJSONObject(0).getString("name"));
		// With the default page, the second of two rows is p1 at 119.5 + 0.3 = 119.8.
		assertEquals("POINT(119.8 29.5)", call("/query/vector/list.do", USER, "id", id, "rows", "2").getJSONObject("data").getJSONArray("data")
				.getJSONObject(1).getString("geom"));
		assertEquals("POINT", data.getString("geometryType"));
		assertEquals(id, data.getJSONObject("dataMessage").getString("id"));
		// The returned resource description carries no `access` value.
		assertNull(data.getJSONObject("dataMessage").getString("access"));
		assertTrue(data.getJSONArray("columns").contains("geom"));
		data = call("/query/vector/list.do", null, "id", id, "regionCode", region, "rows", "10").getJSONObject("data");
		assertEquals(6, data.getIntValue("totalCount"));
		assertEquals(6, data.getJSONArray("data").size());
		assertTrue(jdbc.queryForObject(idle, Integer.class) <= idle0);
		// An unknown id gets the message "No value present", the message `java.util.Optional`
		// gives when it is empty.
		assertEquals("No value present", call("/query/vector/list.do", null, "id", "no" + u).getString("message"));
		jdbc.update("update tbres_resources set f_is_del = 1 where f_id = ?", id);
		jdbc.update("delete from tbime_custom_region where f_code = ?", region);
		jdbc.execute("drop table " + table);
	}
}
