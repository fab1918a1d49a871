/*
 * Walks publish applications through their lifecycle for one service and one file resource. USER
 * applies, and ADMIN lists, views, approves the service and rejects the file in a batch. USER then
 * cancels the approved service and deletes the rejected application. Visibility, logs and pushed
 * messages are checked directly in the tables.
 */
package com.garralin.rescenter.resauth;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/** Publish applications: apply, admin review (single, batch), logs, count, cancel, delete. */
class PublishJobsTest extends ResauthApi {

	/**
	 * The JSON is built by hand, with access as an escaped JSON string inside it; only the
	 * response status is returned.
	 */
	String publish(String node, String name, int type) throws Exception {
		return call("/auth/publish/publish.do", USER, "nodeId", node, "json", "{\"name\":\"" + name + "\",\"type\":" + type
				+ ",\"access\":\"{\\\"url\\\":\\\"http://127.0.0.1:18080/wmts/" + name + "\\\"}\",\"metaData\":\"{}\"}").getString("status");
	}

	@Test
	void publishReviewCancelDelete() throws Exception {
		String n = uid(), node = node();
		// Subscribes user id 3 to the node, so approving a resource on it also pushes a message to
		// that user.
		jdbc.update("insert into tbres_subscribe values (?, ?, 3, now())", "sub-" + n, node);
		// A baseline is taken so the check is relative. After both publishes the count rises by
		// one, so only the 2001001 service counts as type 2.
		long services = call("/auth/publish/count.do", USER, "type", "2").getLongValue("data");

		assertEquals("SUCCESS", publish(node, "svc-" + n, 2001001));
		assertEquals("SUCCESS", publish(node, "file-" + n, 1002001));
		// An empty json reports FAILURE.
		assertEquals("FAILURE", call("/auth/publish/publish.do", USER, "json", "").getString("status"));
		assertEquals(services + 1, call("/auth/publish/count.do", USER, "type", "2").getLongValue("data"));
		String svc = str("select f_id from tbres_resources where f_name = ?", "svc-" + n);
		String svcApply = str("select f_id from tbres_publish_apply where f_res_id = ?", svc);
		String fileApply = str("select p.f_id from tbres_publish_apply p join tbres_resources r on r.f_id = p.f_res_id where r.f_name = ?", "file-" + n);
		// A newly applied resource starts hidden, with status 0 and f_is_del 1, until approved.
		assertEquals(1, count("select count(*) from tbres_resources where f_id = ? and f_status = 0 and f_is_del = 1", svc));

		String file = str("select f_id from tbres_resources where f_name = ?", "file-" + n);
		JSONObject list = call("/auth/publish/list.do", ADMIN, "page", "0", "rows", "5", "resIds", svc + "," + file);
		assertEquals(2, list.getIntValue("totalCount"));
		assertEquals(node, list.getJSONArray("results").getJSONObject(0).getString("nodeName"));
		JSONObject detail = call("/auth/publish/detail.do", ADMIN, "id", svcApply).getJSONObject("data");
		assertEquals("svc-" + n, detail.getString("resName"));
		assertEquals(node, detail.getString("nodeId"));
		assertFalse(detail.getJSONArray("nodeTree").isEmpty());

		// approved: shown, published, logged, applicant and node subscribers told
		assertEquals("SUCCESS", call("/auth/publish/approve.do", ADMIN, "id", svcApply, "status", "1", "msg", "ok", "authType", "1").getString("status"));
		assertEquals(1, count("select count(*) from tbres_resources where f_id = ? and f_status = 1 and f_is_del = 0 and f_auth_type = 1", svc));
		assertEquals(1, count("select count(*) from tbres_apply_log where f_apply_id = ? and f_apply_type = 1 and f_status = 1 and f_user_name = 'user'", svcApply));
		// Push rows are checked with await, while the resource and log rows are checked at once.
		assertEquals(1, await(1, "select count(*) from tbres_msg_push where f_apply_id = ? and f_userid = 2", svcApply));
		assertEquals(1, await(1, "select count(*) from tbres_msg_push where f_node_id = ? and f_res_id = ? and f_userid = 3", node, svc));
		// The name closes its string and adds a resId key for the already approved resource, and
		// that publish reports FAILURE.
		assertEquals("FAILURE", publish(node, "svc-" + n + "\",\"resId\":\"" + svc, 2001001));

		// A batch rejection with status 2 and no msg stores a default rejection message.
		assertEquals("SUCCESS", call("/auth/publish/mutil/approve.do", ADMIN, "ids", fileApply, "status", "2").getString("status"));
		assertEquals("审批不通过", str("select f_msg from tbres_publish_apply where f_id = ? and f_status = 2", fileApply));
		// Logs searched by n match the entries for both resources.
		assertEquals(2, call("/auth/publish/logs.do", ADMIN, "resName", n).getIntValue("totalCount"));

		// cancel: the owner only; the apply is deleted and rejected, the resource hidden again
		assertEquals("FAILURE", call("/auth/publish/cancel.do", USER2, "resId", svc).getString("status"));
		assertEquals("SUCCESS", call("/auth/publish/cancel.do", USER, "resId", svc).getString("status"));
		assertEquals(1, count("select count(*) from tbres_publish_apply where f_id = ? and f_is_del = 1 and f_status = 2", svcApply));
		// This query returns f_is_del itself, not a count, so 1 means the resource is hidden
		// again.
		assertEquals(1, count("select f_is_del from tbres_resources where f_id = ?", svc));

		assertEquals("SUCCESS", call("/auth/publish/delete.do", USER, "applyId", fileApply).getString("status"));
		// Deleting removes the apply row entirely, and an unknown apply id reports FAILURE.
		assertEquals(0, count("select count(*) from tbres_publish_apply where f_id = ?", fileApply));
		assertEquals("FAILURE", call("/auth/publish/delete.do", USER, "applyId", "no-" + n).getString("status"));
	}
}
