package com.garralin.rescenter.resauth;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.UUID;

/** Helpers of the resauth job tests: resources to apply for, rows written by the async message task. */
abstract class ResauthApi extends ApiTest {

	/**
	 * Eight hex characters of a random UUID keep the names and ids of one run apart from rows that
	 * earlier runs left behind.
	 */
	static String uid() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/** A new catalog node, so that no grant made elsewhere applies to the resources put on it. */
	String node() {
		String id = "node-" + uid();
		jdbc.update("insert into tbres_catalog_node (f_id, f_pid, f_name, f_level, f_status, f_sort, f_meta_data, f_is_del, f_catalog_id)"
				+ " values (?, '8a94a45665a2408f0165a76d1fa90003', ?, 1, 1, 9, '[]', 0, '8a94a45665a2408f0165a76d1fa90003')", id, id);
		return id;
	}

	/** A published resource on the node, registered by the admin; its id. */
	String res(String node, String name, int type, String url) throws Exception {
		// The url is escaped twice because access is a JSON string nested inside the json
		// parameter.
		String access = "{\\\"url\\\":\\\"" + url + "\\\"}";
		JSONObject r = call("/resources/base/register.do", ADMIN, "nodeId", node, "json",
				"{\"name\":\"" + name + "\",\"type\":" + type + ",\"status\":1,\"access\":\"" + access + "\",\"metaData\":\"{}\"}");
		return r.getJSONObject("data").getString("id");
	}

	String str(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	int count(String sql, Object... args) {
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	/** Waits up to 5 s for the count of sql to reach n. */
	int await(int n, String sql, Object... args) throws InterruptedException {
		int c = 0;
		// The count is read before each sleep, so a target already reached returns at once. After
		// 50 tries, about 5 s, the last count is returned for the caller's assertion to fail on.
		for (int i = 0; i < 50 && (c = count(sql, args)) < n; i++) {
			Thread.sleep(100);
		}
		return c;
	}
}
