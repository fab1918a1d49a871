package com.garralin.rescenter.style;

import static com.garralin.rescenter.style.StyleJobsTest.gz;
import static com.garralin.rescenter.style.StyleJobsTest.inEngine;
import static com.garralin.rescenter.style.StyleJobsTest.meta;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.ApiTest;
import com.northpool.service.config.vector_service.IVectorService;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** Thematic maps, style thumbnails and the engine's service registry. */
class StyleMapJobsTest extends ApiTest {
	@Autowired
	MapServerClient msClient;
	@Autowired
	ConfigurableApplicationContext context;

	/**
	 * Inserts a data row for user 2 with a fixed extent and returns its generated id.
	 */
	long data(int type, int srid) {
		return jdbc.queryForObject("insert into tbime_custom_data(f_name,f_type,f_userid,f_srid,f_xmin,f_xmax,f_ymin,f_ymax) "
				+ "values ('d',?,2,?,110,120,30,40) returning f_id", Long.class, type, srid);
	}

	JSONObject thematic(String serverInfo, String meta, String isUpdate) throws Exception {
		return call("/style/thematic/saveThematic.do", USER, "serverInfo", serverInfo, "meteData", meta, "styleContent", gz("{}"), "isUpdate", isUpdate);
	}

	@Test
	void thematicMap() throws Exception {
		String u = UUID.randomUUID().toString().substring(0, 8), id = "t" + u;
		// svrNames is a comma-separated list of name-dataId pairs.
		String svrNames = "roads-" + data(1001, 4326) + ",rivers-" + data(1003, 4326);
		assertTrue(thematic("{\"serverName\":\"them" + u + "\",\"svrNames\":\"" + svrNames + "\"}", meta(id, "Them " + u, "t1", "them" + u), "").getBooleanValue("success"));
		assertTrue(inEngine(msClient, "them" + u + "_t1"));
		String row = "select f_url || ' ' || f_type || ' ' || f_srid || ' ' || f_labelmap || ' ' || f_name from tbime_custom_service where f_userid=2 and f_style_id='t1' and f_url like ?";
		// Expected: the map URL with the service name, type 2004, the data's srid 4326, labelmap
		// 1, then the name.
		assertEquals(ConfigConstants.defaultMapServer + "/vmap/them" + u + "/getMap?styleId=t1 2004 4326 1 Them " + u,
				jdbc.queryForObject(row, String.class, "%" + u + "%"));

		String update = "{\"id\":\"" + id + "\",\"name\":\"Them2 " + u + "\",\"styleId\":\"t1\",\"belongService\":\"them2" + u + "\",\"updatetime\":\"2999-01-01 00:00:00\"}";
		// An update with the id rewrites the same service row; a second row would make
		// queryForObject throw.
		assertTrue(thematic("{\"serverName\":\"them2" + u + "\",\"svrNames\":\"" + svrNames + "\",\"id\":\"" + id + "\"}", update, "true").getBooleanValue("success"));
		assertEquals(ConfigConstants.defaultMapServer + "/vmap/them2" + u + "/getMap?styleId=t1 2004 4326 1 Them2 " + u,
				jdbc.queryForObject(row, String.class, "%" + u + "%"));

		// deleting the service drops its styles, in the database and the engine
		String sid = jdbc.queryForObject("select f_id from tbime_custom_service where f_service_name=?", String.class, "them2" + u);
		assertTrue(call("/service/base/delete.do", USER, "ids", sid).getBooleanValue("success"));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_styleinfo where f_id=?", Integer.class, id));
		assertFalse(inEngine(msClient, "them2" + u + "_t1"));

		// no service name; a 3857 source among others; an unknown data id: nothing is kept
		assertEquals("服务信息不完整，无法保存", thematic("{\"svrNames\":\"" + svrNames + "\"}", meta("x" + u, "X", "x1", "x" + u), "").getString("message"));
		// A 3857 source mixed with 4326 sources is refused.
		assertEquals("多个数据源空间参考不一致", thematic("{\"serverName\":\"x" + u + "\",\"svrNames\":\"" + svrNames + ",m-" + data(1001, 3857) + "\"}",
				meta("x" + u, "X", "x1", "x" + u), "").getString("message"));
		// Data id 0 matches no inserted row.
		assertFalse(thematic("{\"serverName\":\"x" + u + "\",\"svrNames\":\"a-0\"}", meta("x" + u, "X", "x1", "x" + u), "").getBooleanValue("success"));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_vtile_style where f_id=?", Integer.class, "x" + u));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_service where f_service_name=?", Integer.class, "x" + u));
	}

	byte[] get(String url, String... params) throws Exception {
		var request = MockMvcRequestBuilders.get(url);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
	}

	/** Width of the PNG in a data URI. */
	static int pngWidth(String dataUri) {
		// A PNG starts with an 8-byte signature, then the IHDR length and type of 4 bytes each, so
		// the width is the int at offset 16. ByteBuffer reads it big-endian, as PNG stores it.
		return ByteBuffer.wrap(Base64.getDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1))).getInt(16);
	}

	@Test
	void thumbnails() throws Exception {
		String u = UUID.randomUUID().toString().substring(0, 8), thumb = Base64.getEncoder().encodeToString(("png " + u).getBytes());
		call("/style/base/custom/save.do", USER, "meteData", "{\"id\":\"p" + u + "\",\"name\":\"P\",\"styleId\":\"p\",\"belongService\":\"th" + u
				+ "\",\"thumb\":\"data:image/png;base64," + thumb + "\"}", "styleContent", gz("{}"));
		call("/style/base/custom/save.do", USER, "meteData", meta("q" + u, "Q", "q", "th" + u), "styleContent", gz("{}"));
		// thumb.do returns the base64 part of the stored thumb, decoded.
		assertEquals("png " + u, new String(get("/style/thumb/thumb.do", "id", "p" + u)));
		// A style saved without a thumb is served default.png from the classpath.
		assertArrayEquals(getClass().getClassLoader().getResourceAsStream("default.png").readAllBytes(), get("/style/thumb/thumb.do", "id", "q" + u));

		// the map server draws the bbox: one tile at level 8 is 1.4 degrees wide, or 156 km in EPSG:3857
		String[] params = {"belongService", "th" + u, "styleId", "p", "center", "POINT(116.39 39.91)", "level", "8", "isProject", "false"};
		String plain = JSONObject.parseObject(new String(get("/style/thumb/generate.do", params))).getString("data");
		assertTrue(plain.startsWith("data:image/jpeg;base64,"));
		assertEquals(1, pngWidth(plain));
		// params[9] is the value of isProject.
		params[9] = "true";
		assertEquals(1024, pngWidth(JSONObject.parseObject(new String(get("/style/thumb/generate.do", params))).getString("data")));
		// params[5] is the value of center; an empty center fails.
		params[5] = "";
		assertFalse(JSONObject.parseObject(new String(get("/style/thumb/generate.do", params))).getBooleanValue("success"));
	}

	@Test
	void serviceRegistry() throws Exception {
		String u = UUID.randomUUID().toString().substring(0, 8), on = "on" + u, off = "off" + u;
		// The service is registered directly on the engine, so the server list must report it.
		msClient.getClient().getVectorServiceManager().register(new IVectorService(on, Map.of()));
		assertTrue(call("/style/manager/getServerList.json", ADMIN).getJSONArray("data").contains(on));

		call("/style/manager/add.do", ADMIN, "id", "m1" + u, "name", on, "gridBase", "base512", "gridUnit", "degrees", "alias", "On", "lon", "120", "lat", "30");
		call("/style/manager/add.do", ADMIN, "id", "m2" + u, "name", off, "gridBase", "256", "gridUnit", "meters", "alias", "Off");
		// "base512" is stored as 512, and a service the engine knows gets status 1.
		assertEquals("512 degrees 1 On", jdbc.queryForObject("select f_gridbase || ' ' || f_gridunit || ' ' || f_status || ' ' || f_alias from tbime_custom_service where f_id=?",
				String.class, "m1" + u));
		assertEquals("默认服务，不能重复注册！", call("/style/manager/add.do", ADMIN, "id", "m3" + u, "name", ConfigConstants.defaultServiceName, "gridBase", "1").getString("message"));
		// the registry copies the default name when its class loads, so it is made after the settings are read
		assertArrayEquals(new String[] {"configLoader"}, context.getBeanFactory().getBeanDefinition("serviceManagerImpl").getDependsOn());

		JSONObject list = call("/style/manager/getList.json", ADMIN, "index", "0", "key", u);
		JSONArray rows = list.getJSONArray("results");
		assertEquals(2, list.getIntValue("totalCount"));
		// Row 0 is the default service with id "1", listed although the key filter would not match
		// it and not counted in totalCount.
		assertEquals("1 " + ConfigConstants.defaultServiceName + " 1", rows.getJSONObject(0).getString("id") + " " + rows.getJSONObject(0).getString("name") + " "
				+ rows.getJSONObject(0).getIntValue("serviceStatus"));
		// serviceStatus is 0 for the service the engine has not registered.
		assertEquals(off + " 0 " + on + " 1", rows.getJSONObject(1).getString("name") + " " + rows.getJSONObject(1).getIntValue("serviceStatus") + " "
				+ rows.getJSONObject(2).getString("name") + " " + rows.getJSONObject(2).getIntValue("serviceStatus"));

		call("/style/manager/edit.do", ADMIN, "id", "m2" + u, "field", "status", "param", "0");
		call("/style/manager/edit.do", ADMIN, "id", "m1" + u, "field", "alias", "param", "Main", "lon", "121", "lat", "31");
		assertEquals("Main 121 31", jdbc.queryForObject("select f_alias || ' ' || f_lon || ' ' || f_lat from tbime_custom_service where f_id=?", String.class, "m1" + u));
		// After m2 is set to status 0, only m1 is left at status 1.
		assertEquals(1, call("/style/manager/getList.json", ADMIN, "index", "0", "status", "1", "key", u).getIntValue("totalCount"));
		assertEquals("该数据不存在！", call("/style/manager/edit.do", ADMIN, "id", "no" + u, "field", "status", "param", "0").getString("message"));
		assertEquals(2, call("/style/manager/query.do", ADMIN, "key", u, "index", "0").getIntValue("totalCount"));

		call("/style/manager/delete.do", ADMIN, "id", "m2" + u);
		assertEquals(1, call("/style/manager/query.do", ADMIN, "key", u, "index", "0").getJSONArray("results").size());
		// Deleting an id a second time reports that it does not exist.
		assertEquals("该数据不存在！", call("/style/manager/delete.do", ADMIN, "id", "m2" + u).getString("message"));
	}
}
