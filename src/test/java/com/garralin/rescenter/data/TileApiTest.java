/*
 * Caches a registered table's vector tiles for levels 3 to 5 and waits for the background run,
 * then checks its log. It starts a second cache over everything and stops it. It then publishes
 * the first cache as a service and queries field values through that service by service name and
 * layer id. status() polls the database, so the assertions do not race the background work.
 */
package com.garralin.rescenter.data;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class TileApiTest extends QueryTestBase {

	/**
	 * Polls f_status every 100 ms, at most 300 times (about 30 s), while it is 0, then returns one
	 * last read. The test expects 1 after a finished run and 2 after a stop.
	 */
	int status(String id) throws Exception {
		for (int i = 0; i < 300 && jdbc.queryForObject("select f_status from tbime_custom_data where f_id = ?", Integer.class, Long.valueOf(id)) == 0; i++) {
			Thread.sleep(100);
		}
		return jdbc.queryForObject("select f_status from tbime_custom_data where f_id = ?", Integer.class, Long.valueOf(id));
	}

	@Test
	void cacheStopAndServitize() throws Exception {
		long source = register(USER);
		JSONObject data = call("/data/vectortile/cache.do", USER, "id", "" + source, "json", "{\"name\":\"缓存\"}", "start", "3", "end", "5").getJSONObject("data");
		String id = data.getString("id");
		// A tile cache is created with type 1003 and keeps the registered data's id as its
		// sourceId.
		assertEquals(1003, data.getIntValue("type"));
		assertEquals(source, data.getLongValue("sourceId"));
		assertEquals(1, status(id));
		// The log's last lines report level 5, the end level requested, and then completion.
		assertTrue(call("/data/vectortile/cache/log.do", USER, "taskId", data.getString("taskId")).getString("data").endsWith("级别5完成\n完成\n"));
		// USER2 may not cache USER's data, so a permission message comes back.
		assertEquals("您没有权限缓存该数据！", call("/data/vectortile/cache.do", USER2, "id", "" + source, "json", "{}").getString("message"));

		// Caches the cache itself with no level range; the cache is stopped at once below.
		String all = call("/data/vectortile/cache.do", USER, "id", id, "json", "{\"name\":\"全部\"}").getJSONObject("data").getString("id");
		assertTrue(call("/data/vectortile/stopCache.do", USER, "layerId", all).getBooleanValue("success"));
		assertEquals(2, status(all));
		// The task id for the log is read from the table, since the stop call is only checked for
		// success.
		String task = jdbc.queryForObject("select f_task_id from tbime_custom_data where f_id = ?", String.class, Long.valueOf(all));
		assertTrue(call("/data/vectortile/cache/log.do", USER, "taskId", task).getString("data").endsWith("已停止\n"));
		// Stopping an unknown layer id reports failure.
		assertFalse(call("/data/vectortile/stopCache.do", USER, "layerId", "-1").getBooleanValue("success"));

		String svc = "t" + UUID.randomUUID().toString().substring(0, 8);
		// A servitization without serviceName is rejected with a missing-parameter message.
		assertEquals("缺少服务名参数！", call("/data/vectortile/servitization.do", USER, "id", id, "json", "{\"name\":\"x\"}").getString("message"));
		JSONObject service = call("/data/vectortile/servitization.do", USER, "id", id, "json", "{\"name\":\"服务\",\"serviceName\":\"" + svc + "\"}").getJSONObject("data");
		assertEquals(2004, service.getIntValue("type"));
		// Exactly one service row with the new name exists for user id 2.
		assertEquals(1, jdbc.queryForObject("select count(*) from tbime_custom_service where f_service_name = ? and f_userid = 2", Integer.class, svc));

		// The template has two %s slots, filled with the endpoint name and the field name; levels
		// 3 to 5 match the cache.
		String layer = "/data/query/%s.do?serverName=" + svc + "&layer=" + id + "&field=%s&beginLevel=3&endLevel=5";
		assertEquals(JSON.parseArray("['park','school','shop']"), getJson(String.format(layer, "getFieldDistinctByLayer", "kind")).getJSONArray("data"));
		assertEquals(JSON.parseArray("['10','20','30','50']"), getJson(String.format(layer, "getFieldValueByLayer", "val")).getJSONArray("data"));
		// Two levels over 10 to 50 give a width of 20, so level 1 is 10 to 30.
		JSONObject levels = getJson(String.format(layer, "getFieldLevelsByLayer", "val") + "&num=2").getJSONObject("data");
		assertEquals("10.0-30.00", levels.getJSONObject("levels").getString("1"));
		// An altered service name yields a not-found message naming it, and layer 0 yields a
		// layer-not-found message.
		assertEquals("没找到服务x" + svc, getJson(String.format(layer.replace("=" + svc, "=x" + svc), "getFieldValueByLayer", "val")).getString("message"));
		assertEquals("没找到图层\"0\"", getJson(String.format(layer.replace("layer=" + id, "layer=0"), "getFieldValueByLayer", "val")).getString("message"));
	}
}
