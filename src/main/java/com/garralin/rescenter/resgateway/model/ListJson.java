package com.garralin.rescenter.resgateway.model;

/**
 * kong 列表响应, data 为列表的 json 文本
 */
public class ListJson {
    /**
     * Kept as raw JSON text; nothing in this class parses it.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
