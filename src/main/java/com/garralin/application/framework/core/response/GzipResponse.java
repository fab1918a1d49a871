/*
 * Writes a response envelope as fastjson JSON, gzip-compressed, straight to the servlet output
 * stream. Success calls wrap the data in a BaseObjectResponse. The failure call builds a failure
 * BaseResponse from the exception message.
 */
package com.garralin.application.framework.core.response;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;

import org.slf4j.LoggerFactory;

public class GzipResponse {

	public static void buildSuccessGzipResponse(HttpServletResponse response, Object data) throws IOException {
		write(response, JSON.toJSONString(success(data)));
	}

	public static void buildSuccessGzipResponse(HttpServletResponse response, Object data, String dateFormat) throws IOException {
		write(response, JSON.toJSONStringWithDateFormat(success(data), dateFormat));
	}

	public static void buildFailuaGzipResponse(HttpServletResponse response, Exception e) {
		try {
			// Write errors are logged instead of thrown, so error handlers can call this without a
			// try of their own.
			write(response, JSON.toJSONString(BaseResponse.buildFailuaResponse(e)));
		} catch (IOException ex) {
			LoggerFactory.getLogger(GzipResponse.class).error("gzip响应写出失败", ex);
		}
	}

	private static BaseObjectResponse<Object> success(Object data) {
		BaseObjectResponse<Object> res = new BaseObjectResponse<>();
		res.setData(data);
		return res;
	}

	private static void write(HttpServletResponse response, String json) throws IOException {
		OutputStream out = response.getOutputStream();
		// finish writes the gzip trailer without closing the servlet stream, which the container
		// keeps owning. No response headers are set here.
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(json.getBytes(StandardCharsets.UTF_8));
		gzip.finish();
		out.flush();
	}
}
