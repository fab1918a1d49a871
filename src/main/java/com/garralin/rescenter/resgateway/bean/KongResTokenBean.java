/*
 * Holds one token record in the shape the Kong client passes to the token-auth API, filled either
 * by GatewayTokenBean.toResToken or field by field in KongGatewayClient.addRoute. toTbresToken
 * turns it into a TbresToken, copying only token, status, user id, referers, expiry and resource
 * id.
 */
package com.garralin.rescenter.resgateway.bean;

import com.garralin.rescenter.resgateway.dto.TbresToken;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * kong网关引擎添加的token信息
 */
public class KongResTokenBean {
    /**
     * These match the 1 and 0 values of status; addRoute gives the publisher's own token
     * STATUS_START.
     */
    public static final int STATUS_START=1;//启用
    public static final int STATUS_STOP=0;//停用
    /**
     * Built by toResToken as token plus "-" plus route id.
     */
    private String id;
    private String token;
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

    private String route_id;

    /**
     * 限制的ip或域名信息
     */
    private List<String> referer;

    /**
     * Every new instance starts as "token" unless setHandleType overrides it.
     */
    private String handleType = "token";

    private String resId;

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserorg(String userorg) {
        this.userorg = userorg;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setExpiry_date(Long expiry_date) {
        this.expiry_date = expiry_date;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public void setReferer(List<String> referer) {
        this.referer = referer;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public Long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserorg() {
        return userorg;
    }

    public String getMask() {
        return mask;
    }

    public Long getExpiry_date() {
        return expiry_date;
    }

    public Integer getStatus() {
        return status;
    }

    public String getRoute_id() {
        return route_id;
    }

    public List<String> getReferer() {
        return referer;
    }

    public String getHandleType() {
        return handleType;
    }

    public String getResId() {
        return resId;
    }

    /**
     * Returns a new TbresToken on each call; username, userorg, mask, route_id, id and handleType
     * are not carried over.
     */
    public TbresToken toTbresToken () {
        TbresToken bean = new TbresToken();
        bean.setToken(this.token);
        bean.setStatus(this.status);
        bean.setUserid(this.userid);
        bean.setHost(this.referer == null ? null : StringUtils.join(this.referer, ","));
        // expiry_date is read as epoch milliseconds by the Date(long) constructor; null stays
        // null.
        bean.setExpryDate(this.expiry_date == null ? null : new Date(this.expiry_date));
        // The resource id is stored as the service id.
        bean.setServiceId(this.resId);
        return bean;
    }
}
