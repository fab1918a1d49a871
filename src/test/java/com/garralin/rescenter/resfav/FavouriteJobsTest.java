/*
 * Tests favourites on resources and subscriptions to catalog nodes through their endpoints,
 * checking responses and rows by SQL. Resources, catalogs and nodes are created fresh with the
 * per-instance suffix u, and add asserts success and returns the new row id. The subscription test
 * waits for the asynchronous message pushes that putting a resource on a node produces, then reads
 * per-user counts through item.
 */
package com.garralin.rescenter.resfav;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Favourites and subscriptions to catalog nodes. */
class FavouriteJobsTest extends ApiTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * suffix.
     */
    final String u = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Registers a resource with status 0 without putting it on any node.
     */
    String res(String name) throws Exception {
        return call("/resources/base/register.do", ADMIN, "json", "{\"name\":\"" + name + "\",\"type\":1002001,\"status\":0,"
                + "\"metaData\":\"{}\",\"access\":\"{\\\"contentId\\\":\\\"x\\\"}\",\"wkt\":\"POLYGON((120 30,121 30,121 31,120 31,120 30))\"}")
                .getJSONObject("data").getString("id");
    }

    /**
     * On failure the whole response goes into the assertion message.
     */
    String add(String url, String token, String json) throws Exception {
        JSONObject r = call(url, token, "json", json);
        assertTrue(r.getBooleanValue("success"), r.toJSONString());
        return r.getJSONObject("data").getString("id");
    }

    /**
     * Finds one subscription in the user's list, with counts, among the first 100. get() throws if
     * it is missing, which fails the test.
     */
    JSONObject item(String token, String id) throws Exception {
        return call("/subscribe/list.do", token, "withCount", "true", "rows", "100").getJSONObject("data").getJSONArray("data")
                .stream().map(x -> (JSONObject) x).filter(x -> id.equals(x.getString("id"))).findFirst().get();
    }

    @Test
    void favourites() throws Exception {
        String r1 = res("f1" + u), r2 = res("f2" + u);
        String f1 = add("/favourate/add.do", USER, "{\"resId\":\"" + r1 + "\"}");
        add("/favourate/add.do", USER, "{\"resId\":\"" + r2 + "\"}");
        String g1 = add("/favourate/add.do", USER2, "{\"resId\":\"" + r1 + "\"}");
        // The same user cannot favourite a resource twice, but the earlier add shows another user
        // can favourite the same one.
        assertEquals("不能重复添加", call("/favourate/add.do", USER, "json", "{\"resId\":\"" + r1 + "\"}").getString("message"));
        assertEquals("缺少资源id", call("/favourate/add.do", USER, "json", "{}").getString("message"));
        assertEquals(1, jdbc.queryForObject("select f_status from tbres_favourate where f_id=?", Integer.class, f1));

        JSONObject list = call("/favourate/list.do", USER, "rows", "100", "type", "1002001").getJSONObject("data");
        assertTrue(list.getJSONArray("data").toJSONString().contains("f2" + u));
        // The page's count must equal the rows in the favourites view for user 2 and this type.
        assertEquals(jdbc.queryForObject("select count(*) from v_tbres_favourate where f_userid=2 and f_type=1002001", Long.class), list.getLong("count"));
        assertEquals(1, call("/favourate/list.do", USER, "rows", "1", "pageIndex", "1", "type", "1002").getJSONObject("data").getJSONArray("data").size());
        // A type value that does not match leaves r1 out of the list.
        assertFalse(call("/favourate/list.do", USER, "type", "2").toJSONString().contains(r1));
        assertFalse(call("/favourate/list.do", null).getBooleanValue("success"));

        // Ids from both users are sent, but only the caller's own favourite is removed.
        call("/favourate/delete.do", USER, "ids", f1 + "," + g1);
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_favourate where f_id=?", Long.class, f1));
        assertEquals(1, jdbc.queryForObject("select count(*) from tbres_favourate where f_id=?", Long.class, g1));
    }

    @Test
    void subscriptions() throws Exception {
        call("/catalog/save.do", ADMIN, "json", "{\"name\":\"s" + u + "\",\"status\":0}");
        String c = jdbc.queryForObject("select f_id from tbres_catalog where f_name=?", String.class, "s" + u);
        call("/node/save.do", ADMIN, "json", "{\"pid\":\"" + c + "\",\"name\":\"a\",\"level\":1,\"status\":1,\"catalogId\":\"" + c + "\"}");
        // The catalog is new, so looking up by parent finds exactly the node just saved; the same
        // holds for a1 under a.
        String a = jdbc.queryForObject("select f_id from tbres_catalog_node where f_pid=?", String.class, c);
        call("/node/save.do", ADMIN, "json", "{\"pid\":\"" + a + "\",\"name\":\"a1\",\"level\":2,\"status\":1,\"catalogId\":\"" + c + "\"}");
        String a1 = jdbc.queryForObject("select f_id from tbres_catalog_node where f_pid=?", String.class, a);

        String child = add("/subscribe/add.do", USER, "{\"nodeId\":\"" + a1 + "\"}");
        String s = add("/subscribe/add.do", USER, "{\"nodeId\":\"" + a + "\"}");
        // Subscribing to parent a removes the existing subscription to its child a1.
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_subscribe where f_id=?", Long.class, child));
        // A new subscription to a1 is still refused as a duplicate while a is subscribed.
        assertEquals("不能重复添加", call("/subscribe/add.do", USER, "json", "{\"nodeId\":\"" + a1 + "\"}").getString("message"));
        assertEquals("缺少节点id", call("/subscribe/add.do", USER, "json", "{}").getString("message"));
        String s2 = add("/subscribe/add.do", USER2, "{\"nodeId\":\"" + a + "\"}");

        String r = res("sr" + u);
        call("/resources/base/puton.do", ADMIN, "nodeId", a1, "resIds", "[\"" + r + "\"]");
        // Putting r on a1 leads to one push per subscriber of a, two in all. They are written
        // asynchronously, so this polls for up to 5 s.
        for (int i = 0; i < 50 && jdbc.queryForObject("select count(*) from tbres_msg_push where f_res_id=?", Long.class, r) < 2; i++) {
            Thread.sleep(100);
        }
        // USER2 marks a's messages as read, so USER2's count drops to 0 while USER's stays at 1.
        call("/msg/mark.do", USER2, "nodeId", a);
        JSONObject item = item(USER, s);
        assertEquals(1, item.getIntValue("count"));
        assertEquals("sr" + u, item.getString("resNames"));
        assertEquals("a", item.getString("name"));
        assertEquals(0, item(USER2, s2).getIntValue("count"));
        // Without withCount the list carries no resNames.
        assertFalse(call("/subscribe/list.do", USER, "rows", "100").toJSONString().contains("resNames"));

        // USER2 cannot delete USER's subscription; only the owner's own delete removes it.
        call("/subscribe/delete.do", USER2, "ids", s);
        assertEquals(1, jdbc.queryForObject("select count(*) from tbres_subscribe where f_id=?", Long.class, s));
        call("/subscribe/delete.do", USER, "ids", s);
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_subscribe where f_id=?", Long.class, s));
        call("/subscribe/delete.do", USER2, "ids", s2);
        call("/catalog/delete.do", ADMIN, "ids", "[\"" + c + "\"]");
    }
}
