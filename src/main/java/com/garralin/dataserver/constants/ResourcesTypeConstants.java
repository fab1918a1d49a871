/*
 * Integer codes for resource types, laid out so that a code's category can be computed from the
 * number.
 */
package com.garralin.dataserver.constants;

/** Resource type codes: top level n, second level n*1000+m, third level second*1000+k. */
public class ResourcesTypeConstants {
    public static final Integer DATA_TYPE = 1;
    public static final Integer SERVICE_TYPE = 2;
    public static final Integer MATERIAL_TYPE = 3;

    /**
     * Codes below 1000 are top level and codes from 1000 up to 999999 are second level. For
     * example, 2003 / 1000 gives 2, the service type, and 2003 % 1000 gives 3.
     */
    public static final Integer MIN_SECOND_CATEGORY = 1000;
    public static final Integer MIN_THIRD_CATEGORY = 1000000;

    /**
     * Data subtypes are 1000 plus n and service subtypes are 2000 plus n, following their
     * top-level codes 1 and 2.
     */
    public static final Integer VECTOR_DATA = 1001;
    public static final Integer FILE_DATA = 1002;
    public static final Integer VECTOR_TILE_DATA = 1003;
    public static final Integer REGION_DATA = 1004;

    public static final Integer WMTS_SERVICE = 2001;
    public static final Integer WMS_SERVICE = 2002;
    public static final Integer MAPSERVER_SERVICE = 2003;
    public static final Integer VECTOR_TILE_SERVICE = 2004;
    public static final Integer SPATIAL_SERVICE = 2005;
    public static final Integer WFS_SERVICE = 2006;
    public static final Integer REST_SERVICE = 2007;
    public static final Integer URL_SERVICE = 2008;
}
