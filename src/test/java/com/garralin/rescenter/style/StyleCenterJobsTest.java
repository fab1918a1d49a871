/*
 * Checks the style centre endpoints. Two styles saved by USER are searched, exported to a .dat
 * file, downloaded and imported twice more, then committed and moved to another service. The
 * helpers `gz`, `meta` and `inEngine` come from `StyleJobsTest`. Data flows from export to import:
 * the key from export names a temporary file, and the download bytes are the input to both
 * imports.
 */
package com.garralin.rescenter.style;

import static com.garralin.rescenter.style.StyleJobsTest.gz;
import static com.garralin.rescenter.style.StyleJobsTest.inEngine;
import static com.garralin.rescenter.style.StyleJobsTest.meta;
import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.rescenter.ApiTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/** The style centre (/style/center/...): search, .dat export, download and import, commit, move to another service. */
class StyleCenterJobsTest extends ApiTest {
	/**
	 * Passed to `inEngine` to check that an imported style exists on the map server.
	 */
	@Autowired
	MapServerClient msClient;

	/**
	 * Posts the bytes as the multipart field "file" with USER's token header, and parses the reply
	 * as UTF-8 JSON.
	 */
	JSONObject importDat(String name, byte[] dat) throws Exception {
		return JSON.parseObject(mvc.perform(multipart("/style/center/importStyle.do").file(new MockMultipartFile("file", name, null, dat))
				.header("HaiYi-Access-Token", USER)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	@Test
	void styleCentre() throws Exception {
		// Both styles belong to service svc, with style ids "ca" and "cb".
		String u = UUID.randomUUID().toString().substring(0, 8), svc = "ctr" + u, a = "a" + u, b = "b" + u;
		call("/style/base/custom/save.do", USER, "meteData", meta(a, "Ctr A " + u, "ca", svc), "styleContent", gz("{\"v\":1}"));
		call("/style/base/custom/save.do", USER, "meteData", meta(b, "Ctr B " + u, "cb", svc), "styleContent", gz("{\"v\":2}"));

		// `size` 1 still reports `count` 2, so the count is the total rather than the page size;
		// the first entry is "Ctr A".
		JSONObject found = JSON.parseObject(body("/style/center/getStyle.do", USER, "key", u, "time", "recent-year", "size", "1")).getJSONObject("data");
		assertEquals(2, found.getIntValue("count"));
		assertEquals("Ctr A " + u, found.getJSONArray("data").getJSONObject(0).getString("name"));
		assertEquals(0, JSON.parseObject(body("/style/center/getStyle.do", USER2, "key", u)).getJSONObject("data").getIntValue("count"));

		// The export key is the base64 form of a file path in `java.io.tmpdir` that ends in
		// "-style.dat-2".
		String key = call("/style/center/exportStyle.do", USER, "ids", a + "," + b).getString("data");
		String path = new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8);
		assertTrue(path.endsWith("-style.dat-2"));
		assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile(), new File(path).getCanonicalFile().getParentFile());
		assertEquals("该数据不存在！", call("/style/center/exportStyle.do", USER, "ids", "no" + u).getString("message"));
		// USER2 cannot download USER's export.
		assertThrows(Exception.class, () -> body("/style/center/downloadStyleFile.do", USER2, "key", key));
		byte[] dat = mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get("/style/center/downloadStyleFile.do")
				.param("key", key).header("HaiYi-Access-Token", USER)).andReturn().getResponse().getContentAsByteArray();
		// After the download, the path without its last two characters no longer exists.
		assertFalse(new File(path.substring(0, path.length() - 2)).exists());

		// the same user imports twice: names and style ids get (1), then (2)
		for (int n = 1; n <= 2; n++) {
			JSONObject imported = importDat("styles.dat", dat).getJSONObject("data");
			assertEquals(2, imported.getIntValue("successCount"));
			assertEquals("2 0", jdbc.queryForObject("select f_userid || ' ' || f_status from v_tbime_custom_styleinfo where f_name=?", String.class,
					"Ctr B " + u + "(" + n + ")"));
			assertTrue(inEngine(msClient, svc + "_ca(" + n + ")"));
		}
		// A file whose name does not end in .dat is refused, and so is a .dat file with content
		// that cannot be read.
		assertEquals("不支持非dat格式的文件", importDat("styles.json", dat).getString("message"));
		assertFalse(importDat("junk.dat", "junk".getBytes()).getBooleanValue("success"));

		// The style ids that match 'c_(%' are the imported copies, two per import, 4 in all.
		List<String> ids = jdbc.queryForList("select vid from v_tbime_custom_styleinfo where f_style_id like 'c_(%' and f_belong_service=?", String.class, svc);
		assertEquals(4, ids.size());
		call("/style/center/commitStyle.do", USER, "ids", String.join(",", ids));
		// After the commit the four copies have status 1, and the search finds six styles
		// including the two originals.
		assertEquals(4, JSON.parseObject(body("/style/center/getStyle.do", USER, "key", u, "status", "1")).getJSONObject("data").getIntValue("count"));
		assertEquals(6, JSON.parseObject(body("/style/center/getStyle.do", USER, "key", u)).getJSONObject("data").getIntValue("count"));

		// `editService` moves a and b to svc+"x"; an unknown id gets the same not-found message as
		// export.
		assertTrue(call("/style/center/editService.do", USER, "ids", a + "," + b, "name", svc + "x").getBooleanValue("data"));
		assertEquals(2, jdbc.queryForObject("select count(*) from tbime_vtile_style where f_belong_service=?", Integer.class, svc + "x"));
		assertEquals("该数据不存在！", call("/style/center/editService.do", USER, "ids", "no" + u, "name", "x").getString("message"));
	}
}
