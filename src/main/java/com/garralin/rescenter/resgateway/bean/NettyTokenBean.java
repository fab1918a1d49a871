/*
 * Plain carrier of a token id and its user: user id, name and organisation.
 */
package com.garralin.rescenter.resgateway.bean;

public class NettyTokenBean {
    private String id;
    /**
     * Boxed Long, so an unset user id is null rather than 0.
     */
    private Long userid;
    private String userName;
    private String userOrg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserOrg() {
        return userOrg;
    }

    public void setUserOrg(String userOrg) {
        this.userOrg = userOrg;
    }
}
