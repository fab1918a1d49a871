/*
 * Base bean holding only a server name, extended by both server types.
 */
package com.garralin.rescenter.config.bean;

public class Server {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
