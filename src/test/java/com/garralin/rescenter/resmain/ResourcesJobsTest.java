/*
 * Drives resource jobs through the HTTP API and checks their effects in the database, the Kong
 * admin API and the exported files. The flow is: reg registers resources, node creates catalog
 * nodes for them, and the tests then withdraw, put on or off, read, browse, sync, export and
 * restore them. Small helpers read single columns, relation counts, pushed messages and gateway
 * routes. Messages, exports and restores finish asynchronously, so waitFor polls for them instead
 * of asserting at once. Names carry the suffix u, and service URLs put it in their path, so rows
 * and routes from other runs don't match.
 */
package com.garralin.rescenter.resmain;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.ApiTest;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

/** Jobs on resources: register, withdraw, put on/off a node, detail, browse, map sheets, maintenance, export, gateway, thumbnails. */
class ResourcesJobsTest extends ApiTest {
    /**
     * CATALOG is the catalog every test node is created under. KONG is the gateway admin endpoint
     * used by route and the sync test. B prefixes the resource base endpoints.
     */
    static final String CATALOG = "8a94a45665a2408f0165a76d1fa90003", KONG = "http://127.0.0.1:18001", B = "/resources/base/";
    /**
     * A one-degree square that reg stores unchanged as a resource's geometry when the request
     * carries it.
     */
    static final String BOX = "POLYGON((120 30,121 30,121 31,120 31,120 30))";
    final String u = UUID.randomUUID().toString().substring(0, 8);

    /**
     * Builds a register request: the name gets the suffix u, access wraps url in a JSON object,
     * and wkt defaults to BOX. Callers override fields with fluentPut. Setting wkt to null drops
     * it from fastjson's default output, so the server must derive the geometry from regionCode or
     * metaData instead.
     */
    JSONObject res(String name, int type, String url) {
        return new JSONObject().fluentPut("name", name + u).fluentPut("type", type).fluentPut("metaData", "{}")
                .fluentPut("access", "{\"url\":\"" + url + "\"}").fluentPut("wkt", BOX);
    }

    /**
     * Puts the json pair first and copies any extra pairs (such as nodeId) after it; two extras
     * give a four-slot array. On failure the assertion message shows the full response. On success
     * it returns the new resource id.
     */
    String reg(String token, JSONObject res, String... more) throws Exception {
        String[] p = new String[more.length + 2];
        p[0] = "json";
        p[1] = res.toJSONString();
        System.arraycopy(more, 0, p, 2, more.length);
        JSONObject r = call(B + "register.do", token, p);
        assertTrue(r.getBooleanValue("success"), r.toJSONString());
        return r.getJSONObject("data").getString("id");
    }

    /**
     * Inserts an active level-1 node directly under CATALOG with an empty meta list. The random id
     * also serves as its name.
     */
    String node() {
        String id = "n" + UUID.randomUUID();
        jdbc.update("insert into tbres_catalog_node(f_id,f_pid,f_name,f_level,f_status,f_sort,f_meta_data,f_is_del,f_catalog_id) values (?,?,?,1,1,1,'[]',0,?)",
                id, CATALOG, id, CATALOG);
        return id;
    }

    /**
     * col is spliced into the SQL, so it may be any expression over the row, such as
     * st_astext(f_geom), read back as text.
     */
    String col(String col, String id) {
        return jdbc.queryForObject("select " + col + "::text from tbres_resources where f_id=?", String.class, id);
    }

    long rels(String id) {
        return jdbc.queryForObject("select count(*) from tbres_catalog_resources_rel where f_res_id=?", Long.class, id);
    }

    /**
     * Tries up to 100 times, 100 ms apart, so about 10 s in all. It returns false on timeout so
     * the caller's assertTrue reports the failure. An exception thrown by done ends the polling at
     * once.
     */
    boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Becomes true only when exactly one pushed message for this user and resource matches the
     * LIKE pattern. Two matches would keep it false until the timeout.
     */
    boolean msg(int user, String res, String like) throws Exception {
        return waitFor(() -> jdbc.queryForObject("select count(*) from tbres_msg_push where f_userid=? and f_res_id=? and f_msg like ?",
                Long.class, user, res, like) == 1);
    }

    /**
     * Inserts a usage application directly. The tests build two cases: status 1 with a token, and
     * status 0 without one.
     */
    void apply(String id, String res, int user, int status, String token) {
        jdbc.update("insert into tbres_usage_apply(f_id,f_res_id,f_userid,f_status,f_is_del,f_apply_time,f_token) values (?,?,?,?,0,now(),?)",
                id, res, user, status, token);
    }

    /**
     * Used for the gateway and map server, which live outside MockMvc. HttpURLConnection throws on
     * a 4xx or 5xx answer, so an error status fails the test.
     */
    static String http(String method, String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Name of the Kong route for path, or null. */
    static String route(String path) throws Exception {
        // Only the data array of this single response is scanned. A path must appear exactly in a
        // route's paths list to match.
        for (Object o : JSON.parseObject(http("GET", KONG + "/routes")).getJSONArray("data")) {
            if (((JSONObject) o).getJSONArray("paths").contains(path)) {
                return ((JSONObject) o).getString("name");
            }
        }
        return null;
    }

    /**
     * Uses the admin token and the shared session. Returns raw bytes, so thumbnails and zips can
     * be compared.
     */
    byte[] bytes(String url) throws Exception {
        return mvc.perform(get(url).header("HaiYi-Access-Token", ADMIN).session(session)).andReturn().getResponse().getContentAsByteArray();
    }

    @Test
    void registerAndWithdraw() throws Exception {
        // The region has the same square as both geom and sgeom, and its code is unique per run,
        // so b can be registered by regionCode alone.
        String square = "POLYGON((110 20,111 20,111 21,110 21,110 20))", code = "99" + u;
        jdbc.update("insert into tbime_custom_region(f_code,f_name,f_whole_name,geom,sgeom) values (?,?,?,st_geomfromtext(?,4326),st_geomfromtext(?,4326))",
                code, code, "省" + u, square, square);
        String a = reg(USER, res("a", 1002001, "/tmp/a"));
        // b has no wkt, so its simplified geometry must come from the region, while a keeps BOX.
        String b = reg(USER, res("b", 1002001, "/tmp/b").fluentPut("wkt", null).fluentPut("regionCode", code));
        assertEquals(BOX, col("st_astext(f_geom)", a));
        assertEquals(square, col("st_astext(f_sgeom)", b));
        // Resources registered with the USER token are owned by user 2.
        assertEquals("2", col("f_userid", a));

        String n = node(), path = "/wms/" + u;
        JSONArray mult = new JSONArray();
        // c has no wkt, so its footprint is built from the srid 4490 bounding box in metaData. The
        // result is the ring asserted below, starting at (100 20). Its URL path is what route
        // looks up.
        mult.add(res("c", 2002001, "http://h" + u + ".example.test" + path).fluentPut("wkt", null)
                .fluentPut("metaData", "{\"srid\":4490,\"xmin\":100,\"xmax\":101,\"ymin\":20,\"ymax\":21}"));
        mult.add(res("d", 1002001, "/tmp/d"));
        // mult.do registers both resources and links each to node n, which gives the two relations
        // counted below.
        assertTrue(call(B + "register/mult.do", USER, "json", mult.toJSONString(), "nodeId", n).getBooleanValue("success"));
        String c = jdbc.queryForObject("select f_id from tbres_resources where f_name=?", String.class, "c" + u);
        assertEquals("POLYGON((100 20,100 21,101 21,101 20,100 20))", col("st_astext(f_geom)", c));
        assertEquals(2L, jdbc.queryForObject("select count(*) from tbres_catalog_resources_rel where f_node_id=?", Long.class, n));
        assertNotNull(route(path));
        assertEquals("资源分类不存在", call(B + "register.do", USER, "json", res("x", 9999999, "/x").toJSONString()).getString("message"));
        assertEquals("数据解析失败", call(B + "register/mult.do", USER, "json", "[{").getString("message"));

        call(B + "puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + c + "\"]");
        apply("ua1" + u, c, 3, 1, "t" + u);
        apply("ua2" + u, c, 1, 0, null);
        // USER2 does not own c, so the call stops before anything is withdrawn and f_is_del stays
        // 0.
        assertEquals("您没有该资源的所有权！", call(B + "unregister.do", USER2, "ids", c).getString("message"));
        assertEquals("0", col("f_is_del", c));
        // ids is comma separated. Withdrawing c soft-deletes it, drops its node relations, removes
        // its route, notifies the user-3 applicant and moves the pending application to status 2.
        assertEquals("删除成功！", call(B + "unregister.do", USER, "ids", c + "," + a).getString("message"));
        assertEquals("1", col("f_is_del", c));
        assertEquals("1", col("f_is_del", a));
        assertEquals(0, rels(c));
        assertNull(route(path));
        assertTrue(msg(3, c, "%申请使用的资源%c" + u + "%被删除%"));
        assertEquals(2, jdbc.queryForObject("select f_status from tbres_usage_apply where f_id=?", Integer.class, "ua2" + u));
        // Removes the region inserted at the start. This only runs if every assertion above
        // passed.
        jdbc.update("delete from tbime_custom_region where f_code=?", code);
    }

    @Test
    void putOnAndOff() throws Exception {
        String n = node(), a = reg(USER, res("a", 1002001, "/a")), b = reg(USER, res("b", 1002001, "/b"));
        // USER2 subscribes to n before anything is put on it, ahead of the new-resource message
        // check for user 3.
        call("/subscribe/add.do", USER2, "json", "{\"nodeId\":\"" + n + "\"}");
        // b goes on first, so the later batch contains a resource the node already holds.
        call(B + "puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + b + "\"]");
        assertEquals("上架成功！", call(B + "puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + a + "\"]").getString("message"));
        // A resource gets status 1 once it is on a node.
        assertEquals("1", col("f_status", a));
        assertTrue(msg(3, a, "%新增资源%a" + u + "%"));
        // A batch where both resources are already on n still succeeds. The message notes the
        // filtering, and a keeps a single relation.
        assertEquals("上架成功！已过滤掉该节点上已有资源", call(B + "puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + a + "\",\"" + b + "\"]").getString("message"));
        assertEquals(1, rels(a));
        assertEquals("请求参数不能为空", call(B + "puton.do", ADMIN, "nodeId", n).getString("message"));

        // Taking a off drops its relation, returns its status to 0 and sends a removal message. b
        // stays on the node untouched.
        assertTrue(call(B + "putoff.do", ADMIN, "nodeId", n, "resIds", "[\"" + a + "\"]").getBooleanValue("success"));
        assertEquals(0, rels(a));
        assertEquals("0", col("f_status", a));
        assertEquals("1", col("f_status", b));
        assertTrue(msg(3, a, "%a" + u + "%被删除%"));
    }

    @Test
    void detailBrowseAndThumbs() throws Exception {
        String n = node(), path = "/wmts/" + u;
        // s is a service with a point footprint and a data-URL thumbnail. f is a plain resource
        // that is never put on a node.
        String s = reg(USER, res("s", 2001001, "http://h" + u + ".example.test" + path).fluentPut("wkt", "POINT(120.5 30.5)")
                .fluentPut("thumb", "data:image/png;base64,AAECAw=="));
        String f = reg(USER, res("f", 1002001, "/f"));
        call(B + "puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + s + "\"]");
        apply("ua" + u, s, 3, 1, "t" + u);

        // Detail for USER2 shows the user-3 application (status, count, token) and isMine false.
        // The access url is rewritten onto the server's own host, keeping the path. The wkt comes
        // back with a space before the parenthesis.
        JSONObject d = call(B + "detail.do", USER2, "id", s).getJSONObject("data");
        assertEquals(1, d.getIntValue("applyStatus"));
        assertEquals(1, d.getIntValue("applyCount"));
        assertEquals("t" + u, d.getString("token"));
        assertFalse(d.getBooleanValue("isMine"));
        assertEquals("http://127.0.0.1:18080" + path, JSON.parseObject(d.getString("access")).getString("url"));
        assertEquals("POINT (120.5 30.5)", d.getString("wkt"));
        // Its owner can read f. For anyone else f reads as missing, with a message different from
        // the one for an unknown id.
        assertTrue(call(B + "detail.do", USER, "id", f).getJSONObject("data").getBooleanValue("isMine"));
        assertEquals("该资源不存在", call(B + "detail.do", USER2, "id", f).getString("message"));
        assertEquals("资源不存在", call(B + "detail.do", USER2, "id", "none" + u).getString("message"));

        // withApplys adds applyStatus to each item. thumb is a link that starts with the id and
        // has more query after it. updateTime is the row's update time formatted to the second.
        JSONObject l = call(B + "list.do", USER2, "pageIndex", "0", "rows", "10", "nodeId", n, "withApplys", "true").getJSONObject("data");
        assertEquals(1, l.getIntValue("count"));
        JSONObject item = l.getJSONArray("data").getJSONObject(0);
        assertEquals(1, item.getIntValue("applyStatus"));
        assertTrue(item.getString("thumb").startsWith("/resources/thumb/thumb.do?id=" + s + "&"));
        Timestamp updated = jdbc.queryForObject("select f_update_time from tbres_resources where f_id=?", Timestamp.class, s);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(updated), item.getString("updateTime"));
        assertEquals(0, call(B + "list.do", USER2, "pageIndex", "0", "rows", "10", "nodeId", n, "name", "zz" + u).getJSONObject("data").getIntValue("count"));
        // list/new with needWkt returns WKT without the space, unlike detail. Unlike list.do, it
        // refuses calls that lack paging parameters.
        l = call(B + "list/new.do", USER2, "pageIndex", "0", "rows", "10", "nodeId", n, "needWkt", "true").getJSONObject("data");
        assertEquals("POINT(120.5 30.5)", l.getJSONArray("data").getJSONObject(0).getString("wkt"));
        assertEquals("分页参数不能为空", call(B + "list/new.do", USER2, "nodeId", n).getString("message"));
        JSONObject g = call(B + "group.do", USER2, "name", "s" + u).getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals(n, g.getString("id"));
        assertEquals(1, g.getIntValue("count"));
        assertTrue(call(B + "newest.do", null, "rows", "5").getJSONObject("data").getIntValue("count") > 0);

        // The system list filters by node or by a comma-separated resId list. Called with neither
        // filter, it fails.
        l = call("/resources/system/list.do", ADMIN, "pageIndex", "0", "rows", "10", "nodeId", n).getJSONObject("data");
        assertEquals(s, l.getJSONArray("data").getJSONObject(0).getString("id"));
        l = call("/resources/system/list.do", ADMIN, "resId", s + "," + f).getJSONObject("data");
        assertEquals(2, l.getIntValue("count"));
        assertFalse(call("/resources/system/list.do", ADMIN).getBooleanValue("success"));

        // s's thumbnail comes back as exactly the bytes its data URL carried. f has none, so it
        // gets default.png from the classpath.
        assertArrayEquals(new byte[] {0, 1, 2, 3}, bytes("/resources/thumb/thumb.do?id=" + s + "&time=1"));
        assertArrayEquals(getClass().getClassLoader().getResourceAsStream("default.png").readAllBytes(), bytes("/resources/thumb/thumb.do?id=" + f));
    }

    @Test
    void mapSheetsAndGrid() throws Exception {
        // Random integer corners, x in 130..174 and y in 45..79, keep these sheets apart from most
        // other runs. For x=140, y=50, f1 spans 140..140.5 by 50..50.5 and f2 spans 140.5..141
        // over the same rows.
        int x = 130 + new Random().nextInt(45), y = 45 + new Random().nextInt(35);
        String f1 = String.format("POLYGON((%d %d,%d.5 %d,%d.5 %d.5,%d %d.5,%d %d))", x, y, x, y, x, y, x, y, x, y);
        String f2 = String.format("POLYGON((%d.5 %d,%d %d,%d %d.5,%d.5 %d.5,%d.5 %d))", x, y, x + 1, y, x + 1, y, x, y, x, y);
        jdbc.update("insert into zjframe1w(mapnumber,geom) values (?,st_geomfromtext(?,4326)),(?,st_geomfromtext(?,4326))", "M" + u + "1", f1, "M" + u + "2", f2);
        // r sits at (x.25, y.25), inside f1, and is tied to sheet 1 by mapnumIndex.
        String n = node(), r = reg(USER, res("r", 1002001, "/r").fluentPut("wkt", "POINT(" + x + ".25 " + y + ".25)").fluentPut("mapnumIndex", "M" + u + "1"));
        call(B + "puton.do", ADMIN, "nodeId", n, "resIds", "[\"" + r + "\"]");

        // The fragment M + u matches both sheet numbers. A box from x-1 to x+2 must cover both
        // sheets as well.
        List<Object> nums = call(B + "mapnum.do", USER, "tName", "zjframe1w", "mapNum", "M" + u).getJSONArray("data");
        assertEquals(2, nums.size());
        assertTrue(call(B + "mapnum.do", USER, "tName", "zjframe1w", "wkt", String.format("POLYGON((%d %d,%d %d,%d %d,%d %d,%d %d))",
                x - 1, y - 1, x + 2, y - 1, x + 2, y + 2, x - 1, y + 2, x - 1, y - 1)).getJSONArray("data").containsAll(nums));
        // A table name containing ';' is refused, and the name is echoed in the message.
        assertEquals("表名不合法：a;b", call(B + "mapnum.do", USER, "tName", "a;b", "mapNum", "M").getString("message"));

        String grid = call(B + "grid.do", USER, "resGridTable", "zjframe1w", "nodeId", n).getJSONArray("data").getString(0);
        // The geometry is compared with st_equals, since its text form need not match f1's ring
        // order.
        assertTrue(jdbc.queryForObject("select st_equals(st_geomfromtext(?),st_geomfromtext(?))", Boolean.class, grid, f1));
        // With queryByMS, grid.do returns the id of a control stored on the map server. That
        // control's layer filters on sheet 1.
        String id = call(B + "grid.do", USER, "resGridTable", "zjframe1w", "nodeId", n, "queryByMS", "true").getString("data");
        JSONObject control = JSON.parseObject(http("GET", "http://127.0.0.1:18080/vmap/control/" + id));
        assertEquals("zjframe1w", control.getString("table"));
        assertEquals("M" + u + "1", JSON.parseObject(control.getString("control")).getJSONArray("layers").getJSONObject(0).getString("idFilter"));
        // Filtering by sheet: sheet 1 holds r, sheet 2 holds nothing, and an unknown sheet number
        // gives the empty-result message instead of a count.
        assertEquals(1, call(B + "list.do", USER, "pageIndex", "0", "rows", "5", "nodeId", n, "tName", "zjframe1w", "mapNum", "M" + u + "1")
                .getJSONObject("data").getIntValue("count"));
        assertEquals(0, call(B + "list.do", USER, "pageIndex", "0", "rows", "5", "nodeId", n, "tName", "zjframe1w", "mapNum", "M" + u + "2")
                .getJSONObject("data").getIntValue("count"));
        assertEquals("查询结果为空，请检查输入内容是否正确！", call(B + "list.do", USER, "pageIndex", "0", "rows", "5", "nodeId", n, "tName", "zjframe1w",
                "mapNum", "none" + u).getString("message"));
    }

    @Test
    void rebuildAndDates() throws Exception {
        // The type is in 1009001..1009999 under parent 1009. on conflict do nothing lets a reused
        // type keep its existing row. The prodate field of type 3 is what makes dates parse.
        int type = 1009000 + new Random().nextInt(999) + 1;
        jdbc.update("insert into tbres_resources_classify(f_id,f_name,f_parent_type,f_type,f_meta_data) values (?,?,1009,?,?) on conflict do nothing",
                "c" + type, "c" + type, type, "[{\"name\":\"prodate\",\"type\":3}]");
        // Epoch millis of that local time, which is how the server is expected to store prodate.
        long t = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2021-03-04T05:06:07").getTime();
        String r = reg(ADMIN, res("e", type, "/e").fluentPut("source", 2).fluentPut("metaData", "{\"prodate\":\"2021-03-04T05:06:07\"}"));
        assertEquals(String.valueOf(t), col("f_meta_data->>'prodate'", r));
        // An unparseable date is refused, and the raw value is echoed in the message.
        assertEquals("时间类型元数据格式错误：2021-x", call(B + "register.do", ADMIN, "json",
                res("e", type, "/e").fluentPut("metaData", "{\"prodate\":\"2021-x\"}").toJSONString()).getString("message"));

        // Puts the ISO text back and backdates the update by two days. After batchBuild, the test
        // checks that prodate holds millis again and the update time is within the last hour.
        jdbc.update("update tbres_resources set f_meta_data='{\"prodate\":\"2021-03-04T05:06:07\"}', f_update_time=now()-interval '2 day' where f_id=?", r);
        assertTrue(call(B + "batchBuild.do", ADMIN).getBooleanValue("success"));
        assertEquals(String.valueOf(t), col("f_meta_data->>'prodate'", r));
        assertEquals("true", col("(f_update_time > now() - interval '1 hour')", r));
        // updateTime.do also reads dd/MM/yyyy: 04/03/2021 becomes midnight on 4 March 2021.
        jdbc.update("update tbres_resources set f_meta_data='{\"prodate\":\"04/03/2021\"}' where f_id=?", r);
        assertEquals("更新完成", call(B + "updateTime.do", ADMIN).getString("message"));
        assertEquals(String.valueOf(new SimpleDateFormat("dd/MM/yyyy").parse("04/03/2021").getTime()), col("f_meta_data->>'prodate'", r));
    }

    @Test
    void gatewaySync() throws Exception {
        String path = "/wmts/" + u, cs = "/wms/" + u;
        String s = reg(USER, res("s", 2001001, "http://g" + u + ".example.test" + path));
        // Status 1 is set directly, without a node. The custom service row adds a second URL,
        // under cs, for the full sync to pick up.
        jdbc.update("update tbres_resources set f_status=1 where f_id=?", s);
        jdbc.update("insert into tbime_custom_service(f_id,f_name,f_url,f_userid,f_type,f_srid,f_source) values (?,?,?,1,2002,3857,1)",
                "cs" + u, "cs" + u, "http://k" + u + ".example.test" + cs);
        apply("ua" + u, s, 3, 1, "t" + u);

        // Deletes s's route so that synchronize has to recreate it. Its message begins with the
        // count of synced addresses, which is parsed out.
        http("DELETE", KONG + "/routes/" + route(path));
        String m = call(B + "synchronize.do", ADMIN).getString("message");
        assertTrue(Integer.parseInt(m.replace("条服务地址已同步成功", "")) > 0, m);
        assertNotNull(route(path));

        // The route is deleted again. The full gateway sync restores it, adds the custom service
        // route and registers the application's token under token-routeName.
        http("DELETE", KONG + "/routes/" + route(path));
        assertTrue(call("/resources/system/gateway/sync.do", ADMIN).getBooleanValue("success"));
        assertNotNull(route(cs));
        JSONObject tokens = JSON.parseObject(http("GET", KONG + "/garralin-token-auth")).getJSONObject("tokens");
        assertTrue(tokens.containsKey("t" + u + "-" + route(path)));
    }

    @Test
    void exportAndRecover() throws Exception {
        // Exporting rewrites this properties file, so its bytes are read first and written back in
        // finally, even if an assertion fails.
        Path state = Paths.get("config/rsExport.properties");
        byte[] saved = Files.readAllBytes(state);
        try {
            String n = node(), r = reg(USER, res("x", 1002001, "/x"), "nodeId", n);
            // The returned name is also the uuid for polling. An unknown uuid reports the
            // still-writing state rather than an error.
            String name = call(B + "resourcesExport.do", ADMIN).getString("data");
            assertTrue(waitFor(() -> "已完成".equals(call(B + "rsFileSuccess.do", ADMIN, "uuid", name).getString("data"))));
            assertEquals("正在写入", call(B + "rsFileSuccess.do", ADMIN, "uuid", "none" + u).getString("data"));
            byte[] zip = bytes(B + "downloadRsFile.do");
            // Maps each zip entry name to its text, so single files such as rs.txt can be checked.
            Map<String, String> files = new HashMap<>();
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    files.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            assertTrue(files.get("rs.txt").contains(r));
            assertTrue(JSON.parseObject(files.get("rs.json")).getJSONArray("catalogNode").toJSONString().contains(n));
            // The export is logged under its name plus a fixed suffix, possibly after the status
            // already reads done, so the log is polled too.
            assertTrue(waitFor(() -> jdbc.queryForObject("select count(*) from tbres_resources_push_log where f_file_name=?", Long.class, name + "资源导出") == 1));
            assertNotEquals(new String(saved), Files.readString(state));

            // Changes three things the export captured: the name, the node relation and the node
            // meta. The restore must undo each one.
            jdbc.update("update tbres_resources set f_name='y' where f_id=?", r);
            jdbc.update("delete from tbres_catalog_resources_rel where f_res_id=?", r);
            jdbc.update("update tbres_catalog_node set f_meta_data='[1]' where f_id=?", n);
            assertEquals("SUCCESS解压文件成功", upload(name + ".zip", zip));
            assertEquals("恢复数据成功", call(B + "recoverRsData.do", ADMIN).getString("message"));
            assertTrue(waitFor(() -> "已完成".equals(call(B + "recoverRsDataSuccess.do", ADMIN).getString("data"))));
            assertEquals("x" + u, col("f_name", r));
            assertEquals(1, rels(r));
            assertEquals("[]", jdbc.queryForObject("select f_meta_data from tbres_catalog_node where f_id=?", String.class, n));
            // The log lists newest first: the import, then the export. Page 1 with one row per
            // page returns that same export entry.
            JSONArray log = call(B + "resExportLog.do", ADMIN, "pageIndex", "0", "rows", "2").getJSONObject("data").getJSONArray("data");
            assertEquals(name + "资源导入", log.getJSONObject(0).getString("fileName"));
            assertEquals(name + "资源导出", log.getJSONObject(1).getString("fileName"));
            assertEquals(log.getJSONObject(1).getString("id"),
                    call(B + "resExportLog.do", ADMIN, "pageIndex", "1", "rows", "1").getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("id"));
            // A one-byte file is not a zip and is refused, and the recover that follows fails too.
            assertEquals("FAILURE上传文件解压失败", upload("bad.zip", new byte[] {1}));
            assertFalse(call(B + "recoverRsData.do", ADMIN).getBooleanValue("success"));
        } finally {
            Files.write(state, saved);
        }
    }

    /**
     * Sends bytes as the multipart field file and returns status and message joined, such as
     * SUCCESS followed by the message.
     */
    String upload(String name, byte[] bytes) throws Exception {
        JSONObject result = JSON.parseObject(mvc.perform(multipart(B + "decompressionRsFile.do").file(new MockMultipartFile("file", name, "application/zip", bytes))
                .header("HaiYi-Access-Token", ADMIN).session(session)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        return result.getString("status") + result.getString("message");
    }
}
