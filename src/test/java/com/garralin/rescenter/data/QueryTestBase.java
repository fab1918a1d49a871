/*
 * Shared fixture for the query and tile tests. register creates a fresh four-row point table,
 * registers it as vector data under the given token and keeps its name in a field. getJson issues
 * plain GETs and parses the JSON body.
 */
package com.garralin.rescenter.data;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.ApiTest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A point table a 10 shop, b 20 shop, c 30 school (Beijing), d 50 park (Shanghai), registered by the user. */
abstract class QueryTestBase extends ApiTest {
	/**
	 * Name of the table from the latest register call. Each call overwrites it, so subclasses read
	 * it only after registering.
	 */
	protected String table;

	protected long register(String token) throws Exception {
		table = "q_" + UUID.randomUUID().toString().substring(0, 8);
		// gid is serial, so a fresh table numbers its rows 1 to 4 in insert order.
		jdbc.execute("create table " + table + " (gid serial primary key, name varchar(20), kind varchar(20), val int4, geom geometry(Point,4326))");
		jdbc.execute("insert into " + table + "(name,kind,val,geom) values ('a','shop',10,'SRID=4326;POINT(116.40 39.90)'),"
				+ "('b','shop',20,'SRID=4326;POINT(116.41 39.91)'),('c','school',30,'SRID=4326;POINT(116.42 39.92)'),('d','park',50,'SRID=4326;POINT(121.47 31.23)')");
		JSONObject access = new JSONObject();
		access.put("address", ConfigConstants.pgUrl);
		access.put("user", ConfigConstants.pgUsername);
		access.put("password", ConfigConstants.pgPassword);
		access.put("tableName", table);
		JSONObject json = new JSONObject();
		json.put("name", table);
		json.put("tableName", table);
		// access goes in as a JSON string nested inside the outer JSON, not as an object.
		json.put("access", access.toJSONString());
		return call("/data/vector/register.do", token, "json", json.toJSONString()).getJSONObject("data").getLongValue("id");
	}

	protected JSONObject getJson(String url) throws Exception {
		// Decodes the body as UTF-8 explicitly, because the asserted messages contain non-ASCII
		// text.
		return JSON.parseObject(mvc.perform(get(url)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}
}
