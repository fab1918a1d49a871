/*
 * Covers personal and system vector-tile styles: saving, listing, publishing, copying, deleting,
 * and exporting to JSON and Excel. Saves send the content either as the comma-separated gzip bytes
 * gz builds or, for saveByJson, as plain JSON. Each test then reads v_tbime_custom_styleinfo and
 * tbime_vtile_style directly, and checks the map engine's loaded styles by reflection under the
 * key belongService_styleId. Every test makes its own suffix u for ids and service names, so
 * counts per service only see that test's rows.
 */
package com.garralin.rescenter.style;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.rescenter.ApiTest;
import com.garralin.rescenter.base.utils.GzipUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** My styles, system styles and style files (/style/base/...). */
class StyleJobsTest extends ApiTest {
	/**
	 * One group holding a line, a polygon and a label style. The export checks look for the names
	 * highway and lake.
	 */
	static final String RICH = "{\"styles\":{\"0-10\":[{\"type\":\"files\",\"name\":\"Roads\",\"children\":[{\"type\":\"group\",\"name\":\"G1\",\"children\":["
			+ "{\"type\":\"style\",\"name\":\"highway\",\"layer\":\"roads\",\"iconType\":\"line\",\"children\":[],\"style\":[{\"stroke\":\"true\",\"sparsity\":\"0.5\",\"strokeWidth\":\"2\",\"strokeColor\":\"#ff0000\"}]},"
			+ "{\"type\":\"style\",\"name\":\"lake\",\"layer\":\"water\",\"iconType\":\"polygon\",\"children\":[],\"style\":[{\"fillColor\":\"#00ffff\"}]},"
			+ "{\"type\":\"style\",\"name\":\"city\",\"layer\":\"poi\",\"labelType\":\"point\",\"children\":[],\"style\":[{\"labelfield\":\"name\"}]}]}]}]}}";

	@Autowired
	MapServerClient msClient;

	/** The request parameter form of a gzipped style: its bytes, comma separated. */
	static String gz(String json) throws Exception {
		StringBuilder s = new StringBuilder();
		// Java bytes are signed, so a byte of 0x8b is written as -117.
		for (byte b : GzipUtils.compress(json, "UTF-8")) {
			s.append(s.length() == 0 ? "" : ",").append(b);
		}
		return s.toString();
	}

	static String meta(String id, String name, String styleId, String svc) {
		return String.format("{\"id\":\"%s\",\"name\":\"%s\",\"styleId\":\"%s\",\"belongService\":\"%s\"}", id, name, styleId, svc);
	}

	/**
	 * Reads the style manager's private styles map by reflection, so this depends on that field's
	 * name.
	 */
	static boolean inEngine(MapServerClient msClient, String key) {
		return ((Map<?, ?>) ReflectionTestUtils.getField(msClient.getClient().getStyleManager(), "styles")).containsKey(key);
	}

	/**
	 * Raw response, so headers and status can be checked. params must come in name/value pairs; an
	 * odd count throws ArrayIndexOutOfBoundsException.
	 */
	MockHttpServletResponse get(String url, String token, String... params) throws Exception {
		MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(url);
		if (token != null) {
			request.header("HaiYi-Access-Token", token);
		}
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request).andReturn().getResponse();
	}

	/**
	 * Throws if the query returns no row, so a missing style fails at the lookup.
	 */
	String one(String sql, Object... args) {
		return jdbc.queryForObject(sql, String.class, args);
	}

	@Test
	void myStyles() throws Exception {
		String u = UUID.randomUUID().toString().substring(0, 8), svc = "svc" + u, a = "a" + u, b = "b" + u;
		long before = call("/style/base/count.do", USER).getLongValue("data");
		JSONObject saved = call("/style/base/custom/save.do", USER, "meteData", meta(a, "A " + u, "sa", svc), "styleContent", gz("{\"v\":1}"));
		// A personal save is owned by the caller, user 2, and stored private (0).
		assertEquals(2, saved.getJSONObject("data").getIntValue("userid"));
		call("/style/base/custom/save.do", USER, "meteData", meta(b, "B " + u, "sb", svc), "styleContent", gz("{\"v\":2}"));
		assertEquals("2 0", one("select f_userid || ' ' || f_is_public from v_tbime_custom_styleinfo where vid=?", a));
		// Each saved style is loaded into the engine under service_styleId.
		assertTrue(inEngine(msClient, svc + "_sa") && inEngine(msClient, svc + "_sb"));
		assertEquals(before + 2, call("/style/base/count.do", USER).getLongValue("data"));
		// a style id taken on the service, an empty name, content that is no gzip
		assertTrue(call("/style/base/custom/save.do", USER, "meteData", meta("c" + u, "C", "sa", svc), "styleContent", gz("{}"))
				.getString("message").contains("已存在"));
		assertFalse(call("/style/base/custom/save.do", USER, "meteData", meta("c" + u, "", "sc", svc), "styleContent", gz("{}")).getBooleanValue("success"));
		// 1,2,3 is not gzip content, so reading it fails. None of these three refused saves leaves
		// a row or an engine entry.
		assertEquals("读取样式信息失败", call("/style/base/custom/save.do", USER, "meteData", meta("c" + u, "C", "sc", svc), "styleContent", "1,2,3").getString("message"));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_vtile_style where f_id=?", Integer.class, "c" + u));
		assertFalse(inEngine(msClient, svc + "_sc"));

		// The update carries a new name and new content, and both are read back through getStyle.
		String update = "{\"id\":\"" + b + "\",\"name\":\"B2 " + u + "\",\"styleId\":\"sb\",\"belongService\":\"" + svc + "\",\"updatetime\":\"2999-01-01 00:00:00\"}";
		assertTrue(call("/style/base/custom/save.do", USER, "meteData", update, "styleContent", gz("{\"v\":3}"), "isUpdate", "true").getBooleanValue("success"));
		JSONObject style = JSONObject.parseObject(body("/style/base/getStyle.do", USER, "belongService", svc, "styleId", "sb")).getJSONObject("data");
		assertEquals("B2 " + u, style.getString("name"));
		assertEquals("{\"v\":3}", style.getString("stylecontent"));

		// private styles of one service: the isPublic filter after another one
		JSONObject list = call("/style/base/list.do", USER, "belongService", svc, "isPublic", "0", "pageIndex", "0", "rows", "1");
		assertEquals(2, list.getJSONObject("data").getIntValue("count"));
		assertEquals(1, list.getJSONObject("data").getJSONArray("data").size());
		assertEquals("user", list.getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("username"));

		// After a is made public, USER2 sees it, and only it, among the public styles of svc.
		call("/style/base/public.do", USER, "id", a, "isPublic", "1");
		JSONObject shared = call("/style/base/list.do", USER2, "belongService", svc, "isPublic", "1").getJSONObject("data");
		assertEquals(a, shared.getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals(1, shared.getIntValue("count"));

		// Only the owner can delete. An unknown id gets its own message. A delete removes both the
		// info row and the vtile row.
		assertEquals("您没有权限操作该数据", call("/style/base/delete.do", USER2, "id", a).getString("message"));
		assertEquals("没有该数据", call("/style/base/delete.do", USER, "id", "no" + u).getString("message"));
		assertTrue(call("/style/base/delete.do", USER, "id", a).getBooleanValue("success"));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_styleinfo where f_id=?", Integer.class, a));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_vtile_style where f_id=?", Integer.class, a));
	}

	@Test
	void systemStyles() throws Exception {
		String u = UUID.randomUUID().toString().substring(0, 8), svc = "sys" + u;
		JSONObject saved = call("/style/base/system/save.do", ADMIN, "meteData", meta("s1" + u, "S1", "s1", svc), "styleContent", gz("{\"v\":1}"));
		// System styles are owned by -1. save.do stores them public with type and status 0, while
		// saveByJson stores them private.
		assertEquals(0, saved.getJSONObject("data").getIntValue("status"));
		assertEquals("-1 1 0 0", one("select f_userid || ' ' || f_is_public || ' ' || f_type || ' ' || f_status from v_tbime_custom_styleinfo where vid=?", "s1" + u));
		call("/style/base/system/saveByJson.do", ADMIN, "meteData", meta("s2" + u, "S2", "s2", svc), "styleContent", "{\"v\":2}");
		assertEquals("-1 0", one("select f_userid || ' ' || f_is_public from v_tbime_custom_styleinfo where vid=?", "s2" + u));
		assertTrue(inEngine(msClient, svc + "_s1") && inEngine(msClient, svc + "_s2"));
		assertEquals("{\"v\":2}", JSONObject.parseObject(body("/style/base/system/getStyle.do", null, "belongService", svc, "styleId", "s2"))
				.getJSONObject("data").getString("stylecontent"));
		// An empty styleId is refused.
		assertFalse(call("/style/base/system/save.do", ADMIN, "meteData", meta("s3" + u, "S3", "", svc), "styleContent", gz("{}")).getBooleanValue("success"));

		// Copies s2 under the new style id copy as a public system style and loads it into the
		// engine. An unknown source id fails.
		call("/style/base/system/addPublicStyle.do", ADMIN, "id", "s2" + u, "newStyleId", "copy", "newStyleName", "Copy");
		assertEquals("-1 1 Copy", one("select f_userid || ' ' || f_is_public || ' ' || f_name from v_tbime_custom_styleinfo where f_belong_service=? and f_style_id='copy'", svc));
		assertTrue(inEngine(msClient, svc + "_copy"));
		assertFalse(call("/style/base/system/addPublicStyle.do", ADMIN, "id", "no" + u, "newStyleId", "x", "newStyleName", "x").getBooleanValue("success"));

		call("/style/base/system/public.do", ADMIN, "id", "s2" + u, "isPublic", "1");
		// Once s2 is public as well, all three system styles of svc are public.
		assertEquals(3, call("/style/base/system/list.do", ADMIN, "belongService", svc, "isPublic", "1").getJSONObject("data").getIntValue("count"));

		// The personal delete refuses a system style. batchDelete fails on an unknown id, and
		// takes a comma-separated list of view ids, so copy's vid is looked up first.
		assertEquals("您没有权限操作该数据", call("/style/base/delete.do", USER, "id", "s1" + u).getString("message"));
		assertTrue(call("/style/base/system/delete.do", ADMIN, "id", "s1" + u).getBooleanValue("success"));
		assertFalse(call("/style/base/system/batchDelete.do", ADMIN, "ids", "no" + u).getBooleanValue("success"));
		String copy = one("select vid from v_tbime_custom_styleinfo where f_belong_service=? and f_style_id='copy'", svc);
		assertTrue(call("/style/base/system/batchDelete.do", ADMIN, "ids", "s2" + u + "," + copy).getBooleanValue("success"));
		assertEquals(0, call("/style/base/system/list.do", ADMIN, "belongService", svc).getJSONObject("data").getIntValue("count"));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_vtile_style where f_belong_service=?", Integer.class, svc));
	}

	@Test
	void styleFiles() throws Exception {
		String u = UUID.randomUUID().toString().substring(0, 8), svc = "file" + u;
		call("/style/base/custom/save.do", USER, "meteData", meta("f" + u, "F", "rich", svc), "styleContent", gz(RICH));
		MockHttpServletResponse json = get("/style/base/export.do", USER, "belongService", svc, "styleId", "rich");
		// The download file name is service-styleId.json.
		assertTrue(json.getHeader("Content-Disposition").endsWith(svc + "-rich.json"));
		assertEquals("Roads", JSONObject.parseObject(json.getContentAsString(StandardCharsets.UTF_8)).getJSONObject("styles")
				.getJSONArray("0-10").getJSONObject(0).getString("name"));
		// A missing style on the system export answers 500, with the message in the body.
		MockHttpServletResponse missing = get("/style/base/system/export.do", null, "belongService", svc, "styleId", "none");
		assertEquals(500, missing.getStatus());
		assertTrue(missing.getContentAsString(StandardCharsets.UTF_8).contains("样式不存在"));

		// Excel export returns a generated file name, which is then fetched through download. The
		// system export builds its workbook from the given content rather than from a stored
		// style.
		String name = call("/style/base/excel/export.do", USER, "belongService", svc, "styleId", "rich").getString("data");
		assertTrue(name.startsWith(svc + "-rich-") && name.endsWith(".xlsx"));
		assertTrue(xlsxText(get("/style/base/excel/download.do", USER, "name", name).getContentAsByteArray()).contains("highway"));
		String given = call("/style/base/system/excel/export.do", ADMIN, "belongService", svc, "styleId", "given", "styleContent", gz(RICH)).getString("data");
		assertTrue(xlsxText(get("/style/base/system/excel/download.do", ADMIN, "name", given).getContentAsByteArray()).contains("lake"));
		assertEquals("样式不存在", call("/style/base/excel/export.do", USER, "belongService", svc, "styleId", "none").getString("message"));
		// A name containing ../ is refused as invalid before any file lookup.
		assertEquals("参数为空或不合法", body("/style/base/excel/download.do", USER, "name", "../" + name));
		assertEquals("文件不存在", body("/style/base/system/excel/download.do", USER, "name", "none" + u + ".xlsx"));
	}

	/** The shared strings of an .xlsx, where the cell texts are. */
	static String xlsxText(byte[] xlsx) throws Exception {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xlsx));
		// getNextEntry returns null after the last entry, so a workbook with no shared strings
		// throws NullPointerException here instead of looping.
		while (!"xl/sharedStrings.xml".equals(zip.getNextEntry().getName())) {
		}
		return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
	}
}
