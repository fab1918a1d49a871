/*
 * Wraps Apache HttpClient around one lazily created, process-wide pooled connection manager and
 * offers GET, POST, PUT and DELETE helpers that all end in execute, which sends the request and
 * returns the status code and the body as UTF-8 text in a ResponseResult. Object payloads are
 * serialized to JSON through JSONUtil, and String payloads are first checked to be JSON, except
 * for DELETE. GET and DELETE payloads are URL-encoded whole into the query string, while POST and
 * PUT send them as a body. httpRequest adds failover across a list of base addresses, picking them
 * at random and skipping, per thread, those that failed.
 */
package com.garralin.rescenter.resgateway.util;

import com.garralin.rescenter.resgateway.model.ResponseResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPClientPool {
    private final static Logger log = LoggerFactory.getLogger(HTTPClientPool.class);

    private static HTTPClientPool pool = null;

    /**
     * Built once by initPool and shared by every client that getConnection creates, so all
     * requests draw from one connection pool with one set of timeouts.
     */
    private PoolingHttpClientConnectionManager phcm = null;
    private RequestConfig config = null;

    private int _timeout;
    private int _maxTotal;
    private int _maxPerRoute;

    private final Random random;

    /**
     * Holds the address indices that failed during the current httpRequest call on this thread;
     * getRandom reads it to avoid retrying them.
     */
    private final ThreadLocal<List<Integer>> usedIndex = new ThreadLocal<List<Integer>>();

    /**
     * volatile lets the unsynchronized first check in getClient see only a fully constructed
     * instance.
     */
    private static volatile HTTPClientPool clientPool;

    public static HTTPClientPool getClient() {
        if (clientPool != null)
            return clientPool;
        // Double-checked locking: only the first caller builds the instance, with an empty
        // Properties, so every setting takes its default.
        synchronized (HTTPClientPool.class) {
            if (clientPool != null)
                return clientPool;

            //TODO-1 初始化资源
            clientPool = new HTTPClientPool(new Properties());
            return clientPool;
        }
    }

    /**
     * With the defaults a request may wait up to 30000 ms to connect, to lease a pooled connection
     * and between reads, and the pool holds at most 50 connections, 25 per route.
     */
    private HTTPClientPool(Properties pro) {
        //TODO-2 读取配置
        this._timeout = Integer.parseInt(pro.getProperty("http_timeout", "30000"));
        this._maxTotal = Integer.parseInt(pro.getProperty("http_maxTotal", "50"));
        this._maxPerRoute = Integer.parseInt(pro.getProperty("http_maxPerRoute", "25"));

        random = new Random();

        // initPool reads the three fields, so it has to run after they are set.
        initPool();
    }

    /**
     * Each call builds a new client object, but over the shared manager and config, so the
     * connections themselves come from the one pool.
     */
    private CloseableHttpClient getConnection() {
        //TODO-3 通过连接池获取HttpClient
        CloseableHttpClient httpclient = HttpClients.custom()
                .setConnectionManager(phcm)
                .setDefaultRequestConfig(config)
                .build();

        return httpclient;
    }


    public void initPool() {
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", SSLConnectionSocketFactory.getSocketFactory())
                .build();

        phcm = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
        phcm.setMaxTotal(this._maxTotal);
        phcm.setDefaultMaxPerRoute(this._maxPerRoute);

        config = RequestConfig.custom()
                .setSocketTimeout(this._timeout)
                .setConnectTimeout(this._timeout)
                .setConnectionRequestTimeout(this._timeout)
                .setCookieSpec(CookieSpecs.STANDARD)
                .build();
    }

    public ResponseResult httpGet(String url, Object data) throws Exception {
        return httpGet(url, data, null);
    }

    /**
     * A String payload must parse as JSON, or an Exception is thrown before any request is made;
     * any other object is serialized to JSON. The JSON then travels in the query string, not in a
     * body.
     */
    public ResponseResult httpGet(String url, Object data, Map<String, String> headers) throws Exception {
        String tmp;
        if (data instanceof String) {
            tmp = data.toString();
            if (!JSONUtil.checkJson(tmp)) {
                throw new Exception("不是标准的json格式字符串");
            }
        } else {
            tmp = JSONUtil.object2Json(data);
        }

        return this.httpGet2Bytes(url, tmp, headers, null, null);
    }

    public ResponseResult httpGet2Bytes(String url, String params, String contentType, Cookie[] cookies) throws Exception {
        return this.httpGet2Bytes(url, params, null, contentType, cookies);
    }

    public ResponseResult httpGet2Bytes(String url, String params, Map<String, String> headers, String contentType, Cookie[] cookies) throws Exception {
        // The whole params string is encoded as one unit: {"a":1} becomes url?%7B%22a%22%3A1%7D,
        // and in a=1&b=2 the = and & turn into %3D and %26, so it is not split into separate
        // parameters.
        if (params != null && params.length() > 0) {
            url = url + "?" + URLEncoder.encode(params, "UTF-8");
        }

        HttpGet get = new HttpGet(url);

        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                get.addHeader(key, headers.get(key));
            }
        }

        return execute(get, contentType, cookies);
    }

    public ResponseResult httpPost(String url, Object data) throws Exception {
        return this.httpPost(url, data, null);
    }

    /**
     * Same payload rule as httpGet, but the JSON goes in the body, which createEntity types as
     * application/json because contentType is null.
     */
    public ResponseResult httpPost(String url, Object data, Map<String, String> headers) throws Exception {
        String tmp;
        if (data instanceof String) {
            tmp = data.toString();
            if (!JSONUtil.checkJson(tmp)) {
                throw new Exception("不是标准的json格式字符串");
            }
        } else {
            tmp = JSONUtil.object2Json(data);
        }

        return this.httpPost2Bytes(url, tmp, headers, null, null);
    }

    /**
     * Pairs are joined as key=value with & and no URL encoding, in the map's iteration order:
     * {a=1, b=x} gives a=1&b=x, and an empty map gives an empty body.
     */
    public ResponseResult httpPostForm(String url, Map<String, String> param) throws Exception {
        List<String> params = new ArrayList<>();
        for (String key : param.keySet()) {
            params.add(key + "=" + param.get(key));
        }
        String paramStr = StringUtils.join(params, "&");
        // Passing the content type sets it on the entity and also makes execute add a Content-Type
        // header ending in ;charset=utf-8.
        return this.httpPost2Bytes(url, paramStr, null, "application/x-www-form-urlencoded", null);
    }

    public ResponseResult httpPost2Bytes(String url, String json, String contentType, Cookie[] cookies) throws Exception {
        return this.httpPost2Bytes(url, json, null, contentType, cookies);
    }

    public ResponseResult httpPost2Bytes(String url, String json, Map<String, String> headers, String contentType, Cookie[] cookies) throws Exception {
        HttpPost post = new HttpPost(url);

        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                post.addHeader(key, headers.get(key));
            }
        }

        // A null json sends the request with no body.
        if (json != null) {
            post.setEntity(createEntity(json, contentType));
        }

        return execute(post, contentType, cookies);
    }

    public ResponseResult httpPut(String url, Object data) throws Exception {
        return this.httpPut(url, data, null);
    }

    public ResponseResult httpPut(String url, Object data, Map<String, String> headers) throws Exception {
        String tmp;
        if (data instanceof String) {
            tmp = data.toString();
            if (!JSONUtil.checkJson(tmp)) {
                throw new Exception("不是标准的json格式字符串");
            }
        } else {
            tmp = JSONUtil.object2Json(data);
        }

        return this.httpPut2Bytes(url, tmp, headers, null, null);
    }

    public ResponseResult httpPut2Bytes(String url, String json, String contentType, Cookie[] cookies) throws Exception {
        return httpPut2Bytes(url, json, null, contentType, cookies);
    }

    public ResponseResult httpPut2Bytes(String url, String json, Map<String, String> headers, String contentType, Cookie[] cookies) throws Exception {
        HttpPut put = new HttpPut(url);

        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                put.addHeader(key, headers.get(key));
            }
        }

        if (json != null) {
            put.setEntity(createEntity(json, contentType));
        }

        return execute(put, contentType, cookies);
    }


    public ResponseResult httpDelete(String url, Object data) throws Exception {
        return this.httpDelete(url, data, null);
    }

    /**
     * Unlike GET, POST and PUT, a String payload is not checked for JSON, and null data adds no
     * query string.
     */
    public ResponseResult httpDelete(String url, Object data, Map<String, String> headers) throws Exception {
        String tmp = null;
        if (data != null) {
            if (data instanceof String) {
                tmp = data.toString();
            } else {
                tmp = JSONUtil.object2Json(data);
            }
        }

        return this.httpDelete2Bytes(url, tmp, headers, null, null);
    }

    public ResponseResult httpDelete2Bytes(String url, String params, String contentType, Cookie[] cookies) throws Exception {
        return httpDelete2Bytes(url, params, null, contentType, cookies);
    }

    public ResponseResult httpDelete2Bytes(String url, String params, Map<String, String> headers, String contentType, Cookie[] cookies) throws Exception {
        // Encoded whole as in httpGet2Bytes, so a key=value string is not split into parameters.
        if (params != null && params.length() > 0) {
            url = url + "?" + URLEncoder.encode(params, "UTF-8");
        }

        HttpDelete del = new HttpDelete(url);

        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                del.addHeader(key, headers.get(key));
            }
        }

        return execute(del, contentType, cookies);
    }

    public ResponseResult httpRequest(List<String> addresses, String method, String path, String contentType, Map<String, Object> params, Cookie[] cookies,
                                      boolean isKv) {
        return httpRequest(addresses, method, null, path, contentType, params, cookies, isKv);
    }

    public ResponseResult httpRequest(List<String> addresses, String method, String path, String contentType, Map<String, Object> params, Cookie[] cookies) {
        return httpRequest(addresses, method, null, path, contentType, params, cookies, false);
    }

    /**
     * Sends to each base address at most once, in random order, and returns the first response
     * that arrives without an exception, whatever its status code. Returns null when addresses is
     * empty, when every address fails, when the method is not GET, POST, PUT or DELETE, or when
     * building the payload throws.
     */
    public ResponseResult httpRequest(List<String> addresses, String method, Map<String, String> headers, String path, String contentType, Map<String, Object> params,
                                      Cookie[] cookies, boolean isKv) {
        try {
            String data;
            // isKv sends params as the key=value string from getParams; with null params getParams
            // throws and the outer catch returns null.
            if (isKv) {
                data = getParams(params);
            } else {
                // Otherwise params are wrapped under one key, so {id=5} becomes {"data":{"id":5}},
                // and null params give {}.
                Map<String, Object> tm = new HashMap<>();
                if (params != null) {
                    tm.put("data", params);
                }
                data = JSONUtil.object2Json(tm);
            }

            // A fresh list for each call keeps failures from earlier calls on this thread from
            // excluding addresses.
            usedIndex.set(new ArrayList<Integer>());
            for (int i = 0; i < addresses.size(); i++) {
                // After k failures getRandom draws only from the n−k untried indices, so with n
                // addresses and n passes each address is reached at most once and every draw has a
                // free index.
                int result = getRandom(addresses.size());//随机获取节点
                String remoteUrl = addresses.get(result) + path;
                try {
                    if ("GET".equalsIgnoreCase(method)) {
                        if (isKv) {
                            // The query is built by getQuery with each key and value encoded, and
                            // params is passed as null so it is not appended a second time; {q=a
                            // b} gives ?q=a+b.
                            return this.httpGet2Bytes(remoteUrl + "?" + getQuery(params), null, headers, contentType, cookies);
                        }
                        // A GET without isKv puts the whole JSON into the query string, encoded as
                        // one unit.
                        return this.httpGet2Bytes(remoteUrl, data, headers, contentType, cookies);
                    } else if ("POST".equalsIgnoreCase(method)) {
                        // With isKv the key=value string is still sent as the body, typed
                        // application/json when contentType is null.
                        return this.httpPost2Bytes(remoteUrl, data, headers, contentType, cookies);
                    } else if ("PUT".equalsIgnoreCase(method)) {
                        return this.httpPut2Bytes(remoteUrl, data, headers, contentType, cookies);
                    } else if ("DELETE".equalsIgnoreCase(method)) {
                        return this.httpDelete2Bytes(remoteUrl, data, headers, contentType, cookies);
                    }
                } catch (Exception e) {
                    // Only an exception marks the address as failed; an HTTP error status returns
                    // normally and ends the loop.
                    log.error("", e);
                    usedIndex.get().add(result);
                }
            }
            return null;
        } catch (Exception e) {
            log.error("", e);
            return null;
        } finally {
            usedIndex.remove();
            usedIndex.set(new ArrayList<Integer>());
        }

    }

    /**
     * The stream is sent as the body without being read into memory first, with unknown length;
     * contentType goes on the entity and, through execute, into a header as well.
     */
    public ResponseResult httpPost4Proxy(String url, String contentType, InputStream content, Cookie[] cookies) throws Exception {
        HttpPost post = new HttpPost(url);

        InputStreamEntity entity = createInputStreamEntity(content, contentType);

        post.setEntity(entity);
        return execute(post, contentType, cookies);
    }

    public ResponseResult httpPut4Proxy(String url, String contentType, InputStream content, Cookie[] cookies)
            throws Exception {
        HttpPut put = new HttpPut(url);

        InputStreamEntity entity = createInputStreamEntity(content, contentType);

        put.setEntity(entity);
        return execute(put, contentType, cookies);
    }

    /**
     * Skips execute: no garralin header or cookies are added, the status code is ignored, and only
     * the body text is returned, or null when the response has none.
     */
    public String uploadFile(String url, String filePath) throws Exception {
        HttpPost post = new HttpPost(url);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        File file = new File(filePath);
        FileInputStream input = new FileInputStream(file);
        builder.addBinaryBody("file", input, ContentType.MULTIPART_FORM_DATA, file.getName());
        HttpEntity entity = builder.build();
        post.setEntity(entity);
        CloseableHttpClient httpClient = this.getConnection();
        HttpResponse response = httpClient.execute(post);
        HttpEntity responseEntity = response.getEntity();
        String result = null;
        if (responseEntity != null) {
            result = EntityUtils.toString(responseEntity, StandardCharsets.UTF_8);
        }
        return result;
    }

    /**
     * The body is encoded as UTF-8 and typed application/json when no content type is given.
     */
    private StringEntity createEntity(String params, String contentType) {
        StringEntity stringEntity = new StringEntity(params, "UTF-8");
        if (contentType == null) {
            contentType = "application/json";
        }
        stringEntity.setContentType(contentType);
        return stringEntity;
    }

    private InputStreamEntity createInputStreamEntity(InputStream content, String contentType) {
        InputStreamEntity entity = new InputStreamEntity(content);
        entity.setContentType(contentType);

        return entity;
    }


    /**
     * Every request gets the fixed header garralin: * and, for each cookie, a Cookie header
     * carrying JSESSIONID= and that cookie's value; the cookie's own name is not used.
     */
    private ResponseResult execute(HttpUriRequest request, String contentType, Cookie[] cookies) throws Exception {
        request.addHeader("garralin", "*");
        CloseableHttpClient httpclient = this.getConnection();
        // ----------------------设置cookie-------------------
        if (cookies != null) {
            for (Cookie ck : cookies) {
                request.addHeader("Cookie", "JSESSIONID=" + ck.getValue());
            }
        }
        // Added next to the entity's own content type, with the charset appended: text/plain
        // becomes text/plain;charset=utf-8.
        if (contentType != null) {
            request.addHeader("Content-Type", contentType + ";charset=utf-8");
        }

        CloseableHttpResponse httpResponse = httpclient.execute(request);
        try {
            HttpEntity entity = httpResponse.getEntity();
            ResponseResult response = new ResponseResult();
            response.setCode(httpResponse.getStatusLine().getStatusCode());
            Header[] headers = httpResponse.getAllHeaders();
            List<Map<String, String>> headerList = new ArrayList<>();
            for (Header header : headers) {
                String name = header.getName();
                String value = header.getValue();
                Map<String, String> map = new HashMap<>();
                map.put(name, value);
                headerList.add(map);
            }
            // With no entity, as on a response without a body, the result stays unset and only the
            // code is returned.
            if (entity == null)
                return response;

            InputStream instream = entity.getContent();
            BufferedInputStream bis = new BufferedInputStream(instream);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The body is read in 10 KB chunks until end of stream and held in memory in full,
            // then decoded as UTF-8 whatever charset the server declared.
            byte[] data = new byte[10 * 1024];
            int current = 0;
            while ((current = bis.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, current);
            }
            byte[] content = buffer.toByteArray();
            buffer.close();
            instream.close();
            bis.close();

            response.setResult(new String(content, StandardCharsets.UTF_8));

            return response;
        } finally {
            // Closing the response in finally releases its connection to the pool, also when
            // reading the body throws.
            httpResponse.close();
        }
    }

    /**
     * Draws an index in [0, length) and draws again whenever it is in this thread's failed list,
     * restarting the scan after each new draw. With length 3 and failed [1], a draw of 1 is
     * repeated until 0 or 2 comes up. At least one index must be untried or the loop never ends,
     * and httpRequest ensures this.
     */
    private int getRandom(int length) {
        int result = random.nextInt(length);
        if (!usedIndex.get().isEmpty()) {
            for (int j = 0; j < usedIndex.get().size(); j++) {
                if (usedIndex.get().get(j) == result) {
                    result = random.nextInt(length);
                    //随机抽取的服务节点是否为曾访问过的节点，如果访问过，重新再抽取
                    j = -1;
                    //每抽一次随机数，都要循环判断是否与之前取得的数字重复
                }
            }
        }
        return result;
    }

    /**
     * Returns null, after printing the stack trace, when an SSLv3 context cannot be obtained or
     * initialized.
     */
    public static SSLContext createDefaultVerifySSL() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSLv3");
            // 使用平台默认的证书校验
            sc.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return sc;
    }

    /**
     * Joins entries as key=value&, then drops the last &: {a=1, b=x} gives a=1&b=x.
     */
    private String getParams(Map<String, Object> map) {
        Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
        String params = "";
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            String value = entry.getValue().toString();
            // The value is appended as is, without URL encoding.
            params += entry.getKey() + "=" + value + "&";
        }
        // An empty map leaves params empty, so this substring call throws
        // StringIndexOutOfBoundsException.
        params = params.substring(0, params.length() - 1);
        return params;
    }

    /**
     * Encodes each key and value on its own, so the separators stay intact: {q=a&b} gives q=a%26b;
     * a null value throws NullPointerException.
     */
    private String getQuery(Map<String, Object> map) throws Exception {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            pairs.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }
        return StringUtils.join(pairs, "&");
    }
}
