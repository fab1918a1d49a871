/*
 * Data holder for one Kong upstream target. It pairs the target string with an Integer weight that
 * stays null unless it is set.
 */
package com.garralin.rescenter.resgateway.model;

public class KongTarget {
    private String target;
    private Integer weight;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
}
