/*
 * Fixed names and values used when publishing custom data: the default primary key columns for
 * tables and views, the spatial reference id, the geometry column, a prefix, and the geometry
 * types.
 */
package com.garralin.rescenter.base.constants;

/**
 * 自定义数据发布常量
 */
public abstract class CustomDataConstants {

    //表主键默认gid
    public static final String tablePk = "gid";
    //视图主键默认vid
    public static final String viewPk = "vid";
    public static final String srid = "4326";
    public static final String geometryField = "geom";

    public static final String defaultPrefix = "&&";

    public enum GeometryType{
        POINT, MULTIPOINT, LINESTRING, MULTILINESTRING, POLYGON, MULTIPOLYGON
    }
}
