/*
 * Checks the portal and manager statistics endpoints by moving them by known amounts. The test
 * first takes baseline counts. It then registers two services and one data resource under a new
 * two-level custom region and records four usage applications. Portal counts are compared as
 * deltas against the baselines. Manager counts are read inside a time window that only this test's
 * registrations fall in. The `register`, `stat` and `find` helpers build requests and pick entries
 * out of the JSON replies, and the custom region rows inserted at the start are deleted only on
 * the last line.
 */
package com.garralin.rescenter.resmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;

/** Portal (/statistics/count/*, /res/hot.do) and manager (/statistics/manager/*) statistics over registered resources. */
class StatisticsJobsTest extends ApiTest {
	/**
	 * An eight-character random suffix for this run, so that names and region names match only the
	 * rows created here.
	 */
	final String u = UUID.randomUUID().toString().substring(0, 8);

	/**
	 * Every resource gets the same point geometry and SRID 4326, and its access URL embeds its
	 * name. The call returns `data.id` from the register reply. The seven-digit type carries its
	 * four-digit parent class, so 2001001 is counted under 2001 in the manager classify check.
	 */
	String register(String token, String name, int type, String region, String node) throws Exception {
		JSONObject res = new JSONObject();
		res.put("name", name);
		res.put("type", type);
		res.put("access", "{\"url\":\"http://127.0.0.1:18080/" + name + "\"}");
		res.put("metaData", "{\"srid\":4326}");
		res.put("status", 1);
		res.put("source", 1);
		res.put("regionCode", region);
		res.put("wkt", "POINT(120 30)");
		return call("/resources/base/register.do", token, "json", res.toJSONString(), "nodeId", node).getJSONObject("data").getString("id");
	}

	/**
	 * Calls `/statistics/<url>.do` without a token and asserts success, passing the whole reply as
	 * the message so that a failing call shows its body.
	 */
	JSONObject stat(String url, String... params) throws Exception {
		JSONObject r = call("/statistics/" + url + ".do", null, params);
		assertTrue(r.getBooleanValue("success"), r.toJSONString());
		return r;
	}

	/**
	 * Compares values by their string form, so the number 2 matches "2". When nothing matches it
	 * returns an empty object, whose `getLongValue` gives 0, so a baseline for an entry that does
	 * not exist yet counts as 0.
	 */
	static JSONObject find(JSONArray list, String key, Object value) {
		return list.stream().map(o -> (JSONObject) o).filter(o -> String.valueOf(value).equals(o.getString(key))).findFirst().orElse(new JSONObject());
	}

	@Test
	void portalAndManagerCounts() throws Exception {
		// Resources must be put on a live node of an active catalog, so the test is skipped rather
		// than failed when the database has none.
		List<String> nodes = jdbc.queryForList("select n.f_id from tbres_catalog_node n join tbres_catalog c on c.f_id = n.f_catalog_id "
				+ "where c.f_status = 1 and n.f_is_del <> 1 limit 1", String.class);
		assumeTrue(!nodes.isEmpty(), "no catalog in use");
		// The province code is "9" plus five random digits, e.g. 912345, and its city appends
		// "01", giving 91234501.
		String prov = "9" + ThreadLocalRandom.current().nextInt(10000, 99999), city = prov + "01", pName = "省" + u, cName = "市" + u;
		jdbc.update("insert into tbime_custom_region (f_code, f_name, f_level, f_province, f_city) values (?, ?, 1, ?, null), (?, ?, 2, ?, ?)",
				prov, pName, pName, city, cName, pName, cName);
		// Baselines are taken before registering because the database may already hold other
		// resources; every portal check below is a difference from these values.
		JSONObject all0 = stat("count/all").getJSONObject("data"), cls0 = stat("count/classify").getJSONObject("data");
		long month0 = stat("count/month").getLongValue("data"), apply0 = stat("count/apply").getJSONObject("data").getLongValue("applyCount");
		long user0 = find(stat("count/apply", "resType", "2", "rows", "100").getJSONArray("data"), "id", 2).getLongValue("count");

		// The window starts one second early, and the end is set one second late after the
		// registrations, so that clock granularity cannot push a new row outside it.
		long start = System.currentTimeMillis() - 1000;
		// S1 is a 2001001 service by ADMIN in the city, S2 is a 2002001 service by USER2 in the
		// province, and D1 is 1002001 data by USER in the city.
		String s1 = register(ADMIN, "S1" + u, 2001001, city, nodes.get(0));
		String s2 = register(USER2, "S2" + u, 2002001, prov, nodes.get(0));
		String d1 = register(USER, "D1" + u, 1002001, city, nodes.get(0));
		String end = "" + (System.currentTimeMillis() + 1000);
		// USER applies for S1 and S2, and USER2 applies for S1 and D1. That makes four
		// applications, two of them on S1, which the sum on the next line confirms.
		assertTrue(call("/auth/usage/group/apply.do", USER, "json", "{\"resIds\":\"" + s1 + "," + s2 + "\"}").getBooleanValue("success"));
		assertTrue(call("/auth/usage/group/apply.do", USER2, "json", "{\"resIds\":\"" + s1 + "," + d1 + "\"}").getBooleanValue("success"));
		assertEquals(4, jdbc.queryForObject("select sum(f_apply_count) from tbres_apply_count where f_res_id in (?, ?, ?)", Long.class, s1, s2, d1));

		// portal
		JSONObject all = stat("count/all").getJSONObject("data");
		assertEquals(all0.getLongValue("dataCount") + 1, all.getLongValue("dataCount"));
		assertEquals(all0.getLongValue("serviceCount") + 2, all.getLongValue("serviceCount"));
		assertEquals(all.getLongValue("dataCount"), stat("count/data").getLongValue("data"));
		assertEquals(all.getLongValue("serviceCount"), stat("count/service").getLongValue("data"));
		// All three registrations fall in the current month.
		assertEquals(month0 + 3, stat("count/month").getLongValue("data"));
		JSONObject cls = stat("count/classify").getJSONObject("data");
		assertEquals(find(cls0.getJSONArray("classify3"), "type", 2001001).getLongValue("count") + 1,
				find(cls.getJSONArray("classify3"), "type", 2001001).getLongValue("count"));
		assertEquals(find(cls0.getJSONArray("classify2"), "type", 1002).getLongValue("count") + 1,
				find(cls.getJSONArray("classify2"), "type", 1002).getLongValue("count"));
		// The service applications are S1 twice plus S2 once, giving 3; the application on D1 is
		// for data and is not counted here.
		assertEquals(cls0.getJSONObject("applyCount").getLongValue("service") + 3, cls.getJSONObject("applyCount").getLongValue("service"));
		JSONArray regions = stat("count/region").getJSONObject("data").getJSONArray("data");
		// Without `all`, each region counts only resources placed directly on it: S2 on the
		// province, S1 and D1 on the city. With `all=1` the province also includes its city,
		// giving 3.
		assertEquals(1, find(regions, "code", prov).getIntValue("count"));
		assertEquals(2, find(regions, "code", city).getIntValue("count"));
		assertEquals(3, find(stat("count/region", "all", "1").getJSONObject("data").getJSONArray("data"), "code", prov).getIntValue("count"));
		assertEquals(apply0 + 4, stat("count/apply").getJSONObject("data").getLongValue("applyCount"));
		// USER applied for two resources, which is why the entry with id 2 grows by 2.
		assertEquals(user0 + 2, find(stat("count/apply", "resType", "2", "rows", "100").getJSONArray("data"), "id", 2).getLongValue("count"));
		JSONArray hot = stat("res/hot", "resType", "2", "rows", "1000").getJSONArray("data");
		assertEquals(2, find(hot, "id", s1).getLongValue("count"));
		assertEquals("/resources/thumb/thumb.do?id=" + s2, find(hot, "id", s2).getString("thumb"));
		// The `percentage` values over the whole hot list must add up to 100, within 0.001.
		assertEquals(100, hot.stream().mapToDouble(o -> ((JSONObject) o).getDoubleValue("percentage")).sum(), 0.001);
		// D1 is data, so it is absent from the resType 2 hot list.
		assertTrue(find(stat("res/hot", "resType", "2", "rows", "1000").getJSONArray("data"), "id", d1).isEmpty());

		// manager: only this test's resources fall in the time window
		String[] w = {"startTime", "" + start, "endTime", end};
		JSONObject svc = stat("manager/service", w).getJSONObject("data");
		// The two services have two types (2001 and 2002) and come from two organisations, those
		// of ADMIN and USER2.
		assertEquals(2, svc.getIntValue("serviceCount"));
		assertEquals(2, svc.getIntValue("typeCount"));
		assertEquals(2, svc.getIntValue("orgCount"));
		JSONArray orgs = stat("manager/publishOrg", w).getJSONArray("data");
		assertEquals(1, find(orgs, "name", "资源中心").getIntValue("classCount"));
		assertEquals(1, find(orgs, "name", "测试单位二").getIntValue("count"));
		// Filtering the overview by the city finds only S1, because D1 is data, and the row's
		// region is the city's name.
		JSONObject ov = stat("manager/overview", "startTime", w[1], "endTime", end, "page", "0", "rows", "10", "regionCode", city).getJSONObject("data");
		assertEquals(1, ov.getIntValue("total"));
		assertEquals(cName, ov.getJSONArray("result").getJSONObject(0).getString("region"));
		// Without a time window, the overview is narrowed by a unit substring plus the exact name
		// and returns S2's `f_id`.
		assertEquals(s2, stat("manager/overview", "unit", "单位二", "page", "0", "rows", "10", "name", "S2" + u).getJSONObject("data")
				.getJSONArray("result").getJSONObject(0).getString("f_id"));
		JSONArray reg = stat("manager/region", w).getJSONArray("data");
		// Without `all`, S1 is counted on the city and S2 on the province. With `all=1` the
		// province gets both, as both `count` and `classCount`.
		assertEquals(1, find(reg, "name", cName).getIntValue("count"));
		assertEquals(1, find(reg, "name", pName).getIntValue("count"));
		reg = stat("manager/region", "all", "1", "startTime", w[1], "endTime", end).getJSONArray("data");
		assertEquals(2, find(reg, "name", pName).getIntValue("count"));
		assertEquals(2, find(reg, "name", pName).getIntValue("classCount"));
		JSONArray mc = stat("manager/classify", w).getJSONArray("data");
		assertEquals("WMS", find(mc, "type", 2002).getString("name"));
		assertEquals(1, find(mc, "type", 2001).getIntValue("count"));
		// The detail for ADMIN's unit lists only S1, and its types start with 2001. The detail for
		// the province lists both S1 and S2, since the city lies under it.
		JSONObject det = stat("manager/statistics/detail", "unit", "资源中心", "startTime", w[1], "endTime", end).getJSONObject("data");
		assertEquals(Set.of("S1" + u), Set.copyOf(det.getJSONArray("names").toJavaList(String.class)));
		assertEquals(2001, det.getJSONArray("types").getIntValue(0));
		det = stat("manager/statistics/detail", "region", pName, "startTime", w[1], "endTime", end).getJSONObject("data");
		assertEquals(Set.of("S1" + u, "S2" + u), Set.copyOf(det.getJSONArray("names").toJavaList(String.class)));
		// An unknown region makes the detail call report failure, and so does an overview call
		// without page parameters.
		assertFalse(call("/statistics/manager/statistics/detail.do", null, "region", "无此地" + u).getBooleanValue("success"));
		assertFalse(call("/statistics/manager/overview.do", null).getBooleanValue("success"));
		jdbc.update("delete from tbime_custom_region where f_code in (?, ?)", prov, city);
	}
}
