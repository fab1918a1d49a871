/*
 * Runs the classify admin endpoints against a live database and checks each result two ways:
 * through the API response and by querying the tables directly. Before every test, freeParent
 * picks a parent type that has no children yet. The test then saves third-level classifies under
 * that parent and works through update, list, tree, dictionary, meta upload and export, and
 * delete. Names end in the random suffix u, so rows from other runs never match a name lookup or
 * trip the same-name check.
 */
package com.garralin.rescenter.resmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Classify admin (/resources/classify/*) and the dictionary built on it. */
class ClassifyJobsTest extends ApiTest {
	/**
	 * Eight characters of a random UUID, appended to every classify name a test saves.
	 */
	final String u = UUID.randomUUID().toString().substring(0, 8);
	/**
	 * Set by freeParent and empty at the start of each test, so children saved under it get types
	 * parent * 1000 + 1, + 2 and so on, in save order.
	 */
	int parent;

	@BeforeEach
	void freeParent() {
		// Chooses at random among 1100..1999 rather than taking the first free value, so repeated
		// runs are less likely to pick the same parent. If every value in the range already has
		// children, queryForObject finds no row and throws, and the test fails before it starts.
		parent = jdbc.queryForObject("select p from generate_series(1100, 1999) p where not exists "
				+ "(select 1 from tbres_resources_classify where f_parent_type = p) order by random() limit 1", Integer.class);
	}

	/**
	 * Calls the save endpoint with name/value pairs. Passing an id pair turns the save into an
	 * update of that classify.
	 */
	JSONObject save(String token, String... params) throws Exception {
		return call("/resources/classify/save.do", token, params);
	}

	@Test
	void saveListTreeAndDictionary() throws Exception {
		// Types follow save order under the empty parent. For parent 1234, a gets 1234001 and b
		// gets 1234002.
		JSONObject a = save(ADMIN, "name", "A" + u, "parentType", "" + parent, "description", "d").getJSONObject("data");
		JSONObject b = save(ADMIN, "name", "B" + u, "parentType", "" + parent).getJSONObject("data");
		assertEquals(parent * 1000 + 1, a.getIntValue("type"));
		assertEquals(parent * 1000 + 2, b.getIntValue("type"));
		// A second A under the same parent is refused by name. The count of 2 below also shows
		// that the refused save added no row.
		assertEquals("该分类下已存在同名三级分类", save(ADMIN, "name", "A" + u, "parentType", "" + parent).getString("message"));

		// an update renames and keeps the type
		JSONObject a2 = save(ADMIN, "id", a.getString("id"), "name", "A2" + u, "parentType", "" + parent).getJSONObject("data");
		assertEquals(a.getIntValue("type"), a2.getIntValue("type"));
		assertEquals("A2" + u, jdbc.queryForObject("select f_name from tbres_resources_classify where f_id = ?", String.class, a.getString("id")));
		assertEquals(2, jdbc.queryForObject("select count(*) from tbres_resources_classify where f_parent_type = ?", Integer.class, parent));

		// The list is filtered by pType and needs no token. It is ordered by last update, so the
		// renamed a comes before b even though b was saved later.
		JSONArray list = call("/resources/classify/list.do", null, "pType", "" + parent).getJSONArray("data");
		assertEquals("A2" + u, list.getJSONObject(0).getString("name")); // the last updated first
		assertEquals(2, list.size());
		// With page and rows, the response takes the paged form (results plus totalCount). The
		// total counts every classify, not only this parent's, so only a lower bound holds.
		JSONObject page = call("/resources/classify/list.do", null, "page", "0", "rows", "1");
		assertEquals(1, page.getJSONArray("results").size());
		assertTrue(page.getLongValue("totalCount") >= 2);

		// The first root's children are the parent nodes. This parent's node is found by its type,
		// and its first child must be a, the first one saved.
		JSONArray data = call("/resources/classify/tree.do", null).getJSONArray("data").getJSONObject(0).getJSONArray("children");
		JSONObject node = data.stream().map(o -> (JSONObject) o).filter(o -> o.getIntValue("type") == parent).findFirst().get();
		assertEquals(a.getString("id"), node.getJSONArray("children").getJSONObject(0).getString("id"));

		// The dictionary keys type codes as strings and maps them to names, so it already shows
		// a's new name.
		Map<String, Object> dic = call("/resources/dictionary/getDictionary.do", null);
		assertEquals("A2" + u, ((Map<?, ?>) dic.get("classes")).get("" + a.getIntValue("type")));
		assertEquals("WMTS", ((Map<?, ?>) dic.get("serviceType")).get("2001"));

		// moved to another parent, b takes a type there and its resources go with it
		int other = jdbc.queryForObject("select min(p) from generate_series(1100, 1999) p where p <> ? and not exists "
				+ "(select 1 from tbres_resources_classify where f_parent_type = p)", Integer.class, parent);
		// A resource inserted straight into the table with b's old type shows that the move
		// retypes existing resources as well.
		jdbc.update("insert into tbres_resources (f_id, f_name, f_type, f_meta_data, f_status, f_is_del) values (?, ?, ?, '{}', 1, 0)", "m" + u, "m" + u, b.getIntValue("type"));
		assertEquals(other * 1000 + 1, save(ADMIN, "id", b.getString("id"), "name", "B" + u, "parentType", "" + other).getJSONObject("data").getIntValue("type"));
		assertEquals(other * 1000 + 1, jdbc.queryForObject("select f_type from tbres_resources where f_id = ?", Integer.class, "m" + u));
	}

	@Test
	void metaJsonAndXml() throws Exception {
		// This is the first child of the fresh parent, so its type is parent * 1000 + 1, which the
		// list by type below depends on.
		String id = save(ADMIN, "name", "M" + u, "parentType", "" + parent).getJSONObject("data").getString("id");
		String meta = "[{\"name\":\"area\",\"alias\":\"面积\",\"type\":1,\"size\":8,\"notNull\":true},"
				+ "{\"name\":\"kind\",\"alias\":\"种类\",\"type\":5,\"size\":8,\"notNull\":false,\"enums\":\"a;b\"}]";
		assertTrue(call("/resources/classify/meta/save.do", ADMIN, "meta", meta, "classifyId", id).getBooleanValue("success"));
		// Malformed meta is refused and the earlier meta stays in place, as the enums read just
		// below still show.
		assertEquals("数据结构不符合规范", call("/resources/classify/meta/save.do", ADMIN, "meta", "{x", "classifyId", id).getString("message"));
		JSONArray metas = call("/resources/classify/meta/list.do", null, "type", "" + (parent * 1000 + 1)).getJSONArray("data");
		assertEquals("a;b", metas.getJSONObject(1).getString("enums"));
		// An unknown type gives an empty data array, not an error.
		assertEquals(0, call("/resources/classify/meta/list.do", null, "type", "999").getJSONArray("data").size());

		String xml = body("/resources/classify/meta/export.do", null, "id", id);
		assertTrue(xml.startsWith("<metas>") && xml.contains("<name>kind</name>") && xml.contains("<enums>a;b</enums>"));

		// the sample uploads as it is; a single <meta> is a list of one
		String eg = body("/resources/classify/meta/xml/eg.do", null);
		assertTrue(call("/resources/classify/meta/xml.do", ADMIN, "xml", eg, "classifyId", id).getBooleanValue("success"));
		// The sample file holds six fields, counted straight from the stored f_meta_data.
		assertEquals(6, JSON.parseArray(jdbc.queryForObject("select f_meta_data::text from tbres_resources_classify where f_id = ?", String.class, id)).size());
		String one = "<metas><meta><name>only</name><alias>唯一</alias><type>2</type><size>20</size><notNull>false</notNull></meta></metas>";
		assertTrue(call("/resources/classify/meta/xml.do", ADMIN, "xml", one, "classifyId", id).getBooleanValue("success"));
		// list.do also takes classifyId in place of type. The one-field upload replaced all six
		// earlier fields.
		metas = call("/resources/classify/meta/list.do", null, "classifyId", id).getJSONArray("data");
		assertEquals("only", metas.getJSONObject(0).getString("name"));
		assertEquals(1, metas.size());
		// A field named srid is refused. Only a fragment of the reserved-word message is matched.
		assertTrue(call("/resources/classify/meta/xml.do", ADMIN, "xml", one.replace("only", "srid"), "classifyId", id).getString("message").contains("关键字"));
		// substring(7) drops the leading <metas>, so the replace puts a second copy of the only
		// element before the closing tag. The two fields with the same name are refused.
		assertEquals("元数据名称不允许重复", call("/resources/classify/meta/xml.do", ADMIN, "xml",
				one.replace("</metas>", one.substring(7)), "classifyId", id).getString("message"));
	}

	@Test
	void deleteSkipsClassifiesWithResources() throws Exception {
		// full gets a resource of its type inserted below; empty gets none.
		JSONObject full = save(ADMIN, "name", "F" + u, "parentType", "" + parent).getJSONObject("data");
		String empty = save(ADMIN, "name", "E" + u, "parentType", "" + parent).getJSONObject("data").getString("id");
		jdbc.update("insert into tbres_resources (f_id, f_name, f_type, f_meta_data, f_status, f_is_del) values (?, ?, ?, '{\"srid\":4326}', 1, 0)",
				"r" + u, "r" + u, full.getIntValue("type"));
		// The array is left open so each call can close it, with or without empty added.
		String ids = "[\"" + full.getString("id") + "\"";
		assertEquals("请求参数不能为空", call("/resources/classify/delete.do", ADMIN, "ids", "[]").getString("message"));
		// When every listed classify holds resources, nothing is deleted and a distinct message
		// says so.
		assertEquals("所要删除的分类下均包含资源", call("/resources/classify/delete.do", ADMIN, "ids", ids + "]").getString("message"));
		// With a mix, only empty is removed, and the message counts the one classify that was
		// skipped.
		assertEquals("删除成功，已过滤掉1个包含资源的分类", call("/resources/classify/delete.do", ADMIN, "ids", ids + ",\"" + empty + "\"]").getString("message"));
		// Only full is left under parent.
		assertEquals(1, jdbc.queryForObject("select count(*) from tbres_resources_classify where f_parent_type = ?", Integer.class, parent));
	}
}
