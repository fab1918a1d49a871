/*
 * Holds what the gateway needs to grant one token access to one route, filled through setters.
 * toResToken copies every field into a KongResTokenBean, deriving its id from token and route id
 * and substituting a label for an empty organization, which is the form the Kong client sends on.
 */
package com.garralin.rescenter.resgateway.bean;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 网关引擎添加token所需信息
 */
public class GatewayTokenBean {
    /**
     * The access token; toResToken joins it with routeId to form the record id, and
     * KongGatewayClient.deleteToken rebuilds that id the same way.
     */
    private String token;
    /**
     * 接口ID（路由ID）
     */
    private String routeId;
    /**
     * 用户ID
     */
    private Long userid;
    /**
     * 用户名
     */
    private String username;
    /**
     * 用户所在单位
     */
    private String userorg;
    /**
     * 0表示无限制，1表示次数，2表示时间限制
     */
    private String mask;
    /**
     * 失效时间
     */
    private Long expiry_date;

    /**
     * 0-无效，1-有效，2-等待审核，3-审核未通过
     */
    private Integer status;

    /**
     * 限制的ip或域名信息
     */
    private List<String> referer;

    private String resId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the literal individual-user label when userorg is null or has length zero; a
     * whitespace-only value is returned as is, since isEmpty does not trim.
     */
    public String getUserorg() {
        return StringUtils.isEmpty(userorg) ? "个人用户" : userorg;
    }

    public void setUserorg(String userorg) {
        this.userorg = userorg;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public Long getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(Long expiry_date) {
        this.expiry_date = expiry_date;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<String> getReferer() {
        return referer;
    }

    public void setReferer(List<String> referer) {
        this.referer = referer;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public KongResTokenBean toResToken() {
        KongResTokenBean tokenBean = new KongResTokenBean();
        // Plain concatenation, so token "abc" and routeId "r1" give "abc-r1", and a null part
        // appears as the text "null".
        tokenBean.setId(token + "-" + routeId);
        tokenBean.setToken(token);
        tokenBean.setUserid(userid);
        tokenBean.setUsername(username);
        tokenBean.setUserorg(getUserorg());
        tokenBean.setMask(mask);
        tokenBean.setExpiry_date(expiry_date);
        tokenBean.setStatus(status);
        tokenBean.setRoute_id(routeId);
        // The referer list is passed on as the same object, so later changes to it are visible
        // through both beans.
        tokenBean.setReferer(referer);
        tokenBean.setResId(resId);
        return tokenBean;
    }
}
