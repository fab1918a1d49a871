/*
 * Base holder for spatial metadata that carries only an Integer srid, which subclasses such as
 * FileDataMetaBean inherit.
 */
package com.garralin.rescenter.resmain.bean.meta;

/**
 * 资源元数据中的空间信息
 */
public class BaseSpatialMetaBean {
    private Integer srid;

    public Integer getSrid() {
        return srid;
    }

    public void setSrid(Integer srid) {
        this.srid = srid;
    }
}
