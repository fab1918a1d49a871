/*
 * Tests the PDF letter for an approved usage application, texting the applicant, the map-sheet
 * pickers, the applicant's own application list and its Excel export. passed() files an
 * application as USER2 and approves it as ADMIN, and the letter test builds on it. The letter's
 * download link and the texts sent are checked against local HTTP services on ports 18091 and
 * 18092.
 */
package com.garralin.rescenter.resauth;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The authorization letter, texting the applicant, map-sheet pickers, my applications and their Excel export. */
class LetterAndToolsTest extends ResauthApi {

	/**
	 * Sends the token in the HaiYi-Access-Token header with one query parameter, applyId or resId.
	 * It returns the raw response so callers can check bytes or status.
	 */
	MockHttpServletResponse download(String token, String name, String value) throws Exception {
		return mvc.perform(get("/auth/usage/download.do").header("HaiYi-Access-Token", token).param(name, value)).andReturn().getResponse();
	}

	/**
	 * Files a group application for one resource as USER2. It then reads back the non-deleted
	 * apply id for that resource and user id 3, approves it with the given message and returns the
	 * id.
	 */
	String passed(String resId, String content, String msg) throws Exception {
		call("/auth/usage/group/apply.do", USER2, "json", new JSONObject().fluentPut("resIds", resId).fluentPut("content", content).toJSONString());
		String id = str("select f_id from tbres_usage_apply where f_res_id = ? and f_userid = 3 and f_is_del = 0", resId);
		assertEquals("SUCCESS", call("/auth/usage/approve.do", ADMIN, "id", id, "status", "1", "msg", msg).getString("status"));
		return id;
	}

	@Test
	void letterAndText() throws Exception {
		// The phone number is derived from the run's unique id, so the text sent in this run can
		// be picked out of the SMS list.
		String n = uid(), node = node(), tel = "139" + n.hashCode() % 100000000;
		String a = res(node, "a-" + n, 1002001, "http://h/a.pdf"), b = res(node, "b-" + n, 1002001, "http://h/b.pdf");
		// Both resources get logicalid L1 in their metadata, which the letter's download link
		// carries as fileLogicalID.
		jdbc.update("update tbres_resources set f_meta_data = '{\"logicalid\":\"L1\"}' where f_id in (?, ?)", a, b);
		// This content has no msg of its own, so the approval message "OK-"+n should appear in the
		// letter.
		String first = passed(a, "{\"enterpriseName\":\"Corp-" + n + "\",\"tel\":\"" + tel + "\",\"isAgree\":\"true\"}", "OK-" + n);
		String second = passed(b, "{\"msg\":\"Need-" + n + "\"}", "OK2-" + n);

		// the approver's copy, plain; the approval message fills "msg" unless the applicant wrote one
		MockHttpServletResponse plain = download(ADMIN, "applyId", first);
		PdfReader pdf = new PdfReader(plain.getContentAsByteArray());
		String text = PdfTextExtractor.getTextFromPage(pdf, 1);
		// The approver's copy is not encrypted.
		assertFalse(pdf.isEncrypted());
		assertTrue(text.contains("Corp-" + n) && text.contains(tel) && text.contains("OK-" + n), text);
		// its download link starts a task at the storage service, whose status the program then reports
		String link = text.substring(text.indexOf("http://127.0.0.1:18091/")).replace("\n", "");
		assertTrue(link.endsWith("fileDataDownload?fileLogicalID=L1"), link);
		// Following the link returns JSON whose taskId the status endpoint then reports on.
		String task = JSON.parseObject(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(),
				HttpResponse.BodyHandlers.ofString()).body()).getString("taskId");
		// data is itself a JSON string, so it is parsed a second time.
		JSONObject status = JSON.parseObject(call("/data/base/downloadStatus.do", USER2, "downloadtype", "1", "taskId", task).getString("data"));
		assertEquals("L1", status.getJSONObject("params").getString("fileLogicalID"));
		text = PdfTextExtractor.getTextFromPage(new PdfReader(download(ADMIN, "applyId", second).getContentAsByteArray()), 1);
		// The second applicant wrote a msg, so it appears and the approval message does not.
		assertTrue(text.contains("Need-" + n) && !text.contains("OK2-" + n), text);
		// the applicant's copy, by resource: encrypted
		assertTrue(new PdfReader(download(USER2, "resId", a).getContentAsByteArray()).isEncrypted());
		// USER is not the applicant, so the by-resource copy returns 404.
		assertEquals(404, download(USER, "resId", a).getStatus());

		assertEquals("SUCCESS", call("/auth/usage/sendMsg.do", ADMIN, "id", first, "msg", "hello " + n).getString("status"));
		// The second application's content carries no tel, and sending for it reports FAILURE, as
		// it does for an unknown id.
		assertEquals("FAILURE", call("/auth/usage/sendMsg.do", ADMIN, "id", second, "msg", "x").getString("status"));
		assertEquals("FAILURE", call("/auth/usage/sendMsg.do", ADMIN, "id", "no-" + n, "msg", "x").getString("status"));
		// The SMS service lists sent messages as a JSON array. The match needs both the
		// destination number and the text, which carries a bracketed prefix.
		String sms = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18092/sms")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(JSON.parseArray(sms).stream().map(m -> (JSONObject) m).anyMatch(m -> tel.equals(m.getString("dests"))
				&& ("【示例平台】hello " + n).equals(m.getString("message"))), sms);
	}

	@Test
	void mapSheetsAndMyApplications() throws Exception {
		// Sheet numbers append the unique id to fixed prefixes, so the inserted rows are new in
		// each run.
		String n = uid(), sheet5 = "H51E" + n, sheet1 = "G50G" + n;
		jdbc.update("insert into zjframe5w (mapnumber, geom) values (?, 'SRID=4326;POLYGON((120 30,121 30,121 31,120 30))')", sheet5);
		jdbc.update("insert into zjframe1w (mapnumber, geom) values (?, 'SRID=4326;POINT(1 2)')", sheet1);
		// In the 1:50,000 tree, the fourth group under the first root has code H51Exxxxxx and
		// lists the new H51E sheet.
		JSONArray groups = call("/auth/spatial/region/get5wframe.do", null).getJSONArray("data").getJSONObject(0).getJSONArray("children");
		assertTrue(groups.getJSONObject(3).getString("code").equals("H51Exxxxxx") && groups.getJSONObject(3).toString().contains(sheet5));
		groups = call("/auth/spatial/region/get1wframe.do", null).getJSONArray("data").getJSONObject(0).getJSONArray("children");
		assertTrue(groups.getJSONObject(0).toString().contains(sheet1));
		// type 1 returns plain WKT without the SRID, while the default returns geom as EWKT. For
		// the 1:10,000 sheet, type 1 yields null data.
		assertEquals("POLYGON((120 30,121 30,121 31,120 30))",
				call("/auth/spatial/region/getFrameInfo.do", null, "mapnumber", sheet5, "type", "1").getJSONObject("data").getString("wkt"));
		assertEquals("SRID=4326;POINT(1 2)", call("/auth/spatial/region/getFrameInfo.do", null, "mapnumber", sheet1).getJSONObject("data").getString("geom"));
		assertNull(call("/auth/spatial/region/getFrameInfo.do", null, "mapnumber", sheet1, "type", "1").get("data"));

		String svc = res(node(), "mine-" + n, 2001001, "http://127.0.0.1:18080/wmts/m" + n);
		// USER2 obtains the service resource, which adds it to USER2's own list.
		assertEquals("SUCCESS", call("/auth/usage/achieve.do", USER2, "id", svc).getString("status"));
		JSONObject mine = call("/auth/base/list.do", USER2, "name", "mine-" + n, "type", "0").getJSONObject("data");
		assertEquals(1, mine.getIntValue("count"));
		JSONObject row = mine.getJSONArray("data").getJSONObject(0);
		// The listed row carries USER2's token and the resource's service URL.
		assertEquals("user2-token", row.getString("token"));
		assertTrue(row.getString("serviceUrl").endsWith("/wmts/m" + n));
		// USER did not obtain the resource, so the same search counts nothing.
		assertEquals(0, call("/auth/base/list.do", USER, "name", "mine-" + n).getJSONObject("data").getIntValue("count"));

		assertEquals("SUCCESS", call("/auth/base/exportExcel.do", USER2, "ids", row.getString("id")).getString("status"));
		// The export is fetched through the shared mock session, after exportExcel has reported
		// success.
		byte[] xlsx = mvc.perform(get("/auth/base/excel/download.do").session(session)).andReturn().getResponse().getContentAsByteArray();
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			// Row 0 is the header, so row 1 holds the exported application, with its name in
			// column 0 and its approval status in column 5.
			assertEquals("mine-" + n, book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
			assertEquals("审核通过", book.getSheetAt(0).getRow(1).getCell(5).getStringCellValue());
		}
		// A second download on the same session returns 403, so each export can be fetched once.
		assertEquals(403, mvc.perform(get("/auth/base/excel/download.do").session(session)).andReturn().getResponse().getStatus());
	}
}
