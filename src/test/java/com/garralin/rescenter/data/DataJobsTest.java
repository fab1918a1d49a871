/*
 * Runs the data-catalogue endpoints end to end against a two-point table created in the test
 * database for each test. Each test registers that table as USER's vector data through its
 * connection JSON, then drives the check, list, detail, edit, publish, cancel, export, download,
 * log and thumbnail calls. Replies are compared with rows read back through jdbc. Permission is
 * tested by repeating calls as USER2 and expecting a refusal message. Each test deletes its
 * registered data, and the table is dropped after each test.
 */
package com.garralin.rescenter.data;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** My data: register a table, the data catalogue, publish, export, download, logs and thumbnails. */
class DataJobsTest extends DataApiTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own random table name and
	 * data name.
	 */
	String table = "o" + uid();
	String name = "data " + uid();
	String access;

	@BeforeEach
	void outsideTable() {
		// The two points at (116 39) and (118 41) give the extent asserted later: xmin 116, ymax
		// 41, xmax 118, centerX 117.
		jdbc.execute("create table " + table + " (gid serial primary key, name text, geom geometry(Point, 4326));"
				+ " insert into " + table + " (name, geom) values ('a', 'SRID=4326;POINT(116 39)'), ('b', 'SRID=4326;POINT(118 41)')");
		access = new JSONObject().fluentPut("address", dbUrl().substring("jdbc:postgresql://".length()))
				.fluentPut("user", jdbc.queryForObject("select current_user", String.class)).fluentPut("password", "")
				.fluentPut("tableName", table).fluentPut("geometryField", "geom").fluentPut("dbType", 1).toJSONString();
	}

	@AfterEach
	void drop() {
		jdbc.execute("drop table " + table);
	}

	/**
	 * On failure the whole reply is the assertion message, so the server's error text shows in the
	 * test report.
	 */
	JSONObject ok(JSONObject response) {
		assertTrue(response.getBooleanValue("success"), response.toJSONString());
		return response;
	}

	/**
	 * The returned id is spliced unquoted into later SQL and JSON, which relies on it being
	 * numeric.
	 */
	String register() throws Exception {
		String json = new JSONObject().fluentPut("name", name).fluentPut("tableName", table).fluentPut("access", access).toJSONString();
		return ok(call("/data/vector/register.do", USER, "json", json)).getJSONObject("data").getString("id");
	}

	@Test
	void checkRegisterAndCatalogue() throws Exception {
		JSONObject bean = JSON.parseObject(access);
		// Name/value pairs: index 1 holds the address value and index 7 the table name value,
		// which the next steps replace.
		String[] check = {"address", bean.getString("address"), "user", bean.getString("user"), "password", "", "tableName", table, "dbType", "1"};
		ok(call("/data/base/check.do", USER, check));
		check[7] = "nosuch";
		assertEquals("表nosuch不存在", call("/data/base/check.do", USER, check).getString("message"));
		// db()[2] is the database name; swapping it for a random one must give the
		// missing-database message instead of the missing-table one.
		check[1] = check[1].replace(db()[2], "nodb" + uid());
		assertEquals("数据库不存在", call("/data/base/check.do", USER, check).getString("message"));
		assertEquals("连接成功！", ok(call("/data/vector/isValid.do", null, "json", access)).getString("message"));
		assertFalse(call("/data/vector/isValid.do", null, "json", access.replace(db()[2], "nodb" + uid())).getBooleanValue("success"));
		assertEquals("该数据表不存在", call("/data/vector/register.do", USER, "json",
				"{\"name\":\"x\",\"tableName\":\"nosuch\",\"access\":" + JSON.toJSONString(access.replace(table, "nosuch")) + "}").getString("message"));

		String id = register();
		// queryForMap keeps the select order, so the first seven values are compared by position.
		Map<String, Object> row = jdbc.queryForMap("select f_source, f_status, f_type, f_geometry_type, f_srid, f_xmin, f_ymax,"
				+ " f_access->>'address' address, f_access->>'mapserver' mapserver from tbime_custom_data where f_id = " + id);
		// Expected in order: source 1, status 1, type 1001, POINT, SRID 4326, xmin 116, ymax 41.
		assertEquals(Arrays.asList(1, 1, 1001, "POINT", 4326, 116.0, 41.0), Arrays.asList(row.values().toArray()).subList(0, 7));
		assertTrue(((String) row.get("address")).startsWith("jdbc:postgresql://"));
		assertEquals("http://127.0.0.1:18080/mapserver", row.get("mapserver"));

		JSONObject list = ok(call("/data/base/list.do", USER, "keyWord", name)).getJSONObject("data");
		assertEquals(1, list.getIntValue("count"));
		JSONObject item = list.getJSONArray("data").getJSONObject(0);
		assertEquals(Arrays.asList(id, 999, "user"), Arrays.asList(item.getString("id"), item.getInteger("publishStatus"), item.getString("username")));
		// Filtering on type 1002 must exclude this vector data, which has type 1001.
		assertEquals(0, ok(call("/data/base/list.do", USER, "keyWord", name, "type", "1002")).getJSONObject("data").getIntValue("count"));
		assertEquals(0, ok(call("/data/base/list.do", USER2, "keyWord", name)).getJSONObject("data").getIntValue("count"));
		// count.do for USER must equal the number of rows owned by user id 2.
		assertEquals(jdbc.queryForObject("select count(*) from tbime_custom_data where f_userid = 2", Long.class),
				ok(call("/data/base/count.do", USER)).getLong("data"));
		// centerX is the middle of xmin 116 and xmax 118: (116 + 118) / 2 = 117.
		assertEquals(117.0, ok(call("/data/base/detail.do", USER, "id", id)).getJSONObject("data").getDouble("centerX"));
		assertEquals("没有该资源的查看权限", call("/data/base/detail.do", USER2, "id", id).getString("message"));
		assertEquals("没有该资源", call("/data/base/detail.do", USER, "id", "-1").getString("message"));
		assertEquals(118.0, ok(call("/data/base/status.do", USER, "ids", id)).getJSONArray("data").getJSONObject(0).getDouble("xmax"));

		ok(call("/data/base/edit.do", USER, "json", "{\"id\":" + id + ",\"description\":\"changed\"}"));
		assertEquals("您没有权限操作该数据", call("/data/base/edit.do", USER2, "json", "{\"id\":" + id + ",\"name\":\"x\"}").getString("message"));
		assertEquals("缺少id", call("/data/base/edit.do", USER, "json", "{\"name\":\"x\"}").getString("message"));
		assertEquals(name + "|changed", jdbc.queryForObject("select f_name || '|' || f_description from tbime_custom_data where f_id = " + id, String.class));

		// Deleting the catalogue row must leave the registered table and its two rows in place.
		ok(call("/data/base/delete.do", USER, "ids", id));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_data where f_id = " + id, Long.class));
		assertEquals(2, jdbc.queryForObject("select count(*) from " + table, Long.class));
	}

	@Test
	void publishAndCancel() throws Exception {
		String id = register();
		// metaData is itself a JSON string nested inside json, hence the double escaping.
		String json = "{\"name\":\"" + name + "\",\"type\":1001001,\"metaData\":\"{\\\"xmin\\\":116,\\\"xmax\\\":118,\\\"ymin\\\":39,\\\"ymax\\\":41}\"}";
		assertEquals("您没有权限发布该数据", call("/data/base/publish.do", USER2, "id", id, "json", json).getString("message"));
		assertEquals("缺少id或resId参数", call("/data/base/publish.do", USER, "json", json).getString("message"));
		// Publishing stores a resource id in f_res_id and creates a tbres_resources row carrying
		// the data's name.
		ok(call("/data/base/publish.do", USER, "id", id, "nodeId", "resmain-default-node", "json", json));
		String resId = jdbc.queryForObject("select f_res_id from tbime_custom_data where f_id = " + id, String.class);
		assertEquals(name, jdbc.queryForObject("select f_name from tbres_resources where f_id = ?", String.class, resId));
		assertEquals(0, jdbc.queryForObject("select f_publish_status from v_tbime_custom_data where vid = " + id, Integer.class));

		assertEquals("您没有权限取消发布该数据", call("/data/base/cancel.do", USER2, "resId", resId).getString("message"));
		ok(call("/data/base/cancel.do", USER, "resId", resId));
		// Cancel must clear f_res_id and leave no publish-apply rows for the resource.
		assertNull(jdbc.queryForObject("select f_res_id from tbime_custom_data where f_id = " + id, String.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbres_publish_apply where f_res_id = ?", Long.class, resId));
		ok(call("/data/base/delete.do", USER, "ids", id));
	}

	@Test
	void exportDownloadLogAndThumb() throws Exception {
		String id = register();
		String key = ok(call("/data/vector/export.do", USER, "id", id)).getString("data");
		// The export is a zip holding one entry, <table>.csv.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(get("/data/vector/download.do", USER, "key", key).getContentAsByteArray()))) {
			assertEquals(table + ".csv", zip.getNextEntry().getName());
			// The CSV starts with a UTF-8 BOM, uses CRLF line ends and writes geometries as WKT.
			assertEquals(Arrays.asList("\uFEFFgid,name,geom", "1,a,POINT(116 39)", "2,b,POINT(118 41)"),
					Arrays.asList(new String(zip.readAllBytes(), UTF_8).split("\r\n")));
		}
		// A second download with the same key must fail, so each export key can be used once only.
		assertEquals("您要下载的数据不存在！", JSON.parseObject(get("/data/vector/download.do", USER, "key", key).getContentAsString(UTF_8)).getString("message"));

		// data is a JSON string parsed a second time; status 2 comes with a download URL as its
		// message.
		JSONObject status = JSON.parseObject(ok(call("/data/base/downloadStatus.do", USER, "downloadtype", "2", "dataId", id)).getString("data"));
		assertEquals(2, status.getIntValue("status"));
		assertTrue(status.getString("message").startsWith("/data/vector/download.do?key="));
		// substring(29) removes "/data/vector/download.do?key=", which is 29 characters, leaving
		// the key; the zip body starts with "PK".
		assertEquals("PK", get("/data/vector/download.do", USER, "key", status.getString("message").substring(29)).getContentAsString(UTF_8).substring(0, 2));
		assertEquals("没有下载权限", call("/data/base/downloadStatus.do", USER2, "downloadtype", "2", "dataId", id).getString("message"));

		// Sets a polygon region on the data; the download log must copy it into f_download_range.
		ok(call("/data/base/edit.do", USER, "json", "{\"id\":" + id + ",\"metaData\":\"{\\\"regionType\\\":3,\\\"region\\\":\\\"POLYGON((116 39,118 39,118 41,116 39))\\\"}\"}"));
		ok(call("/download/statistics/addLog.do", USER, "id", id, "type", "2", "url", "http://127.0.0.1:18080/vmap/a/export?bbox=0,0,1024,1024"));
		assertEquals("没有权限", call("/download/statistics/addLog.do", USER2, "id", id, "type", "2", "url", "http://127.0.0.1:18080/").getString("message"));
		// sized and applied are boolean expressions, so the row is compared as true flags, not raw
		// values; the file name is the last path segment of the logged URL.
		Map<String, Object> log = jdbc.queryForMap("select f_data_type, f_username, f_userorg, f_file_size = 0.005 sized, f_file_name,"
				+ " st_astext(f_download_range) range, f_apply_time is not null applied from tbres_download_log where f_data_name = ?", name);
		assertEquals(Arrays.asList("矢量数据", "user", "测试单位", true, "export?bbox=0,0,1024,1024", "POLYGON((116 39,118 39,118 41,116 39))", true),
				Arrays.asList(log.values().toArray()));

		// Data without a thumbnail must be answered with the default.png bytes from the classpath.
		byte[] png = getClass().getClassLoader().getResourceAsStream("default.png").readAllBytes();
		assertArrayEquals(png, get("/data/thumb/thumb.do", null, "id", id).getContentAsByteArray());
		// A base64 data URI stored through edit.do must come back from thumb.do as its decoded
		// bytes, "thumb".
		ok(call("/data/base/edit.do", USER, "json", "{\"id\":" + id + ",\"thumb\":\"data:image/png;base64,"
				+ Base64.getEncoder().encodeToString("thumb".getBytes(UTF_8)) + "\"}"));
		assertEquals("thumb", get("/data/thumb/thumb.do", null, "id", id).getContentAsString(UTF_8));

		// exportData.do runs pg2shp.bat (Windows); its zip is fetched once by downloadData.do, from the temp directory only
		assertEquals("该数据不存在！", JSON.parseObject(get("/data/base/exportData.do", USER, "id", "-1").getContentAsString(UTF_8)).getString("message"));
		File zip = File.createTempFile("export", ".zip");
		Files.write(zip.toPath(), "zip".getBytes(UTF_8));
		// downloadData.do takes the base64 of a file path as its key.
		String zipKey = Base64.getEncoder().encodeToString(zip.getPath().getBytes(UTF_8));
		assertEquals("zip", get("/data/base/downloadData.do", null, "key", zipKey).getContentAsString(UTF_8));
		// Serving the file must also delete it.
		assertFalse(zip.exists());
		ok(call("/data/base/delete.do", USER, "ids", id));
		// Removes the log row written by addLog.do.
		jdbc.update("delete from tbres_download_log where f_data_name = ?", name);
	}
}
