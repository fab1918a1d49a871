/*
 * Saves a thematic style with the gateway type cleared, checks the custom service row the save
 * creates, updates the style, and then reads it back through getStyle with different tokens. The
 * original gateway type is restored in finally, so the reads after it run with the gateway set as
 * usual. getClient runs while the original type is still in place.
 */
package com.garralin.rescenter.special;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.ApiTest;
import com.garralin.rescenter.base.bean.GatewayType;
import com.garralin.rescenter.base.config.GatewayConfig;
import com.garralin.rescenter.resgateway.client.GatewayManager;

import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SpecialStyleApiTest extends ApiTest {
	@Autowired
	GatewayConfig gateway;
	@Autowired
	GatewayManager gatewayManager;

	/**
	 * Plain GET with only the query string: no token header and no session.
	 */
	JSONObject style(String query) throws Exception {
		return JSON.parseObject(mvc.perform(get("/specialstyle/getStyle.do?" + query)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	@Test
	void saveAndReadStyles() throws Exception {
		String name = "s" + UUID.randomUUID().toString().substring(0, 8);
		GatewayType type = gateway.getType();
		// the Kong client takes no thematic service of this site's hosts: the gateway is left out here
		gatewayManager.getClient();
		gateway.setType(null);
		try {
			String json = "{\"name\":\"" + name + "\",\"serviceName\":\"" + name + "\",\"stylecontent\":\"{}\",\"zoom\":5,\"xmin\":1,\"xmax\":2,\"ymin\":3,\"ymax\":4}";
			JSONObject saved = call("/specialstyle/save.do", USER, "dataJson", json).getJSONObject("data");
			// The saved style comes back with createTime set and its bounding box as numbers.
			assertNotNull(saved.get("createTime"));
			assertEquals(2, saved.getIntValue("xmax"));
			// The service name is unique across users, so USER2 saving the same JSON is refused.
			assertEquals("该服务名称已存在，请修改", call("/specialstyle/save.do", USER2, "dataJson", json).getString("message"));
			// The save also writes a custom service of type 2005, whose url is the thematic server
			// prefix plus the service name. xmax is read back as a double.
			Map<String, Object> service = jdbc.queryForMap("select f_type, f_url, f_userid, f_xmax from tbime_custom_service where f_service_name = ?", name);
			assertEquals(2005, service.get("f_type"));
			assertEquals(ConfigConstants.specialServerUrl + name, service.get("f_url"));
			assertEquals(2.0, service.get("f_xmax"));

			// The update renames the service to n + name, and the style content is escaped JSON.
			String update = "{\"id\":\"" + saved.getString("id") + "\",\"name\":\"" + name + "\",\"serviceName\":\"n" + name + "\",\"stylecontent\":\"{\\\"a\\\":1}\"}";
			// Only the owner may update: USER2 is refused, while USER's update succeeds and the
			// row keeps user 2 under the new name.
			assertEquals("您没有该数据的操作权限", call("/specialstyle/save.do", USER2, "dataJson", update, "isUpdate", "true").getString("message"));
			assertTrue(call("/specialstyle/save.do", USER, "dataJson", update, "isUpdate", "true").getBooleanValue("success"));
			assertEquals(1, jdbc.queryForObject("select count(*) from tbime_custom_service where f_service_name = ? and f_userid = 2", Integer.class, "n" + name));
		} finally {
			gateway.setType(type);
		}
		// isCheck=false reads by service name without a token. The owner's token reads by styleId.
		// USER2's token and a read without isCheck both fail.
		assertEquals("{\"a\":1}", style("isCheck=false&serviceName=n" + name).getJSONObject("data").getString("stylecontent"));
		assertEquals("n" + name, style("token=user-token&styleId=" + name).getJSONObject("data").getString("serviceName"));
		assertFalse(style("token=user2-token&styleId=" + name).getBooleanValue("success"));
		assertFalse(style("serviceName=n" + name).getBooleanValue("success"));
	}
}
