/*
 * Checks /mapconfig/getMapParams.do by making a new service the only default row in
 * tbime_custom_service. The reply must take its center and name from that row and the remaining
 * fields from ConfigConstants. A belongService other than the configured one must fall back to the
 * constant center and service name. The finally block deletes the row and restores the former
 * default rows.
 */
package com.garralin.rescenter.config;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;
import com.garralin.dataserver.constants.ConfigConstants;
import com.garralin.rescenter.ApiTest;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class MapConfigApiTest extends ApiTest {

	@Test
	void mapParams() throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		// Saves the current default ids before they are overwritten, so the finally block can set
		// them back.
		List<String> defaults = jdbc.queryForList("select f_id from tbime_custom_service where f_is_default = 1", String.class);
		// POINT(110.5 30.25) is expected back as "110.5,30.25": x, then y, joined by a comma.
		jdbc.update("insert into tbime_custom_service(f_id, f_service_name, f_center, f_is_default) values (?, ?, 'POINT(110.5 30.25)', 0)", id, "m" + id);
		try {
			// One statement sets this row to 1 and every other row to 0, leaving exactly one
			// default.
			jdbc.update("update tbime_custom_service set f_is_default = case when f_id = ? then 1 else 0 end", id);
			JSONObject params = call("/mapconfig/getMapParams.do", null).getJSONObject("data");
			assertEquals("110.5,30.25", params.getString("defaultCenterCoor"));
			assertEquals("m" + id, params.getString("defaultSourceName"));
			assertEquals(ConfigConstants.defaultMapServer, params.getString("defaultMapServer"));
			assertEquals(ConfigConstants.belongService, params.getString("belongService"));
			assertEquals(ConfigConstants.transmitServerUrl, params.getString("transmitServerUrl"));
			assertNotNull(params.getString("loginModel"));
			// belongService "x" matches no configured service, so both center and source name must
			// come from ConfigConstants.
			params = call("/mapconfig/getMapParams.do", null, "belongService", "x").getJSONObject("data");
			assertEquals(ConfigConstants.defaultCenterCoor, params.getString("defaultCenterCoor"));
			assertEquals(ConfigConstants.defaultServiceName, params.getString("defaultSourceName"));
		} finally {
			jdbc.update("delete from tbime_custom_service where f_id = ?", id);
			for (String old : defaults) {
				jdbc.update("update tbime_custom_service set f_is_default = 1 where f_id = ?", old);
			}
		}
	}
}
