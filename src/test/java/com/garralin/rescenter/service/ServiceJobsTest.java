/*
 * Checks the user's own services, system services and service thumbnails through the API and the
 * `tbime_custom_service` table. `kong()` reads a text listing from a local HTTP endpoint; whether
 * a service's URL or name appears in it shows whether registering or deleting reached that side.
 * Each test uses a fresh `uid()` so that names and URLs are unique to the run.
 */
package com.garralin.rescenter.service;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** My services, system services and service thumbnails, with the Kong stand-in and the publish tables. */
class ServiceJobsTest extends ApiTest {
	/**
	 * A base64 image used as a thumbnail; the thumb endpoint must return exactly its decoded
	 * bytes.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";

	String uid() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	/**
	 * Returns the whole body from port 18001 as a string, decoded with the platform charset.
	 */
	String kong() throws Exception {
		try (var in = new URL("http://127.0.0.1:18001/garralin-token-auth").openStream()) {
			return new String(in.readAllBytes());
		}
	}

	/**
	 * `queryForObject` throws unless exactly one service has this name, which is why every name
	 * carries the run's uid.
	 */
	String id(String name) {
		return jdbc.queryForObject("select f_id from tbime_custom_service where f_name = ?", String.class, name);
	}

	JSONObject register(String token, String json) throws Exception {
		return call("/service/base/register.do", token, "json", json);
	}

	@Test
	void myServices() throws Exception {
		String n = uid(), url = "http://example.org/wms/" + n;
		assertTrue(register(USER, "{\"name\":\"a" + n + "\",\"url\":\"" + url + "\",\"type\":2002,\"source\":1,\"description\":\"b" + n
				+ "\",\"center\":\"POINT(10 20)\",\"thumb\":\"data:image/png;base64," + PNG + "\"}").getBooleanValue("success"));
		// The same user registering the same URL a second time is refused.
		assertFalse(register(USER, "{\"name\":\"c" + n + "\",\"url\":\"" + url + "\",\"type\":2002,\"source\":1}").getBooleanValue("success"));
		register(USER, "{\"name\":\"b" + n + "\",\"url\":\"" + url + "/b\",\"type\":2001,\"source\":1,\"srid\":3857}");
		String a = id("a" + n), b = id("b" + n);
		assertTrue(kong().contains(url));

		// The keyword "b"+n matches service a through its description and service b through its
		// name, which gives 2, and b comes first.
		JSONObject list = call("/service/base/list.do", USER, "keyWord", "b" + n, "rows", "10", "pageIndex", "0");
		assertEquals(2, list.getIntValue("totalCount"));
		assertEquals(b, list.getJSONArray("results").getJSONObject(0).getString("id"));
		assertEquals(0, call("/service/base/available/list.do", USER2, "keyWord", n, "rows", "10", "pageIndex", "0").getIntValue("totalCount"));
		// USER's count must equal the table rows of user id 2.
		assertEquals(jdbc.queryForObject("select count(*) from tbime_custom_service where f_userid = 2", Long.class),
				call("/service/base/count.do", USER).getLong("data"));

		JSONObject detail = call("/service/base/detail.do", USER, "id", a).getJSONObject("data");
		// The center POINT(10 20) comes back split into centerX 10 and centerY 20.
		assertEquals(10.0, detail.getDoubleValue("centerX"));
		assertEquals(20.0, detail.getDoubleValue("centerY"));
		assertFalse(call("/service/base/detail.do", USER, "id", "nope" + n).getBooleanValue("success"));

		byte[] thumb = mvc.perform(post("/service/thumb/thumb.do").param("id", a)).andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(Base64.getDecoder().decode(PNG), thumb);
		// Service b has no thumbnail, so it gets the `default.png` from the classpath.
		byte[] none = mvc.perform(post("/service/thumb/thumb.do").param("id", b)).andReturn().getResponse().getContentAsByteArray();
		assertArrayEquals(getClass().getClassLoader().getResourceAsStream("default.png").readAllBytes(), none);

		// USER2 cannot update USER's service.
		assertFalse(register(USER2, "{\"id\":\"" + a + "\",\"name\":\"x" + n + "\"}").getBooleanValue("success"));
		// The 5 ms pause makes the update time strictly later than the creation time checked
		// below.
		Thread.sleep(5);
		// A bounding box 0.001 degrees wide must give zoom 19, and the update must keep the
		// thumbnail.
		register(USER, "{\"id\":\"" + a + "\",\"name\":\"a2" + n + "\",\"xmin\":1,\"xmax\":1.001,\"ymin\":1,\"ymax\":1.001}");
		assertEquals(1, jdbc.queryForObject("select count(*) from tbime_custom_service where f_id = ? and f_name = ? and f_zoom = 19"
				+ " and f_update_time > f_create_time and f_thumb is not null", Integer.class, a, "a2" + n));
	}

	@Test
	void publishCancelDelete() throws Exception {
		String n = uid(), url = "http://example.org/wmts/" + n;
		register(USER, "{\"name\":\"p" + n + "\",\"url\":\"" + url + "\",\"type\":2001,\"source\":1,\"srid\":4326}");
		String s = id("p" + n), json = "{\"name\":\"r" + n + "\",\"type\":2001001,\"metaData\":\"{\\\"srid\\\":4326}\",\"access\":\"{\\\"url\\\":\\\""
				+ url + "\\\"}\",\"wkt\":\"POLYGON((1 1,2 1,2 2,1 2,1 1))\"}";
		// Only the owner may publish, and the reply's `data.id` is the service id. A second
		// publish of the same service is refused.
		assertFalse(call("/service/base/publish.do", USER2, "id", s, "json", json).getBooleanValue("success"));
		assertEquals(s, call("/service/base/publish.do", USER, "id", s, "json", json, "nodeId", "resmain-default-node").getJSONObject("data").getString("id"));
		assertFalse(call("/service/base/publish.do", USER, "id", s, "json", json).getBooleanValue("success"));
		// Publishing links a new resource to the service and opens a publish application with
		// status 0.
		String res = jdbc.queryForObject("select f_res_id from tbime_custom_service where f_id = ?", String.class, s);
		assertEquals(1, jdbc.queryForObject("select count(*) from tbres_resources where f_name = ?", Integer.class, "r" + n));
		assertEquals(0, jdbc.queryForObject("select f_status from tbres_publish_apply where f_res_id = ?", Integer.class, res));
		assertEquals(1, call("/service/base/list.do", USER, "keyWord", n, "publishStatus", "0").getIntValue("totalCount"));

		// Only the owner may cancel. Cancelling clears the link and removes the application rows.
		assertFalse(call("/service/base/cancel.do", USER2, "resId", res).getBooleanValue("success"));
		assertTrue(call("/service/base/cancel.do", USER, "resId", res).getBooleanValue("success"));
		assertNull(jdbc.queryForObject("select f_res_id from tbime_custom_service where f_id = ?", String.class, s));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbres_publish_apply where f_res_id = ?", Integer.class, res));

		assertFalse(call("/service/base/delete.do", USER2, "ids", s).getBooleanValue("success"));
		call("/service/base/delete.do", USER, "ids", s);
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_service where f_id = ?", Integer.class, s));
		// Once the service is deleted, its URL is gone from the `kong()` listing.
		assertFalse(kong().contains(url));
	}

	@Test
	void systemServices() throws Exception {
		String n = uid();
		// The current default services are saved because setting a new default clears the others,
		// as the single-row result below shows. They are restored after the delete.
		List<String> defaults = jdbc.queryForList("select f_id from tbime_custom_service where f_is_default = 1", String.class);
		assertTrue(call("/service/base/system/register.do", ADMIN, "json", "{\"name\":\"s" + n + "\",\"serviceName\":\"v" + n
				+ "\",\"styleId\":\"st\",\"type\":2004,\"srid\":4326,\"url\":\"http://x\"}").getBooleanValue("success"));
		String s = id("s" + n);
		// System registration builds the URL from the service name and `styleId`, and sets the
		// label-map and same-source flags to 1.
		assertEquals(1, jdbc.queryForObject("select count(*) from tbime_custom_service where f_id = ? and f_url = ? and f_labelmap = 1"
				+ " and f_is_same_source = 1", Integer.class, s, "http://127.0.0.1:18080/mapserver/vmap/v" + n + "/getMap?styleId=st"));
		assertTrue(kong().contains("\"v" + n + "--\""));
		JSONArray list = call("/service/base/system/list.do", ADMIN, "keyWord", n).getJSONArray("results");
		assertEquals("v" + n, list.getJSONObject(0).getString("serviceName"));
		assertEquals("s" + n, call("/service/base/system/detail.do", ADMIN, "id", s).getJSONObject("data").getString("name"));

		call("/service/base/system/default.do", ADMIN, "id", s, "isDefault", "1");
		assertEquals(List.of(s), jdbc.queryForList("select f_id from tbime_custom_service where f_is_default = 1", String.class));
		// USER may not change the status, and an unknown id is refused.
		assertFalse(call("/service/base/system/status.do", USER, "id", s, "status", "0").getBooleanValue("success"));
		assertFalse(call("/service/base/system/status.do", ADMIN, "id", "nope" + n, "status", "0").getBooleanValue("success"));
		call("/service/base/system/status.do", ADMIN, "id", s, "status", "0");
		assertEquals(0, jdbc.queryForObject("select f_status from tbime_custom_service where f_id = ?", Integer.class, s));

		call("/service/base/system/delete.do", ADMIN, "ids", s);
		defaults.forEach(d -> jdbc.update("update tbime_custom_service set f_is_default = 1 where f_id = ?", d));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_service where f_id = ?", Integer.class, s));
		assertFalse(kong().contains("\"v" + n + "--\""));
	}
}
