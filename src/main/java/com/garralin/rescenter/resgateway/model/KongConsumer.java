/*
 * Plain data holder for a Kong consumer. Its username and custom_id property names match the
 * consumer field names of Kong's Admin API.
 */
package com.garralin.rescenter.resgateway.model;

public class KongConsumer {
    private String username;
    private String custom_id;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }
}
