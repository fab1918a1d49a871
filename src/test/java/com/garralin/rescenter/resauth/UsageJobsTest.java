/*
 * Runs the usage-application endpoints end to end. Each test builds new resources on its own
 * catalog node through the ResauthApi helpers, applies for them with user tokens, drives the
 * review endpoints, and then checks by SQL the rows left in the apply, group, log, push and custom
 * tables. The assertions treat USER as user id 2 and USER2 as user id 3, and find apply rows by
 * resource and user. Message-push rows are read through await because they appear some time after
 * the call returns, while all other checks run straight away.
 */
package com.garralin.rescenter.resauth;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** Usage applications: group apply, reviews (single, batch, by group), auto approval, quick grant, delete, count. */
class UsageJobsTest extends ResauthApi {

	/**
	 * Posts a group application and returns only the response status. content is already JSON
	 * text, so it goes in as a JSON string value and not as an object. resIds is then added as one
	 * comma-separated string. The referer is always a.com, and the gateway check below expects to
	 * find it on the token.
	 */
	String apply(String token, String resIds, String content) throws Exception {
		return call("/auth/usage/group/apply.do", token, "json", JSON.toJSONString(JSON.parseObject(
				"{\"referer\":\"a.com\",\"content\":" + JSON.toJSONString(content) + "}").fluentPut("resIds", resIds))).getString("status");
	}

	/**
	 * Reads the live apply row, that is one not soft-deleted, for a resource and user. Spring's
	 * queryForObject throws when no row or more than one row matches, so callers must ensure there
	 * is exactly one live apply per pair.
	 */
	String applyId(String resId, long user) {
		return str("select f_id from tbres_usage_apply where f_res_id = ? and f_userid = ? and f_is_del = 0", resId, user);
	}

	@Test
	void groupApplyAndReviewByGroup() throws Exception {
		// The service URL carries n so that its token binding can be picked out of the gateway's
		// shared registry below.
		String n = uid(), node = node(), svc = res(node, "svc-" + n, 2001001, "http://127.0.0.1:18080/wmts/u" + n),
				file = res(node, "file-" + n, 1002001, "http://127.0.0.1:18091/f/" + n + ".pdf");
		assertEquals("SUCCESS", apply(USER2, svc + "," + file, "{\"regionType\":1,\"region\":\"330100\",\"tel\":\"1\"}"));
		// An empty resource list is rejected.
		assertEquals("FAILURE", apply(USER2, "", "{}"));
		// Both resources go into one group, so reading the group from the service row also covers
		// the file row; the next line checks that both rows are pending (status 0).
		String group = str("select f_group_id from tbres_usage_apply where f_res_id = ?", svc), sa = applyId(svc, 3), fa = applyId(file, 3);
		assertEquals(2, count("select count(*) from tbres_usage_apply where f_group_id = ? and f_status = 0", group));

		// The list endpoint needs page and rows; the next call leaves them out and gets FAILURE.
		assertEquals(2, call("/auth/usage/list.do", ADMIN, "page", "0", "rows", "9", "groupId", group).getIntValue("totalCount"));
		assertEquals("FAILURE", call("/auth/usage/list.do", ADMIN, "groupId", group).getString("status"));
		// resNames joins the group's resource names in the order they were applied for, service
		// first and then file.
		assertTrue(call("/auth/usage/group/list.do", ADMIN, "page", "0", "rows", "999", "status", "0").getJSONArray("results")
				.stream().anyMatch(g -> ((JSONObject) g).getString("resNames").equals("svc-" + n + ",file-" + n)));
		assertEquals(svc, call("/auth/usage/detail.do", ADMIN, "id", sa).getJSONObject("data").getString("resId"));
		assertEquals("FAILURE", call("/auth/usage/detail.do", ADMIN, "id", "no-" + n).getString("status"));

		// the passed service: applicant's token, masked and bound to its referers, on the gateway; a user-center copy
		assertEquals("SUCCESS", call("/auth/usage/group/approve.do", ADMIN, "id", group, "msg", "同意",
				"result", "[{\"id\":\"" + sa + "\",\"result\":1},{\"id\":\"" + fa + "\",\"result\":2}]").getString("status"));
		// count reads the single value of any one-column query, so here it returns the group's
		// status and not a number of rows.
		assertEquals(1, count("select f_status from tbres_usage_apply_group where f_id = ?", group));
		// The accepted apply carries the applicant's token and the review message.
		assertEquals("user2-token", str("select f_token from tbres_usage_apply where f_id = ? and f_status = 1 and f_msg = '同意'", sa));
		// The rejected apply gets status 2 and no token.
		assertEquals(2, count("select f_status from tbres_usage_apply where f_id = ? and f_token is null", fa));
		// Reads the token registry straight from the gateway service on fixed port 18001, outside
		// the ApiTest call helper.
		String tokens = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:18001/garralin-token-auth")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		// The binding must carry the region code from the apply content in its mask and the
		// referer from apply.
		assertTrue(JSON.parseObject(tokens).getJSONObject("tokens").values().stream().map(t -> (JSONObject) t).anyMatch(t -> svc.equals(t.getString("resId"))
				&& "user2-token".equals(t.getString("token")) && t.getString("mask").contains("330100") && t.getJSONArray("referer").contains("a.com")));
		assertEquals(1, count("select count(*) from tbime_custom_service where f_res_id = ? and f_userid = 3", svc));
		// Both reviewed applies are logged with source 1; the quick grant further down logs source
		// 0.
		assertEquals(2, count("select count(*) from tbres_apply_log where f_apply_id in (?, ?) and f_apply_type = 0 and f_source = 1", sa, fa));
		// await polls for up to 5 s and returns the last count it saw, so a failure reports how
		// many pushes had arrived.
		assertEquals(2, await(2, "select count(*) from tbres_msg_push where f_apply_id in (?, ?) and f_userid = 3", sa, fa));
		assertEquals(1, call("/auth/usage/logs.do", ADMIN, "resName", "svc-" + n).getIntValue("totalCount"));
	}

	@Test
	void batchAutoAndQuickGrants() throws Exception {
		// Three file resources whose URLs are never checked against the gateway, so they need not
		// be unique.
		String n = uid(), node = node(), f1 = res(node, "a-" + n, 1002001, "http://h/a.pdf"), f2 = res(node, "b-" + n, 1002001, "http://h/b.pdf"),
				f3 = res(node, "c-" + n, 1002001, "http://h/c.pdf");
		// Baseline count for USER, so the later assertion holds whatever other tests have already
		// added.
		long mine = call("/auth/usage/count.do", USER, "type", "1").getLongValue("data");
		assertEquals("SUCCESS", apply(USER, f1 + "," + f2, "{\"regionType\":0}"));
		assertEquals("SUCCESS", apply(USER2, f1, "{\"regionType\":0}"));
		String g1 = str("select f_group_id from tbres_usage_apply where f_res_id = ? and f_userid = 2", f1), a2 = applyId(f1, 3);
		// The count grows by one per resource in the group (2), not by one per group.
		assertEquals(mine + 2, call("/auth/usage/count.do", USER, "type", "1").getLongValue("data"));
		assertEquals("FAILURE", call("/auth/usage/approve.do", ADMIN, "id", "no-" + n, "status", "1").getString("status"));

		// Rejecting by group id sets status 2 on every row of that group, here both of USER's
		// rows.
		assertEquals("SUCCESS", call("/auth/usage/group/mutil/approve.do", ADMIN, "ids", g1, "status", "2").getString("status"));
		assertEquals(2, count("select count(*) from tbres_usage_apply where f_group_id = ? and f_status = 2", g1));
		// The batch review of single applies is called with a null token and still succeeds.
		assertEquals("SUCCESS", call("/auth/usage/mutil/approve.do", null, "ids", a2, "status", "1").getString("status"));
		assertEquals(1, count("select count(*) from tbime_custom_data where f_res_id = ? and f_userid = 3", f1));

		// auto approval: the user's download grant on the resource must contain the applied region
		String big = "b" + n, small = "s" + n;
		// Two regions: the small square lies inside the big one. The auto-approval cases depend on
		// this containment.
		jdbc.update("insert into tbime_custom_region (f_code, geom) values (?, 'SRID=4326;POLYGON((0 0,9 0,9 9,0 9,0 0))'),"
				+ " (?, 'SRID=4326;POLYGON((1 1,2 1,2 2,1 2,1 1))')", big, small);
		// This positional insert depends on the table's column order. The later role queries show
		// that the first JSON is the preview region (the point) and the jsonb value is the
		// download region (the big square), both for user 3 on f3.
		jdbc.update("insert into tbres_catalog_node_role values (?, 3, ?, true, '{\"regionType\":3,\"region\":\"POINT(1 1)\"}', true, ?::jsonb)",
				"role-" + n, f3, "{\"regionType\":1,\"region\":\"" + big + "\"}");
		assertEquals("SUCCESS", apply(USER2, f3, "{\"regionType\":1,\"region\":\"" + small + "\"}"));
		// The small region lies inside the granted download region, so the apply passes at once
		// with the auto-approval message.
		assertEquals("自动审批通过", str("select f_msg from tbres_usage_apply where f_res_id = ? and f_status = 1", f3));
		// POINT(20 20) lies outside the big square, so this apply stays pending (status 0).
		assertEquals("SUCCESS", apply(USER2, f3, "{\"regionType\":3,\"region\":\"POINT(20 20)\"}"));
		// The new apply soft-deletes the earlier passed one (f_is_del 1, status 1). That leaves a
		// single live row, which applyId needs.
		assertEquals(1, count("select count(*) from tbres_usage_apply where f_res_id = ? and f_is_del = 1 and f_status = 1", f3));
		String pending = applyId(f3, 3);
		assertEquals(0, count("select f_status from tbres_usage_apply where f_id = ?", pending));
		// The download role comes back as the region's geometry in WKT and not as its code.
		// Without userId, the preview role answers "-1".
		assertTrue(call("/auth/usage/userDownloadRole.do", null, "resId", f3, "userId", "3").getString("message").startsWith("POLYGON((0 0"));
		assertEquals("POINT(1 1)", call("/auth/usage/userPreviewRole.do", null, "resId", f3, "userId", "3").getString("message"));
		assertEquals("-1", call("/auth/usage/userPreviewRole.do", null, "resId", f3).getString("message"));

		// quick grant of a public resource: once; the user's older applies retire
		assertEquals("SUCCESS", call("/auth/usage/achieve.do", USER, "id", f2).getString("status"));
		// A second quick grant of the same resource is refused, as is one for an unknown id.
		assertEquals("FAILURE", call("/auth/usage/achieve.do", USER, "id", f2).getString("status"));
		assertEquals("FAILURE", call("/auth/usage/achieve.do", USER, "id", "no-" + n).getString("status"));
		// USER's earlier rejected apply on f2 must no longer be live here, or applyId would match
		// two rows.
		String quick = applyId(f2, 2);
		assertEquals("公开资源快速获取", str("select f_msg from tbres_usage_apply where f_id = ? and f_status = 1", quick));
		assertEquals(1, count("select count(*) from tbres_apply_log where f_apply_id = ? and f_source = 0", quick));
		assertEquals(1, call("/resources/base/detail.do", USER, "id", f2).getJSONObject("data").getIntValue("applyStatus"));

		// delete: a passed apply is hidden, a pending one removed with its group
		String g3 = str("select f_group_id from tbres_usage_apply where f_id = ?", pending);
		// Deleting a passed apply only sets f_is_del to 1; the row stays.
		assertEquals("SUCCESS", call("/auth/usage/delete.do", USER, "applyId", quick).getString("status"));
		assertEquals(1, count("select f_is_del from tbres_usage_apply where f_id = ?", quick));
		assertEquals("SUCCESS", call("/auth/usage/delete.do", USER2, "applyId", pending).getString("status"));
		// This cross join counts zero only when both the group row and the apply row are gone, as
		// long as the other table still has rows.
		assertEquals(0, count("select count(*) from tbres_usage_apply_group g, tbres_usage_apply a where g.f_id = ? or a.f_id = ?", g3, pending));
		assertEquals("FAILURE", call("/auth/usage/delete.do", USER, "applyId", "no-" + n).getString("status"));
		// The regions live in a shared table, so the test removes them by hand.
		jdbc.update("delete from tbime_custom_region where f_code in (?, ?)", big, small);
	}
}
