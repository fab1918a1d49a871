/*
 * Uploads files through the analysis, vector, file and shape endpoints as USER, then checks the
 * resulting tables, views, catalogue rows and temporary files. Text and Excel analysis leave an
 * uploadKey file in java.io.tmpdir for a following call to use. Points, geocoded addresses, region
 * codes and zipped shapefiles each become a table whose rows are read back. Stored files keep
 * their bytes in tbime_custom_file. Each test deletes its data through /data/base/delete.do and
 * checks that the related database objects are gone.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Uploads: analyse text and Excel, upload points, addresses, region rows and shapefiles, store and fetch files. */
class DataUploadJobsTest extends DataApiTest {
	/**
	 * Analysis writes <uploadKey>.txt and <uploadKey>.xlsx here, so the tests look for those files
	 * in this directory.
	 */
	static final File TMP = new File(System.getProperty("java.io.tmpdir"));

	@TempDir
	Path dir;

	JSONObject data(JSONObject response) {
		assertTrue(response.getBooleanValue("success"), response.toJSONString());
		return response.getJSONObject("data");
	}

	/**
	 * to_regclass yields null for a missing relation, so this returns false instead of raising an
	 * error.
	 */
	boolean exists(String relation) {
		return jdbc.queryForObject("select to_regclass(?) is not null", Boolean.class, relation);
	}

	@Test
	void textPointsAddressesAndDelete() throws Exception {
		// A and B have valid coordinates; C has x "abc" and an empty y. B's address is the only
		// one expected to find no geocode match.
		String csv = "name,x,y,addr\nA,116.3,39.9,北京市海淀\nB,121.4,31.2,火星基地\nC,abc,,上海市浦东\n";
		// sepType 3 leaves comma-separated lines as a single field, which the endpoint rejects.
		assertEquals("分隔符选择错误或者文件仅包含一个字段不符合要求！",
				upload("/data/analysis/text.do", USER, "p.csv", csv.getBytes(UTF_8), "sepType", "3").getString("message"));
		JSONObject analysed = data(upload("/data/analysis/text.do", USER, "p.csv", csv.getBytes(UTF_8), "sepType", "1"));
		assertEquals(Arrays.asList("name", "x", "y", "addr"), analysed.getJSONArray("columns"));
		String key = analysed.getString("uploadKey");
		assertTrue(new File(TMP, key + ".txt").exists());

		String json = "{\"name\":\"pts" + uid() + "\",\"sepType\":1,\"xIndex\":1,\"yIndex\":2}";
		JSONObject points = data(call("/data/vector/spatial.do", USER, "uploadKey", key, "json", json));
		assertEquals(1001, points.getIntValue("type"));
		assertEquals("POINT", points.getString("geometryType"));
		// "3,2": all 3 rows are stored, but count(geom) is 2 because C's coordinates give no
		// point.
		assertEquals("3,2", jdbc.queryForObject("select count(*) || ',' || count(geom) from " + points.getString("tableName"), String.class));
		// spatial.do consumes the .txt file, so calling it again with the same key must report the
		// file missing.
		assertFalse(new File(TMP, key + ".txt").exists());
		assertEquals("文件不存在", call("/data/vector/spatial.do", USER, "uploadKey", key, "json", json).getString("message"));

		// Column index 3 is addr.
		JSONObject geocoded = data(call("/data/vector/address.do", USER, "uploadKey", analyse(csv), "json",
				"{\"name\":\"addr" + uid() + "\",\"sepType\":1,\"address\":3,\"encoding\":\"UTF-8\"}"));
		String table = geocoded.getString("tableName");
		// Rows are ordered by gid, so B's unmatched address gives null between A and C.
		assertEquals(Arrays.asList("116.397 39.909", null, "121.473 31.23"), jdbc.queryForList(
				"select st_x(geom) || ' ' || st_y(geom) from " + table + " order by gid", String.class));
		String id = geocoded.getString("id");
		// notMatch.do lists only B and leaves the internal gid out of the columns.
		JSONObject notMatched = data(call("/data/vector/address/notMatch.do", USER, "id", id));
		assertEquals(1, notMatched.getIntValue("totalCount"));
		assertEquals("火星基地", notMatched.getJSONArray("data").getJSONObject(0).getString("addr"));
		assertFalse(notMatched.getJSONArray("columns").contains("gid"));
		assertEquals("您没有权限删除该数据详情！", call("/data/vector/address/notMatch.do", USER2, "id", id).getString("message"));

		// Both ids go in one comma-separated call; USER2's refusal is for the whole list.
		String ids = points.getString("id") + "," + id;
		assertEquals("您没有权限删除该数据！", call("/data/base/delete.do", USER2, "ids", ids).getString("message"));
		data(call("/data/base/delete.do", USER, "ids", ids));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_data where f_id in (" + ids + ")", Long.class));
		// Deleting must drop the address table, its v_ view, and the points table and view.
		for (String t : new String[]{table, "v_" + table, points.getString("tableName"), points.getString("viewName")}) {
			assertFalse(exists(t), t);
		}
	}

	@Test
	void excelAndStoredFiles() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XSSFWorkbook wb = new XSSFWorkbook()) {
			// An empty first sheet makes sheet index 1 (zero-based) select "points".
			wb.createSheet("first");
			Sheet sheet = wb.createSheet("points");
			Object[][] rows = {{"name", "lon", "lat"}, {"p1", 116.1, 39.1}, {"p2", 117.5, 40.25}};
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < 3; j++) {
					if (rows[i][j] instanceof Double) {
						row.createCell(j).setCellValue((Double) rows[i][j]);
					} else {
						row.createCell(j).setCellValue((String) rows[i][j]);
					}
				}
			}
			wb.write(out);
		}
		byte[] xlsx = out.toByteArray();
		JSONObject sheets = data(upload("/data/analysis/sheets.do", USER, "pts.xlsx", xlsx));
		assertEquals(Arrays.asList("first", "points"), sheets.getJSONArray("sheets"));
		String key = sheets.getString("uploadKey");
		assertEquals(Arrays.asList("name", "lon", "lat"),
				data(call("/data/analysis/excel.do", USER, "uploadKey", key, "sheet", "1")).getJSONArray("columns"));
		assertEquals(Arrays.asList("name,lon,lat", "p1,116.1,39.1", "p2,117.5,40.25"), Files.readAllLines(new File(TMP, key + ".txt").toPath()));
		// No spatial call consumes these files, so the test deletes both itself and asserts both
		// deletions succeed.
		assertTrue(new File(TMP, key + ".txt").delete() && new File(TMP, key + ".xlsx").delete());
		// Excel bytes named p.csv are refused, so the check goes by the file name, not the
		// content.
		assertEquals("请上传excel文件", upload("/data/analysis/sheets.do", USER, "p.csv", xlsx).getString("message"));

		// a stored file: suffix after the last dot, sheets and columns read from the database copy
		JSONObject file = data(upload("/data/file/upload.do", USER, "my.pts.xlsx", xlsx, "json", "{\"name\":\"f" + uid() + "\"}"));
		// A stored file is catalogue type 1002; with "my.pts.xlsx" the suffix is the part after
		// the last dot, xlsx.
		assertEquals(1002, file.getIntValue("type"));
		assertEquals("xlsx", JSON.parseObject(file.getString("metaData")).getString("suffix"));
		// access.contentId names the tbime_custom_file row that must hold the exact uploaded
		// bytes.
		String contentId = JSON.parseObject(file.getString("access")).getString("contentId");
		assertArrayEquals(xlsx, jdbc.queryForObject("select f_content from tbime_custom_file where f_id = ? and f_suffix = 'xlsx'",
				byte[].class, contentId));
		String id = file.getString("id");
		assertEquals(Arrays.asList("first", "points"), data(call("/data/analysis/file/sheets.do", USER, "id", id)).getJSONArray("sheets"));
		assertEquals("您没有权限获取该数据详情", call("/data/analysis/file/sheets.do", USER2, "id", id).getString("message"));
		String csv = "a,b\n1,2\n";
		String csvId = data(upload("/data/file/upload.do", USER, "c.csv", csv.getBytes(UTF_8), "json", "{\"name\":\"c" + uid() + "\"}")).getString("id");
		assertEquals(Arrays.asList("a", "b"), data(call("/data/analysis/file/text.do", USER, "id", csvId, "sepType", "1")).getJSONArray("columns"));
		// A stored CSV must come back byte for byte from download.do.
		assertEquals(csv, get("/data/file/download.do", USER, "id", csvId).getContentAsString(UTF_8));
		assertEquals("您没有权限下载该数据！", JSON.parseObject(get("/data/file/download.do", USER2, "id", csvId).getContentAsString(UTF_8)).getString("message"));

		data(call("/data/base/delete.do", USER, "ids", id + "," + csvId));
		// Deleting the catalogue rows must also remove the stored content row.
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_file where f_id = ?", Long.class, contentId));
	}

	@Test
	void regionRows() throws Exception {
		// A random code from 970000 to 979998; the region row uses it padded with six zeros as a
		// 12-digit f_code.
		String code = String.valueOf(970000 + (int) (Math.random() * 9999));
		jdbc.update("insert into tbime_custom_region (f_code, f_name, f_pcode, f_level, f_whole_name, f_center, geom) values"
				+ " (?, 'R', '970000000000', 2, 'P-R', 'POINT(0.5 0.5)', st_geomfromtext('POLYGON((0 0,1 0,1 1,0 1,0 0))', 4326))", code + "000000");
		try {
			// The 6-digit code and the full 12-digit code should both match the inserted region;
			// 123 matches none.
			String csv = "code,name,val\n" + code + ",a,1\n" + code + "000000,b,2\n123,c,3\n";
			JSONObject region = data(call("/data/vector/region.do", USER, "uploadKey", analyse(csv), "json", "{\"name\":\"r" + uid() + "\",\"region\":0}"));
			assertEquals(1004, region.getIntValue("type"));
			assertEquals("MULTIPOLYGON", region.getString("geometryType"));
			// Both matching rows get the region's whole name "P-R"; the unmatched row gets null.
			assertEquals(Arrays.asList("P-R", "P-R", null), jdbc.queryForList("select f_custom_region_text from "
					+ region.getString("viewName") + " order by gid", String.class));
			// notMatch.do lists only row c and keeps the original CSV columns.
			JSONObject notMatched = data(call("/data/vector/region/notMatch.do", USER, "id", region.getString("id")));
			assertEquals(1, notMatched.getIntValue("totalCount"));
			assertEquals("c", notMatched.getJSONArray("data").getJSONObject(0).getString("name"));
			assertEquals(Arrays.asList("code", "name", "val"), notMatched.getJSONArray("columns"));
			data(call("/data/base/delete.do", USER, "ids", region.getString("id")));
		} finally {
			// Removes the inserted region row even if an assertion failed.
			jdbc.update("delete from tbime_custom_region where f_code = ?", code + "000000");
		}
	}

	@Test
	void shapefiles() throws Exception {
		String table = "shp" + uid();
		jdbc.execute("create table " + table + " (gid serial primary key, name text, geom geometry(LineString, 4326));"
				+ " insert into " + table + " (name, geom) values ('a', 'SRID=4326;LINESTRING(116.3 39.9,116.4 39.9)'),"
				+ " ('b', 'SRID=4326;LINESTRING(116.4 39.9,116.5 40)')");
		// Host, port and database name split out of the JDBC URL, passed to pgsql2shp.
		String[] db = db();
		try {
			Process p = new ProcessBuilder("pgsql2shp", "-f", dir.resolve(table).toString(), "-h", db[0], "-p", db[1],
					"-u", jdbc.queryForObject("select current_user", String.class), db[2], table).redirectErrorStream(true).start();
			// The merged output is drained before waitFor, so pgsql2shp cannot block on a full
			// pipe.
			p.getInputStream().readAllBytes();
			assertEquals(0, p.waitFor());
		} finally {
			// The source table is dropped right after the dump; the upload must build a table of
			// its own.
			jdbc.execute("drop table " + table);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Every file pgsql2shp wrote goes into the zip as a top-level entry.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (File f : dir.toFile().listFiles()) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
			}
		}
		byte[] shp = out.toByteArray();

		JSONObject shape = data(upload("/data/shape/upload.do", USER, "roads.zip", shp, "json", "{\"name\":\"s" + uid() + "\"}"));
		// Line strings read back as MULTILINESTRING, with rows kept in their original order.
		assertEquals("MULTILINESTRING", shape.getString("geometryType"));
		assertEquals(Arrays.asList("a", "b"), jdbc.queryForList("select name from " + shape.getString("tableName") + " order by gid", String.class));
		assertFalse(upload("/data/shape/upload.do", USER, "bad.zip", "no zip".getBytes(UTF_8), "json", "{}").getBooleanValue("success"));
		// The reply holds the WKT of only the first feature, line a.
		assertEquals("MULTILINESTRING ((116.3 39.9, 116.4 39.9))", upload("/data/shape/shp2wkt.do", null, "roads.zip", shp).getString("data"));
		// shp2wkt.do accepts only files named .zip.
		assertEquals("仅支持zip文件", upload("/data/shape/shp2wkt.do", null, "roads.shp", shp).getString("message"));

		String fileId = data(upload("/data/file/upload.do", USER, "roads.zip", shp, "json", "{\"name\":\"z" + uid() + "\"}")).getString("id");
		// dbenter.do loads a stored zip file into a new table and records the file's id as
		// sourceId.
		JSONObject entered = data(call("/data/shape/dbenter.do", USER, "id", fileId, "json", "{\"name\":\"e" + uid() + "\"}"));
		assertEquals(fileId, entered.getString("sourceId"));
		assertEquals(2L, jdbc.queryForObject("select count(*) from " + entered.getString("tableName"), Long.class));
		// Entering data that is not a stored file is refused.
		assertEquals("不是文件类型数据", call("/data/shape/dbenter.do", USER, "id", entered.getString("id"), "json", "{}").getString("message"));
		List<String> ids = Arrays.asList(shape.getString("id"), fileId, entered.getString("id"));
		data(call("/data/base/delete.do", USER, "ids", String.join(",", ids)));
		// Deleting the entered data must drop its table as well.
		assertNull(jdbc.queryForObject("select to_regclass(?)::text", String.class, entered.getString("tableName")));
	}
}
