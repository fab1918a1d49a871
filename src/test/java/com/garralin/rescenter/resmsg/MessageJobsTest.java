/*
 * Checks the rows in `tbres_msg_push`. One test covers the messages the server writes in the
 * background when resources are put on nodes, moved, or have their node deleted, and when an
 * application is rejected; `msgs` polls for those rows. The other test covers the list, mark and
 * delete endpoints against rows inserted directly. The assertions show that USER is user id 2 and
 * USER2 is user id 3.
 */
package com.garralin.rescenter.resmsg;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Messages written by MessageTask for subscribers and applicants, and the user's message list. */
class MessageJobsTest extends ApiTest {
    final String u = UUID.randomUUID().toString().substring(0, 8);
    /**
     * A registration template whose single `%s` is the resource name; the status is 0 and the
     * geometry is a one-degree square.
     */
    final String resJson = "{\"name\":\"%s\",\"type\":1002001,\"status\":0,\"metaData\":\"{}\",\"access\":\"{\\\"contentId\\\":\\\"x\\\"}\","
            + "\"wkt\":\"POLYGON((120 30,121 30,121 31,120 31,120 30))\"}";

    /**
     * The level is derived from the name length minus one, so "m1" gets level 1 and "m11" level 2.
     * The new id is read back by parent and name because the save reply is not used.
     */
    String node(String c, String pid, String name) throws Exception {
        call("/node/save.do", ADMIN, "json", "{\"pid\":\"" + pid + "\",\"name\":\"" + name + "\",\"level\":" + (name.length() - 1)
                + ",\"status\":1,\"catalogId\":\"" + c + "\"}");
        return jdbc.queryForObject("select f_id from tbres_catalog_node where f_pid=? and f_name=?", String.class, pid, name);
    }

    /** Waits for the asynchronous messages: the count of user's messages on res whose text matches like, once n are there. */
    long msgs(long n, int user, String res, String like) throws Exception {
        // Polls up to 50 times with 100 ms pauses, about five seconds in all. It returns the last
        // count even if that is below n, so a timeout shows up in the assertion as the actual
        // count.
        long c = 0;
        for (int i = 0; i < 50 && (c = jdbc.queryForObject("select count(*) from tbres_msg_push where f_userid=? and f_res_id=? and f_msg like ?",
                Long.class, user, res, like)) < n; i++) {
            Thread.sleep(100);
        }
        return c;
    }

    @Test
    void pushed() throws Exception {
        call("/catalog/save.do", ADMIN, "json", "{\"name\":\"m" + u + "\",\"status\":0}");
        String c = jdbc.queryForObject("select f_id from tbres_catalog where f_name=?", String.class, "m" + u);
        // m11 lies under m1. User 2 subscribes to m1 and user 3 to m2.
        String m1 = node(c, c, "m1"), m2 = node(c, c, "m2"), m11 = node(c, m1, "m11");
        call("/subscribe/add.do", USER, "json", "{\"nodeId\":\"" + m1 + "\"}");
        call("/subscribe/add.do", USER2, "json", "{\"nodeId\":\"" + m2 + "\"}");
        String r1 = call("/resources/base/register.do", ADMIN, "json", String.format(resJson, "r1" + u)).getJSONObject("data").getString("id");
        String r2 = call("/resources/base/register.do", ADMIN, "json", String.format(resJson, "r2" + u)).getJSONObject("data").getString("id");

        call("/resources/base/puton.do", ADMIN, "nodeId", m11, "resIds", "[\"" + r1 + "\",\"" + r2 + "\"]");
        // user 2 subscribed to m1, above m11: told of the resource, under m1
        assertEquals(1, msgs(1, 2, r2, "%"));
        // The message is stored with the subscribed node m1, not with m11 where the resource was
        // placed.
        assertEquals(m1, jdbc.queryForObject("select f_node_id from tbres_msg_push where f_userid=2 and f_res_id=?", String.class, r2));

        // Moving r1 from m11 to m2 sends user 3 a new-resource message under m2 and user 2 a moved
        // message under m1. User 2's only new-resource message for r1 is still the one from the
        // earlier put-on.
        call("/node/resources/move.do", ADMIN, "nodeId", m11, "resId", r1, "newNodeId", m2);
        assertEquals(1, msgs(1, 3, r1, "%m2%新增资源%"));
        assertEquals(1, msgs(1, 2, r1, "%m1%被移动%"));
        assertEquals(1, msgs(1, 2, r1, "%新增资源%"));

        call("/node/delete.do", ADMIN, "ids", "[\"" + m2 + "\"]");
        assertEquals(1, msgs(1, 3, r1, "%m2%被删除%"));

        // A pending application for user 3 is inserted directly. Approving it with status 2
        // rejects it, and the rejection message stores the application id in `f_apply_id`.
        jdbc.update("insert into tbres_usage_apply(f_id,f_res_id,f_userid,f_status,f_is_del,f_apply_time) values (?,?,3,0,0,now())", "ua" + u, r1);
        assertTrue(call("/auth/usage/approve.do", ADMIN, "id", "ua" + u, "status", "2", "msg", "no").getBooleanValue("success"));
        assertEquals(1, msgs(1, 3, r1, "%申请使用的资源%r1" + u + "%被驳回%"));
        assertEquals("ua" + u, jdbc.queryForObject("select f_apply_id from tbres_msg_push where f_userid=3 and f_msg like '%驳回%' and f_res_id=?", String.class, r1));

        call("/catalog/delete.do", ADMIN, "ids", "[\"" + c + "\"]");
    }

    @Test
    void listMarkDelete() throws Exception {
        String n1 = "n1" + u, n2 = "n2" + u, r = "r" + u;
        // n2 is a child of n1; n1's parent is an id made from the suffix that no catalog row is
        // inserted for.
        jdbc.update("insert into tbres_catalog_node(f_id,f_pid,f_name,f_is_del) values (?,?,'n1',0),(?,?,'n2',0)", n1, "c" + u, n2, n1);
        String[] ids = new String[5];
        // Messages 0 to 3 belong to user 2 and message 4 to user 3. Messages 0 and 1 are on n1,
        // message 2 on n2, and messages 3 and 4 have no node.
        for (int i = 0; i < 5; i++) {
            ids[i] = "m" + i + u;
            jdbc.update("insert into tbres_msg_push(f_id,f_res_id,f_userid,f_msg,f_is_read,f_create_time,f_node_id) values (?,?,?,?,0,now(),?)",
                    ids[i], r, i < 4 ? 2 : 3, "msg" + i, i < 2 ? n1 : i < 3 ? n2 : null);
        }
        // The list for n1 counts only messages 0 and 1, not n2's message.
        JSONObject list = call("/msg/list.do", USER, "nodeId", n1).getJSONObject("data");
        assertEquals(2, list.getIntValue("count"));
        assertEquals("n1", list.getJSONArray("data").getJSONObject(0).getString("nodeName"));

        // Only one row becomes read, because message 4 belongs to user 3 and is not touched by
        // USER's request.
        call("/msg/mark.do", USER, "ids", ids[0] + "," + ids[4]);
        assertEquals(1, jdbc.queryForObject("select count(*) from tbres_msg_push where f_is_read=1 and f_read_time is not null and f_res_id=?", Long.class, r));
        assertEquals(ids[1], call("/msg/list.do", USER, "nodeId", n1, "isRead", "0").getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id"));
        // Marking by node leaves three rows read, one more than the two rows on n1 itself, so n2's
        // message is reached as well.
        call("/msg/mark.do", USER, "nodeId", n1);
        assertEquals(3, jdbc.queryForObject("select count(*) from tbres_msg_push where f_is_read=1 and f_res_id=?", Long.class, r));
        assertFalse(call("/msg/list.do", USER, "pageIndex", "-1").getBooleanValue("success"));

        // Only message 3 goes, since message 4 is user 3's. Deleting by n1 then leaves only
        // message 4, so n2's row is removed too.
        call("/msg/delete.do", USER, "ids", ids[3] + "," + ids[4]);
        assertEquals(4, jdbc.queryForObject("select count(*) from tbres_msg_push where f_res_id=?", Long.class, r));
        call("/msg/delete.do", USER, "nodeId", n1);
        assertEquals(1, jdbc.queryForObject("select count(*) from tbres_msg_push where f_res_id=?", Long.class, r));
        // With neither ids nor a node, mark and delete act on all of the caller's messages.
        call("/msg/mark.do", USER2);
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_msg_push where f_userid=3 and f_is_read=0", Long.class));
        call("/msg/delete.do", USER2);
        assertEquals(0, jdbc.queryForObject("select count(*) from tbres_msg_push where f_userid=3", Long.class));
        jdbc.update("delete from tbres_catalog_node where f_id in (?,?)", n1, n2);
    }
}
