/*
 * Data holder that carries only the name of a Kong upstream.
 */
package com.garralin.rescenter.resgateway.model;

public class KongUpStream {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
