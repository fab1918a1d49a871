package com.garralin.rescenter.texture;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cutserver.config.MapServerClient;
import com.garralin.rescenter.ApiTest;
import com.northpool.service.manager.texture.ITextureManager;

import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Textures and texture groups, of a user and of the system (user -1), with the engine's texture store. */
class TextureJobsTest extends ApiTest {
	static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
	static final String SVG = "data:image/svg+xml;base64,"
			+ Base64.getEncoder().encodeToString("<svg xmlns='http://www.w3.org/2000/svg'><rect/></svg>".getBytes());

	@Autowired
	MapServerClient msClient;

	String uid() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	String group(String token, String url, String name, int isdefault) throws Exception {
		JSONObject r = call(url, token, "json", "{\"name\":\"" + name + "\",\"description\":\"d " + name + "\",\"isdefault\":" + isdefault + ",\"isIcon\":1}");
		assertTrue(r.getBooleanValue("success"), r.toJSONString());
		// The lookup by name assumes a single non-deleted group of that name, which the random
		// part gives.
		return jdbc.queryForObject("select f_id from tbime_custom_texture_group where f_name = ? and f_isdelete = 0", String.class, name);
	}

	String texture(String name) {
		return jdbc.queryForObject("select f_id from tbime_custom_texture where f_name = ?", String.class, name);
	}

	@Test
	void userTextures() throws Exception {
		ITextureManager engine = msClient.getClient().getTextureManager();
		String n = uid(), g1 = group(USER, "/texture/group/save.do", "g1" + n, 0), g2 = group(USER, "/texture/group/save.do", "g2" + n, 0);
		// An svg with an image reference is refused and leaves no row.
		String bad = "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString("<svg><image href='x'/></svg>".getBytes());
		assertFalse(call("/texture/add.do", USER, "content", bad, "iconType", "svg", "name", "bad" + n, "type", "1", "isDefault", "0", "groupId", g1).getBooleanValue("success"));
		assertEquals(0, jdbc.queryForObject("select count(*) from tbime_custom_texture where f_name = ?", Long.class, "bad" + n));

		// Several textures go in one call: contents joined by "-,-", types and names by commas,
		// matched by position.
		assertTrue(call("/texture/add.do", USER, "content", PNG + "-,-" + SVG, "iconType", "png,svg", "name", "a" + n + ",b" + n,
				"type", "1", "isDefault", "0", "groupId", g1).getBooleanValue("success"));
		String a = texture("a" + n), b = texture("b" + n);
		assertEquals(2L, jdbc.queryForObject("select f_userid from tbime_custom_texture where f_id = ?", Long.class, a));
		// The engine store holds the decoded image, so its width can be read back.
		assertEquals(3, engine.get(a).getBean().getWidth());
		assertNotNull(engine.get(b));

		JSONArray list = JSONObject.parseObject(body("/texture/getTextures.do", USER, "groupId", g1, "isDefault", "0")).getJSONArray("data");
		assertEquals(2, list.size());
		assertEquals("g1" + n, list.getJSONObject(0).getString("groupname"));
		// getTexturesByIds needs no token.
		assertEquals(2, JSONObject.parseObject(body("/texture/getTexturesByIds.do", null, "ids", a + "," + b)).getJSONArray("data").size());
		// checkExists returns only the ids that were not found.
		assertEquals("[\"nope" + n + "\"]", call("/texture/checkExists.do", USER, "ids", a + ",nope" + n).getString("data"));

		call("/texture/rename.do", USER, "id", a, "name", "a2" + n);
		assertEquals("a2" + n, jdbc.queryForObject("select f_name from tbime_custom_texture where f_id = ?", String.class, a));
		assertEquals("a2" + n, engine.get(a).getBean().getName());
		call("/texture/move.do", USER, "ids", b, "groupId", g2);
		assertEquals(g2, jdbc.queryForObject("select f_groupid from tbime_custom_texture where f_id = ?", String.class, b));
		// USER2 deleting USER's texture leaves it undeleted.
		call("/texture/delete.do", USER2, "ids", b);
		assertEquals(0, jdbc.queryForObject("select f_isdelete from tbime_custom_texture where f_id = ?", Integer.class, b));
		call("/texture/delete.do", USER, "ids", a);
		// Deletion is soft: the row stays with f_isdelete 1, but the engine drops the texture.
		assertEquals(1, jdbc.queryForObject("select f_isdelete from tbime_custom_texture where f_id = ?", Integer.class, a));
		assertNull(engine.get(a));
	}

	@Test
	void systemTexturesAndGroups() throws Exception {
		String n = uid();
		// A user may not create a default group.
		assertFalse(call("/texture/group/save.do", USER, "json", "{\"name\":\"s" + n + "\",\"isdefault\":1,\"isIcon\":1}").getBooleanValue("success"));
		String sg = group(ADMIN, "/texture/group/system/save.do", "s" + n, 1);
		assertEquals(-1L, jdbc.queryForObject("select f_userid from tbime_custom_texture_group where f_id = ?", Long.class, sg));

		assertFalse(call("/texture/system/add.do", USER, "content", PNG, "iconType", "png", "name", "x" + n, "type", "1", "groupId", sg).getBooleanValue("success"));
		assertTrue(call("/texture/system/add.do", ADMIN, "content", PNG, "iconType", "png", "name", "s" + n, "type", "1", "groupId", sg).getBooleanValue("success"));
		String t = texture("s" + n);
		// The system add stores user -1 and isdefault 1, though neither was sent.
		assertEquals(1, jdbc.queryForObject("select count(*) from tbime_custom_texture where f_id = ? and f_userid = -1 and f_isdefault = 1", Integer.class, t));
		assertFalse(call("/texture/system/rename.do", USER, "id", t, "name", "y" + n).getBooleanValue("success"));
		assertTrue(body("/texture/system/getTextures.do", ADMIN, "groupId", sg).contains(t));

		JSONObject groups = JSONObject.parseObject(body("/texture/group/system/getGroupsWithTextures.do", ADMIN, "keyWord", n)).getJSONObject("data");
		assertEquals(1, groups.getIntValue("count"));
		assertEquals(t, groups.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(0).getString("id"));
		// The count covers every non-deleted system group in the database, so it is compared with
		// a query rather than a fixed number.
		assertEquals(jdbc.queryForObject("select count(*) from tbime_custom_texture_group where f_userid = -1 and f_isdelete = 0", Long.class),
				call("/texture/group/system/count.do", ADMIN).getLong("data"));

		assertFalse(call("/texture/group/delete.do", USER, "id", sg).getBooleanValue("success"));
		call("/texture/group/system/delete.do", ADMIN, "id", sg);
		assertEquals(1, jdbc.queryForObject("select f_isdelete from tbime_custom_texture_group where f_id = ?", Integer.class, sg));
		// Deleting a group soft-deletes its textures too.
		assertEquals(1, jdbc.queryForObject("select f_isdelete from tbime_custom_texture where f_id = ?", Integer.class, t));
	}

	@Test
	void userGroups() throws Exception {
		String n = uid(), g1 = group(USER, "/texture/group/save.do", "k" + n + "x", 0), g2 = group(USER, "/texture/group/save.do", "z" + n, 0);
		// A second group with the same name for the same user is refused.
		assertFalse(call("/texture/group/save.do", USER, "json", "{\"name\":\"z" + n + "\",\"isdefault\":0,\"isIcon\":1}").getBooleanValue("success"));
		// Another user may not edit the group.
		assertFalse(call("/texture/group/save.do", USER2, "json", "{\"id\":\"" + g2 + "\",\"name\":\"q" + n + "\",\"isdefault\":0,\"isIcon\":1}").getBooleanValue("success"));
		call("/texture/group/save.do", USER, "json", "{\"id\":\"" + g2 + "\",\"name\":\"z" + n + "\",\"description\":\"k" + n + "\",\"isdefault\":0,\"isIcon\":1}");
		assertEquals("k" + n, jdbc.queryForObject("select f_description from tbime_custom_texture_group where f_id = ?", String.class, g2));

		// keyword: the name hit comes before the description hit
		JSONObject page = JSONObject.parseObject(body("/texture/group/getGroups.do", USER, "keyWord", "k" + n, "isDefault", "0")).getJSONObject("data");
		assertEquals(2, page.getIntValue("count"));
		assertEquals(g1, page.getJSONArray("data").getJSONObject(0).getString("id"));
		assertEquals(g2, page.getJSONArray("data").getJSONObject(1).getString("id"));
		assertFalse(body("/texture/group/getGroups.do", USER2, "keyWord", "k" + n, "isDefault", "0").contains(g1));

		assertFalse(call("/texture/group/publish.do", USER2, "id", g1).getBooleanValue("success"));
		assertEquals(g1, call("/texture/group/publish.do", USER, "id", g1).getJSONObject("data").getString("id"));
		jdbc.update("update tbime_custom_texture_group set f_res_id = ? where f_id = ?", "r" + n, g1);
		assertEquals("取消发布成功！", call("/texture/group/unpublish.do", USER, "id", g1).getString("message"));

		long count = call("/texture/group/count.do", USER).getLongValue("data");
		call("/texture/group/delete.do", USER, "id", g1);
		assertEquals(count - 1, call("/texture/group/count.do", USER).getLongValue("data"));
		// Group deletion is soft and stamps a deletion time.
		assertNotNull(jdbc.queryForObject("select f_deletetime from tbime_custom_texture_group where f_id = ?", Object.class, g1));
	}
}
