/*
 * Immutable node of a classification tree with a name, a numeric type, an id and a list of child
 * nodes of the same type, so whole trees nest recursively.
 */
package com.garralin.rescenter.resmain.bean;

import java.util.List;

/**
 * 分类树节点
 */
public class ClassifyItemBean {
    private String name;
    private Integer type;
    private String id;
    private List<ClassifyItemBean> children;

    /**
     * Children are stored exactly as given, not copied; a leaf may pass null or an empty list, and
     * getChildren returns that same value.
     */
    public ClassifyItemBean(String name, Integer type, String id, List<ClassifyItemBean> children) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public List<ClassifyItemBean> getChildren() {
        return children;
    }
}
