/*
 * Exercises the fence endpoints against a throwaway PostGIS polygon table with three rows. One
 * fence is saved with access settings and a thumbnail, and a second is saved with only a name. The
 * test then checks listing, thumbnails, point containment, lookup by polygon name and deletion.
 * The table is dropped before the last query so that query has to fail.
 */
package com.garralin.rescenter.data;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.ApiTest;

import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class FenceApiTest extends ApiTest {

	/**
	 * Fetches a fence thumbnail's raw body bytes by fence id through a plain GET with no token
	 * header.
	 */
	byte[] thumb(String id) throws Exception {
		return mvc.perform(get("/fence/thumb/thumb.do?id=" + id)).andReturn().getResponse().getContentAsByteArray();
	}

	@Test
	void fences() throws Exception {
		// Takes the first 8 characters of a random UUID, such as "f_3fa85f64", so concurrent or
		// repeated runs never share a table.
		String table = "f_" + UUID.randomUUID().toString().substring(0, 8);
		jdbc.execute("create table " + table + " (code varchar(12) primary key, title varchar(20), geom geometry(Polygon,4326))");
		// Rows 1 and 2 are adjacent one-degree squares that meet at longitude 116. Row 3 is a
		// large square covering both.
		jdbc.execute("insert into " + table + " values ('1','东','SRID=4326;POLYGON((116 39,117 39,117 40,116 40,116 39))'),"
				+ "('2','西','SRID=4326;POLYGON((115 39,116 39,116 40,115 40,115 39))'),('3','大','SRID=4326;POLYGON((110 30,120 30,120 45,110 45,110 30))')");
		// The access JSON names the table, its key column and the column holding polygon names;
		// the connection settings are added afterwards.
		JSONObject access = JSON.parseObject("{\"tableName\":\"" + table + "\",\"primaryKey\":\"code\",\"polygonName\":\"title\"}");
		access.put("address", ConfigConstants.pgUrl);
		access.put("user", ConfigConstants.pgUsername);
		access.put("password", ConfigConstants.pgPassword);
		// The thumbnail's base64 payload decodes to the bytes 1, 2, 3, which the thumbnail check
		// below expects back unchanged.
		String id = call("/fence/save.do", null, "name", table, "access", access.toJSONString(), "thumb", "data:image/png;base64,AQID").getJSONObject("data").getString("id");
		// Has no access and no thumbnail, so later it serves a PNG thumbnail and containment
		// checks against it fail.
		String bare = call("/fence/save.do", null, "name", table + "b").getJSONObject("data").getString("id");
		assertEquals(table, jdbc.queryForObject("select f_name from tbime_custom_fence where f_id = ?", String.class, id));

		JSONObject list = call("/fence/list.do", null, "rows", "100", "page", "0");
		assertTrue(list.getIntValue("totalCount") >= 2);
		assertTrue(list.getJSONArray("results").toJSONString().contains(bare));
		assertArrayEquals(new byte[] {1, 2, 3}, thumb(id));
		// Only the first four bytes, the PNG signature, are compared, because the image body
		// itself is not fixed.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(thumb(bare), 4));

		// The point (116.5, 39.5) lies in square 1 and in the large polygon 3 but not in square 2,
		// so of ids 1,2,3 only 1 and 3 remain.
		assertEquals(JSON.parseArray("['1','3']"), call("/fence/contain.do", null, "x", "116.5", "y", "39.5", "fenceId", id, "featureIds", "1,2,3").getJSONArray("data"));
		// The point (111, 31) lies only inside polygon 3, so of ids 1,3 only 3 comes back.
		assertEquals(JSON.parseArray("['3']"), call("/fence/contain.do", null, "x", "111", "y", "31", "fenceId", id, "featureIds", "1,3").getJSONArray("data"));
		assertFalse(call("/fence/contain.do", null, "x", "116.5", "y", "39.5", "fenceId", bare, "featureIds", "1").getBooleanValue("success"));
		assertEquals("西", call("/fence/query.do", null, "fenceId", id, "polygonName", "西").getString("data"));
		// An unknown polygon name yields null data rather than a failure.
		assertNull(call("/fence/query.do", null, "fenceId", id, "polygonName", "北").get("data"));
		assertEquals("没有该数据！", call("/fence/query.do", null, "fenceId", "none").getString("message"));
		jdbc.execute("drop table " + table);
		// With its table gone, a query on the fence reports failure instead of returning null.
		assertFalse(call("/fence/query.do", null, "fenceId", id, "polygonName", "西").getBooleanValue("success"));

		call("/fence/delete.do", null, "id", bare);
		// Deletion removes the fence row itself, leaving a count of zero.
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_fence where f_id = ?", Integer.class, bare));
	}
}
