/*
 * Mutable pair of an int status code and a String body, with toString rendering both on one line.
 */
package com.garralin.rescenter.resgateway.model;

/**
 * HTTP 响应: 状态码与响应体
 */
public class ResponseResult {
    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // For code 200 and body "ok" this yields "code=200, result=ok"; a null body is printed as
        // "null".
        return "code=" + code + ", result=" + result;
    }
}
