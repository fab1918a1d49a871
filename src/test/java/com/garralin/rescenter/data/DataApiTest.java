package com.garralin.rescenter.data;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

/** Multipart uploads and made-up names for the data job tests. */
abstract class DataApiTest extends ApiTest {

	/**
	 * The first 12 hex characters of a random UUID, e.g. "3f2a9c0d1e4b". After a letter prefix it
	 * is a valid SQL identifier that is unique per run.
	 */
	static String uid() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
	}

	/** POSTs bytes as the multipart part "file" named name, with name/value pairs; the JSON body. */
	JSONObject upload(String url, String token, String name, byte[] bytes, String... params) throws Exception {
		// No content type is given for the part.
		MockMultipartHttpServletRequestBuilder request = multipart(url).file(new MockMultipartFile("file", name, null, bytes));
		if (token != null) {
			request.header("HaiYi-Access-Token", token);
		}
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		// Unlike body, this uses no session and no async dispatch.
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
	}

	/** GETs url as the user of token; the response (async ones dispatched). */
	MockHttpServletResponse get(String url, String token, String... params) throws Exception {
		MockHttpServletRequestBuilder request = MockMvcRequestBuilders.get(url);
		if (token != null) {
			request.header("HaiYi-Access-Token", token);
		}
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		MvcResult result = mvc.perform(request).andReturn();
		if (result.getRequest().isAsyncStarted()) {
			result = mvc.perform(asyncDispatch(result)).andReturn();
		}
		return result.getResponse();
	}

	/** Analyses a comma separated text through /data/analysis/text.do; the uploadKey. */
	String analyse(String csv) throws Exception {
		// sepType 1 reads the text as comma separated. DataUploadJobsTest shows that 3 rejects
		// such a text.
		return upload("/data/analysis/text.do", USER, "p.csv", csv.getBytes(StandardCharsets.UTF_8), "sepType", "1")
				.getJSONObject("data").getString("uploadKey");
	}

	/** host, port and database of the test database. */
	String[] db() {
		return dbUrl().substring("jdbc:postgresql://".length()).split("[:/?]");
	}

	String dbUrl() {
		// Read from the live connection, so it follows the datasource Spring configured.
		return jdbc.execute((java.sql.Connection c) -> c.getMetaData().getURL());
	}
}
