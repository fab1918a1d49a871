/*
 * Static fastjson wrappers that convert between JSON text and Java objects, maps and lists. Each
 * parse method rethrows any failure as a plain Exception with a fixed message: two of them print
 * the stack trace first, and three chain the cause. Serialization writes Date and Timestamp values
 * in the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.garralin.rescenter.resgateway.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtil {
    /**
     * Prints the stack trace and throws a fixed-message Exception without the cause; the
     * TypeReference overload below does the same.
     */
    public static <T> T json2Object(String json, Class<T> clazz) throws Exception {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("json格式错误");
        }
    }

    public static <T> T json2Object(String json, TypeReference<T> type) throws Exception {
        try {
            return JSON.parseObject(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("json格式错误");
        }
    }

    /**
     * Copies only the top-level keys into a HashMap; nested objects and arrays stay as fastjson's
     * own JSONObject and JSONArray values.
     */
    public static Map<String, Object> json2Object(String json) throws Exception {
        try {
            Map<String, Object> map = new HashMap<>();
            JSONObject jo = JSON.parseObject(json);
            for (String key : jo.keySet()) {
                map.put(key, jo.get(key));
            }
            return map;
        } catch (Exception e) {
            throw new Exception("json格式错误", e);
        }
    }

    public static <T> List<T> json2Array(String json, Class<T> clazz) throws Exception {
        try {
            JSONArray array = JSON.parseArray(json);
            return array.toJavaList(clazz);
        } catch (Exception e) {
            throw new Exception("json格式错误", e);
        }
    }

    /**
     * Reads every element as an object and copies its top-level keys into a new HashMap, keeping
     * the array order.
     */
    public static List<Map<String, Object>> json2Array(String json) throws Exception {
        try {
            JSONArray array = JSON.parseArray(json);

            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject jo = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<>();
                for (String key : jo.keySet()) {
                    map.put(key, jo.get(key));
                }
                list.add(map);
            }
            return list;
        } catch (Exception e) {
            throw new Exception("json格式错误", e);
        }
    }

    /**
     * Builds a fresh SerializeConfig on each call that writes Date and Timestamp values as text in
     * this pattern instead of fastjson's default millisecond number.
     */
    public static <T> String object2Json(T obj) throws Exception {
        SerializeConfig sc = new SerializeConfig();
        sc.put(Date.class, new SimpleDateFormatSerializer("yyyy-MM-dd HH:mm:ss"));
        sc.put(Timestamp.class, new SimpleDateFormatSerializer("yyyy-MM-dd HH:mm:ss"));
        return JSON.toJSONString(obj, sc);
    }

    /**
     * Returns true exactly when JSON.parse accepts the text; HTTPClientPool uses this to reject
     * String payloads before sending.
     */
    public static boolean checkJson(String json) {
        try {
            JSON.parse(json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
