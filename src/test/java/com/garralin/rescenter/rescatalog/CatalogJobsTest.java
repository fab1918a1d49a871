/*
 * Tests the catalog, node and node-role admin endpoints as ADMIN, and the browsing endpoints with
 * no token, checking response messages and rows by SQL. Every name carries the suffix u, so
 * lookups by name only find this test's rows. The catalog and node helpers save through the API
 * and then read the new id back by name, because only the save's success flag is checked. Each
 * test ends by deleting what it built through the delete endpoints, and most of those deletes are
 * asserted too.
 */
package com.garralin.rescenter.rescatalog;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Catalog and node admin, node browsing, node roles. */
class CatalogJobsTest extends ApiTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * suffix.
     */
    final String u = UUID.randomUUID().toString().substring(0, 8);

    /**
     * The lookup by name throws if the name is not unique, which is why callers always append u.
     */
    String catalog(String name) throws Exception {
        assertTrue(call("/catalog/save.do", ADMIN, "json", "{\"name\":\"" + name + "\",\"status\":0}").getBooleanValue("success"));
        return jdbc.queryForObject("select f_id from tbres_catalog where f_name=?", String.class, name);
    }

    /**
     * Reads the new node back by name and parent among live nodes only, so a deleted node with the
     * same name does not match.
     */
    String node(String catalogId, String pid, String name, int level) throws Exception {
        assertTrue(call("/node/save.do", ADMIN, "json", "{\"pid\":\"" + pid + "\",\"name\":\"" + name + "\",\"level\":" + level
                + ",\"status\":1,\"catalogId\":\"" + catalogId + "\"}").getBooleanValue("success"));
        return jdbc.queryForObject("select f_id from tbres_catalog_node where f_name=? and f_pid=? and f_is_del=0", String.class, name, pid);
    }

    /**
     * Registers a resource with status 0 and a polygon footprint, without putting it on any node.
     */
    String res(String name) throws Exception {
        return call("/resources/base/register.do", ADMIN, "json", "{\"name\":\"" + name + "\",\"type\":1002001,\"status\":0,"
                + "\"metaData\":\"{}\",\"access\":\"{\\\"contentId\\\":\\\"x\\\"}\",\"wkt\":\"POLYGON((120 30,121 30,121 31,120 31,120 30))\"}")
                .getJSONObject("data").getString("id");
    }

    /**
     * The table name is pasted into the SQL, so it is only ever given one of the two fixed table
     * names.
     */
    Integer sort(String table, String id) {
        return jdbc.queryForObject("select f_sort from " + table + " where f_id=?", Integer.class, id);
    }

    @Test
    void catalogs() throws Exception {
        String a = catalog("ca" + u), b = catalog("cb" + u);
        // Catalogs saved one after the other get consecutive sort values.
        assertEquals(sort("tbres_catalog", a) + 1, sort("tbres_catalog", b));
        assertEquals("目录名已存在", call("/catalog/save.do", ADMIN, "json", "{\"name\":\"ca" + u + "\",\"status\":0}").getString("message"));
        // A save without status is rejected with the empty-data message.
        assertEquals("数据不能为空", call("/catalog/save.do", ADMIN, "json", "{\"name\":\"cc" + u + "\"}").getString("message"));

        call("/catalog/status.do", ADMIN, "id", a, "status", "1");
        // Once a is visible (status 1), saving another visible catalog is refused, so at most one
        // is visible.
        assertEquals("已存在可见项", call("/catalog/save.do", ADMIN, "json", "{\"name\":\"ce" + u + "\",\"status\":1}").getString("message"));
        assertTrue(call("/catalog/list.do", null, "isUsing", "true").getJSONArray("data").toJSONString().contains(a));
        // A status change without status is rejected.
        assertEquals("请求数据不能为空", call("/catalog/status.do", ADMIN, "id", a).getString("message"));

        call("/catalog/sort.do", ADMIN, "catalogId", b, "flag", "1");
        // flag 1 moves b to the head of the unfiltered list.
        assertEquals(b, call("/catalog/list.do", null).getJSONArray("data").getJSONObject(0).getString("id"));
        call("/catalog/sort.do", ADMIN, "catalogId", b, "flag", "4");
        call("/catalog/sort.do", ADMIN, "catalogId", a, "flag", "4");
        int sa = sort("tbres_catalog", a), sb = sort("tbres_catalog", b);
        // After flag 4 on b and then on a, the test expects the two to be neighbours, so flag 2 on
        // a swaps their sort values exactly.
        call("/catalog/sort.do", ADMIN, "catalogId", a, "flag", "2");
        assertEquals(sb, sort("tbres_catalog", a));
        assertEquals(sa, sort("tbres_catalog", b));

        String n = node(a, a, "n" + u, 1), r = res("r" + u);
        call("/resources/base/puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + r + "\"]");
        // Deleting the catalogs removes their rows, soft-deletes their nodes, drops the resource's
        // node relation and leaves the resource with status 0.
        assertTrue(call("/catalog/delete.do", ADMIN, "ids", "[\"" + a + "\",\"" + b + "\"]").getBooleanValue("success"));
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_catalog where f_id in (?,?)", Long.class, a, b));
        assertEquals(1, jdbc.queryForObject("select f_is_del from tbres_catalog_node where f_id=?", Integer.class, n));
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_catalog_resources_rel where f_res_id=?", Long.class, r));
        assertEquals(0, jdbc.queryForObject("select f_status from tbres_resources where f_id=?", Integer.class, r));
    }

    @Test
    void nodes() throws Exception {
        // a and b sit under the catalog itself, since a catalog id is used as the parent; a1 sits
        // under a.
        String c = catalog("c" + u), a = node(c, c, "a" + u, 1), b = node(c, c, "b" + u, 1), a1 = node(c, a, "a1" + u, 2);
        // A second node with the same name under the same parent is refused.
        assertEquals("该节点下已存在同名节点", call("/node/save.do", ADMIN, "json", "{\"pid\":\"" + c + "\",\"name\":\"a" + u + "\"}").getString("message"));
        // A save with an id updates that node's name and keyword instead of inserting a new one.
        call("/node/save.do", ADMIN, "json", "{\"id\":\"" + b + "\",\"name\":\"b2" + u + "\",\"keyword\":\"kw\"}");
        assertEquals("kw", jdbc.queryForObject("select f_keyword from tbres_catalog_node where f_id=? and f_name=?", String.class, b, "b2" + u));
        assertEquals(a1, call("/node/children.do", null, "pid", a).getJSONArray("data").getJSONObject(0).getString("id"));

        call("/node/status.do", ADMIN, "id", b, "status", "0");
        assertEquals("请求参数不能为空", call("/node/status.do", ADMIN, "id", b).getString("message"));
        // The disabled node b still appears in the full tree; with onlyUsing set, only a is left.
        JSONArray top = call("/node/tree.do", null, "menuId", c).getJSONArray("data").getJSONObject(0).getJSONArray("children");
        assertEquals(2, top.size());
        assertEquals(a1, top.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id"));
        assertEquals(1, call("/node/tree.do", null, "menuId", c, "onlyUsing", "true").getJSONArray("data").getJSONObject(0).getJSONArray("children").size());
        assertEquals("该目录不存在", call("/node/tree.do", null, "menuId", "none" + u).getString("message"));
        assertTrue(call("/node/tree/all.do", null).getJSONArray("data").toJSONString().contains(a1));
        // The move list must hold both a1 and b; the regex accepts either order.
        assertTrue(call("/node/move/list.do", null, "nodeId", a1).getJSONArray("data").toJSONString().matches(".*" + a1 + ".*" + b + ".*|.*" + b + ".*" + a1 + ".*"));
        assertEquals("请求参数不完整", call("/node/move/list.do", null, "nodeId", "").getString("message"));
        // dflt is the same fixed catalog id that ResauthApi.node uses. Node d only checks the
        // tree/using view and is deleted right after.
        String dflt = "8a94a45665a2408f0165a76d1fa90003", d = node(dflt, dflt, "d" + u, 1);
        assertTrue(call("/node/tree/using.do", null).getJSONArray("data").toJSONString().contains(d));
        call("/node/delete.do", ADMIN, "ids", "[\"" + d + "\"]");

        // type 0 puts b first (1) and a second (2). Asking again with type 1 only returns the
        // already-at-top message.
        call("/node/sort.do", ADMIN, "id", b, "type", "0");
        assertEquals(List.of(1, 2), List.of(sort("tbres_catalog_node", b), sort("tbres_catalog_node", a)));
        assertEquals("已置顶", call("/node/sort.do", ADMIN, "id", b, "type", "1").getString("message"));
        // type 2 puts b last; type 3 then returns the already-at-bottom message, and any other
        // type is rejected.
        call("/node/sort.do", ADMIN, "id", b, "type", "2");
        assertEquals(List.of(2, 1), List.of(sort("tbres_catalog_node", b), sort("tbres_catalog_node", a)));
        assertEquals("已置底", call("/node/sort.do", ADMIN, "id", b, "type", "3").getString("message"));
        assertEquals("排序类别不正确", call("/node/sort.do", ADMIN, "id", b, "type", "9").getString("message"));

        // Three meta entries, two of them named a. The list comes back sorted by name, and the XML
        // keeps only the first a, the one without alias, so later duplicates are dropped.
        call("/node/meta/save.do", ADMIN, "id", a, "meta", "<meta><name>b</name><type>2</type></meta><meta><name>a</name></meta><meta><name>a</name><alias>x</alias></meta>");
        JSONArray meta = call("/node/meta/list.do", null, "id", a).getJSONArray("data");
        assertEquals(List.of("a", "b"), List.of(meta.getJSONObject(0).getString("name"), meta.getJSONObject(1).getString("name")));
        assertEquals("<meta><name>a</name></meta><meta><name>b</name><type>2</type></meta>", call("/node/meta/xml.do", null, "id", a).getString("data"));
        assertEquals("数据结构不正确，未包含meta标签", call("/node/meta/save.do", ADMIN, "id", a, "meta", "<x/>").getString("message"));
        // An empty string is accepted and clears the meta to an empty JSON array.
        call("/node/meta/save.do", ADMIN, "id", a, "meta", "");
        assertEquals("[]", jdbc.queryForObject("select f_meta_data::text from tbres_catalog_node where f_id=?", String.class, a));

        String r1 = res("r1" + u), r2 = res("r2" + u);
        call("/resources/base/puton.do", ADMIN, "nodeId", a1, "resIds", "[\"" + r1 + "\",\"" + r2 + "\"]");
        // Moving r2 from a1 to b succeeds once; repeating it fails because b already holds r2.
        assertTrue(call("/node/resources/move.do", ADMIN, "nodeId", a1, "resId", r2, "newNodeId", b).getBooleanValue("success"));
        assertEquals("该节点下已包含该资源", call("/node/resources/move.do", ADMIN, "nodeId", a1, "resId", r2, "newNodeId", b).getString("message"));
        assertEquals(b, jdbc.queryForObject("select f_node_id from tbres_catalog_resources_rel where f_res_id=?", String.class, r2));

        assertEquals("id不能为空", call("/node/delete.do", ADMIN, "ids", "[]").getString("message"));
        // Deleting a also soft-deletes its child a1. r1, still on a1, drops to status 0, while r2,
        // moved to b, keeps status 1. The results are ordered by name: r1, then r2.
        call("/node/delete.do", ADMIN, "ids", "[\"" + a + "\"]");
        assertEquals(2, jdbc.queryForObject("select count(*) from tbres_catalog_node where f_id in (?,?) and f_is_del=1", Long.class, a, a1));
        assertEquals(List.of(0, 1), jdbc.queryForList("select f_status from tbres_resources where f_id in (?,?) order by f_name", Integer.class, r1, r2));
        call("/catalog/delete.do", ADMIN, "ids", "[\"" + c + "\"]");
    }

    @Test
    void roles() throws Exception {
        // n is a plain string, not an existing node id; roles are stored and listed by it.
        String n = "node" + u;
        call("/auth/resrole/save.do", ADMIN, "catalogNode", n, "userid", "2", "preview", "true", "previewRegion", "{\"regionType\":0}");
        call("/auth/resrole/mutli/save.do", ADMIN, "roles", "[{\"catalogNode\":\"" + n + "\",\"userid\":3,\"download\":true}]");
        // A user without ownership is refused, and a call without a token gets the login message.
        assertEquals("您没有该资源的所有权！", call("/auth/resrole/save.do", USER, "catalogNode", n, "userid", "2").getString("message"));
        assertEquals("未登录或登录已失效，请重新登录", call("/auth/resrole/save.do", null, "catalogNode", n, "userid", "2").getString("message"));
        JSONArray roles = call("/auth/resrole/list.do", ADMIN, "nodeId", n).getJSONArray("data");
        assertEquals(2, roles.size());
        // The list order is not fixed, so the user-2 role is picked by userid.
        JSONObject r = roles.getJSONObject(0).getLong("userid") == 2 ? roles.getJSONObject(0) : roles.getJSONObject(1);
        assertEquals(0, JSONObject.parseObject(r.getString("previewRegion")).getIntValue("regionType"));
        assertTrue(jdbc.queryForObject("select f_download from tbres_catalog_node_role where f_catalog_node=? and f_userid=3", Boolean.class, n));
        // Role delete takes comma-separated ids, unlike the JSON arrays used by the node and
        // catalog deletes.
        String ids = roles.getJSONObject(0).getString("id") + "," + roles.getJSONObject(1).getString("id");
        call("/auth/resrole/delete.do", ADMIN, "ids", ids);
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_catalog_node_role where f_catalog_node=?", Long.class, n));
    }
}
