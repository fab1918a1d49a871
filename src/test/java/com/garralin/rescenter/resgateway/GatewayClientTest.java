/*
 * Tests the Netty gateway client against a stub gateway script run as a python3 child process on
 * two free ports. The client is built the way GatewayManager chooses one from a GatewayConfig.
 * Route and token calls are then checked against the state the stub serves at "/". The process and
 * its URL are held in static fields set up once in BeforeAll and cleaned up in AfterAll.
 */
package com.garralin.rescenter.resgateway;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.rescenter.base.bean.GatewayType;
import com.garralin.rescenter.base.config.GatewayConfig;
import com.garralin.rescenter.resgateway.bean.GatewayRouteBean;
import com.garralin.rescenter.resgateway.bean.GatewayTokenBean;
import com.garralin.rescenter.resgateway.bean.ServiceSource;
import com.garralin.rescenter.resgateway.bean.ServiceType;
import com.garralin.rescenter.resgateway.client.GatewayClient;
import com.garralin.rescenter.resgateway.client.GatewayManager;
import com.garralin.rescenter.resgateway.client.NettyGatewayClient;
import com.garralin.rescenter.resgateway.util.HTTPClientPool;
import com.garralin.rescenter.resgateway.util.MD5Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The Netty client, built by GatewayManager, against the gateway stand-in stubs/servers/gateway.py.
 */
class GatewayClientTest {
    static final String URL = "http://example.com:8090/geoserver/wms?service=WMS&layers=a+b";
    /**
     * The route id is the MD5 of the URL path; addRoute must return this same value.
     */
    static final String RID = MD5Utils.getMD5("/geoserver/wms");
    static Process stub;
    static String netty;

    @BeforeAll
    static void start() throws Exception {
        int k = freePort(), n = freePort();
        stub = new ProcessBuilder("python3", "stubs/servers/gateway.py", "" + k, "" + n).redirectErrorStream(true).start();
        // Blocks until the stub writes its first line, with stderr merged in, so the tests start
        // only after the stub has printed something; null means it exited silently.
        assertNotNull(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine());
        netty = "http://127.0.0.1:" + n;
    }

    @AfterAll
    static void stop() {
        stub.destroy();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Builds GatewayManager outside Spring, setting its private config field by reflection;
     * getClient then picks the client for the configured type.
     */
    static GatewayClient client(GatewayType type, String adminUrl) {
        GatewayConfig config = new GatewayConfig();
        config.setType(type);
        config.setAdminUrl(adminUrl);
        config.setOwerHosts("127.0.0.1");
        GatewayManager manager = new GatewayManager();
        ReflectionTestUtils.setField(manager, "config", config);
        return manager.getClient();
    }

    /**
     * Route with owner token OWNER and unit 2. The test expects the owner's token to be bound to
     * the route and the unit to show as "degree".
     */
    static GatewayRouteBean route(ServiceType type, String url) {
        GatewayRouteBean route = new GatewayRouteBean();
        route.setUrl(url);
        route.setType(type);
        route.setSource(ServiceSource.rescenter);
        route.setServiceName("roads");
        route.setUserid(7L);
        route.setUsername("owner");
        route.setToken("OWNER");
        route.setUnit(2);
        return route;
    }

    /**
     * Token bound to RID; its mask "0" is expected to appear as the binding's filter.
     */
    static GatewayTokenBean token() {
        GatewayTokenBean token = new GatewayTokenBean();
        token.setToken("TOK+1");
        token.setRouteId(RID);
        token.setUserid(8L);
        token.setUsername("user");
        token.setStatus(1);
        token.setMask("0");
        token.setReferer(Arrays.asList("a.com"));
        return token;
    }

    static JSONObject get(String url) throws Exception {
        // Parses the stub's response body as JSON, using the shared pooled HTTP client.
        return JSON.parseObject(HTTPClientPool.getClient().httpGet(url, "{}").getResult());
    }

    @Test
    void netty() throws Exception {
        GatewayClient client = client(GatewayType.netty, netty);
        assertTrue(client instanceof NettyGatewayClient && client.checkGateway());
        assertEquals(RID, client.addRoute(route(ServiceType.WMS, URL)));
        client.addToken(token());
        JSONObject state = get(netty + "/");
        assertEquals(URL, state.getJSONObject("services").getJSONObject(RID).getString("url"));
        assertEquals("degree", state.getJSONObject("services").getJSONObject(RID).getString("unit"));
        assertEquals("0", state.getJSONObject("bindings").getJSONObject("TOK+1").getJSONObject(RID).getString("filter"));
        assertTrue(state.getJSONObject("bindings").getJSONObject("OWNER").containsKey(RID));
        GatewayRouteBean special = route(ServiceType.SPATIAL, "http://127.0.0.1/mapserver/vmap/roads/getMap");
        special.setMapCustomVTS(true);
        // The SPATIAL route with the custom VTS flag, and the VTS delete after it, are only
        // required not to throw; nothing is asserted about them.
        client.addRoute(special);
        client.deleteRoute(ServiceType.VTS, "roads--");

        client.deleteToken("TOK+1", RID);
        // Deleting the same token a second time must not throw.
        client.deleteToken("TOK+1", RID);
        client.deleteRoute(ServiceType.WMS, RID);
        state = get(netty + "/");
        assertTrue(state.getJSONObject("services").isEmpty());
        // After the deletes no routes remain, and the token's binding entry is kept but empty.
        assertTrue(state.getJSONObject("bindings").getJSONObject("TOK+1").isEmpty());
    }
}
