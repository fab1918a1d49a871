package com.garralin.rescenter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.RescenterApplication;
import com.garralin.StandIns;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Base of the job tests: the whole program against PostgreSQL and the stand-ins, called through MockMvc. */
@SpringBootTest(classes = RescenterApplication.class)
@AutoConfigureMockMvc
public abstract class ApiTest {
	/**
	 * Values for the HaiYi-Access-Token header. DataJobsTest expects USER to be the user named
	 * "user" with id 2, and USER2 to be a different user.
	 */
	public static final String ADMIN = "admin-token", USER = "user-token", USER2 = "user2-token";

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected JdbcTemplate jdbc;
	/** The browser session of the calls, new for each test, where a job hands a value from one call to the next. */
	protected MockHttpSession session = new MockHttpSession();

	@BeforeAll
	static void standIns() {
		// Runs once per test class. StandIns.start returns at once when the servers already
		// listen.
		StandIns.start();
	}

	/** POSTs name/value pairs to url as the user of token (null: nobody); the body, parsed as JSON. */
	protected JSONObject call(String url, String token, String... params) throws Exception {
		return JSON.parseObject(body(url, token, params));
	}

	/** The same, as text; a gzip body is unpacked. */
	protected String body(String url, String token, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url);
		if (token != null) {
			request.header("HaiYi-Access-Token", token);
		}
		// The same session for every call of a test, so session attributes set by one call reach
		// the next.
		request.session(session);
		// Parameters are read in name/value pairs. A trailing name without a value is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		MvcResult result = mvc.perform(request).andReturn();
		// An async controller returns before writing its body. asyncDispatch fetches the final
		// response.
		if (result.getRequest().isAsyncStarted()) {
			result = mvc.perform(asyncDispatch(result)).andReturn();
		}
		byte[] bytes = result.getResponse().getContentAsByteArray();
		// 0x1f 0x8b is the gzip magic number.
		if (bytes.length > 1 && bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b) {
			bytes = new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes();
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
