/*
 * Gzips text into bytes using a chosen charset, and gunzips bytes back to text. Gunzipping always
 * reads the text as UTF-8, so a round trip returns the same text only when compressing with UTF-8.
 */
package com.garralin.rescenter.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class GzipUtils {

	public static byte[] compress(String text, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the gzip stream at the end of this block writes its trailer; out is read only
		// after that, so the bytes are complete.
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(text.getBytes(charset));
		}
		return out.toByteArray();
	}

	/** Gunzips UTF-8 text. */
	public static String uncompressed(byte[] data) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}
}
