/*
 * Static helpers that send HTTP requests and turn the responses into strings, files, Base64 text
 * or in-memory streams. AccessUrl and downloadRemoteFile use HttpURLConnection, and for https they
 * install an SSLContext whose certificate and hostname checks delegate to the JDK defaults through
 * the two nested classes. The post, postForm, postUrlEncoded, postFile, getImage and proxy methods
 * create a new Apache HttpClient on every call. Failure handling differs by method: some log and
 * return null, some throw with the response body as the message, and some print the stack trace
 * and return null. The only shared state is the logger.
 */
package com.garralin.rescenter.base.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络链接工具类
 */
public class HttpConnectionUtil {

	/**
	 * The logger is named by this literal string rather than by the class object, so its output is
	 * filed under that exact name.
	 */
	private static Logger logger =  LoggerFactory.getLogger("HttpConnectionUtil.class");

	/**
	 * 请求服务器地址 获取内容，默认POST
	 * @param url
	 * @param postString
	 * @param method
	 * @return
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 */
	public static String AccessUrl(String url, String postString, String method)
			throws KeyManagementException, NoSuchAlgorithmException {

		String result = null;
		// 使用http协议请求
		HttpURLConnection conn = null;
		// Only null falls back to POST; any other value, including an empty string, goes to
		// setRequestMethod, which rejects invalid methods with a ProtocolException that the
		// IOException handler catches, leaving result null.
		if (method == null) {
			method = "POST";
		}
		try {
			// A new SSLContext is built on each call, but it is used only when the URL is https.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, new TrustManager[] { new PlatformTrustManager() }, new SecureRandom());

			URL postUrl = new URL(url);
			conn = (HttpURLConnection) postUrl.openConnection();
			conn.setRequestMethod(method);
			if (postUrl.getProtocol().equals("https")) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
				((HttpsURLConnection) conn).setHostnameVerifier(new PlatformHostnameVerifier());
			}

			// Input and output are both enabled, but the output stream is opened only when
			// postString is non-empty, so a call with no body writes nothing.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"); // 配置请求Content-Type

			// 超时设置
			// 1.连接超时
			conn.setConnectTimeout(30 * 1000);
			// 2.读取超时
			conn.setReadTimeout(5 * 60 * 1000);

			// A null or empty postString sends the request with no body.
			if (postString != null && !"".equals(postString)) {

				OutputStream os = conn.getOutputStream();
				// The bytes are UTF-8 to match the charset declared in the Content-Type header
				// above.
				os.write(postString.getBytes(StandardCharsets.UTF_8));// 注意中文编码
				os.flush();
				os.close();

			}
			// 将返回的输入流转换成字符串
			int code = conn.getResponseCode();

			conn.getHeaderFields();

			conn.getContentLength();

			// HttpURLConnection throws an IOException here for 4xx and 5xx statuses, so those end
			// in the catch with a null result and no error log; only other non-200 codes reach the
			// log below.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
			StringBuffer buffer = new StringBuffer();
			String line;
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}

			result = buffer.toString();

			// A response that is read but is not 200 is logged with its body, and null is
			// returned.
			if (code != 200) {
				StringBuffer sb = new StringBuffer("请求出错：").append("请求地址：" + url).append("，错误代码：" + code)
						.append("，错误信息：" + result);
				logger.error(sb.toString());
				result = null;
			}
		} catch (MalformedURLException e) {
			// Both failure kinds only print the trace; the caller sees null, the same as for a
			// non-200 response.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Delegates client and server certificate checks to the platform's default X509 trust manager,
	 * so https validation follows the JVM trust store.
	 */
	private static class PlatformTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString)
				throws CertificateException {
			// A new default trust manager is looked up on every check, so each handshake runs a
			// fresh TrustManagerFactory initialisation.
			defaultTrustManager().checkClientTrusted(paramArrayOfX509Certificate, paramString);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] paramArrayOfX509Certificate, String paramString)
				throws CertificateException {
			defaultTrustManager().checkServerTrusted(paramArrayOfX509Certificate, paramString);
		}

		/**
		 * Initialising with a null KeyStore makes the factory load the JVM's default trust store;
		 * the first X509TrustManager found is returned, and lookup failures become
		 * CertificateException so the handshake fails.
		 */
		private static X509TrustManager defaultTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						return (X509TrustManager) tm;
					}
				}
			} catch (NoSuchAlgorithmException | KeyStoreException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No default X509TrustManager");
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[] {};
		}
	}

	/**
	 * Reads HttpsURLConnection's process-wide default verifier at each verify call, so any later
	 * change to that default applies here.
	 */
	private static class PlatformHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	/**
	 * 请求服务器地址 参数以字符串形式提交
	 * @param url
	 * @param paraName
	 * @param paraValue
	 * @return
	 * @throws Exception
	 */
	public static String postForm(String url, String[] paraName, Object[] paraValue) throws Exception {
		HttpPost request = new HttpPost(url);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// paraValue must be at least as long as paraName; values that are neither String nor
		// byte[], including null, are skipped without a part.
		for (int i = 0; i < paraName.length; i++) {
			if (paraValue[i] instanceof String) {
				builder.addTextBody(paraName[i], (String) paraValue[i]);
			} else if (paraValue[i] instanceof byte[]) {
				builder.addBinaryBody(paraName[i], (byte[]) paraValue[i]);
			}
		}
		HttpEntity entity = builder.build();
		request.setEntity(entity);
		CloseableHttpClient client = HttpClients.createDefault();
		HttpResponse response = client.execute(request);
		HttpEntity he = null;
		String result = null;
		// Only status 200 returns the body; any other status throws an Exception whose message is
		// the response body.
		if (response.getStatusLine().getStatusCode() == 200) {
			he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
		} else {
			he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
			throw new Exception(result);
		}
		return result;
	}

	/**
	 * 请求服务器地址，参数以二进制提交
	 * @param url
	 * @param paraName
	 * @param paraValue
	 * @return
	 * @throws Exception
	 */
	public static String post(String url, String[] paraName, Object[] paraValue) throws Exception {
		HttpPost request = new HttpPost(url);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String para = null;
		// Builds a raw name=value&... body with no URL encoding; String parts use the platform
		// default charset and byte[] values are copied verbatim.
		for (int i = 0; i < paraName.length; i++) {
			if (paraValue[i] instanceof String) {
				para = paraName[i] + "=" + paraValue[i];
				out.write(para.getBytes(), 0, para.getBytes().length);
			} else if (paraValue[i] instanceof byte[]) {
				para = paraName[i] + "=";
				out.write(para.getBytes(), 0, para.getBytes().length);
				byte b[] = (byte[]) paraValue[i];
				out.write(b, 0, b.length);
			}
			// The separator is written even for skipped values: names {"a","b","c"} with values
			// {"1", 5, "3"} produce "a=1&&c=3".
			if (i != paraName.length - 1) {
				out.write("&".getBytes(), 0, "&".length());
			}
		}
		out.flush();
		out.close();
		// The entity is sent as raw bytes and no Content-Type is set on it.
		request.setEntity(new ByteArrayEntity(out.toByteArray()));
		CloseableHttpClient client = HttpClients.createDefault();
		HttpResponse response = client.execute(request);
		HttpEntity he = null;
		String result = null;
		// As in postForm, a non-200 status throws with the body as the message.
		if (response.getStatusLine().getStatusCode() == 200) {
			he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
		} else {
			he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
			throw new Exception(result);
		}
		return result;
	}

	/**
	 * 请求服务器地址，参数以字符串提交
	 * @param url
	 * @param paraName
	 * @param paraValue
	 * @return
	 * @throws Exception
	 */
	public static String postUrlEncoded(String url, String[] paraName, String[] paraValue) throws Exception {
		HttpPost request = new HttpPost(url);
		List<NameValuePair> content = new ArrayList<NameValuePair>();
		// UrlEncodedFormEntity percent-encodes each pair in UTF-8; paraValue[i] pairs with
		// paraName[i], so both arrays must be at least as long as paraName.
		for (int i = 0; i < paraName.length; i++) {
			content.add(new BasicNameValuePair(paraName[i], paraValue[i]));
		}
		request.setEntity(new UrlEncodedFormEntity(content, StandardCharsets.UTF_8));
		CloseableHttpClient client = HttpClients.createDefault();
		HttpResponse response = client.execute(request);
		HttpEntity he = null;
		String result = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
		} else {
			he = response.getEntity();
			result = EntityUtils.toString(he, "UTF-8");
			throw new Exception(result);
		}
		return result;
	}

	/**
	 * 提交文件
	 * @param url
	 * @param fileName
	 * @param file
	 * @param paraName
	 * @param paraValue
	 * @return
	 * @throws Exception
	 */
	public static String postFile(String url, String fileName, File file, String[] paraName, String[] paraValue)
			throws Exception {
		HttpPost request = new HttpPost(url);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(StandardCharsets.UTF_8);
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); // 以浏览器兼容模式运行
		// fileName is the form field name of the file part; the text parameters follow it as UTF-8
		// text/plain parts.
		builder.addBinaryBody(fileName, file);
		for (int i = 0; i < paraName.length; i++) {
			builder.addTextBody(paraName[i], paraValue[i],
					ContentType.create("text/plain", StandardCharsets.UTF_8));
		}
		HttpEntity entity = builder.build();// 生成 HTTP POST 实体
		request.setEntity(entity);

		CloseableHttpClient client = HttpClients.createDefault();
		HttpResponse response = client.execute(request);
		// The body is read before the status check so that it can go into the error log.
		HttpEntity he = response.getEntity();
		String result = EntityUtils.toString(he, "UTF-8");
		// Unlike the other post methods, a non-200 status is logged and yields null instead of
		// throwing.
		if (response.getStatusLine().getStatusCode() != 200) {
			StringBuffer sb = new StringBuffer("请求出错：").append("请求地址：" + url)
					.append("，错误代码：" + response.getStatusLine().getStatusCode()).append("，错误信息：" + result);
			logger.error(sb.toString());
			result = null;
		}
		return result;
	}

	/**
	 * 下载远程文件到指定目录
	 * @param url
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 */
	public static File downloadRemoteFile(String url, String params, String output)
			throws NoSuchAlgorithmException, KeyManagementException {
		// Only the File handle is created here; the file on disk is created or overwritten once a
		// 200 response arrives.
		File file = new File(output);
        HttpURLConnection conn = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{new PlatformTrustManager()}, new SecureRandom());

            if(params!=null&&!"".equals(params)){
                url+="?";
                url+=params;
            }
            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setRequestMethod("GET");
            if(postUrl.getProtocol().equals("https")){
                ((HttpsURLConnection)conn).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection)conn).setHostnameVerifier(new PlatformHostnameVerifier());
            }

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8"); // 配置请求Content-Type

            // 超时设置
            // 1.连接超时
            conn.setConnectTimeout(30 * 1000);
            // 2.读取超时
            conn.setReadTimeout(5 * 60 * 1000);

            int code = conn.getResponseCode();

            conn.getHeaderFields();

            conn.getContentLength();

            // The error body becomes the RuntimeException message; this exception is not an
            // IOException, so it passes the catches below unchanged.
            if(code!=200){//失败，当作普通错误返回
                InputStream in_err=conn.getErrorStream();
                throw new RuntimeException(IOUtils.toString(in_err, StandardCharsets.UTF_8));
            }

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            BufferedInputStream bin = new BufferedInputStream(in);
            int len;
            byte[] buf = new byte[1024];
            // The body is copied in 1 KB chunks until read returns -1.
            while((len=bin.read(buf))!=-1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();

        } catch (MalformedURLException e) {
            // Every failure is rethrown unchecked, so a normal return always means the response
            // body was written to output.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
	}


	/**
	 * 获取图片的base64
	 * @param url
	 * @return
	 */
	public static String getImage(String url) throws Exception {
		CloseableHttpClient closeableHttpClient = HttpClients.createDefault();
		CloseableHttpResponse closeableHttpResponse = null;
		String base64 = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			closeableHttpResponse = closeableHttpClient.execute(httpGet);
			HttpEntity httpEntity = closeableHttpResponse.getEntity();
			int statusCode = closeableHttpResponse.getStatusLine().getStatusCode();
			// Null is returned when there is no entity or the status is not 200.
			if(httpEntity!=null&& statusCode==200){
				InputStream in = httpEntity.getContent();
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					bout.write(buf, 0, len);
				}
				// The whole body is held in memory and encoded with the standard Base64 alphabet,
				// with no data-URI prefix; for example, 3 bytes become 4 characters.
				base64 = new String(Base64.getEncoder().encode(bout.toByteArray()));
			}
		}finally {
			if(closeableHttpResponse!=null){
				closeableHttpResponse.close();
			}
			closeableHttpClient.close();
		}

		return base64;
	}

	/**
	 * 以GET请求URL（先做URL解码），返回响应内容（已读入内存）的InputStream；返回前响应与客户端会被关闭
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static InputStream proxy(String url) throws Exception {
		// A null or empty url returns null without creating a request.
		if(url!=null&&!"".equals(url)){
			CloseableHttpClient closeableHttpClient = HttpClients.createDefault();
			CloseableHttpResponse closeableHttpResponse = null;
			try {
				url=URLDecoder.decode(url,"UTF-8");
				HttpGet httpGet = new HttpGet(url);
				closeableHttpResponse = closeableHttpClient.execute(httpGet);
				HttpEntity httpEntity = closeableHttpResponse.getEntity();
				if(httpEntity==null){
					return null;
				}
				// The body is copied fully into memory, which keeps the returned stream readable
				// after the finally block closes the response and client; the status is not
				// checked, so error bodies are returned too.
				InputStream in = new ByteArrayInputStream(EntityUtils.toByteArray(httpEntity));
				return in;
			}finally {
				if(closeableHttpResponse!=null){
					closeableHttpResponse.close();
				}

				closeableHttpClient.close();
			}
		}
		return null;
	}

	/**
	 *
	 * 获取SOAP接口返回数据流
	 *
	 * @param url
	 * @return
	 */
	public static InputStream getSoapInputStream(String url) {
		InputStream inputStream = null;
		try {
			URL urlObj = new URL(url);
			URLConnection urlConn = urlObj.openConnection();
			// A fixed Host header is sent whatever host url names.
			urlConn.setRequestProperty("Host", "www.webxml.com.cn");
			urlConn.connect();
			// The caller owns the returned stream and must close it; on failure the trace is
			// printed and null is returned.
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
